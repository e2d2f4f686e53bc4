/*
 * Posts a request to send the gift with the given id to the receiving user. Both ids are set
 * through setters before doWork, which posts the form, stores the response via setResponse and
 * logs it.
 */
package com.ralrorix.module.zone.task;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class GiftsSendTask extends BaseTask {

	private static final String URL = "https://api.socialhub.example/gifts/send.json";
	private static final String TAG = GiftsSendTask.class.getSimpleName();
	
	//id 礼物的标识
	//receiver_id 接收者（用户）的标识
	private String id;
	private String receiverId;

	public GiftsSendTask() {
		super.setTaskId(49);
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	@Override
	public void doWork() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("client_id", FansbookApp.CLIENT_ID);
		map.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// The gift id and the receiver id are each added only when non-empty, so a missing one is
		// left out of the form rather than sent blank.
		if (!TextUtils.isEmpty(id)) {
			map.put("id", id);
		}
		if (!TextUtils.isEmpty(receiverId)) {
			map.put("receiver_id", receiverId);
		}
		Response resp = http.post(URL, map);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());

	}

}
