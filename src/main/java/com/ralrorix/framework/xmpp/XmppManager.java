/*
 * Keeps one shared XMPP connection in a static field and lets other code read it through
 * getConnection(). login() reuses a connection that is already connected and authenticated;
 * otherwise it builds a new one from the configured host and port. login() publishes the new
 * connection only after its login succeeds. Closing any AppConnection first removes it from the
 * field under the class lock and then runs the blocking close on a new thread. This lets the
 * caller return at once.
 */
package com.ralrorix.framework.xmpp;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.utils.LogUtil;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * Holds the one XMPP connection of the process. The services open it; the chat screens send
 * through it. getConnection() is null until a login succeeded.
 */
public class XmppManager {

	private static final String TAG = XmppManager.class.getSimpleName();

	/**
	 * Written only inside code that holds the XmppManager.class lock: login() sets it after a
	 * successful login, and AppConnection.disconnect clears it.
	 */
	private static Connection sConnection;

	private XmppManager() {
	}

	public static Connection getConnection() {
		return sConnection;
	}

	/**
	 * Connects to FansbookApp.XMPP_HOST:XMPP_PORT and logs in, unless a logged-in connection is
	 * already there. Chat messages go to listener. Blocks, so it runs on a worker thread. The
	 * login is plain (jabber:iq:auth, no TLS, no SASL).
	 */
	static synchronized void login(String username, String password, PacketListener listener)
			throws XMPPException {
		// Repeated service starts land here, so a second call made while the first connection is
		// still good opens no new socket.
		if (sConnection != null && sConnection.isConnected() && sConnection.isAuthenticated()) {
			return;
		}
		ConnectionConfiguration config = new ConnectionConfiguration(FansbookApp.XMPP_HOST,
				FansbookApp.XMPP_PORT);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(false);
		// An AppConnection, not a plain XMPPConnection, so that closing it also clears
		// sConnection.
		XMPPConnection connection = new AppConnection(config);
		connection.connect();
		// The listener is attached before login() so that chat packets arriving right after
		// authentication are not missed.
		connection.addPacketListener(listener, new MessageTypeFilter(Message.Type.chat));
		try {
			connection.login(username, password);
		} catch (XMPPException e) {
			// This failed connection was never stored, so the `sConnection == this` check in
			// AppConnection.disconnect is false and the shared field is left as it was.
			connection.disconnect();
			throw e;
		}
		// Only reached after connect() and login() both succeeded, so getConnection() never hands
		// out a connection that failed to log in.
		sConnection = connection;
		LogUtil.log(TAG, "logged in as " + connection.getUser());
	}

	/**
	 * MainActivity disconnects on the main thread: the connection is handed out no more at once,
	 * and closed on a worker thread.
	 */
	private static class AppConnection extends XMPPConnection {

		AppConnection(ConnectionConfiguration config) {
			super(config);
		}

		@Override
		public void disconnect(final Presence presence) {
			// The lock is the same one login() holds, so clearing cannot interleave with login()
			// storing a new connection.
			synchronized (XmppManager.class) {
				// Only the stored connection clears the field; closing an older or failed
				// connection leaves a newer one in place.
				if (sConnection == this) {
					sConnection = null;
				}
			}
			// The close runs on its own thread, so the caller, which may be on the main thread,
			// does not block on the network.
			new Thread() {
				@Override
				public void run() {
					AppConnection.super.disconnect(presence);
				}
			}.start();
		}
	}
}
