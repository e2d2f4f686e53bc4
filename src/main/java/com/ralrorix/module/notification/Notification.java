/*
 * Copies a notification JSON object into twelve string fields and builds lists of them. Being
 * Serializable lets the list travel as an Intent extra, which is how NotificationActivity receives
 * it.
 */
package com.ralrorix.module.notification;

import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A notification of the own API, with the columns of notification_table. user_id is the user the
 * notification is about; type follows Globals.NOTIFICATION_TYPE_*.
 */
public class Notification implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TAG = Notification.class.getSimpleName();

	private String id;
	private String appId;
	private String receiverAccountId;
	private String receiverId;
	private String type;
	private String text;
	private String userId;
	private String sourceId;
	private String sourceUrl;
	private String readed;
	private String sendedAt;
	private String readedAt;

	public Notification(JSONObject json) {
		// Every field is read with optString, so a missing key gives an empty string and no getter
		// returns null.
		id = json.optString("id");
		appId = json.optString("app_id");
		receiverAccountId = json.optString("receiver_account_id");
		receiverId = json.optString("receiver_id");
		type = json.optString("type");
		text = json.optString("text");
		userId = json.optString("user_id");
		sourceId = json.optString("source_id");
		sourceUrl = json.optString("source_url");
		// The read flag and both timestamps are kept exactly as the server sends them, without any
		// parsing.
		readed = json.optString("readed");
		sendedAt = json.optString("sended_at");
		readedAt = json.optString("readed_at");
	}

	/**
	 * Reads {"notifications":[...]}; a missing array gives an empty list.
	 */
	public static ArrayList<Notification> constructNotifications(JSONObject json) {
		ArrayList<Notification> list = new ArrayList<Notification>();
		try {
			// getJSONArray throws when the key is missing or does not hold an array, and the catch
			// then returns the empty list.
			JSONArray array = json.getJSONArray("notifications");
			for (int i = 0; i < array.length(); i++) {
				// An element that is not an object also throws, and the list keeps only the
				// entries before it.
				list.add(new Notification(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LogUtil.log(TAG, e.toString());
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getAppId() {
		return appId;
	}

	public String getReceiverAccountId() {
		return receiverAccountId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getUserId() {
		return userId;
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public String getReaded() {
		return readed;
	}

	public String getSendedAt() {
		return sendedAt;
	}

	public String getReadedAt() {
		return readedAt;
	}
}
