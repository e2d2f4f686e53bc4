/*
 * Turns a comment JSON object into an id, text, creation time and a User, and builds lists of
 * comments.
 */
package com.ralrorix.module.officalalbum;

import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.module.fans.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A comment of the own API on a status (type "1") or a photo (type "2"): {"id","text","created_at",
 * "user":{...}}. Lists come as {"comments":[...]}.
 */
public class Comments implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = Comments.class.getSimpleName();

	private String id;
	private String text;
	private String createdAt;
	private User user;

	public Comments(JSONObject json) {
		id = json.optString("id");
		// optString gives empty strings for missing keys, so these getters never return null.
		text = json.optString("text");
		createdAt = json.optString("created_at");
		JSONObject userJson = json.optJSONObject("user");
		// A missing or non-object user gives an empty User, so getUser never returns null.
		user = userJson == null ? new User() : new User(userJson);
	}

	/**
	 * Never null; a missing "comments" array gives an empty list.
	 */
	public static ArrayList<Comments> constructComments(JSONObject json) {
		ArrayList<Comments> comments = new ArrayList<Comments>();
		try {
			JSONArray list = json.optJSONArray("comments");
			for (int i = 0, size = list == null ? 0 : list.length(); i < size; i++) {
				// An element that is not an object throws; the earlier comments are kept and the
				// later ones dropped.
				comments.add(new Comments(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		}
		return comments;
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public User getUser() {
		return user;
	}
}
