/*
 * Lists shows with an authenticated GET request, taking optional paging values set as strings
 * before the task runs. doWork always sends the client id and the OAuth token. It adds each of
 * since_id, max_id, count and page only when its setter gave a non-empty string. The Response is
 * stored on the task for its listener and written to the log. The task reports id 69 to callbacks.
 */
package com.ralrorix.module.shows;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * <ul>
 * <li>Method:GET
 * <li>requires Authentication:True
 * </ul>
 */
public class ShowsTask extends BaseTask {
	private static final String TAG = ShowsTask.class.getSimpleName();
	private static final String URL = "https://api.service.example/shows.json";

	private String sinceId;
	private String maxId;
	private String count;
	private String page;

	public ShowsTask() {
		// Id 69 lets a shared onTaskFinished tell this list request apart from other tasks.
		setTaskId(69);
	}

	public void setSinceId(String sinceId) {
		this.sinceId = sinceId;
	}

	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setPage(String page) {
		this.page = page;
	}

	@Override
	protected void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());

		// TextUtils.isEmpty treats both null and "" as absent. For example, after setCount("20")
		// and setPage("") only count=20 joins the query, and page is dropped.
		if (!TextUtils.isEmpty(sinceId))
			parameters.put("since_id", sinceId);
		if (!TextUtils.isEmpty(maxId))
			parameters.put("max_id", maxId);
		if (!TextUtils.isEmpty(count))
			parameters.put("count", count);
		if (!TextUtils.isEmpty(page))
			parameters.put("page", page);

		// The request runs synchronously inside doWork, and the Response is stored with
		// setResponse before logging so the listener can read it.
		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
