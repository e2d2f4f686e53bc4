/*
 * End-to-end Robolectric tests of the chat module against the stub HTTP and XMPP servers. Each
 * test starts from fresh server data, signs a user in and drives the real activities and services.
 * The other users are played through raw API posts and their own XMPP sessions. A message is first
 * created on the server with sendText and may then be relayed over XMPP as Base64-encoded JSON, so
 * the app can learn of it either by fetching or by receiving. Every XMPP connection a helper opens
 * is tracked in opened, so tearDown can disconnect it together with the app's own connection and
 * no session leaks into the next test.
 */
package com.ralrorix.module.chatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.framework.provider.MessageManager;
import com.ralrorix.framework.xmpp.XmppManager;
import com.ralrorix.framework.xmpp.XmppService;
import com.ralrorix.module.main.activity.ChatService;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.main.model.GridViewItem;
import com.ralrorix.module.zone.activity.GiftGalleryActivity;
import com.ralrorix.module.zone.activity.GiftsCategoriesActivity;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.framework.utils.Utility;

import stubserver.StubServer;

/** Chat: the XMPP login and receiving, the conversation list, the chat screen, the senders' JIDs. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Collects every connection the xmpp helper opens, for tearDown. It is an instance field, and
	 * JUnit creates a new instance per test method, so it starts empty in every test.
	 */
	private final List<Connection> opened = new CopyOnWriteArrayList<Connection>();

	@Before
	public void setUp() {
		// Resets the stub server's data so accounts and messages start from the same seed in every
		// test. Exact counts asserted later, such as one row in the messages table, depend on this
		// reset.
		TestSupport.freshServer();
	}

	@After
	public void tearDown() {
		// The app's own connection is added last so it is disconnected along with the helpers'
		// connections. It is null when a test never started the XMPP service, which is why the
		// loop checks for null.
		opened.add(XmppManager.getConnection());
		for (Connection c : opened) {
			if (c != null) c.disconnect();
		}
	}

	@Test
	public void xmppServiceLogsInAndStoresAndAnnouncesWhatArrives() throws Exception {
		// The controller is kept rather than just the activity, so the dashboard can be destroyed
		// later in the test to hand receiving over to ChatService.
		ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class,
				TestSupport.login("3", "123456")).setup();
		Connection tom = TestSupport.startService(XmppService.class, null);
		// The app logs in as app id 1, an underscore and the account id, followed by a resource.
		// The xmpp helper and relay build their names the same way.
		assertTrue(tom.getUser().startsWith("1_3@im.socialhub.example/"));

		String jackToken = token("5");
		Connection jack = xmpp("5", jackToken);
		// The message is stored on the server first and then relayed. This way the app receives
		// the same JSON the server already holds.
		relay(jack, sendText(jackToken, "3", "hi Tom"));
		NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted asynchronously by the service, so the test waits for it
		// before reading local storage.
		TestSupport.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		assertTrue(shown("5").contains("hi Tom"));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification text is the sender's name, a colon and a space, then the message text.
		assertEquals("Jack: hi Tom", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// Tapping the notification opens the conversation list rather than a single chat.
		assertEquals(MainChattingActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// With the dashboard gone, ChatService takes over the receiving.
		dashboard.destroy();
		// Destroying the dashboard disconnects the service's connection. Waiting for that
		// disconnect keeps the next start from racing with the shutdown.
		TestSupport.waitFor(() -> !tom.isConnected());
		// ChatService must log in on a new connection, not keep the dead one.
		assertNotSame(tom, TestSupport.startService(ChatService.class, tom));
		relay(jack, sendText(jackToken, "3", "still there?"));
		// The second text reaching local storage shows that the new receiver works.
		TestSupport.waitFor(() -> shown("5").contains("still there?"));
	}

	@Test
	public void conversationListShowsAFriendPerRowWithUnreadCountAndOpensTheChat() throws Exception {
		// Account 5 sends one text and account 2 sends two. Account 2's text is the most recent,
		// so its conversation becomes row 0.
		sendText(token("5"), "3", "hello from Jack");
		String lily = token("2");
		sendText(lily, "3", "one");
		sendText(lily, "3", "two");
		MainChattingActivity list = openChatList(TestSupport.login("3", "123456"));
		ListView rows = (ListView) list.findViewById(R.id.main_chatting_layout_listview);
		// There is one row per friend, not one per message: 2 friends give 2 rows.
		assertEquals(2, rows.getAdapter().getCount());
		android.view.View first = rows.getAdapter().getView(0, null, rows);
		// The row text is the name, any other texts, the last message and then the unread count.
		// Account 2 has two unread messages, so its row ends in 2.
		assertTrue(TestSupport.texts(first), TestSupport.texts(first).matches("(?s)Lily\n.*two\n2\n"));
		android.view.View second = rows.getAdapter().getView(1, null, rows);
		assertTrue(TestSupport.texts(second), TestSupport.texts(second).matches("(?s)Jack\n.*hello from Jack\n1\n"));

		// Position 1 is account 5's row.
		rows.performItemClick(null, 1, 0);
		Intent chat = TestSupport.nextStarted(list);
		assertEquals(SubChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("5", chat.getStringExtra("extra_user_id"));
		// Opening the chat marks account 5's single message as read, which leaves account 2's two
		// unread messages: 3 - 1 = 2.
		assertEquals(2, MessageManager.getInstance().checkoutUnreadCount());
		// The list sees its own read mark at once: Jack's row loses its count.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		second = rows.getAdapter().getView(1, null, rows);
		// The pattern now ends right after the text, with no count line.
		assertTrue(TestSupport.texts(second), TestSupport.texts(second).matches("(?s)Jack\n.*hello from Jack\n"));
	}

	@Test
	public void chatSendsStoresAndRelaysTextAndShowsWhatComesBack() throws Exception {
		String jackToken = token("5");
		// A stored message gives the conversation list exactly one row, which
		// openChatWithFirstFriend then opens.
		sendText(jackToken, "3", "hello Tom");
		SubChattingActivity chat = openChatWithFirstFriend();
		// The XMPP service is started after the chat opens so that what the chat sends can be
		// relayed.
		TestSupport.startService(XmppService.class, null);
		final Connection jack = xmpp("5", jackToken);
		// The listener is attached before anything is typed, so the relay cannot arrive
		// unobserved.
		final List<String> got = receive(jack);
		final ListView rows = (ListView) chat.findViewById(R.id.sub_chatting_layout_listview);
		assertTrue(TestSupport.texts(rows.getAdapter().getView(0, null, rows)).contains("hello Tom"));

		// With empty input, send only shows a toast and adds no row.
		chat.findViewById(R.id.sub_chatting_layout_send_message_button).performClick();
		assertEquals(chat.getString(R.string.input_is_empty), ShadowToast.getTextOfLatestToast());

		type(chat, "hi Jack");
		// Both conditions must hold: the local list grows to 1 + 1 = 2 rows, and the relay reaches
		// account 5.
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2 && got.size() == 1);
		assertEquals("hi Jack", new JSONObject(got.get(0)).getString("text"));
		// Exactly one matching row with sender 3 and receiver 5 shows that the server stored the
		// text once.
		assertEquals(1, StubServer.table("messages").stream().filter(m -> "hi Jack".equals(m.get("text"))
				&& "3".equals(m.get("sender_id")) && "5".equals(m.get("receiver_id"))).count());

		// The reply is stored and relayed, and it appears as the third row at index 2.
		relay(jack, sendText(jackToken, "3", "fine, thanks"));
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 3);
		assertEquals("fine, thanks", ((Message) rows.getAdapter().getItem(2)).getText());
	}

	@Test
	public void chatShowsTenThenTheLogCopiesShowsSmileysAndOpensGiftAndZone() throws Exception {
		String jackToken = token("5");
		// Twelve texts exceed the ten the chat shows at first, and only the last one carries the
		// smiley code.
		for (int i = 1; i <= 12; i++) {
			sendText(jackToken, "3", "line " + i + (i == 12 ? " [smile]" : ""));
		}
		SubChattingActivity chat = openChatWithFirstFriend();
		ListView rows = (ListView) chat.findViewById(R.id.sub_chatting_layout_listview);
		assertEquals(10, rows.getAdapter().getCount());
		TextView last = (TextView) rows.getAdapter().getView(9, null, rows)
				.findViewById(R.id.listitem_sub_chatting_layout_message_textview);
		assertEquals(1, ((Spanned) last.getText()).getSpans(0, last.length(), ImageSpan.class).length);

		// The log button loads the whole history, so all 12 texts are shown.
		chat.findViewById(R.id.sub_chatting_layout_message_log_button).performClick();
		assertEquals(12, rows.getAdapter().getCount());
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		chat.onContextItemSelected(new RoboMenuItem(R.id.menu_copy));
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("line 1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// The adapter's own list, with a row added, reloads whole.
		SubChattingListAdapter adapter = (SubChattingListAdapter) rows.getAdapter();
		// A bare message with only an id and a send time is appended to the adapter's own list.
		// Passing that same list back to reloadMessage must keep every row: 12 + 1 = 13.
		adapter.getList().add(new Message(new JSONObject().put("id", "99").put("sended_at", "2099-01-01 00:00:00")));
		adapter.reloadMessage(adapter.getList());
		assertEquals(13, adapter.getCount());

		// The input button shows the method panel that holds the smiley pager.
		chat.findViewById(R.id.sub_chatting_layout_input_button).performClick();
		assertTrue(chat.findViewById(R.id.layout_methodpanel).isShown());
		GridView smileys = (GridView) ((android.view.ViewGroup) chat.findViewById(R.id.pager)).getChildAt(0);
		// The first smiley inserts its code text into the input, drawn as one ImageSpan.
		smileys.performItemClick(null, 0, 0);
		EditText input = (EditText) chat.findViewById(R.id.sub_chatting_layout_input_edittext);
		assertEquals("[smile]", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);

		// The gift button and the title bar button both pass the friend's id, 5, in extra_user_id.
		chat.findViewById(R.id.sub_chatting_layout_send_gift_button).performClick();
		Intent gift = TestSupport.nextStarted(chat);
		assertEquals(GiftsCategoriesActivity.class.getName(), gift.getComponent().getClassName());
		assertEquals("5", gift.getStringExtra("extra_user_id"));
		chat.findViewById(R.id.title_bar_layout_right_button).performClick();
		Intent zone = TestSupport.nextStarted(chat);
		assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
		assertEquals("5", zone.getStringExtra("extra_user_id"));
	}

	@Test
	public void deletingTheConversationAsksFirstThenClearsServerAndPhone() throws Exception {
		// One message gives one conversation, and so one chat with something to delete.
		sendText(token("5"), "3", "delete me");
		final SubChattingActivity chat = openChatWithFirstFriend();
		chat.findViewById(R.id.sub_chatting_layout_delete_button).performClick();
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Cancelling leaves the server's single row untouched.
		confirm.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, StubServer.table("messages").size());

		chat.findViewById(R.id.sub_chatting_layout_delete_button).performClick();
		// The test presses the positive button of the dialog object captured on the first click.
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion is asynchronous, so the test waits until the friend's local messages are gone.
		TestSupport.waitFor(() -> MessageManager.getInstance().getFriendMessages("5", null).isEmpty());
		assertEquals(chat.getString(R.string.delete) + chat.getString(R.string.success),
				ShadowToast.getTextOfLatestToast());
		// The server table and the shown list both end empty.
		assertEquals(0, StubServer.table("messages").size());
		assertEquals(0, ((ListView) chat.findViewById(R.id.sub_chatting_layout_listview)).getAdapter().getCount());
	}

	@Test
	public void winkChatAndGiftAllReachTheReceiversAccount() throws Exception {
		// Roles are reversed here: account 2 is signed in, and account 3 listens on its own
		// session.
		MainActivity main = TestSupport.open(TestSupport.login("2", "123456"));
		TestSupport.startService(XmppService.class, null);
		// got collects the three relayed bodies in the order they arrive.
		List<String> got = receive(xmpp("3", token("3")));

		Utility.showZoneActivity(main, "3");
		final ZoneActivity zone = TestSupport.open(TestSupport.nextStarted(main));
		final android.widget.TextView fans = (android.widget.TextView) zone.findViewById(R.id.zone_layout_fans_count_textview);
		// A filled fan count shows that the zone has loaded before its menu is used.
		TestSupport.waitFor(() -> fans.getText().length() > 0);
		// The play menu sends a wink, which is relayed with type "2".
		zone.findViewById(R.id.zone_layout_menu_other_play).performClick();
		TestSupport.waitFor(() -> got.size() == 1);

		zone.findViewById(R.id.zone_layout_menu_other_chat).performClick();
		// The chat opened from the zone is addressed to account 3.
		SubChattingActivity chat = TestSupport.open(TestSupport.nextStarted(zone));
		type(chat, "hello Tom");
		TestSupport.waitFor(() -> got.size() == 2);

		// Opens the gift gallery for category 1, addressed to account 3, the way the zone would.
		Utility.showGiftGalleryActivity(zone, "1", "Flowers", "3", 0);
		final GiftGalleryActivity gallery = TestSupport.open(TestSupport.nextStarted(zone));
		// settle lets the gallery's grid load before an item is picked.
		TestSupport.settle();
		GridView gifts = (GridView) gallery.findViewById(R.id.gift_gallery_layout_gridview);
		// Picking the first gift and confirming the dialog sends it, and it is relayed with type
		// "3".
		gifts.performItemClick(null, 0, 0);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
				.performClick();
		TestSupport.waitFor(() -> got.size() == 3);
		// The order in got follows the order of the actions: wink, text, gift.
		assertEquals("2", new JSONObject(got.get(0)).getString("type"));
		assertEquals("hello Tom", new JSONObject(got.get(1)).getString("text"));
		assertEquals("3", new JSONObject(got.get(2)).getString("type"));
	}

	@Test
	public void aTextToSomeoneWhoBlockedMeIsStoredButNotRelayed() throws Exception {
		String jackToken = token("5");
		sendText(jackToken, "3", "hello Tom");
		// Account 5 blocks account 3 through the blacklist API.
		post("blacklists/create.json", "oauth_token=" + jackToken + "&user_id=3");
		SubChattingActivity chat = openChatWithFirstFriend();
		TestSupport.startService(XmppService.class, null);
		List<String> got = receive(xmpp("5", jackToken));
		final ListView rows = (ListView) chat.findViewById(R.id.sub_chatting_layout_listview);
		type(chat, "blocked");
		// The local list still grows to 2 rows. No relay is expected, and the later check that got
		// holds exactly one body, "free", confirms the blocked text was never relayed.
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);

		// Unblocking lets the next text through to the receiver.
		post("blacklists/destroy.json", "oauth_token=" + jackToken + "&user_id=3");
		type(chat, "free");
		TestSupport.waitFor(() -> got.size() == 1);
		assertEquals("free", new JSONObject(got.get(0)).getString("text"));
	}

	@Test
	public void aMessageBothFetchedAndRelayedIsKeptOnce() throws Exception {
		String jackToken = token("5");
		// The returned JSON is kept so that the very same message can be relayed later.
		String json = sendText(jackToken, "3", "twice");
		TestSupport.open(TestSupport.login("3", "123456"));
		// The dashboard's fetch stores the message first, giving one unread message.
		TestSupport.waitFor(() -> MessageManager.getInstance().checkoutUnreadCount() == 1);
		TestSupport.startService(XmppService.class, null);
		// Relaying the same JSON delivers the message a second time.
		relay(xmpp("5", jackToken), json);
		NotificationManager nm = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		// There is still one stored copy and one unread message, so the second arrival is not
		// stored again.
		assertEquals(1, MessageManager.getInstance().getFriendMessages("5", null).size());
		assertEquals(1, MessageManager.getInstance().checkoutUnreadCount());
	}

	// ---------------------------------------------------------------- helpers

	private static void type(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.sub_chatting_layout_input_edittext)).setText(text);
		// Send reads the input as it is at the click, so the text must be set first.
		chat.findViewById(R.id.sub_chatting_layout_send_message_button).performClick();
	}

	/** Dashboard → chat tile → conversation list. */
	private static MainChattingActivity openChatList(Intent dashboard) throws Exception {
		MainActivity main = TestSupport.open(dashboard);
		// Waits for the dashboard's fetch to store unread messages, so the list has conversations
		// when it opens.
		TestSupport.waitFor(() -> MessageManager.getInstance().checkoutUnreadCount() > 0);
		GridView grid = (GridView) main.findViewById(R.id.main_layout_first_page);
		// The chat tile is found by its item id, not by an assumed position.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((GridViewItem) grid.getAdapter().getItem(i)).getItemId() == MainActivity.CHATTING) {
				grid.performItemClick(null, i, 0);
			}
		}
		// The tile click only starts an intent, and open builds the activity from it.
		return TestSupport.open(TestSupport.nextStarted(main));
	}

	/** Tom signs in and opens the chat with the friend of the newest conversation. */
	private static SubChattingActivity openChatWithFirstFriend() throws Exception {
		MainChattingActivity list = openChatList(TestSupport.login("3", "123456"));
		((ListView) list.findViewById(R.id.main_chatting_layout_listview)).performItemClick(null, 0, 0);
		return TestSupport.open(TestSupport.nextStarted(list));
	}

	/** Another user's own access token, from the stub's password grant. */
	private static String token(String account) throws Exception {
		// The token comes from a password grant as the given account. It serves both for API posts
		// and as the XMPP password.
		return new JSONObject(post("oauth2/access_token", "client_secret=stub_client_secret&grant_type=password&account_id="
				+ account + "&password=123456")).getString("access_token");
	}

	/** Sends a text as another user through the API; returns the server's message JSON. */
	private static String sendText(String token, String to, String text) throws Exception {
		// The text is URL-encoded so that spaces, commas and brackets survive the form body.
		return post("messages/send_text.json", "oauth_token=" + token + "&receiver_id=" + to + "&text="
				+ java.net.URLEncoder.encode(text, "UTF-8"));
	}

	private static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.socialhub.example/" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// client_id is prepended to every form body.
			out.write(("client_id=1&" + form).getBytes(StandardCharsets.UTF_8));
		}
		// A non-200 reply fails the test here rather than later as a JSON parse error.
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Another user's own XMPP session, logged in as the app logs in. */
	private Connection xmpp(String userId, String token) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration("im.socialhub.example", 5222);
		// TLS and SASL are disabled, so login sends the plain username and token.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(false);
		XMPPConnection c = new XMPPConnection(config);
		// The connection is registered before connect, so tearDown disconnects it even if connect
		// or login throws.
		opened.add(c);
		c.connect();
		// The username is "1_" plus the account id, matching the app's own login.
		c.login("1_" + userId, token);
		return c;
	}

	/** Relays the message JSON to its receiver, as the sender's app does. */
	private static void relay(Connection from, String json) throws Exception {
		JSONObject m = new JSONObject(json);
		// The receiver's address is built from app_id and receiver_id in the JSON. The body is the
		// whole JSON, Base64-encoded.
		from.getChatManager().createChat(m.getString("app_id") + "_" + m.getString("receiver_id")
				+ "@im.socialhub.example", null).sendMessage(Base64.encodeToString(json.getBytes(), Base64.DEFAULT));
	}

	/** The decoded bodies of the chat messages the connection receives. */
	private static List<String> receive(Connection c) {
		// A copy-on-write list is used because the listener adds to it on Smack's thread while the
		// test thread polls it.
		final List<String> got = new CopyOnWriteArrayList<String>();
		c.addPacketListener(new PacketListener() {
			public void processPacket(Packet p) {
				// Decoding reverses relay's encoding, so got holds the message JSON strings.
				got.add(new String(Base64.decode(((org.jivesoftware.smack.packet.Message) p).getBody(), Base64.DEFAULT)));
			}
		}, new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
		return got;
	}

	/** The texts of the stored messages with the friend. */
	private static String shown(String friendId) {
		StringBuilder sb = new StringBuilder();
		// Each text ends with a newline, so contains checks see each message separately.
		for (Message m : MessageManager.getInstance().getFriendMessages(friendId, null)) sb.append(m.getText()).append('\n');
		return sb.toString();
	}
}
