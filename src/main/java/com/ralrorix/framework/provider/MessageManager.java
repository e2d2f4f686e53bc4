/*
 * Singleton store for chat messages that reads and writes through the app's ContentResolver at
 * MetaData.CONTENT_URI_MESSAGE. addMessage updates or inserts by server id. The read methods turn
 * each row back into the flat JSON that a Message is built from, using toJson, which
 * NotificationManager also uses for its rows. The unread count depends on the signed-in user id
 * stored in AppPreference.
 */
package com.ralrorix.framework.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.module.chatting.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Chat messages in message_table, through the ContentResolver so that the observers on
 * MetaData.CONTENT_URI_MESSAGE hear of new rows. A message is kept once per server id.
 */
public class MessageManager {

	private static final String TAG = MessageManager.class.getSimpleName();

	private static MessageManager mInstance;

	private MessageManager() {
	}

	public static synchronized MessageManager getInstance() {
		if (mInstance == null) {
			mInstance = new MessageManager();
		}
		return mInstance;
	}

	private ContentResolver getResolver() {
		return FansbookApp.getContext().getContentResolver();
	}

	/**
	 * Inserts the message, or updates the stored row with the same id (the unread list is fetched
	 * again on every dashboard refresh).
	 */
	public synchronized void addMessage(Message message) {
		// Every column is written on both insert and update, so an update replaces the whole
		// stored message, including its readed flag.
		ContentValues values = new ContentValues();
		values.put("id", message.getId());
		values.put("app_id", message.getAppId());
		values.put("sender_account_id", message.getSenderAccountId());
		values.put("sender_id", message.getSenderId());
		values.put("sender_name", message.getSenderName());
		values.put("sender_avatar", message.getSenderAvatar());
		values.put("sender_gender", message.getSenderGender());
		values.put("receiver_account_id", message.getReceiverAccountId());
		values.put("receiver_id", message.getReceiverId());
		values.put("receiver_name", message.getReceiverName());
		values.put("receiver_avatar", message.getReceiverAvatar());
		values.put("receiver_gender", message.getReceiverGender());
		values.put("type", message.getType());
		values.put("text", message.getText());
		values.put("source_id", message.getSourceId());
		values.put("source_url", message.getSourceUrl());
		values.put("readed", message.getReaded());
		values.put("sended_at", message.getSendedAt());
		values.put("readed_at", message.getReadedAt());

		String id = message.getId();
		// The update is tried first. Zero rows changed, or an empty id, falls through to insert,
		// so a message without an id is inserted again on every call.
		if (!TextUtils.isEmpty(id)
				&& getResolver().update(MetaData.CONTENT_URI_MESSAGE, values, "id=?", new String[] { id }) > 0) {
			LogUtil.log(TAG, "updated message " + id);
			return;
		}
		getResolver().insert(MetaData.CONTENT_URI_MESSAGE, values);
	}

	/**
	 * Messages sent to or received from the friend, newest first; limit null means all of them.
	 */
	public ArrayList<Message> getFriendMessages(String friendId, String limit) {
		// For example, a limit of "20" stops after 20 rows. A limit that is not a number throws
		// NumberFormatException.
		int max = TextUtils.isEmpty(limit) ? Integer.MAX_VALUE : Integer.parseInt(limit);
		ArrayList<Message> list = new ArrayList<Message>();
		Cursor c = getResolver().query(MetaData.CONTENT_URI_MESSAGE, null, "sender_id=? OR receiver_id=?",
				new String[] { friendId, friendId }, "sended_at DESC, _id DESC");
		if (c == null) {
			return list;
		}
		try {
			// The size is checked before moveToNext, so the cursor is never moved past the limit.
			while (list.size() < max && c.moveToNext()) {
				list.add(new Message(toJson(c)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void deleteFriendALLMessages(String friendId) {
		// Rows sent by the friend and rows sent to the friend are both deleted.
		getResolver().delete(MetaData.CONTENT_URI_MESSAGE, "sender_id=? OR receiver_id=?",
				new String[] { friendId, friendId });
	}

	/**
	 * Messages to the signed-in user that the server has not marked read.
	 */
	public int checkoutUnreadCount() {
		// Only rows whose receiver_id is the current user are counted. For example, readed values
		// of "false", "0" or NULL all count as unread.
		String userId = AppPreference.getInstance().getString(AppPreference.USER_ID);
		Cursor c = getResolver().query(MetaData.CONTENT_URI_MESSAGE, new String[] { "_id" },
				"receiver_id=? AND (readed IS NULL OR (readed<>? AND readed<>?))", new String[] { userId, "true", "1" },
				null);
		if (c == null) {
			return 0;
		}
		try {
			// Only _id is projected because just the number of rows is needed.
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/**
	 * A row as the flat JSON object the server sends, since the columns carry the JSON names. An
	 * empty column gives "".
	 */
	static JSONObject toJson(Cursor c) {
		JSONObject json = new JSONObject();
		for (int i = 0; i < c.getColumnCount(); i++) {
			String name = c.getColumnName(i);
			// _id is the provider's local key, not part of the server JSON, so it is left out.
			if (!"_id".equals(name)) {
				try {
					// Every value is read back as a string, so a numeric value of 5 becomes "5".
					json.put(name, c.isNull(i) ? "" : c.getString(i));
				} catch (JSONException e) {
					LogUtil.log(TAG, e.toString());
				}
			}
		}
		return json;
	}
}
