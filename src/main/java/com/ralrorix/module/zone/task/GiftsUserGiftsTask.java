/*
 * Lists the gifts a user holds with a GET, with optional user id, count and page. Set them through
 * the setters before doWork, which stores the response via setResponse and logs it.
 */
package com.ralrorix.module.zone.task;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class GiftsUserGiftsTask extends BaseTask {

	private static final String URL = "https://api.socialhub.example/gifts/user_gifts.json";
	private static final String TAG = GiftsUserGiftsTask.class.getSimpleName();
	
	//user_id optional 查询的用户的标识
	//count optional 每页返回的最大消息条数
	//page optional 分页返回结果的页码
	private String userId;
	private String count;
	private String page;

	public GiftsUserGiftsTask() {
		super.setTaskId(46);
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setCount(String count) {
		this.count = count;
	}
	
	public void setPage(String page) {
		this.page = page;
	}

	@Override
	public void doWork() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("client_id", FansbookApp.CLIENT_ID);
		map.put("oauth_token", mFansbookAccessToken.getAccessToken());
		
		// Every field is optional; empty or null ones are left out, so with none set the query
		// carries only the client id and token.
		if (!TextUtils.isEmpty(userId)) {
			map.put("user_id", userId);
		}
		if (!TextUtils.isEmpty(count)) {
			map.put("count", count);
		}
		if (!TextUtils.isEmpty(page)) {
			map.put("page", page);
		}

		// The response is stored before logging, so callers see it even if they ignore the log.
		Response resp = http.get(URL, map);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());

	}

}
