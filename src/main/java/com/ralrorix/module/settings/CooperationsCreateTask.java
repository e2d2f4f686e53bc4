/*
 * Posts the email and text to the cooperations create endpoint together with the client id and the
 * current access token, stores the Response for the caller through setResponse, and logs it. Its
 * task id, 80, is the value that CooperationActivity.onTaskFinished switches on.
 */
package com.ralrorix.module.settings;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class CooperationsCreateTask extends BaseTask {

	private static final String URL = "https://api.sample-community.example/cooperations/create.json";
	private static final String TAG = CooperationsCreateTask.class
			.getSimpleName();

	private String email;
	private String text;

	public CooperationsCreateTask(String email, String text) {
		this.email = email;
		this.text = text;
		setTaskId(80);
	}

	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		parameters.put("email", email);
		parameters.put("text", text);

		// http and mFansbookAccessToken come from BaseTask; both fields are sent as given, because
		// CooperationActivity validates them before it builds the task.
		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}

}
