/*
 * Holds one chat message parsed from flat JSON into string fields. The private getString helper
 * turns every missing key, JSON null value or null object into "". Callers such as the comparator
 * and the conversation list rely on this and compare the values with no null check.
 * constructMessages builds a whole list from the "messages" array of a response.
 */
package com.ralrorix.module.chatting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One chat message (type "1" text, "2" wink, "3" gift). The JSON is flat and uses the
 * message_table column names, plus "blocked" ("true" when the receiver blocked the sender).
 * Missing or null values read as "", so no getter returns null.
 */
public class Message {

	private String id;
	private String appId;
	private String senderAccountId;
	private String senderId;
	private String senderName;
	private String senderAvatar;
	private String senderGender;
	private String receiverAccountId;
	private String receiverId;
	private String receiverName;
	private String receiverAvatar;
	private String receiverGender;
	private String type;
	private String text;
	private String sourceId;
	private String sourceUrl;
	/**
	 * "true" or "1" mean read to the conversation list; any other value means unread.
	 */
	private String readed;
	/**
	 * Compared as text by AscComparator, so its fixed date-time format is what orders messages by
	 * time.
	 */
	private String sendedAt;
	private String readedAt;
	private String blocked;

	public Message(JSONObject json) {
		id = getString(json, "id");
		appId = getString(json, "app_id");
		senderAccountId = getString(json, "sender_account_id");
		senderId = getString(json, "sender_id");
		senderName = getString(json, "sender_name");
		senderAvatar = getString(json, "sender_avatar");
		senderGender = getString(json, "sender_gender");
		receiverAccountId = getString(json, "receiver_account_id");
		receiverId = getString(json, "receiver_id");
		receiverName = getString(json, "receiver_name");
		receiverAvatar = getString(json, "receiver_avatar");
		receiverGender = getString(json, "receiver_gender");
		type = getString(json, "type");
		text = getString(json, "text");
		sourceId = getString(json, "source_id");
		sourceUrl = getString(json, "source_url");
		readed = getString(json, "readed");
		sendedAt = getString(json, "sended_at");
		readedAt = getString(json, "readed_at");
		blocked = getString(json, "blocked");
	}

	private static String getString(JSONObject json, String name) {
		// JSON null needs its own check, because optString could return a non-empty text for it
		// instead of "".
		return json == null || json.isNull(name) ? "" : json.optString(name, "");
	}

	/**
	 * Reads the array under "messages"; a missing array gives an empty list.
	 */
	public static ArrayList<Message> constructMessages(JSONObject json) {
		ArrayList<Message> messages = new ArrayList<Message>();
		// A null json or a missing or non-array "messages" both give an empty list.
		JSONArray array = json == null ? null : json.optJSONArray("messages");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					// getJSONObject throws for a non-object entry; that entry is skipped and the
					// loop goes on to the next one.
					messages.add(new Message(array.getJSONObject(i)));
				} catch (JSONException e) {
					// not an object: skipped
				}
			}
		}
		return messages;
	}

	public String getId() {
		return id;
	}

	public String getAppId() {
		return appId;
	}

	public String getSenderAccountId() {
		return senderAccountId;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderAvatar() {
		return senderAvatar;
	}

	public String getSenderGender() {
		return senderGender;
	}

	public String getReceiverAccountId() {
		return receiverAccountId;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public String getReceiverAvatar() {
		return receiverAvatar;
	}

	public String getReceiverGender() {
		return receiverGender;
	}

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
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

	public String getBlocked() {
		return blocked;
	}
}
