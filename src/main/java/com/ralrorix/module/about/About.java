/*
 * Holds the about text read from a JSON object under the key "about".
 */
package com.ralrorix.module.about;

import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The about text from application/about.json ({"about": "..."}).
 */
public class About {

	private static final String TAG = About.class.getSimpleName();

	private String about;

	public About(JSONObject json) {
		try {
			// When the key is missing the error is logged and `about` stays null, so getAbout()
			// can return null.
			about = json.getString("about");
		} catch (JSONException e) {
			LogUtil.error(TAG, "JSONException", e);
		}
	}

	public String getAbout() {
		return about;
	}
}
