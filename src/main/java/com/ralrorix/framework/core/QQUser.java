/*
 * Builds a serializable user from a JSON object whose "data" member holds the profile. It exposes
 * that profile's fields, along with avatar URL variants formed by appending a suffix to the base
 * URL.
 */
package com.ralrorix.framework.core;

import com.ralrorix.framework.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QQUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String TAG = QQUser.class.getSimpleName();
	
	private String openId;
	private String userName;
	private String nickName;
	private String avatarUrl;
	private int gender;
	private String location;
	private String intro;

	public QQUser(JSONObject json) {
		try {
			// Fields are read in order, and the first missing or mistyped key ends parsing. For
			// example, without "location", gender is set but location and intro stay null. The
			// JSONException is only logged.
			JSONObject jsonData = json.getJSONObject("data");
			this.openId = jsonData.getString("openid");
			this.userName = jsonData.getString("name");
			this.nickName = jsonData.getString("nick");
			this.avatarUrl = jsonData.getString("head");
			this.gender = jsonData.getInt("sex");
			this.location = jsonData.getString("location");
			this.intro = jsonData.getString("introduction");
		} catch (JSONException e) {
			LogUtil.log(TAG, e.getMessage());
		}
	}

	public String getOpenId() {
		return openId;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	public String getSmallAvatarUrl(){
		// This is plain string concatenation, so a null avatarUrl gives "null/100".
		return this.avatarUrl + "/100";
	}
	
	public String getMiddleAvatarUrl(){
		return this.avatarUrl + "/180";
	}
	
	public String getBigAvatarUrl(){
		return this.avatarUrl + "/0";
	}

	public int getGender() {
		return gender;
	}

	public String getLocation() {
		return location;
	}

	public String getIntro() {
		return intro;
	}

	@Override
	public String toString() {
		// Lists only openId, userName and nickName.
		return "QQUser [openId=" + openId + ", userName=" + userName
				+ ", nickName=" + nickName;
	}

}
