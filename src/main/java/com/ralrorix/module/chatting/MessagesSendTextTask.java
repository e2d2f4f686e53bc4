/*
 * Sends a POST with the receiver id and the text, then stores and logs the Response.
 */
package com.ralrorix.module.chatting;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * Sends a text message; the server answers with the stored message object.
 */
public class MessagesSendTextTask extends BaseTask {

	private static final String URL = "https://api.socialhub.example/messages/send_text.json";
	private static final String TAG = MessagesSendTextTask.class.getSimpleName();

	private String receiverId;
	private String text;

	public MessagesSendTextTask() {
		// This id marks this request among the others that BaseTask handles.
		super.setTaskId(57);
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void doWork() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("client_id", FansbookApp.CLIENT_ID);
		map.put("oauth_token", mFansbookAccessToken.getAccessToken());

		// Receiver and text are sent only when non-empty, so an unset value is left out of the
		// request.
		if (!TextUtils.isEmpty(receiverId)) {
			map.put("receiver_id", receiverId);
		}
		if (!TextUtils.isEmpty(text)) {
			map.put("text", text);
		}

		// The answer, the stored message, reaches the caller through setResponse.
		Response resp = http.post(URL, map);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());

	}

}
