/*
 * Fetches the comment list for one source item through a GET request. Type, source id and the
 * paging values since_id, max_id, count and page are each added only when non-empty. Only the
 * client id and token are always sent.
 */
package com.ralrorix.module.officalalbum;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * @Description: 评论列表
 */
public class CommentsTask extends BaseTask {

	private static final String URL = "https://api.albumhub.example/comments.json";
	private static final String TAG = CommentsTask.class.getSimpleName();

	private String type;
	private String sourceId;
	private String sinceId;
	private String maxId;
	private String count;
	private String page;

	/**
	 * The task id is the value a finished-task handler switches on to read this reply.
	 */
	public CommentsTask() {
		this.setTaskId(63);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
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

	/**
	 * Each optional value is checked with TextUtils.isEmpty, so a setter called with "" behaves
	 * the same as one never called.
	 */
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		if (!TextUtils.isEmpty(type)) {
			parameters.put("type", type);
		}
		if (!TextUtils.isEmpty(sourceId)) {
			parameters.put("source_id", sourceId);
		}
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
