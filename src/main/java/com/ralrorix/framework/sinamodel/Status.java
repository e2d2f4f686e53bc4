/*
 * Builds Status objects from timeline JSON. constructStatuses walks the "statuses" array, and the
 * constructor reads each entry, creating a Source from the source markup, a User from "user" and,
 * recursively, a nested Status for "retweeted_status". The two counts are the only fields that can
 * change after construction. Because the class and every object it holds are Serializable, a whole
 * status with its retweet can be passed on as one value.
 */
package com.ralrorix.framework.sinamodel;

import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Sina Weibo v2 status, as listed by statuses/user_timeline.json under "statuses". It goes into
 * Intents, so it and its user, source and retweeted status are Serializable.
 */
public class Status implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = Status.class.getSimpleName();

	private String id;
	private String createdAt;
	private String text;
	private Source source;
	private String thumbnailPic;
	private String bmiddlePic;
	private String originalPic;
	private int repostsCount;
	private int commentsCount;
	private User user;
	private Status retweetedStatus;

	/**
	 * Also rebuilds a cached status: SinaWeiboStatusManager hands in the same keys.
	 */
	public Status(JSONObject json) {
		// Same id rule as Comment and User: "idstr" first, then "id", else an empty string.
		id = json.optString("idstr", json.optString("id"));
		createdAt = json.optString("created_at");
		text = json.optString("text");
		// A Source is always created, even when "source" is absent; it then holds an empty name.
		source = new Source(json.optString("source"));
		// Absent picture keys give null rather than "", so a null check tells whether the status
		// has that picture.
		thumbnailPic = json.optString("thumbnail_pic", null);
		bmiddlePic = json.optString("bmiddle_pic", null);
		originalPic = json.optString("original_pic", null);
		// Missing counts read as 0.
		repostsCount = json.optInt("reposts_count");
		commentsCount = json.optInt("comments_count");
		JSONObject userJson = json.optJSONObject("user");
		if (userJson != null) {
			// Unlike Comment, an absent "user" leaves user null, so callers of getUser must check
			// for it.
			user = new User(userJson);
		}
		JSONObject retweetedJson = json.optJSONObject("retweeted_status");
		if (retweetedJson != null) {
			// The recursion goes only as deep as the JSON nests retweets, and the nested status
			// may itself have no user.
			retweetedStatus = new Status(retweetedJson);
		}
	}

	/**
	 * Never null; a missing "statuses" array gives an empty list.
	 */
	public static ArrayList<Status> constructStatuses(JSONObject json) {
		ArrayList<Status> statuses = new ArrayList<Status>();
		try {
			JSONArray list = json.optJSONArray("statuses");
			for (int i = 0, size = list == null ? 0 : list.length(); i < size; i++) {
				// A non-object element throws, and the statuses built before it are returned.
				statuses.add(new Status(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		}
		return statuses;
	}

	public String getId() {
		return id;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getText() {
		return text;
	}

	public Source getSource() {
		return source;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public String getBmiddlePic() {
		return bmiddlePic;
	}

	public String getOriginalPic() {
		return originalPic;
	}

	public int getRepostsCount() {
		return repostsCount;
	}

	public void setRepostsCount(int repostsCount) {
		this.repostsCount = repostsCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public User getUser() {
		return user;
	}

	public Status getRetweetedStatus() {
		return retweetedStatus;
	}
}
