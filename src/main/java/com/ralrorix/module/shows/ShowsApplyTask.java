/*
 * Posts a sign-up for one show with the applicant's text and stores the answer. ApplyActivity sets
 * the id and text, runs the task and reads the status in onTaskFinished.
 */
package com.ralrorix.module.shows;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * Signs the current user up for show id, with the applicant's text.
 * <ul>
 * <li>Method:POST
 * <li>requires Authentication:True
 * </ul>
 */
public class ShowsApplyTask extends BaseTask {
	private static final String TAG = ShowsApplyTask.class.getSimpleName();
	private static final String URL = "https://api.service.example/shows/apply.json";

	private String id;
	private String text;

	public ShowsApplyTask() {
		// ApplyActivity's onTaskFinished matches this id 18 to handle the answer.
		setTaskId(18);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// Both values come from the setters; the form calls this task only when the text is not
		// empty.
		parameters.put("id", id);
		parameters.put("text", text);

		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
