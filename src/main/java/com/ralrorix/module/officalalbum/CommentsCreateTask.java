/*
 * Posts a new comment on a source item, given its type, source id and text. All three values are
 * sent as they are, even when null.
 */
package com.ralrorix.module.officalalbum;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * @Description: 发表评论
 */
public class CommentsCreateTask extends BaseTask {

	private static final String URL = "https://api.albumhub.example/comments/create.json";
	private static final String TAG = CommentsCreateTask.class.getSimpleName();

	private String type;
	private String sourceId;
	private String text;

	/**
	 * Until setType, setSourceId and setText are called, their fields stay null, and doWork still
	 * puts them in the request.
	 */
	public CommentsCreateTask() {
		this.setTaskId(64);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		parameters.put("type", type);
		parameters.put("source_id", sourceId);
		parameters.put("text", text);
		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
