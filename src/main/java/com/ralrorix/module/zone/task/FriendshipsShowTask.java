/*
 * Queries the relationship between a source user and a target user with a GET, storing the
 * response via setResponse and logging it. Both ids are optional and set through their own setters
 * before doWork.
 */
package com.ralrorix.module.zone.task;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class FriendshipsShowTask extends BaseTask {

	private static final String URL = "https://api.socialhub.example/friendships/show.json";
	private static final String TAG = FriendshipsShowTask.class.getSimpleName();
	
	private String fromUserId;//相对源用户ID
	private String toUserId;//相对目标用户ID
	

	public FriendshipsShowTask() {
		super.setTaskId(59);
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}
	
	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	@Override
	public void doWork() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("client_id", FansbookApp.CLIENT_ID);
		map.put("oauth_token", mFansbookAccessToken.getAccessToken());

		// Each id is checked on its own; for example, with only toUserId set, the query carries
		// to_user_id plus the credentials and no from_user_id.
		if (!TextUtils.isEmpty(fromUserId)) {
			map.put("from_user_id", fromUserId);
		}
		
		if (!TextUtils.isEmpty(toUserId)) {
			map.put("to_user_id", toUserId);
		}

		Response resp = http.get(URL, map);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());

	}

}
