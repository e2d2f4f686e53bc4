/*
 * Builds the settings menu and sends each row to its screen or action. init pairs each name in the
 * settings_list string array with an icon by index, and onItemClick switches on the row position,
 * so the array order must match both the icon array and the position constants. The
 * change-password row opens a managed dialog; when its two entries match, the OK button runs an
 * UpdatePasswordTask. onTaskFinished then reports that result with a toast.
 */
package com.ralrorix.module.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.main.activity.LoginActivity;

import java.util.ArrayList;

public class SettingsActivity extends CommonActivity implements
		AdapterView.OnItemClickListener, InitData {

	private static final String TAG = SettingsActivity.class.getSimpleName();

	/**
	 * Row positions: each must equal the index of its entry in settings_list, because onItemClick
	 * compares the raw position with these values.
	 */
	private static final int CHANGE_PASSWORD = 0;
	private static final int CHANGE_ACCOUNT = 1;
	private static final int BLACKLIST = 2;
	private static final int AUTHORIZE_SETTINGS = 3;
	private static final int FAQS = 4;
	private static final int COOPERATION = 5;
	private static final int SUGGESTION_FEEDBACK = 6;
	private static final int ABOUT = 7;
	private static final int SUPPORT = 8;

	/**
	 * Dialog id passed to showDialog and received by onCreateDialog; it only needs to be unique
	 * among this activity's dialogs.
	 */
	private static final int DIALOG_CHANGE_PASSWORD = 0;

	/**
	 * Set by the dialog's OK handler and read by doUpdatePasswordTask, which runs right after.
	 */
	private String newPassword;
	private String newPasswordAgain;
	private ListView mListView;
	private ArrayList<Setting> mArrayList;
	private SettingsAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mListView = (ListView) findViewById(R.id.settings_layout_settings_listview);
	}

	@Override
	public void setListeners() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.settings));

		// 列表
		String[] list = getResources().getStringArray(R.array.settings_list);
		// Nine icons in the same order as the position constants. If settings_list has more than
		// nine entries, resIds[i] throws ArrayIndexOutOfBoundsException; if it has fewer, the
		// extra icons go unused.
		int[] resIds = new int[] { R.drawable.ic_change_password,
				R.drawable.ic_change_account, R.drawable.ic_blacklist,
				R.drawable.ic_authorize_settings, R.drawable.ic_faqs,
				R.drawable.ic_cooperation, R.drawable.ic_suggestion,
				R.drawable.ic_about, R.drawable.ic_support };

		mArrayList = new ArrayList<Setting>();
		for (int i = 0; i < list.length; i++) {
			Setting item = new Setting();
			item.setResId(resIds[i]);
			item.setName(list[i]);
			mArrayList.add(item);
		}

		mAdapter = new SettingsAdapter(mArrayList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Declared final so the OK listener's anonymous class can read them.
		final EditText newPasswordEditText, newPasswordAgainEditText;
		switch (id) {
		case DIALOG_CHANGE_PASSWORD:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialogitem_settings_layout, null);
			newPasswordEditText = (EditText) view
					.findViewById(R.id.dialogitem_settings_layout_new_password_edittext);
			newPasswordAgainEditText = (EditText) view
					.findViewById(R.id.dialogitem_settings_layout_new_password_again_edittext);
			builder.setView(view);
			builder.setTitle(getString(R.string.change_password));
			builder.setPositiveButton(getString(R.string.ok),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							newPassword = newPasswordEditText.getText()
									.toString();
							newPasswordAgain = newPasswordAgainEditText
									.getText().toString();
							// Only equality is checked, so two empty entries also count as a match
							// and start the task.
							if (newPassword.equals(newPasswordAgain)) {
								doUpdatePasswordTask();
							} else {
								showToast(getString(R.string.password_inconsistent));
							}
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			dialog = builder.create();
			break;
		}
		// An id with no case returns null.
		return dialog;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The raw position is matched, so any row past SUPPORT does nothing.
		switch (position) {
		case CHANGE_PASSWORD:
			showDialog(DIALOG_CHANGE_PASSWORD);
			break;

		case CHANGE_ACCOUNT:
			Utility.showLoginActivity(this, LoginActivity.LOGIN_PURPOSE_CHANGE_ACCOUNT);
			break;

		case BLACKLIST:
			Utility.showBlackListActivity(this);
			break;

		case AUTHORIZE_SETTINGS:
			Utility.showAuthorizeSettingsActivity(this);
			break;

		case FAQS:
			Utility.showFaqActivity(this);
			break;

		case COOPERATION:
			Utility.showCooperationActivity(this);
			break;

		case SUGGESTION_FEEDBACK:
			Utility.showSuggestionFeedbacksActivity(this);
			break;

		case ABOUT:
			Utility.showAboutActivity(this);
			break;

		case SUPPORT:
			Utility.showSupport(this);
			break;
		}
	}

	private void doUpdatePasswordTask() {
		UpdatePasswordTask updatePasswordTask = new UpdatePasswordTask();
		// Only the first entry is sent; the dialog's check has already made both entries equal.
		updatePasswordTask.setNewPassword(newPassword);
		executeTask(updatePasswordTask, this);
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp != null && resp.getStatusCode() == 200) {
			switch (task.getTaskId()) {
			// Id 13 is the only result handled. Success is decided by the raw response text
			// containing "ok"; any other 200 response is shown as a failure and logged.
			case 13:
				if (resp != null && resp.toString().contains("ok")) {
					showToast(getString(R.string.update_password_success));
				} else {
					showToast(getString(R.string.update_password_failure));
					LogUtil.error(TAG, "更改密码失败");
				}
				break;
			}
		}

	}

}
