/*
 * Singleton cache of Sina statuses, stored flat in one table through the ContentResolver at
 * MetaData.CONTENT_URI_SINA_WEIBO_STATUS. addStatus flattens a Status, its user and its retweeted
 * status into prefixed columns. getStatuses rebuilds the nested JSON shape with toJson and parses
 * each row with the Status constructor. addStatus never checks for an existing id, so refreshing
 * the cache needs deleteAllStatuses first, or the same status is stored twice.
 */
package com.ralrorix.framework.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.sinamodel.Status;
import com.ralrorix.framework.sinamodel.User;
import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The cached official Sina statuses in sina_weibo_status_table, one row per status, in the order
 * they were added.
 */
public class SinaWeiboStatusManager {

	private static final String TAG = SinaWeiboStatusManager.class.getSimpleName();

	private static SinaWeiboStatusManager mInstance;

	private SinaWeiboStatusManager() {
	}

	public static synchronized SinaWeiboStatusManager getInstance() {
		if (mInstance == null) {
			mInstance = new SinaWeiboStatusManager();
		}
		return mInstance;
	}

	private ContentResolver getResolver() {
		return FansbookApp.getContext().getContentResolver();
	}

	public synchronized void deleteAllStatuses() {
		// A null selection deletes every row in the table.
		getResolver().delete(MetaData.CONTENT_URI_SINA_WEIBO_STATUS, null, null);
	}

	public synchronized void addStatus(Status status) {
		ContentValues values = new ContentValues();
		values.put("id", status.getId());
		values.put("status_text", status.getText());
		values.put("status_thumbnail_pic", status.getThumbnailPic());
		values.put("status_bmiddle_pic", status.getBmiddlePic());
		values.put("status_original_pic", status.getOriginalPic());
		// Only the source's name is kept, and a null source stores NULL.
		values.put("status_source", status.getSource() == null ? null : status.getSource().getName());
		// Counts are stored as text, so 12 becomes "12". toJson puts them back as strings.
		values.put("status_retweeteds", String.valueOf(status.getRepostsCount()));
		values.put("status_comments", String.valueOf(status.getCommentsCount()));
		values.put("status_created_at", status.getCreatedAt());
		User user = status.getUser();
		// With no user, the user columns stay NULL, and toJson then builds a user object with no
		// keys.
		if (user != null) {
			values.put("status_user_url", user.getProfileImageUrl());
			// This is stored as "true" or "false".
			values.put("status_user_is_verified", String.valueOf(user.isVerified()));
			values.put("status_user_screen_name", user.getScreenName());
		}
		Status retweeted = status.getRetweetedStatus();
		// Only the retweeted status's text, pictures and user screen name are kept. Its id, counts
		// and dates are not stored.
		if (retweeted != null) {
			values.put("retweeted_status_text", retweeted.getText());
			values.put("retweeted_status_thumbnail_pic", retweeted.getThumbnailPic());
			values.put("retweeted_status_bmiddle_pic", retweeted.getBmiddlePic());
			values.put("retweeted_status_original_pic", retweeted.getOriginalPic());
			if (retweeted.getUser() != null) {
				values.put("retweeted_status_user_screen_name", retweeted.getUser().getScreenName());
			}
		}
		getResolver().insert(MetaData.CONTENT_URI_SINA_WEIBO_STATUS, values);
	}

	/**
	 * Never null; the statuses in the order they were added.
	 */
	public ArrayList<Status> getStatuses() {
		ArrayList<Status> statuses = new ArrayList<Status>();
		// _id ASC returns the rows in the order they were inserted.
		Cursor c = getResolver().query(MetaData.CONTENT_URI_SINA_WEIBO_STATUS, null, null, null, "_id ASC");
		if (c == null) {
			return statuses;
		}
		try {
			while (c.moveToNext()) {
				statuses.add(new Status(toJson(c)));
			}
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		} finally {
			c.close();
		}
		return statuses;
	}

	/**
	 * Gives the row back the keys of a Sina status, so Status parses it as it parses the API.
	 */
	private static JSONObject toJson(Cursor c) throws JSONException {
		// org.json's put with a null value removes the key, so NULL columns are simply absent from
		// the object.
		JSONObject json = new JSONObject();
		json.put("id", get(c, "id"));
		json.put("text", get(c, "status_text"));
		json.put("thumbnail_pic", get(c, "status_thumbnail_pic"));
		json.put("bmiddle_pic", get(c, "status_bmiddle_pic"));
		json.put("original_pic", get(c, "status_original_pic"));
		json.put("source", get(c, "status_source"));
		json.put("reposts_count", get(c, "status_retweeteds"));
		json.put("comments_count", get(c, "status_comments"));
		json.put("created_at", get(c, "status_created_at"));
		JSONObject user = new JSONObject();
		user.put("profile_image_url", get(c, "status_user_url"));
		// verified comes back as the string "true" or "false", not as a boolean.
		user.put("verified", get(c, "status_user_is_verified"));
		user.put("screen_name", get(c, "status_user_screen_name"));
		json.put("user", user);
		// The retweeted object is added only when retweeted text was stored. A retweet stored with
		// null text is therefore read back as an original status.
		if (get(c, "retweeted_status_text") != null) {
			JSONObject retweeted = new JSONObject();
			retweeted.put("text", get(c, "retweeted_status_text"));
			retweeted.put("thumbnail_pic", get(c, "retweeted_status_thumbnail_pic"));
			retweeted.put("bmiddle_pic", get(c, "retweeted_status_bmiddle_pic"));
			retweeted.put("original_pic", get(c, "retweeted_status_original_pic"));
			if (get(c, "retweeted_status_user_screen_name") != null) {
				JSONObject retweetedUser = new JSONObject();
				retweetedUser.put("screen_name", get(c, "retweeted_status_user_screen_name"));
				retweeted.put("user", retweetedUser);
			}
			json.put("retweeted_status", retweeted);
		}
		return json;
	}

	private static String get(Cursor c, String column) {
		// getColumnIndexOrThrow throws IllegalArgumentException if the cursor has no column with
		// that name.
		return c.getString(c.getColumnIndexOrThrow(column));
	}
}
