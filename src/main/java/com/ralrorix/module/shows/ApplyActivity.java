/*
 * Lets a user sign up for one show by writing a text and posting it with ShowsApplyTask. The show
 * id arrives in the intent under ShowsDetailActivity.SHOWS_ID. A click checks the text, shows a
 * wait dialog and runs the task. onTaskFinished then removes the dialog and reports the outcome by
 * status code.
 */
package com.ralrorix.module.shows;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

/**
 * The sign-up form of show "showsId": the applicant writes a text and applies.
 */
public class ApplyActivity extends CommonActivity implements InitData {
	private static final String TAG = ApplyActivity.class.getSimpleName();

	private TextView mNoticeTextView;
	private EditText mContentEditText;
	private Button mApplyButton;

	/**
	 * Read in init from the intent and sent as the task's id unchanged; it is null if the extra is
	 * missing.
	 */
	private String mShowsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mNoticeTextView = (TextView) findViewById(R.id.apply_layout_text_textview);
		mContentEditText = (EditText) findViewById(R.id.apply_layout_content_edittext);
		mApplyButton = (Button) findViewById(R.id.apply_layout_apply_button);
	}

	@Override
	public void setListeners() {
		mApplyButton.setOnClickListener(this);
	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.apply));
		mNoticeTextView.setText(getString(R.string.apply_notice));
		mShowsId = getIntent().getStringExtra(ShowsDetailActivity.SHOWS_ID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_layout_apply_button:
			String text = mContentEditText.getText().toString();
			// An empty text never reaches the server; only a toast is shown and the form stays
			// open.
			if (TextUtils.isEmpty(text)) {
				showToast(getString(R.string.input_is_empty));
			} else {
				ShowsApplyTask task = new ShowsApplyTask();
				task.setId(mShowsId);
				task.setText(text);
				// The wait dialog opens before the task starts and is removed in onTaskFinished
				// under task id 18.
				showDialog(DIALOG_PLEASE_WAIT);
				executeTask(task, this);
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
		} else {
			switch (task.getTaskId()) {
			// 18 is the id ShowsApplyTask sets in its constructor, so only that task's answer is
			// handled here.
			case 18:
				removeDialog(DIALOG_PLEASE_WAIT);
				if (resp.getStatusCode() == 200) {
					showToast(getString(R.string.apply) + getString(R.string.success));
					// Only a 200 closes the form; any other status keeps the written text so the
					// user can try again.
					finish();
				} else if (resp.getStatusCode() == 403) {
					// The show's sign-up has ended.
					showToast(getString(R.string.apply_end));
				} else {
					showToast(getString(R.string.apply) + getString(R.string.failure));
				}
				break;
			default:
				break;
			}
		}
	}
}
