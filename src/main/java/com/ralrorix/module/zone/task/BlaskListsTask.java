/*
 * Fetches one page of the blacklist by posting the client id, the OAuth token, count and page. The
 * response is stored via setResponse and logged. Set count and page before doWork.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class BlaskListsTask extends BaseTask {
	
	private static final String URL = "https://api.socialhub.example/blacklists.json";
	private static final String TAG = BlaskListsTask.class.getSimpleName();

	private static final String KEY_COUNT = "count";
	private static final String KEY_PAGE = "page";
	
	/**
	 * Both default to 0 if their setters are never called, and they are then sent as "0", because
	 * doWork always includes them.
	 */
	private int count;
	private int page;
	
	public BlaskListsTask() {
		super.setTaskId(86);
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	@Override
	public void doWork() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("client_id", FansbookApp.CLIENT_ID);
		map.put("oauth_token", mFansbookAccessToken.getAccessToken());
		
		// String.valueOf converts the ints; for example, count 20 and page 2 are sent as "20" and
		// "2".
		map.put(KEY_COUNT, String.valueOf(count));
		map.put(KEY_PAGE, String.valueOf(page));
		
		Response resp = http.post(URL, map);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());
		
	}

}
