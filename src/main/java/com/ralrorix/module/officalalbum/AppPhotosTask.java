/*
 * Requests a list of app photos through a GET request. Paging parameters are given as strings
 * through the setters, and each one is sent only when it is non-empty. doWork stores the response
 * for the caller, who reads it when the task reports as finished.
 */
package com.ralrorix.module.officalalbum;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * @Description: 相册
 */
public class AppPhotosTask extends BaseTask {

	private static final String URL = "https://api.albumhub.example/app_photos.json";
	private static final String TAG = AppPhotosTask.class.getSimpleName();

	private String sinceId;
	private String maxId;
	private String count;
	private String page;

	/**
	 * The task id lets a finished-task handler tell this response apart from other tasks'
	 * responses.
	 */
	public AppPhotosTask() {
		this.setTaskId(61);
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

	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// TextUtils.isEmpty treats both null and "" as unset, so setters that are never called add
		// nothing to the request.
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
