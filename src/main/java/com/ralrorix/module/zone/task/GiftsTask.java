/*
 * Lists gifts with a GET, optionally filtered by category and paged by count and page. All three
 * are strings set before doWork; the response is stored via setResponse and logged.
 */
package com.ralrorix.module.zone.task;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class GiftsTask extends BaseTask {

	private static final String URL = "https://api.socialhub.example/gifts.json";
	private static final String TAG = GiftsTask.class.getSimpleName();
	
	//category_id optional 礼物所属的目录ID
	//count optional 每页返回的最大消息条数
	//page optional 分页返回结果
	private String categoryId;
	private String count;
	private String page;

	public GiftsTask() {
		super.setTaskId(48);
	}
	
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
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
		
		// Each parameter is added only when non-empty; for example, setting only page to "3" sends
		// page=3 plus the credentials, with no category or count.
		if (!TextUtils.isEmpty(categoryId)) {
			map.put("category_id", categoryId);
		}
		if (!TextUtils.isEmpty(count)) {
			map.put("count", count);
		}
		if (!TextUtils.isEmpty(page)) {
			map.put("page", page);
		}

		// GET passes these fields as query parameters through BaseTask's http client.
		Response resp = http.get(URL, map);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());

	}

}
