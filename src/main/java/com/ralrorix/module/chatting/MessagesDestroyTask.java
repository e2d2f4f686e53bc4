/*
 * Sends a POST that deletes every message exchanged with one user on the server, and stores and
 * logs the Response.
 */
package com.ralrorix.module.chatting;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * Deletes the whole conversation with one user on the server.
 */
public class MessagesDestroyTask extends BaseTask {

	private static final String URL = "https://api.socialhub.example/messages/destroy.json";
	private static final String TAG = MessagesDestroyTask.class.getSimpleName();

	private String withUserId;

	public MessagesDestroyTask() {
		// This id marks this request among the others that BaseTask handles.
		super.setTaskId(56);
	}

	public void setWithUserId(String withUserId) {
		this.withUserId = withUserId;
	}

	@Override
	public void doWork() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("client_id", FansbookApp.CLIENT_ID);
		map.put("oauth_token", mFansbookAccessToken.getAccessToken());

		// An unset or empty with_user_id is left out of the request.
		if (!TextUtils.isEmpty(withUserId)) {
			map.put("with_user_id", withUserId);
		}

		// The Response is handed to the caller through setResponse and then logged in full.
		Response resp = http.post(URL, map);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());

	}

}
