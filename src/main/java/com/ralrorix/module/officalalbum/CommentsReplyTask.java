/*
 * Posts a reply to an existing comment on a source item. The comment id names the comment being
 * answered, while type and source id name the item it belongs to. Every field is sent
 * unconditionally.
 */
package com.ralrorix.module.officalalbum;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * @Description: 回复评论
 */
public class CommentsReplyTask extends BaseTask {

	private static final String URL = "https://api.albumhub.example/comments/reply.json";
	private static final String TAG = CommentsReplyTask.class.getSimpleName();

	private String type;
	private String sourceId;
	private String commentId;
	private String text;

	public CommentsReplyTask() {
		this.setTaskId(77);
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Unlike the list tasks, no field here is optional; call all four setters before the task
	 * runs.
	 */
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		parameters.put("type", type);
		parameters.put("source_id", sourceId);
		parameters.put("comment_id", commentId);
		parameters.put("text", text);
		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
