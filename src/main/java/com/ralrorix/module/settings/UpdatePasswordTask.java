/*
 * Posts a new password for the signed-in account as a background task and stores the server's
 * answer for the screen that ran it. The caller sets the password first; doWork then builds the
 * form and posts it.
 */
package com.ralrorix.module.settings;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * Sets a new password for the signed-in account. Success is a 200 answer containing "ok".
 */
public class UpdatePasswordTask extends BaseTask {

	private static final String URL = "https://api.sample-community.example/users/update_password.json";
	private static final String TAG = UpdatePasswordTask.class.getSimpleName();

	private String newPassword;

	public UpdatePasswordTask() {
		// Id 13 is what a finishing screen compares against getTaskId to tell this task's answer
		// apart from others.
		setTaskId(13);
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// Set by setNewPassword before the task runs; if it was never set, this sends a null
		// value.
		parameters.put("password", newPassword);
		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
