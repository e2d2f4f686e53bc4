/*
 * Fetches the about text with a GET to a fixed URL, sending the client id and the current OAuth
 * access token as parameters, and keeps the Response on the task for the listener to read.
 */
package com.ralrorix.module.about;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class ApiGetAboutTask extends BaseTask {

	private static final String TAG = ApiGetAboutTask.class.getSimpleName();
	private static final String URL = "https://api.socialhub.example/application/about.json";

	public ApiGetAboutTask() {
		// The listener's onTaskFinished switches on this id to pick out this task's result.
		this.setTaskId(82);
	}
	
	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		
		Response resp = http.get(URL, parameters);
		this.setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
	
	
}
