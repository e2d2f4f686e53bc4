/*
 * Fetches one shows record with an authenticated GET request. doWork always sends the client id
 * and the current OAuth token, and adds id only when setId gave a non-empty value. It then stores
 * the Response on the task for the listener and logs it. Task id 70 identifies this request in
 * task callbacks.
 */
package com.ralrorix.module.shows;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class ShowsShowTask extends BaseTask {
	private static final String TAG = ShowsShowTask.class.getSimpleName();
	private static final String URL = "https://api.service.example/shows/show.json";

	private String id;

	public ShowsShowTask() {
		// Listeners tell tasks apart by this id through getTaskId.
		setTaskId(70);
	}
	
	public void setId(String id) {
		this.id = id;
	}

	@Override
	protected void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());

		// A null or empty id is left out of the query rather than sent blank.
		if (!TextUtils.isEmpty(id))	parameters.put("id", id);
		
		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
