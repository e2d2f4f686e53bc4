/*
 * Fetches one page of gift categories with a GET, sending count and page alongside the
 * credentials. The response is stored via setResponse and logged.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class GiftsCategoriesTask extends BaseTask {

	private static final String URL = "https://api.socialhub.example/gifts/categories.json";
	private static final String TAG = GiftsCategoriesTask.class.getSimpleName();
	
	/**
	 * Count and page are kept as strings and passed through unchanged.
	 */
	private String count;
	private String page;

	public GiftsCategoriesTask() {
		super.setTaskId(47);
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
		// Set both before doWork: they go into the map without the empty check that GiftsTask
		// applies, so they hold whatever the setters left.
		map.put("count", count);
		map.put("page", page);

		Response resp = http.get(URL, map);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());

	}

}
