/*
 * Posts a request to remove one user from the blacklist. Call setUserId before doWork, which
 * builds the form, posts it, stores the response via setResponse and logs it.
 */
package com.ralrorix.module.zone.task;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class BlaskListDestroyTask extends BaseTask {

	private static final String URL = "https://api.socialhub.example/blacklists/destroy.json";
	private static final String TAG = BlaskListDestroyTask.class.getSimpleName();

	/**
	 * Target user id; it stays null until setUserId is called.
	 */
	private String userId;

	public BlaskListDestroyTask() {
		super.setTaskId(85);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public void doWork() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("client_id", FansbookApp.CLIENT_ID);
		map.put("oauth_token", mFansbookAccessToken.getAccessToken());

		// A null or empty id leaves user_id out of the form.
		if (!TextUtils.isEmpty(userId)) {
			map.put("user_id", userId);
		}

		Response resp = http.post(URL, map);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());

	}

}
