/*
 * Singleton store for notifications that works through the ContentResolver at
 * MetaData.CONTENT_URI_NOTIFICATION. addNotification inserts only ids not yet stored.
 * getNotifications reads rows back into Notification objects through MessageManager.toJson, and
 * setReaded sets the local read flag. Because stored rows are never overwritten, the local read
 * state outlasts what the server later reports.
 */
package com.ralrorix.framework.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.module.notification.Notification;

import java.util.ArrayList;

/**
 * The own API's notifications in notification_table, kept once per server id.
 */
public class NotificationManager {

	private static final String TAG = NotificationManager.class.getSimpleName();

	private static NotificationManager mInstance;

	private NotificationManager() {
	}

	public static synchronized NotificationManager getInstance() {
		if (mInstance == null) {
			mInstance = new NotificationManager();
		}
		return mInstance;
	}

	private ContentResolver getResolver() {
		return FansbookApp.getContext().getContentResolver();
	}

	/**
	 * Stores a new notification. One already stored keeps its row, so a notification read here
	 * stays read when the server lists it again.
	 */
	public synchronized void addNotification(Notification notification) {
		// An empty or null id skips the duplicate check, so such a notification is inserted on
		// every call.
		String id = notification.getId();
		if (!TextUtils.isEmpty(id)) {
			Cursor c = getResolver().query(MetaData.CONTENT_URI_NOTIFICATION, new String[] { "_id" }, "id=?",
					new String[] { id }, null);
			if (c != null) {
				try {
					// Any stored row with this id ends the call. Because the method is
					// synchronized, two concurrent adds of the same id in this process cannot both
					// insert.
					if (c.getCount() > 0) {
						return;
					}
				} finally {
					c.close();
				}
			}
		}
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("app_id", notification.getAppId());
		values.put("receiver_account_id", notification.getReceiverAccountId());
		values.put("receiver_id", notification.getReceiverId());
		values.put("type", notification.getType());
		values.put("text", notification.getText());
		values.put("user_id", notification.getUserId());
		values.put("source_id", notification.getSourceId());
		values.put("source_url", notification.getSourceUrl());
		// The server's readed value is stored as given. setReaded later writes the string "true"
		// over it.
		values.put("readed", notification.getReaded());
		values.put("sended_at", notification.getSendedAt());
		values.put("readed_at", notification.getReadedAt());
		getResolver().insert(MetaData.CONTENT_URI_NOTIFICATION, values);
	}

	/**
	 * The notifications sent to receiverId, read or unread ones, newest first.
	 */
	public ArrayList<Notification> getNotifications(String receiverId, boolean readed) {
		ArrayList<Notification> list = new ArrayList<Notification>();
		// In the read case, a notification counts as read only when readed is exactly "true", the
		// string setReaded writes.
		String selection = readed ? "receiver_id=? AND readed=?" : "receiver_id=? AND (readed IS NULL OR readed<>?)";
		Cursor c = getResolver().query(MetaData.CONTENT_URI_NOTIFICATION, null, selection,
				new String[] { receiverId, "true" }, "sended_at DESC, _id DESC");
		if (c == null) {
			return list;
		}
		try {
			while (c.moveToNext()) {
				list.add(new Notification(MessageManager.toJson(c)));
			}
		} finally {
			c.close();
		}
		LogUtil.log(TAG, "notifications of " + receiverId + ", readed=" + readed + ": " + list.size());
		return list;
	}

	/**
	 * Marks the notification read once its list has been shown.
	 */
	public void setReaded(String id, String readedAt) {
		ContentValues values = new ContentValues();
		values.put("readed", "true");
		values.put("readed_at", readedAt);
		// Rows are matched by server id, so an unknown id updates nothing.
		getResolver().update(MetaData.CONTENT_URI_NOTIFICATION, values, "id=?", new String[] { id });
	}
}
