/*
 * Sends a GET with only the client id and token, and stores and logs the Response.
 */
package com.ralrorix.module.chatting;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * The current user's unread messages, answered as {"messages":[...]}.
 */
public class MessagesUnreadTask extends BaseTask {

	private static final String URL = "https://api.socialhub.example/messages/unread.json";
	private static final String TAG = MessagesUnreadTask.class.getSimpleName();

	public MessagesUnreadTask() {
		// This id marks this request among the others that BaseTask handles.
		super.setTaskId(55);
	}

	@Override
	public void doWork() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("client_id", FansbookApp.CLIENT_ID);
		map.put("oauth_token", mFansbookAccessToken.getAccessToken());

		// Message.constructMessages can read this answer, since it takes the list from the
		// "messages" key.
		Response resp = http.get(URL, map);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());

	}

}
