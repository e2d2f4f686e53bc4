/*
 * Lets the user repost one Sina status, whose id arrives in the "extra_id" intent extra. The user
 * can add optional text and can choose to also comment. As the user types, a counter tracks the
 * 140-character limit, and the title-bar repost button is disabled while the limit is exceeded.
 * Pressing that button shows a wait dialog and runs a SinaStatusesRepostTask. When onTaskFinished
 * gets status 200, it closes the dialog and finishes the screen. Otherwise it closes the dialog,
 * shows a failure toast and stays.
 */
package com.ralrorix.module.officialweibo;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

/**
 * Reposts status "extra_id" with an optional text (at most 140 characters); the checkbox also
 * comments it.
 */
public class SinaWeiboRepostActivity extends CommonActivity implements InitData, TextWatcher {

	private final static String TAG = SinaWeiboRepostActivity.class.getSimpleName();

	public final static String EXTRA_ID = "extra_id";

	private EditText mInputEditText;
	private TextView mMaxLengthTextView;
	private CheckBox mWhetherCommentCheckBox;

	/**
	 * The status id from the intent, read in init and sent with every repost task.
	 */
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo_repost_layout);

		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mInputEditText = (EditText) findViewById(R.id.sina_weibo_repost_layout_input_edittext);
		mMaxLengthTextView = (TextView) findViewById(R.id.sina_weibo_repost_layout_max_length_textview);
		mWhetherCommentCheckBox = (CheckBox) findViewById(R.id.sina_weibo_repost_layout_whether_comment_checkbox);
	}

	@Override
	public void setListeners() {
		mInputEditText.addTextChangedListener(this);
	}

	@Override
	public void init() {
		mId = getIntent().getStringExtra(EXTRA_ID);

		initTitlebar(getString(R.string.repost_weibo));
		// The title bar's right button acts as the submit button. Its clicks reach onClick because
		// this activity is registered as its listener.
		mTitlebarRightButton.setVisibility(View.VISIBLE);
		mTitlebarRightButton.setText(getString(R.string.repost));
		mTitlebarRightButton.setOnClickListener(this);
		mWhetherCommentCheckBox.setBackgroundResource(R.drawable.selector_repost_and_comment_btn);
	}

	private void doSinaStatusesRepostTask(String status) {
		final SinaStatusesRepostTask task = new SinaStatusesRepostTask();
		task.setId(mId);
		// 1: also comment on this status.
		task.setIsComment(mWhetherCommentCheckBox.isChecked() ? "1" : null);
		task.setStatus(status);
		executeTask(task, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_layout_right_button:
			// The dialog is removed in onTaskFinished when a response for task id 21 arrives.
			showDialog(DIALOG_PLEASE_WAIT);
			// The text is sent exactly as typed, without trimming, and empty text is allowed.
			doSinaStatusesRepostTask(mInputEditText.getText().toString());
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Counts the field's own text length. Example: 100 characters show 40 in gray and keep the
		// button enabled; 150 characters show 10 in red and disable it.
		int len = mInputEditText.getText().length();
		// Exactly 140 characters is still allowed and shows 0.
		if (len <= 140) {
			mMaxLengthTextView.setTextColor(getResources().getColor(R.color.gray));
			mMaxLengthTextView.setText(String.valueOf(140 - len));
			mTitlebarRightButton.setEnabled(true);
		} else {
			mMaxLengthTextView.setTextColor(Color.RED);
			mMaxLengthTextView.setText(String.valueOf(len - 140));
			mTitlebarRightButton.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTaskFinished(Object object) {
		final BaseTask task = (BaseTask) object;
		final Response resp = task.getResponse();
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
		} else {
			switch (task.getTaskId()) {
			// Only responses with task id 21 are handled. Any other id is ignored.
			case 21:
				removeDialog(DIALOG_PLEASE_WAIT);
				// Only HTTP status 200 counts as success. On success the screen closes after the
				// toast.
				if (resp.getStatusCode() == 200) {
					showToast(getString(R.string.repost) + getString(R.string.success));
					finish();
				} else {
					showToast(getString(R.string.repost) + getString(R.string.failure));
				}
				break;
			default:
				break;
			}
		}
	}
}
