/*
 * Turns the JSON objects of a comment list into Comment values, each holding its id, time, text
 * and author. constructComments walks the "comments" array and builds each entry through the
 * constructor. The constructor in turn builds a User from the nested "user" object.
 */
package com.ralrorix.framework.sinamodel;

import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A comment on a Sina status, as listed by comments/show.json under "comments".
 */
public class Comment {

	private static final String TAG = Comment.class.getSimpleName();

	private String id;
	private String createdAt;
	private String text;
	private User user;

	public Comment(JSONObject json) {
		// Prefers the string id "idstr" and falls back to "id"; when both are absent the id is an
		// empty string.
		id = json.optString("idstr", json.optString("id"));
		createdAt = json.optString("created_at");
		text = json.optString("text");
		JSONObject userJson = json.optJSONObject("user");
		// An absent "user" still yields a User built from an empty object, so getUser never
		// returns null here, unlike Status.
		user = new User(userJson == null ? new JSONObject() : userJson);
	}

	/**
	 * Never null; a missing "comments" array gives an empty list.
	 */
	public static ArrayList<Comment> constructComments(JSONObject json) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		try {
			JSONArray list = json.optJSONArray("comments");
			for (int i = 0, size = list == null ? 0 : list.length(); i < size; i++) {
				// getJSONObject throws when an element is not an object, and the catch then
				// returns only the comments built before it.
				comments.add(new Comment(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		}
		return comments;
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

	public User getUser() {
		return user;
	}
}
