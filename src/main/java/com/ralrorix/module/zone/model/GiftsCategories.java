/*
 * Holds one gift category and builds the list of categories from a "categories" array, reading it
 * as leniently as the other models do.
 */
package com.ralrorix.module.zone.model;

import com.ralrorix.framework.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gift category {"id","name"} of gifts/categories.json, listed under "categories". Id "0" stands
 * for all gifts.
 */
public class GiftsCategories {

	private static final String TAG = GiftsCategories.class.getSimpleName();
	/**
	 * Unlike Gift.TAG_GIFTS, this key is private, so only this class parses the categories array.
	 */
	private static final String TAG_CATEGORIES = "categories";

	private String id;
	private String name;

	public GiftsCategories(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
	}

	public static ArrayList<GiftsCategories> constructGiftsCategories(JSONObject json) {
		ArrayList<GiftsCategories> categories = new ArrayList<GiftsCategories>();
		try {
			JSONArray list = json.optJSONArray(TAG_CATEGORIES);
			// A missing array gives an empty list; an element that is not an object ends the loop
			// with the categories read so far.
			int size = list == null ? 0 : list.length();
			for (int i = 0; i < size; i++) {
				categories.add(new GiftsCategories(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		}
		return categories;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
