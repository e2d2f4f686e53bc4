/*
 * Deletes one status by id with a POST request. AlbumDetailActivity handles the reply under task
 * id 88 and removes the deleted page when it succeeds.
 */
package com.ralrorix.module.officalalbum;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * @Description: 删除动态
 */
public class BuzzDestroyTask extends BaseTask {

	private static final String URL = "https://api.albumhub.example/statuses/destroy.json";
	private static final String TAG = BuzzDestroyTask.class.getSimpleName();

	private String id;

	public BuzzDestroyTask() {
		this.setTaskId(88);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// The id is put in the map whether or not setId was called.
		parameters.put("id", id);
		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
