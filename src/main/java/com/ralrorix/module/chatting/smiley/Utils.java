/*
 * Copies a chat message to the system clipboard as plain text under the label "message".
 */
package com.ralrorix.module.chatting.smiley;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Utils {

	/**
	 * Puts the message text on the clipboard as plain text.
	 */
	public static void copyMsg(Context context, String msg) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("message", msg));
	}
}
