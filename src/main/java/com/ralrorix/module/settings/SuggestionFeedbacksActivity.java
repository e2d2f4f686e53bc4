/*
 * Collects an email address and feedback text and sends them with a FeedbacksCreateTask. The
 * commit button checks the email pattern first and then that the text is not empty, and it shows a
 * toast for the first check that fails. Typing past 500 characters disables the button.
 * onTaskFinished counts a 200 response for task id 44 whose text contains "id" as success, and
 * then closes the screen.
 */
package com.ralrorix.module.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.regex.Pattern;

/**
 * Screen for sending a suggestion (FeedbacksCreateTask), built like CooperationActivity: an email and
 * a text of at most 500 characters.
 */
public class SuggestionFeedbacksActivity extends CommonActivity implements TextWatcher,
		InitData {

	private static final String TAG = SuggestionFeedbacksActivity.class.getSimpleName();

	private EditText mEmailEditText;
	private EditText mTextEditText;
	private Button mCommitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_feedback_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mEmailEditText = (EditText) findViewById(R.id.suggestion_feedback_layout_email_edittext);
		mTextEditText = (EditText) findViewById(R.id.suggestion_feedback_layout_text_edittext);
		mCommitButton = (Button) findViewById(R.id.suggestion_feedback_layout_commit_button);
	}

	@Override
	public void setListeners() {
		mCommitButton.setOnClickListener(this);
		mTextEditText.addTextChangedListener(this);
	}

	@Override
	public void init() {
		initTitlebar("意见反馈");
	}

	private boolean isEmail(String email) {
		return Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")
				.matcher(email).matches();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.suggestion_feedback_layout_commit_button:
			// Only the email is trimmed. The text is sent as typed, so text made only of spaces
			// counts as not empty.
			String email = mEmailEditText.getText().toString().trim();
			String text = mTextEditText.getText().toString();
			if (isEmail(email) && !TextUtils.isEmpty(text)) {
				executeTask(new FeedbacksCreateTask(email, text), this);
			} else if (!isEmail(email)) {
				showToast("邮箱地址不正确，请重新输入");
				mEmailEditText.requestFocus();
			} else {
				showToast("内容不能为空");
			}
			break;
		}
		super.onClick(v);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The button is enabled again once the text is back to 500 characters or fewer. While the
		// text is over the limit, the toast repeats on every change.
		if (mTextEditText.getText().length() > 500) {
			mCommitButton.setEnabled(false);
			showToast("反馈内容不能超过500字");
		} else {
			mCommitButton.setEnabled(true);
		}
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		// Any other response shows nothing, whether it is null, has a status other than 200, or
		// has a different task id.
		if (resp != null && resp.getStatusCode() == 200 && task.getTaskId() == 44) {
			// Success is judged by the response text containing "id" anywhere, without parsing it.
			if (resp.toString().contains("id")) {
				showToast("提交成功，感谢您的反馈");
				finish();
			} else {
				showToast("提交失败");
				LogUtil.log(TAG, resp.toString());
			}
		}
	}
}
