/*
 * Holds one received gift kind read from a JSON object; every field, the count included, is kept
 * as a string.
 */
package com.ralrorix.module.zone.model;

import org.json.JSONObject;

/**
 * One kind of gift a user has received, with how many: {"id","name","url","count"}.
 */
public class UserGifts {

	private String id;
	private String name;
	private String url;
	private String count;

	public UserGifts(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		url = json.optString("url");
		// A missing count becomes "1", so a gift listed without one counts once; other missing
		// keys become "".
		count = json.optString("count", "1");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getCount() {
		return count;
	}
}
