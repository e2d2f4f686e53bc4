/*
 * Holds the screen name read from one official-account JSON object; a missing "name" key gives an
 * empty string.
 */
package com.ralrorix.module.officialweibo;

import org.json.JSONObject;

/**
 * The official account of weibo/official.json: {"name": Sina screen name, "uid": Sina uid}.
 */
public class OfficialWeibo {

	private String name;

	public OfficialWeibo(JSONObject json) {
		name = json.optString("name");
	}

	public String getName() {
		return name;
	}
}
