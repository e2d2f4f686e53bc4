/*
 * Five radio groups map to stored preferences through parallel tables. GROUPS, ITEMS, KEYS, VALUES
 * and PARAMS share the group index, and ITEMS[i] and VALUES[i] also share the item index. register
 * connects the broadcast to show. show writes the choices back on OK and calls onDone, and
 * putFilters later turns the same preferences into request parameters. Only the age group writes a
 * second key, FILTER_AGE_TO, taken from AGE_TO.
 */
package com.ralrorix.module.fans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.core.AppPreference;

import java.util.HashMap;

/**
 * The filter dialog shown on the "action_do_filter" broadcast (Nearby fans, Latest buzz). The
 * choices are stored under AppPreference.FILTER_* and sent by the list tasks through putFilters.
 * An empty value means "no limit" and is not sent.
 */
public class DoFilterDialog {

	/**
	 * The order of the groups fixes the index that every other table here uses, so a new group
	 * must be added at the same position in all of them.
	 */
	private static final int[] GROUPS = {
			R.id.dialogitem_view_do_filter_layout_sex_radiogroup,
			R.id.dialogitem_view_do_filter_layout_distance_radiogroup,
			R.id.dialogitem_view_do_filter_layout_age_radiogroup,
			R.id.dialogitem_view_do_filter_layout_status_radiogroup,
			R.id.dialogitem_view_do_filter_layout_portrait_radiogroup };

	/**
	 * ITEMS[i][j] pairs with VALUES[i][j], so each row here must be as long as the matching VALUES
	 * row.
	 */
	private static final int[][] ITEMS = {
			{ R.id.dialogitem_view_do_filter_layout_sex_radiogroup_item1,
					R.id.dialogitem_view_do_filter_layout_sex_radiogroup_item2,
					R.id.dialogitem_view_do_filter_layout_sex_radiogroup_item3 },
			{ R.id.dialogitem_view_do_filter_layout_distance_radiogroup_item1,
					R.id.dialogitem_view_do_filter_layout_distance_radiogroup_item2,
					R.id.dialogitem_view_do_filter_layout_distance_radiogroup_item3 },
			{ R.id.dialogitem_view_do_filter_layout_age_radiogroup_item1,
					R.id.dialogitem_view_do_filter_layout_age_radiogroup_item2,
					R.id.dialogitem_view_do_filter_layout_age_radiogroup_item3 },
			{ R.id.dialogitem_view_do_filter_layout_status_radiogroup_item1,
					R.id.dialogitem_view_do_filter_layout_status_radiogroup_item2 },
			{ R.id.dialogitem_view_do_filter_layout_portrait_radiogroup_item1,
					R.id.dialogitem_view_do_filter_layout_portrait_radiogroup_item2 } };

	private static final String[] KEYS = { AppPreference.FILTER_SEX,
			AppPreference.FILTER_DISTANCE, AppPreference.FILTER_AGE_FROM,
			AppPreference.FILTER_STATUS, AppPreference.FILTER_PORTRAIT };

	/** Item values per group: sex m/f, distance in metres, age from, online only, with portrait. */
	private static final String[][] VALUES = { { "", "m", "f" }, { "", "3000", "10000" },
			{ "", "16", "22" }, { "", "1" }, { "", "1" } };

	/**
	 * Upper age bound for each age item, matched by index with VALUES[2]; the second item stores
	 * age_from 16 and age_to 22.
	 */
	private static final String[] AGE_TO = { "", "22", "30" };

	private static final String[] PARAMS = { "sex", "distance", "age_from", "status",
			"portrait" };

	/**
	 * Registers a receiver for the "action_do_filter" broadcast of the tab host's title-bar button.
	 * It shows the dialog over the tab host; the caller unregisters it in onDestroy.
	 */
	public static BroadcastReceiver register(final Activity activity, final Runnable onDone) {
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// getParent is non-null for an activity embedded in another one, and then the
				// dialog is built on the outer activity.
				show(activity.getParent() != null ? activity.getParent() : activity, onDone);
			}
		};
		IntentFilter filter = new IntentFilter("action_do_filter");
		// From Android 13 (TIRAMISU) on, dynamic receivers take an export flag;
		// RECEIVER_NOT_EXPORTED limits this one to broadcasts from inside the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
		return receiver;
	}

	/**
	 * Shows the dialog preset with the stored choices. OK stores the new choices and runs onDone.
	 */
	public static void show(Activity activity, final Runnable onDone) {
		final AppPreference pref = AppPreference.getInstance();
		final View view = LayoutInflater.from(activity).inflate(
				R.layout.dialogitem_view_do_filter_layout, null);
		for (int i = 0; i < GROUPS.length; i++) {
			String stored = pref.getString(KEYS[i]);
			// Checks the item whose value equals the stored one; a stored value that matches no
			// entry leaves the layout's own check in place.
			for (int j = 0; j < VALUES[i].length; j++) {
				if (VALUES[i][j].equals(stored)) {
					((RadioGroup) view.findViewById(GROUPS[i])).check(ITEMS[i][j]);
				}
			}
		}
		new AlertDialog.Builder(activity).setTitle(R.string.filter_condition).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < GROUPS.length; i++) {
							int checked = ((RadioGroup) view.findViewById(GROUPS[i]))
									.getCheckedRadioButtonId();
							for (int j = 0; j < ITEMS[i].length; j++) {
								// Only the checked button's value is saved; a group with nothing
								// checked (-1) keeps its old stored value.
								if (ITEMS[i][j] == checked) {
									pref.putString(KEYS[i], VALUES[i][j]);
									// Both age bounds come from the same item index j, so age_from
									// and age_to always belong to one row.
									if (GROUPS[i] == R.id.dialogitem_view_do_filter_layout_age_radiogroup) {
										pref.putString(AppPreference.FILTER_AGE_TO, AGE_TO[j]);
									}
								}
							}
						}
						// onDone runs only on OK; Cancel changes neither the preferences nor the
						// list.
						onDone.run();
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * Adds the stored, non-empty choices as request parameters (age also adds age_to).
	 */
	public static void putFilters(HashMap<String, String> parameters) {
		AppPreference pref = AppPreference.getInstance();
		for (int i = 0; i < KEYS.length; i++) {
			String value = pref.getString(KEYS[i]);
			// Empty values are skipped; stored sex "f" with an empty distance sends only sex=f.
			if (!TextUtils.isEmpty(value)) {
				parameters.put(PARAMS[i], value);
			}
		}
		// Read on its own because KEYS holds only the lower age bound.
		String ageTo = pref.getString(AppPreference.FILTER_AGE_TO);
		if (!TextUtils.isEmpty(ageTo)) {
			parameters.put("age_to", ageTo);
		}
	}
}
