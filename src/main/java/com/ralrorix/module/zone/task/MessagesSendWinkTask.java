/*
 * Posts a request to send a wink message to the user given to setReceiverId. doWork adds the
 * credentials, adds the receiver when present, posts the form, and then stores and logs the
 * response. Set the receiver before doWork runs.
 */
package com.ralrorix.module.zone.task;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class MessagesSendWinkTask extends BaseTask {

	private static final String URL = "https://api.socialhub.example/messages/send_wink.json";
	private static final String TAG = MessagesSendWinkTask.class.getSimpleName();

	private String receiverId;

	public MessagesSendWinkTask() {
		super.setTaskId(52);
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	@Override
	public void doWork() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("client_id", FansbookApp.CLIENT_ID);
		map.put("oauth_token", mFansbookAccessToken.getAccessToken());

		// A null or empty receiverId omits receiver_id, leaving only the client id and token in
		// the form.
		if (!TextUtils.isEmpty(receiverId)) {
			map.put("receiver_id", receiverId);
		}

		Response resp = http.post(URL, map);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());

	}

}
