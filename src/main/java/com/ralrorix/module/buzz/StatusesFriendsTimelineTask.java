/*
 * Builds a GET request for the friends timeline. The caller first sets the optional paging values
 * through the setters. doWork() then sends the client id and token plus only those paging values
 * that are non-empty. It stores the Response for BaseTask's caller and logs it.
 */
package com.ralrorix.module.buzz;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * Fetches the statuses of the users the caller follows. The answer is a status list as for
 * StatusesUserTimeline.constructStatuses, newest first; max_id is inclusive. The task id is 34.
 */
public class StatusesFriendsTimelineTask extends BaseTask {

	private static final String TAG = StatusesFriendsTimelineTask.class.getSimpleName();
	private static final String URL = "https://api.starcircle.example/statuses/friends_timeline.json";

	private String sinceId;
	private String maxId;
	private String count;
	private String page;

	public StatusesFriendsTimelineTask() {
		// This id marks this request among the others that BaseTask handles.
		setTaskId(34);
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
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The client id and token are always sent, whatever paging values were set.
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// A null or empty paging value is left out of the request, not sent as an empty string.
		if (!TextUtils.isEmpty(sinceId)) parameters.put("since_id", sinceId);
		if (!TextUtils.isEmpty(maxId)) parameters.put("max_id", maxId);
		if (!TextUtils.isEmpty(count)) parameters.put("count", count);
		if (!TextUtils.isEmpty(page)) parameters.put("page", page);

		// setResponse hands the result back through BaseTask; the log line prints the whole
		// response.
		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
