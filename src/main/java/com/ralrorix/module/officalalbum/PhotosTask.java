/*
 * Requests a list of photos as a GET that always carries the client id and the current access
 * token. Of user_id, count, page and max_id, each is sent only when its setter gave a non-empty
 * string, and the value is passed through unchanged. The response is stored with setResponse for
 * the caller, and task id 43 identifies the request in result handlers.
 */
package com.ralrorix.module.officalalbum;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * 获得官方相册的请求
 * 
 */
public class PhotosTask extends BaseTask {

	private static final String TAG = PhotosTask.class.getSimpleName();
	private static final String URL = "https://api.photoclub.example/photos.json";

	private String userId;
	private String count;
	private String page;
	private String maxId;

	public PhotosTask() {
		// Result handlers tell this request apart by the id 43.
		setTaskId(43);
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

	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}

	@Override
	public void doWork() {

		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());

		// Every optional parameter follows the same rule: null or empty means it is left out of
		// the request.
		if (!TextUtils.isEmpty(userId)) {
			parameters.put("user_id", userId);
		}

		if (!TextUtils.isEmpty(count)) {
			parameters.put("count", count);
		}

		if (!TextUtils.isEmpty(page)) {
			parameters.put("page", page);
		}

		if (!TextUtils.isEmpty(maxId)) {
			parameters.put("max_id", maxId);
		}

		Response resp = http.get(URL, parameters);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());
	}
}
