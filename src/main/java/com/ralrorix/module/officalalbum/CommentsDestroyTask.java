/*
 * Deletes one comment by id with a POST request and keeps the response for the caller.
 */
package com.ralrorix.module.officalalbum;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class CommentsDestroyTask extends BaseTask {
	private static final String URL = "https://api.albumhub.example/comments/destroy.json";
	private static final String TAG = CommentsDestroyTask.class.getSimpleName();

	private String id;

	/**
	 * The task id is how the finishing callback recognises the deletion reply.
	 */
	public CommentsDestroyTask() {
		this.setTaskId(76);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		parameters.put("id", id);
		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}

}
