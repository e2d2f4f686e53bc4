/*
 * Maps a news JSON object to string fields and builds lists of them.
 */
package com.ralrorix.module.news;

import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A news item {"id","title","text","photo_url","created_at","comments_count"}. Lists come as
 * {"news":[...]}.
 */
public class News {

	private static final String TAG = News.class.getSimpleName();

	private String id;
	private String title;
	private String text;
	private String photoUrl;
	private String createdAt;
	private String commentsCount;

	public News(JSONObject json) {
		// optString turns a missing key into an empty string, so no getter returns null;
		// comments_count defaults to "0" instead.
		id = json.optString("id");
		title = json.optString("title");
		text = json.optString("text");
		photoUrl = json.optString("photo_url");
		createdAt = json.optString("created_at");
		commentsCount = json.optString("comments_count", "0");
	}

	/**
	 * Never null; a missing "news" array gives an empty list.
	 */
	public static ArrayList<News> constructNews(JSONObject json) {
		ArrayList<News> news = new ArrayList<News>();
		try {
			JSONArray list = json.optJSONArray("news");
			for (int i = 0, size = list == null ? 0 : list.length(); i < size; i++) {
				// An element that is not an object throws; the list keeps the items parsed before
				// it, and the rest are dropped.
				news.add(new News(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		}
		return news;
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

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getCommentsCount() {
		return commentsCount;
	}
}
