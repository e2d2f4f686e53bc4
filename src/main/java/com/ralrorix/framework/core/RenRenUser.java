/*
 * Builds a serializable user from a JSON array string, using only its first element. Both userName
 * and nickName come from the same "name" key.
 */
package com.ralrorix.framework.core;

import com.ralrorix.framework.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenRenUser implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String TAG = RenRenUser.class.getSimpleName();
	private String openId;
	private String userName;
	private String nickName;
	private String avatarUrl;
	private int gender;
	private String location;

	public RenRenUser(String response) {
		try {
			JSONArray array = new JSONArray(response);
			// An empty array leaves every field null and gender 0. Malformed JSON or a missing key
			// is logged and leaves the later fields unset.
			if( array.length() > 0 ) {
				JSONObject jsonObject = array.getJSONObject(0);
				this.openId = jsonObject.getString("uid");
				this.userName = jsonObject.getString("name");
				this.nickName = jsonObject.getString("name");
				this.avatarUrl = jsonObject.getString("headurl");
				this.gender = jsonObject.getInt("sex");
				// Location is set only when hometown_location is present and not JSON null, joined
				// as "country-province-city", e.g. "A-B-C".
				if (!jsonObject.isNull("hometown_location")) {
					jsonObject = jsonObject.getJSONObject("hometown_location");
					this.location = jsonObject.getString("country") + "-"
							+ jsonObject.getString("province") + "-"
							+ jsonObject.getString("city");
				}
			}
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

	public int getGender() {
		return gender;
	}

	public String getLocation() {
		return location;
	}

	@Override
	public String toString() {
		return "QQUser [openId=" + openId + ", userName=" + userName
				+ ", nickName=" + nickName;
	}

}
