/*
 * Holds one show parsed from a JSON object and turns a {"shows":[...]} answer into a list of them.
 * Each field is read leniently, so a missing key never throws; only a list element that is not an
 * object stops constructShows.
 */
package com.ralrorix.module.shows;

import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A show (an event fans can sign up for): {"id","title","text","place","photo_url","created_at",
 * "views_count","comments_count"}. Lists come as {"shows":[...]}.
 */
public class Shows {

	private static final String TAG = Shows.class.getSimpleName();

	private String id;
	private String title;
	private String text;
	private String place;
	private String photoUrl;
	private String createAt;
	private String viewsCount;
	private String commentsCount;

	public Shows(JSONObject json) {
		id = json.optString("id");
		title = json.optString("title");
		text = json.optString("text");
		place = json.optString("place");
		photoUrl = json.optString("photo_url");
		createAt = json.optString("created_at");
		// The counts fall back to "0" when the key is missing, so a view can show them as given.
		viewsCount = json.optString("views_count", "0");
		commentsCount = json.optString("comments_count", "0");
	}

	/**
	 * Never null; a missing "shows" array gives an empty list.
	 */
	public static ArrayList<Shows> constructShows(JSONObject json) {
		ArrayList<Shows> shows = new ArrayList<Shows>();
		try {
			JSONArray list = json.optJSONArray("shows");
			// A null array counts as size 0, so the loop is skipped and the empty list is
			// returned.
			for (int i = 0, size = list == null ? 0 : list.length(); i < size; i++) {
				shows.add(new Shows(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		}
		return shows;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getPlace() {
		return place;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getCreateAt() {
		return createAt;
	}

	public String getViewsCount() {
		return viewsCount;
	}

	public String getCommentsCount() {
		return commentsCount;
	}
}
