/*
 * Sends a POST that creates a new status from an existing source. The caller sets the source id,
 * the type and optional text. doWork() then sends them with the client id and token, and stores
 * and logs the Response.
 */
package com.ralrorix.module.buzz;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * Creates a status of the given type from a source: type "2" reposts status source_id, type "3"
 * tells of the comment source_id on a photo. The task id is 65.
 */
public class StatusesRepostTask extends BaseTask {

	private static final String TAG = StatusesRepostTask.class.getSimpleName();
	private static final String URL = "https://api.starcircle.example/statuses/repost.json";

	private String sourceId;
	private String text;
	private String type;

	public StatusesRepostTask() {
		setTaskId(65);
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// source_id and type are put into the map even when not set, so callers must set both
		// before running the task.
		parameters.put("source_id", sourceId);
		parameters.put("type", type);
		// Only non-empty text is sent, so a repost without a comment has no text key.
		if (!TextUtils.isEmpty(text)) {
			parameters.put("text", text);
		}

		// POST, unlike the timeline tasks, because this call creates a status.
		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
