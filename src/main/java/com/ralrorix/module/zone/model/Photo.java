/*
 * Reads photos from JSON. constructPhotos walks the array and builds one Photo per element, each
 * keeping its id and url as strings.
 */
package com.ralrorix.module.zone.model;

import com.ralrorix.framework.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo {"id","url"} of the photos lists, which come as {"photos":[...]}; url is the full-size
 * image (its path has an "origin" segment).
 */
public class Photo {

	private static final String TAG = Photo.class.getSimpleName();
	private static final String TAG_PHOTOS = "photos";

	private String id;
	private String url;

	public Photo(JSONObject json) {
		// optString gives "" for a missing key, so a Photo never holds null.
		id = json.optString("id");
		url = json.optString("url");
	}

	public static ArrayList<Photo> constructPhotos(JSONObject json) {
		ArrayList<Photo> photos = new ArrayList<Photo>();
		try {
			JSONArray list = json.optJSONArray(TAG_PHOTOS);
			// A missing or non-array "photos" counts as empty and yields an empty list.
			int size = list == null ? 0 : list.length();
			for (int i = 0; i < size; i++) {
				photos.add(new Photo(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// An element that is not an object ends the loop, but the photos read before it are
			// still returned; for example, [{...},5] gives one Photo.
			LogUtil.log(TAG, e.toString());
		}
		return photos;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}
}
