/*
 * Collects an email address and a message on a form, checks them, and sends them as a
 * CooperationsCreateTask through the inherited executeTask. onCreate binds the views, then the
 * listeners, then the title, in that order, because setListeners uses the views that getViews
 * finds. Each edit of the message field checks its length and enables or disables the commit
 * button. A click on the button validates both fields and starts the task. onTaskFinished then
 * receives that task, shows the outcome and closes the screen on success.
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

public class CooperationActivity extends CommonActivity implements TextWatcher,
		InitData {

	private static final String TAG = CooperationActivity.class.getSimpleName();

	private EditText mEmailEditText;
	private EditText mTextEditText;
	private Button mCommitButton;
	private String email;
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cooperation_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mEmailEditText = (EditText) findViewById(R.id.cooperation_layout_email_edittext);
		mTextEditText = (EditText) findViewById(R.id.cooperation_layout_text_edittext);
		mCommitButton = (Button) findViewById(R.id.cooperation_layout_commit_button);
	}

	@Override
	public void setListeners() {
		mCommitButton.setOnClickListener(this);
		mTextEditText.addTextChangedListener(this);
	}

	@Override
	public void init() {
		initTitlebar("洽谈合作");
	}

	public boolean isEmail(String email) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"; // 正则表达式字符串
		return Pattern.compile(regex).matcher(email).matches();

	}

	private void doCooperationsCreateTask() {
		CooperationsCreateTask task = new CooperationsCreateTask(email, text);
		executeTask(task, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cooperation_layout_commit_button:
			// The email is trimmed but the text is not, so a message of only spaces passes
			// TextUtils.isEmpty and is sent.
			email = mEmailEditText.getText().toString().trim();
			text = mTextEditText.getText().toString();
			// The email is checked first, so when both fields are bad only the email toast
			// appears.
			if (isEmail(email) && !TextUtils.isEmpty(text)) {
				doCooperationsCreateTask();
			} else if (!isEmail(email)) {
				showToast("邮箱地址不正确，请重新输入");
				mEmailEditText.requestFocus();
			} else {
				showToast("内容不能为空");
			}
			break;
		}
		// super.onClick runs for every clicked view, after the commit handling.
		super.onClick(v);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the whole field rather than s. At 501 characters the button is disabled and the
		// toast repeats on each further change; at 500 or fewer the button is enabled again.
		if (mTextEditText.getText().toString().length() > 500) {
			mCommitButton.setEnabled(false);
			showToast("合作内容不能超过500字");
		} else {
			mCommitButton.setEnabled(true);
		}
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp != null && resp.getStatusCode() == 200) {
			switch (task.getTaskId()) {
			// 80 is the id that CooperationsCreateTask sets in its constructor.
			case 80:
				// Success is decided by the raw response text containing "id", not by parsed JSON.
				if (resp != null && resp.toString().contains("id")) {
					showToast("提交成功，我们会将回复发送到您的邮箱");
					finish();
				} else {
					showToast("提交失败");
					LogUtil.log(TAG, resp != null ? resp.toString()
							: "response is null");
				}
				break;
			}
		}
	}

}
