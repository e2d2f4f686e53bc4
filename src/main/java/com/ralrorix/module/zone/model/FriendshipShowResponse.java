/*
 * Parses the relation between two users from a JSON answer into a from and a to FriendshipUser,
 * with isOK marking success.
 */
package com.ralrorix.module.zone.model;

import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of friendships/show.json: {"from_user":{...}, "to_user":{...}}, each
 * {"id", "followed_by", "blocked_by"}. to_user.followed_by means the from user follows the to
 * user; to_user.blocked_by means the from user blocks the to user. isOK is true when both parsed.
 */
public class FriendshipShowResponse {

	private static final String TAG = FriendshipShowResponse.class.getSimpleName();

	public boolean isOK;
	public FriendshipUser mFromUser;
	public FriendshipUser mToUser;

	public FriendshipShowResponse(JSONObject json) {
		try {
			mFromUser = new FriendshipUser(json.getJSONObject("from_user"));
			mToUser = new FriendshipUser(json.getJSONObject("to_user"));
			// Reached only after both objects have parsed. If "to_user" is missing or not an
			// object, isOK stays false while mFromUser may already be set, so callers check isOK
			// first.
			isOK = true;
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		}
	}

	public static class FriendshipUser {
		public String id;
		public boolean followedBy;
		public boolean blockedBy;

		public FriendshipUser(JSONObject json) {
			id = json.optString("id");
			// optBoolean gives false when a key is missing or is not a boolean.
			followedBy = json.optBoolean("followed_by");
			blockedBy = json.optBoolean("blocked_by");
		}
	}
}
