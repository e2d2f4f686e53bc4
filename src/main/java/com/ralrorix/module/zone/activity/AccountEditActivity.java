/*
 * Edits the profile of the User passed in the "extra_user" intent extra. It copies name, gender,
 * birthday and introduction into working strings and shows them. Tapping a field opens a managed
 * dialog whose confirm action updates both the working string and its TextView. The done button
 * sends a UsersUpdateTask carrying only the non-empty working values, with this activity as
 * listener. When the response for task id 11 has status 200, the working values are written into
 * mUser, which is returned with ACCOUNT_EDIT_FINISH before the activity finishes. Any other status
 * only shows a failure toast.
 */
package com.ralrorix.module.zone.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.module.fans.User;
import com.ralrorix.module.main.task.UsersUpdateTask;

import java.util.Calendar;

public class AccountEditActivity extends CommonActivity implements InitData {

	private TextView mUserNameTextView;
	private TextView mUserGenderTextView;
	private TextView mUserBirthdayTextView;
	private TextView mUserIntroductionTextView;

	private Button mDoneButton;

	private User mUser;
	/**
	 * These working copies are the state shared by the dialogs, doUserUpdateTask and
	 * onTaskFinished; mUser is changed only after a successful update.
	 */
	private String mUserName;
	private String mUserGender;
	private String mUserBirthday;
	private String mUserIntroduction;

	/**
	 * The dialog ids passed to showDialog select a branch in onCreateDialog, so each must be
	 * distinct.
	 */
	private final int DIALOG_SETTING_NAME = 0;
	private final int DIALOG_SETTING_GENDER = 1;
	private final int DIALOG_SETTING_BIRTHDAY = 2;
	private final int DIALOG_SETTING_INTRODUCTION = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account_edit_layout);
		// The order matters: setListeners and init both use the views that getViews looks up.
		getViews();
		setListeners();
		init();
	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.account_setting));
		initTextViews();
	}

	public void getViews() {
		mUserNameTextView = (TextView) findViewById(R.id.account_edit_layout_personal_detail_name_textview);
		mUserGenderTextView = (TextView) findViewById(R.id.account_edit_layout_personal_detail_gender_textview);
		mUserBirthdayTextView = (TextView) findViewById(R.id.account_edit_layout_personal_detail_birthday_textview);
		mUserIntroductionTextView = (TextView) findViewById(R.id.account_edit_layout_personal_detail_introduction_textview);
		mDoneButton = (Button) findViewById(R.id.account_edit_layout_done_button);
	}

	public void setListeners() {
		mUserNameTextView.setOnClickListener(this);
		mUserGenderTextView.setOnClickListener(this);
		mUserBirthdayTextView.setOnClickListener(this);
		mUserIntroductionTextView.setOnClickListener(this);
		mDoneButton.setOnClickListener(this);
	}

	private void initTextViews() {
		// The launching intent must carry a User under "extra_user"; without it, mUser is null and
		// the next line throws.
		mUser = (User) getIntent().getSerializableExtra("extra_user");

		mUserName = mUser.getName();
		mUserGender = mUser.getGender();
		mUserBirthday = mUser.getBirthday();
		mUserIntroduction = mUser.getIntroduction();

		// An empty or null name shows the no_content placeholder, while mUserName keeps the real
		// value.
		if (!TextUtils.isEmpty(mUserName)) {
			mUserNameTextView.setText(mUserName);
		} else {
			mUserNameTextView.setText(getString(R.string.no_content));
		}

		// Gender has no placeholder branch; how an empty value is displayed depends on
		// FormatUtil.parseGender.
		mUserGenderTextView.setText(FormatUtil.parseGender(mUserGender));

		if (!TextUtils.isEmpty(mUserBirthday)) {
			mUserBirthdayTextView.setText(FormatUtil.parseBirthday(mUserBirthday));
		} else {
			mUserBirthdayTextView.setText(getString(R.string.no_content));
		}

		if (!TextUtils.isEmpty(mUserIntroduction)) {
			mUserIntroductionTextView.setText(mUserIntroduction);
		} else {
			mUserIntroductionTextView.setText(getString(R.string.no_content));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.account_edit_layout_personal_detail_name_textview:
			showDialog(DIALOG_SETTING_NAME);
			break;// 姓名
		case R.id.account_edit_layout_personal_detail_gender_textview:
			showDialog(DIALOG_SETTING_GENDER);
			break;// 性别
		case R.id.account_edit_layout_personal_detail_birthday_textview:
			showDialog(DIALOG_SETTING_BIRTHDAY);
			break;// 生日
		case R.id.account_edit_layout_personal_detail_introduction_textview:
			showDialog(DIALOG_SETTING_INTRODUCTION);
			break;// 个人介绍
		case R.id.account_edit_layout_done_button:
			doUserUpdateTask();
			break;// 完成
		default:
			break;
		}
	}

	private void doUserUpdateTask() {
		UsersUpdateTask task = new UsersUpdateTask();
		// Empty values are never put on the task. For example, an introduction cleared to "" is
		// simply not sent, rather than sent as blank.
		if (!TextUtils.isEmpty(mUserName))
			task.setName(mUserName);
		if (!TextUtils.isEmpty(mUserBirthday))
			task.setBirthday(mUserBirthday);
		if (!TextUtils.isEmpty(mUserGender))
			task.setGender(mUserGender);
		if (!TextUtils.isEmpty(mUserIntroduction))
			task.setIntroduction(mUserIntroduction);
		// The task result comes back through onTaskFinished, because this activity is passed as
		// the listener.
		executeTask(task, this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;

		switch (id) {
		case DIALOG_SETTING_NAME:
			alertDialog = new AlertDialog.Builder(this).create();
			final EditText editText = new EditText(this);
			// Preset from the value, not the displayed no_content placeholder.
			editText.setText(mUserName);
			alertDialog.setView(editText);
			alertDialog.setTitle(getString(R.string.settings) + " " + getString(R.string.name_label));
			alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Whatever is typed, including "", becomes the working name, and the text view
					// shows it as entered.
					mUserName = editText.getText().toString();
					mUserNameTextView.setText(mUserName);
				}
			});
			// Cancel writes nothing, so the previous working value remains.
			alertDialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
		case DIALOG_SETTING_GENDER:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final String[] items = { getString(R.string.male), getString(R.string.female) };
			// The preselected item comes from the displayed text. Only text equal to the female
			// string selects index 1; anything else, including an unset gender, preselects male at
			// index 0.
			int index = 0;
			if (mUserGenderTextView.getText().equals(getString(R.string.female)))
				index = 1;
			builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 maps to "m" and any other index to "f", matching the order of the
					// items array.
					if (which == 0)
						mUserGender = "m";
					else {
						mUserGender = "f";
					}
					mUserGenderTextView.setText(items[which]);
					dialog.dismiss();
				}
			});
			alertDialog = builder.create();
			alertDialog.setTitle(getString(R.string.settings) + " " + getString(R.string.gender));
			break;
		case DIALOG_SETTING_BIRTHDAY:
			int year;
			int month;
			int day;
			// With no birthday stored, the picker opens on today's date; otherwise it opens on the
			// stored value parsed by FormatUtil.parseCalendar.
			if (TextUtils.isEmpty(mUserBirthday)) {
				Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, as DatePickerDialog expects, so no adjustment is
				// needed when opening.
				month = cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DAY_OF_MONTH);
			} else {
				Calendar cal = FormatUtil.parseCalendar(mUserBirthday);
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DAY_OF_MONTH);
			}
			alertDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, so 1 is added before formatting: picking 5 March
					// arrives as month 2 and is passed as 3.
					mUserBirthday = FormatUtil.parseBirthdayBySeconds(year, monthOfYear + 1, dayOfMonth);
					mUserBirthdayTextView.setText(FormatUtil.parseBirthday(mUserBirthday));
				}
			}, year, month, day);
			break;
		case DIALOG_SETTING_INTRODUCTION:
			alertDialog = new AlertDialog.Builder(this).create();
			final EditText introductionEditText = new EditText(this);
			// Preset from the value, not the displayed placeholder.
			introductionEditText.setText(mUserIntroduction);
			alertDialog.setView(introductionEditText);
			alertDialog.setTitle(getString(R.string.settings) + " " + getString(R.string.personal_introduction_label));
			alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mUserIntroduction = introductionEditText.getText().toString();
					// An empty introduction shows the placeholder while the working value stays
					// "", so doUserUpdateTask will not send it.
					if (TextUtils.isEmpty(mUserIntroduction)) {
						mUserIntroductionTextView.setText(getString(R.string.no_content));
					} else {
						mUserIntroductionTextView.setText(mUserIntroduction);
					}
				}
			});
			alertDialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
		}

		// An id that matches no case returns null.
		return alertDialog;
	}

	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		// A null response does nothing, with no toast and no result.
		if (resp != null) {
			switch (task.getTaskId()) {
			// Only task id 11 is handled; callbacks from other tasks fall through.
			case 11:
				// Only status 200 counts as success. Any other status leaves mUser unchanged and
				// keeps the screen open for another try.
				if (resp.getStatusCode() == 200) {
					showToast(getString(R.string.update_success));
					// The working values are copied into the same User that was received, and it
					// is sent back under the same "extra_user" key the caller used.
					mUser.setName(mUserName);
					mUser.setGender(mUserGender);
					mUser.setBirthday(mUserBirthday);
					mUser.setIntroduction(mUserIntroduction);

					Intent intent = new Intent();
					intent.putExtra("extra_user", mUser);

					// The caller receives ACCOUNT_EDIT_FINISH with the updated User; the failure
					// path sets no result.
					setResult(ZoneActivity.ACCOUNT_EDIT_FINISH, intent);
					finish();
				} else {
					showToast(getString(R.string.update_failure));
				}
				break;
			}
		}
	}
}
