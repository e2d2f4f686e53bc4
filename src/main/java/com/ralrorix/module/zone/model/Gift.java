/*
 * Holds one gift parsed from JSON and builds lists from a "gifts" array, either as Gift or as
 * UserGifts. Both builders walk the array the same way.
 */
package com.ralrorix.module.zone.model;

import com.ralrorix.framework.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gift that can be sent: {"id","name","cost","url"}. Lists come as {"gifts":[...]}, both for
 * gifts.json and for a user's received gifts (user_gifts.json, parsed into UserGifts).
 */
public class Gift {

	private static final String TAG = Gift.class.getSimpleName();

	/**
	 * Package-visible key of the gifts array, used by both builders here.
	 */
	static final String TAG_GIFTS = "gifts";

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_COST = "cost";
	private static final String KEY_URL = "url";

	private String id;
	private String name;
	private String cost;
	private String url;

	public Gift(JSONObject json) {
		id = json.optString(KEY_ID);
		name = json.optString(KEY_NAME);
		// Cost defaults to "0" when it is missing.
		cost = json.optString(KEY_COST, "0");
		url = json.optString(KEY_URL);
	}

	public static ArrayList<Gift> constructGift(JSONObject json) {
		ArrayList<Gift> gifts = new ArrayList<Gift>();
		try {
			JSONArray list = json.optJSONArray(TAG_GIFTS);
			// A missing array gives size 0 and an empty list. An element that is not an object
			// stops the loop and keeps the gifts parsed before it.
			int size = list == null ? 0 : list.length();
			for (int i = 0; i < size; i++) {
				gifts.add(new Gift(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		}
		return gifts;
	}

	/**
	 * Same walk as constructGift over the same key, but each element becomes a UserGifts.
	 */
	public static ArrayList<UserGifts> constructUserGifts(JSONObject json) {
		ArrayList<UserGifts> gifts = new ArrayList<UserGifts>();
		try {
			JSONArray list = json.optJSONArray(TAG_GIFTS);
			int size = list == null ? 0 : list.length();
			for (int i = 0; i < size; i++) {
				gifts.add(new UserGifts(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		}
		return gifts;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCost() {
		return cost;
	}

	public String getUrl() {
		return url;
	}
}
