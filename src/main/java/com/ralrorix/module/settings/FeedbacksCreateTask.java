/*
 * Posts an email and feedback text, with the client id and access token, to the feedbacks create
 * endpoint, stores the Response through setResponse and logs it. Its task id, 44, lets the
 * receiving screen's onTaskFinished recognize this result, and the fields are sent as given with
 * no checks here.
 */
package com.ralrorix.module.settings;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class FeedbacksCreateTask extends BaseTask {

	private static final String URL = "https://api.sample-community.example/feedbacks/create.json";
	private String email;
	private String text;
	private static final String TAG = FeedbacksCreateTask.class.getSimpleName();

	public FeedbacksCreateTask(String email, String text) {
		this.email = email;
		this.text = text;
		setTaskId(44);
	}

	@Override
	public void doWork() {
		Response resp;
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		parameters.put("email", email);
		parameters.put("text", text);

		resp = http.post(URL, parameters);

		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}

}
