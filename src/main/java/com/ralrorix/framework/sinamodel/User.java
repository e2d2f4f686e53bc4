/*
 * Holds the profile fields of a Weibo user read from a user object. Every string field becomes ""
 * when its key is missing and verified becomes false, so a User built from an empty object, as
 * Comment does, has no null fields. It is Serializable so it can travel inside a Status.
 */
package com.ralrorix.framework.sinamodel;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A Sina Weibo v2 user (users/show.json, or "user" inside a status or comment).
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String screenName;
	private String profileImageUrl;
	private String avatarLarge;
	private boolean verified;
	private String location;
	private String gender;
	private String description;

	public User(JSONObject json) {
		// "idstr" is taken first, then "id", matching the ids of Status and Comment.
		id = json.optString("idstr", json.optString("id"));
		screenName = json.optString("screen_name");
		profileImageUrl = json.optString("profile_image_url");
		avatarLarge = json.optString("avatar_large");
		// optBoolean gives false when the key is absent or its value cannot be read as a boolean.
		verified = json.optBoolean("verified");
		location = json.optString("location");
		gender = json.optString("gender");
		description = json.optString("description");
	}

	public String getId() {
		return id;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public String getAvatarLarge() {
		return avatarLarge;
	}

	public boolean isVerified() {
		return verified;
	}

	public String getLocation() {
		return location;
	}

	public String getGender() {
		return gender;
	}

	public String getDescription() {
		return description;
	}
}
