/*
 * Started service that checks for a stored user id and a valid access token, then starts the XMPP
 * login on a worker thread. Incoming chat packets reach the shared static listener, which passes
 * each body to receive(). receive() decodes the body, parses it into a chatting Message, stores it
 * and raises a notification. Every failure is logged and nothing is thrown back, so one bad packet
 * or a failed login never stops the service.
 */
package com.ralrorix.framework.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.FansbookAccessToken;
import com.ralrorix.framework.provider.MessageManager;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.view.CustomNotification;
import com.ralrorix.module.chatting.Message;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

/**
 * Receives the chat messages other users relay over XMPP. It logs in as
 * "&lt;CLIENT_ID&gt;_&lt;user_id&gt;" (the app id and user id the senders put in front of the
 * domain) with the own access token as password. Each message body is the Base64 of the server's
 * message JSON: it is stored through MessageManager and announced in the status bar. The
 * connection is left open when the service stops; MainActivity closes it.
 */
public class XmppService extends Service {

	private static final String TAG = XmppService.class.getSimpleName();

	/**
	 * Static, so every login attempt hands XmppManager the same listener object.
	 */
	private static final PacketListener sChatListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			// The MessageTypeFilter that XmppManager.login attaches lets only chat Message packets
			// through, so this cast always holds.
			receive(((org.jivesoftware.smack.packet.Message) packet).getBody());
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String userId = AppPreference.getInstance().getString(AppPreference.USER_ID);
		final FansbookAccessToken token = FansbookAccessToken.getInstance();
		// Both a user id and a valid token are needed, because together they form the login name
		// and password below.
		if (TextUtils.isEmpty(userId) || !token.isAccessTokenValid()) {
			LogUtil.log(TAG, "not signed in, no XMPP login");
			// Not sticky, so the system does not restart a service that has nothing to log in
			// with.
			return START_NOT_STICKY;
		}
		// XmppManager.login blocks on the network, so it cannot run on the main thread that calls
		// onStartCommand.
		new Thread() {
			@Override
			public void run() {
				try {
					// A failed login is only logged; nothing retries until the service gets
					// another start command.
					XmppManager.login(FansbookApp.CLIENT_ID + "_" + userId, token.getAccessToken(), sChatListener);
				} catch (Exception e) {
					LogUtil.error(TAG, "XMPP login failed", e);
				}
			}
		}.start();
		// Sticky, so the system restarts the service after killing it, and a fresh start command
		// logs in again.
		return START_STICKY;
	}

	static void receive(String body) {
		// An empty body, for example a chat packet without a body element, is dropped before
		// decoding.
		if (TextUtils.isEmpty(body)) {
			return;
		}
		try {
			// Bad Base64, a missing JSON object or a parse error all throw and end in the catch
			// below; the message is then neither stored nor shown.
			String decoded = new String(Base64.decode(body, Base64.DEFAULT), "UTF-8");
			Message message = new Message(new JSONObject(decoded));
			MessageManager.getInstance().addMessage(message);
			// For a wink or gift with empty text only the name is shown; sender "Ann" with text
			// "hi" gives "Ann: hi".
			String text = TextUtils.isEmpty(message.getText()) ? message.getSenderName()
					: message.getSenderName() + ": " + message.getText();
			// Runs after addMessage, so the message is already in the store when the notification
			// appears.
			CustomNotification.getInstance().updateNotification(CustomNotification.SHOW_MESSAGE,
					message.getSenderName(), text);
		} catch (Exception e) {
			LogUtil.error(TAG, "bad XMPP message", e);
		}
	}
}
