/*
 * Drives the signed-in dashboard activity under Robolectric against a fresh stub server. It covers
 * the two swipeable tile pages, the screen each tile and helper button starts, unread badges, the
 * notification list, the update prompt, location reporting, first-time storage of the official
 * account, and which services start and stop. Each test signs a user in with TestSupport.login and
 * opens the returned intent. The dashboard's work is asynchronous, so tests wait with
 * TestSupport.waitFor or idle the main looper. Server state such as follows, messages and comments
 * is created by running tasks as another user, so the order login, act, signOut, login matters.
 */
package com.ralrorix.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.SinaAccessToken;
import com.ralrorix.framework.provider.MessageManager;
import com.ralrorix.framework.provider.SinaWeiboStatusManager;
import com.ralrorix.framework.sinamodel.Status;
import com.ralrorix.module.chatting.Message;
import com.ralrorix.module.chatting.MessagesSendTextTask;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.notification.NotificationActivity;
import com.ralrorix.module.officalalbum.CommentsCreateTask;
import com.ralrorix.module.zone.task.FriendshipsCreateTask;
import com.ralrorix.module.zone.task.UsersShowTask;

/** The dashboard: Tom (user 3) signs in; Jack (user 5) follows, writes and comments. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Before
	public void setUp() {
		// Every test starts from the same server data; without this, follows, messages and
		// comments from one test would change the counts another test expects.
		TestSupport.freshServer();
	}

	@Test
	public void twoGridPagesSwipeAndBackAsksBeforeLeaving() throws Exception {
		// login returns the dashboard intent and open builds the activity from it, so the grids
		// and buttons exist once this returns.
		MainActivity main = TestSupport.open(TestSupport.login("3", "123456"));
		GridView first = (GridView) main.findViewById(R.id.main_layout_first_page);
		GridView second = (GridView) main.findViewById(R.id.main_layout_second_page);
		// The first page holds eight tiles; the tile loop in the next test relies on this to send
		// indexes 8 and above to the second page.
		assertEquals(8, first.getAdapter().getCount());
		assertTrue(TestSupport.texts(first).contains(main.getString(R.string.gold_coin)));
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.main_layout_details);
		// A drag from x 400 to 50 moves the flipper to child 1, the second page; the opposite drag
		// further down returns it to child 0.
		fling(first, 400, 50);
		assertEquals(1, flipper.getDisplayedChild());
		// Idling lets the flip and the second grid's layout finish before its texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The second page must hold exactly these three tiles in this order; the expected string
		// shows texts ending each entry with a newline.
		assertEquals(main.getString(R.string.shows) + "\n" + main.getString(R.string.news) + "\n"
				+ main.getString(R.string.settings) + "\n", TestSupport.texts(second));
		fling(second, 50, 400);
		assertEquals(0, flipper.getDisplayedChild());

		// Back does not finish the activity directly: it shows a confirmation dialog, and only its
		// positive button followed by an idle leads to isFinishing.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertFalse(main.isFinishing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void everyTileAndHelperButtonOpensItsScreen() throws Exception {
		MainActivity main = TestSupport.open(TestSupport.login("3", "123456"));
		GridView first = (GridView) main.findViewById(R.id.main_layout_first_page);
		GridView second = (GridView) main.findViewById(R.id.main_layout_second_page);
		String[] screens = { "main.activity.WebViewActivity", "officalalbum.OfficalAlbumActivity", "fans.FansActivity",
				"buzz.BuzzActivity", "chatting.MainChattingActivity", "zone.activity.ZoneActivity",
				"ranklist.RankListActivity", "goldcoin.GoldCoinActivity", "shows.ShowsActivity", "news.NewsActivity",
				"settings.SettingsActivity" };
		// Index i uses the first grid for 0 to 7 and the second grid at position i - 8 after that;
		// for example, i = 9 taps second-page position 1, which must start news.NewsActivity.
		for (int i = 0; i < screens.length; i++) {
			GridView grid = i < 8 ? first : second;
			int position = i < 8 ? i : i - 8;
			grid.performItemClick(null, position, position);
			// nextStarted takes the started intent off the queue, so each iteration sees only the
			// activity that its own tap launched.
			Intent started = TestSupport.nextStarted(main);
			assertEquals("com.ralrorix.module." + screens[i], started.getComponent().getClassName());
			// With no Sina token yet, tile 0 must open the web view with extra_type 3, and tile 5
			// must open the zone of the signed-in user 3.
			if (i == 0) {
				assertEquals(3, started.getIntExtra("extra_type", 0));
			} else if (i == 5) {
				assertEquals("3", started.getStringExtra("extra_user_id"));
			}
		}
		// With a Sina token the official weibo tile opens the statuses at once.
		SinaAccessToken.getInstance().setAccessToken("sina_token");
		SinaAccessToken.getInstance().setRemindIn("3600");
		// This is the same position 0 as the loop's first tap, so the only difference between the
		// two launches is the token set just above.
		first.performItemClick(null, 0, 0);
		assertEquals("com.ralrorix.module.officialweibo.SinaWeiboActivity",
				TestSupport.nextStarted(main).getComponent().getClassName());

		// Both helper buttons start PublishStatusActivity for a result, hence
		// getNextStartedActivityForResult; the two intents differ only in whether they carry the
		// test extra.
		main.findViewById(R.id.main_layout_write_helper_button).performClick();
		Intent write = shadowOf(main).getNextStartedActivityForResult().intent;
		main.findViewById(R.id.main_layout_upload_helper_button).performClick();
		Intent upload = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.ralrorix.module.zone.activity.PublishStatusActivity", write.getComponent().getClassName());
		assertEquals(write.getComponent(), upload.getComponent());
		assertFalse(write.hasExtra("test"));
		assertTrue(upload.hasExtra("test"));
	}

	@Test
	public void unreadCountsShowOnTheNotifyButtonAndTheChatTile() throws Exception {
		// The follow and the two messages are created as user 5 before user 3 signs in, so they
		// are already unread when user 3's dashboard loads.
		TestSupport.login("5", "123456");
		follow("3");
		send("3", "hello");
		send("3", "are you there?");
		TestSupport.signOut();

		MainActivity main = TestSupport.open(TestSupport.login("3", "123456"));
		final Button notify = (Button) main.findViewById(R.id.main_layout_notify_btn);
		final GridView first = (GridView) main.findViewById(R.id.main_layout_first_page);
		// The notify text is the count followed by the new_notification_num string: the one follow
		// gives "1" plus that string, and the two messages give a chat badge of "2".
		TestSupport.waitFor(() -> notify.getText().toString().equals("1" + main.getString(R.string.new_notification_num))
				&& "2".equals(badge(first)));

		// A chat row stored later reaches the badge through the content observer.
		JSONObject json = new JSONObject().put("id", "900").put("sender_id", "2").put("receiver_id", "3")
				.put("type", "1").put("text", "hi Tom").put("readed", "false").put("sended_at", "2013-01-01 10:00:00");
		// The row is stored locally through MessageManager rather than on the server, and the
		// badge goes from 2 to 3 without the dashboard being reopened.
		MessageManager.getInstance().addMessage(new Message(json));
		TestSupport.waitFor(() -> "3".equals(badge(first)));
	}

	@Test
	public void notificationsListOpenTheirSubjectAndCountsRefreshOnReturn() throws Exception {
		// Opened before anyone signs in, the notification screen has no rows, so it shows its
		// prompt image.
		Activity empty = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.notification_layout_prompt_imageview).getVisibility());

		// Jack follows Mia (user 4) and comments on her photo 3.
		TestSupport.login("5", "123456");
		follow("4");
		// The later row tap expects extra_photo_id "3", which matches the source id set here.
		CommentsCreateTask comment = new CommentsCreateTask();
		comment.setType("2");
		comment.setSourceId("3");
		comment.setText("nice cat");
		assertEquals(200, TestSupport.run(comment).getStatusCode());
		TestSupport.signOut();

		MainActivity main = TestSupport.open(TestSupport.login("4", "123456"));
		final Button notify = (Button) main.findViewById(R.id.main_layout_notify_btn);
		// startsWith("2") expects two notifications: one for the follow and one for the comment.
		TestSupport.waitFor(() -> notify.getText().toString().startsWith("2"));
		notify.performClick();
		// The notify button starts the list for a result; that pending intent is opened here as
		// its own activity.
		Activity list = TestSupport.open(shadowOf(main).getNextStartedActivityForResult().intent);
		ListView rows = (ListView) list.findViewById(R.id.notification_layout_notifications_listview);
		// Newest first: the photo comment opens the photo's comments, the follow opens Jack's zone.
		assertTrue(TestSupport.texts(rows).matches("(?s)Jack: nice cat\n.*Jack followed you\n.*"));
		rows.performItemClick(null, 0, 0);
		Intent started = TestSupport.nextStarted(list);
		assertEquals("com.ralrorix.module.officalalbum.PhotoCommentActivity", started.getComponent().getClassName());
		assertEquals("3", started.getStringExtra("extra_photo_id"));
		rows.performItemClick(null, 1, 1);
		started = TestSupport.nextStarted(list);
		assertEquals("com.ralrorix.module.zone.activity.ZoneActivity", started.getComponent().getClassName());
		assertEquals("5", started.getStringExtra("extra_user_id"));
		// Back on the dashboard the counts are fetched again; the shown ones are read now.
		shadowOf(main).receiveResult(shadowOf(main).peekNextStartedActivity(), Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> notify.getText().toString().startsWith("0"));
	}

	@Test
	public void aNewerVersionOffersTheDownloadAndAnOlderOneNothing() throws Exception {
		// The same dashboard intent is opened three times below, and each open creates a new
		// dashboard that checks the version again.
		Intent dashboard = TestSupport.login("3", "123456");
		// Installed 1.10 is newer than the server's 1.2.0 (the parts compare as numbers).
		Context app = RuntimeEnvironment.getApplication();
		// versionName is changed before opening because it is what the dashboard compares with the
		// server's version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
		// The latest dialog from before the open is kept so that later checks can tell whether the
		// dashboard showed one of its own.
		Dialog login = ShadowDialog.getLatestDialog();
		TestSupport.open(dashboard);
		// A stored official_weibo shows that the dashboard's startup requests have completed, so
		// the lack of a new dialog is not just a matter of timing.
		TestSupport.waitFor(() -> AppPreference.getInstance().getString("official_weibo").length() > 0);
		assertSame(login, ShadowDialog.getLatestDialog());

		// With 1.0.0 installed, the server's version is newer, so opening shows a notice that
		// includes the server's change notes.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
		MainActivity main = TestSupport.open(dashboard);
		AlertDialog notice = waitForDialog(login);
		assertTrue(TestSupport.texts(notice.getWindow().getDecorView()).contains("Gifts and rankings"));
		// The negative button only dismisses the notice, and no download starts.
		notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notice.isShowing());

		// A fresh dashboard shows the notice again, because declining is not remembered;
		// waitForDialog is given the old notice so it cannot return that one.
		main = TestSupport.open(dashboard);
		notice = waitForDialog(notice);
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting replaces the notice with a progress dialog. When the download ends, that
		// dialog is closed at progress 100 and a package-archive install intent is started for the
		// downloaded file.
		AlertDialog progress = waitForDialog(notice);
		assertTrue(progress.findViewById(R.id.progress) instanceof ProgressBar);
		Intent install = TestSupport.waitForStart(main);
		assertFalse(progress.isShowing());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void aLocationFixIsSentAndATimeOutSendsNothing() throws Exception {
		Intent dashboard = TestSupport.login("3", "123456");
		TestSupport.open(dashboard);
		// Idling 31 seconds with no fix lets the location wait time out, and the server's latitude
		// for user 3 stays at its earlier value, so nothing was sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("39.9150", position("3").getString("lat"));

		TestSupport.open(dashboard);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.5);
		fix.setLongitude(121.25);
		fix.setTime(System.currentTimeMillis());
		// The fix carries the current wall and elapsed clock values. Its coordinates are read back
		// from the server as user 3's position, with a wait because the upload is asynchronous.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		TestSupport.waitFor(() -> "31.5".equals(position("3").optString("lat")));
		assertEquals("121.25", position("3").getString("lng"));
	}

	@Test
	public void theOfficialAccountIsStoredAndTheSinaCacheClearedTheFirstTime() throws Exception {
		Intent dashboard = TestSupport.login("3", "123456");
		// A status is cached before the first open, and the first storage of the official account
		// empties that cache, leaving size 0.
		SinaWeiboStatusManager.getInstance().addStatus(new Status(new JSONObject().put("id", "1").put("text", "old")));
		TestSupport.open(dashboard);
		TestSupport.waitFor(() -> "SocialHubOfficial".equals(AppPreference.getInstance().getString("official_weibo")));
		assertEquals(0, SinaWeiboStatusManager.getInstance().getStatuses().size());

		SinaWeiboStatusManager.getInstance().addStatus(new Status(new JSONObject().put("id", "2").put("text", "kept")));
		// With a different stored name, reopening stores the server's name again but keeps the
		// cache, so the status added here survives (size 1).
		AppPreference.getInstance().putString("official_weibo", "Renamed");
		TestSupport.open(dashboard);
		TestSupport.waitFor(() -> "SocialHubOfficial".equals(AppPreference.getInstance().getString("official_weibo")));
		assertEquals(1, SinaWeiboStatusManager.getInstance().getStatuses().size());
	}

	@Test
	public void theDashboardRunsTheXmppServiceInsteadOfTheChatService() throws Exception {
		// setup runs the activity through create to resume, so the service switch happens during
		// startup, and destroy reverses it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				TestSupport.login("3", "123456")).setup();
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The shadow application's started and stopped queues are read in order, so these checks
		// also fix which service each phase stops first and which it starts.
		assertEquals("com.ralrorix.module.main.activity.ChatService", app.getNextStoppedService().getComponent().getClassName());
		assertEquals("com.ralrorix.framework.xmpp.XmppService", app.getNextStartedService().getComponent().getClassName());
		controller.destroy();
		assertEquals("com.ralrorix.module.main.activity.ChatService", app.getNextStartedService().getComponent().getClassName());
		assertEquals("com.ralrorix.framework.xmpp.XmppService", app.getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * The three events share the down time t, are 10 ms apart and keep y at 100, so only the x
	 * movement counts; the 350-pixel drag over 20 ms is what the dashboard takes as a page swipe.
	 */
	private static void fling(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	/** The chat tile's badge text, or null while it is hidden. */
	private static String badge(GridView grid) {
		// Position 4 is the chat tile, which opens the chatting screen in the tile loop. A fresh
		// view is built from the adapter, so it reflects the adapter's data at call time rather
		// than what is on screen.
		TextView badge = (TextView) grid.getAdapter().getView(4, null, grid)
				.findViewById(R.id.griditem_main_layout_unread_message_count_textview);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	private static AlertDialog waitForDialog(final Dialog previous) {
		// Waits until the latest dialog is a different one from previous; passing null accepts any
		// dialog at all.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Runs the user lookup as whoever is signed in; the tests read lat and lng from the JSON it
	 * returns.
	 */
	private static JSONObject position(String userId) {
		UsersShowTask show = new UsersShowTask();
		show.setUserId(userId);
		return TestSupport.run(show).asJsonObject();
	}

	/**
	 * SignInTest uses this helper too. Both helpers act as the currently signed-in user and fail
	 * the test unless the server answers 200.
	 */
	static void follow(String userId) {
		FriendshipsCreateTask task = new FriendshipsCreateTask();
		task.setUserId(userId);
		assertEquals(200, TestSupport.run(task).getStatusCode());
	}

	static void send(String userId, String text) {
		MessagesSendTextTask task = new MessagesSendTextTask();
		task.setReceiverId(userId);
		task.setText(text);
		assertEquals(200, TestSupport.run(task).getStatusCode());
	}
}
