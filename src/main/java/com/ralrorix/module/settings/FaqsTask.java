/*
 * Fetches the FAQ list with a GET, using the client id and access token plus optional since_id,
 * max_id, count and page. doWork reads the fields when it runs, so the setters must be called
 * before that; any field left null or empty is left out of the request. Task id 78 is the value
 * FaqActivity switches on to build its list.
 */
package com.ralrorix.module.settings;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class FaqsTask extends BaseTask {

	private static final String URL = "https://api.sample-community.example/faqs.json";
	private static final String TAG = FaqsTask.class.getSimpleName();

	private String sinceId;
	private String maxId;
	private String count;
	private String page;

	public FaqsTask() {
		setTaskId(78);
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
		// Values stay strings and pass through unparsed; for example, setCount("20") sends
		// count=20.
		if (!TextUtils.isEmpty(sinceId)) {
			parameters.put("since_id", sinceId);
		}
		if (!TextUtils.isEmpty(maxId)) {
			parameters.put("max_id", maxId);
		}
		if (!TextUtils.isEmpty(count)) {
			parameters.put("count", count);
		}
		if (!TextUtils.isEmpty(page)) {
			parameters.put("page", page);
		}

		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}

}
