/*
 * Robolectric tests of the official Sina Weibo screens: the timeline, the status detail, the
 * comment list, the comment and repost writers, and the image viewer. The http helper sends GET
 * and POST requests straight to the api.weibo.com endpoints, as the official account, to seed
 * statuses and comments. The timeline helper walks the real sign-in path: the dashboard tile, the
 * authorisation web page, and then a SinaWeiboActivity held in mController. The detail, comments
 * and myTimeline helpers build on that path, so tests can check both the screens and what reached
 * StubServer's tables.
 */
package com.ralrorix.module.officialweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ralrorix.chuangyipz.TestSupport.waitFor;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.SinaAccessToken;
import com.ralrorix.framework.provider.SinaWeiboStatusManager;
import com.ralrorix.framework.view.PullToRefreshListView;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.main.activity.WebViewActivity;
import com.ralrorix.module.main.model.GridViewItem;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SinaWeiboTest {

	private static final String AUTHORIZE = "https://api.weibo.com/oauth2/authorize?client_id=k&response_type=token&redirect_uri=http://cb/";

	/**
	 * timeline() keeps this controller so that a test can later pause, stop and destroy that same
	 * activity.
	 */
	private ActivityController<SinaWeiboActivity> mController;

	@Before
	public void setUp() {
		TestSupport.freshServer();
	}

	/** A GET (form null) or POST to the stub; the redirect's target or the body. */
	private static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the authorisation redirect's Location can be returned
		// instead of being fetched.
		c.setInstanceFollowRedirects(false);
		// A non-null form turns the request into a POST whose body is the form in UTF-8.
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
		}
		// A Location header wins over the body, which is what officialToken and timeline rely on.
		if (c.getHeaderField("Location") != null) {
			return c.getHeaderField("Location");
		}
		// For status 400 and above, the error stream is read, because getInputStream throws on
		// those. Error bodies therefore come back as text.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** A Sina token of the official account, for writing its statuses and comments. */
	private static String officialToken() throws Exception {
		String to = http(AUTHORIZE + "&uid=1000001", null);
		return to.replaceAll(".*access_token=([^&]*).*", "$1");
	}

	/**
	 * Signs in, taps the dashboard's official Weibo tile without a Sina token, authorises on the
	 * Sina page that opens (type 3) and opens the timeline that the page then starts.
	 */
	private SinaWeiboActivity timeline() throws Exception {
		final MainActivity main = TestSupport.open(TestSupport.login("3", "123456"));
		// The tile is tapped only after the preference holds the official account's name.
		waitFor(() -> "SocialHubOfficial".equals(AppPreference.getInstance().getString("official_weibo")));
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.main_layout_first_page);
		// The tile is found by item id rather than position, and the loop has no break, so every
		// matching tile is tapped.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((GridViewItem) grid.getAdapter().getItem(i)).getItemId() == MainActivity.OFFICIAL_WEIBO) {
				grid.performItemClick(null, i, i);
			}
		}
		Intent page = TestSupport.waitForStart(main);
		// Having no Sina token, the tap opens the web page with extra_type 3 rather than the
		// timeline.
		assertEquals(3, page.getIntExtra("extra_type", 0));
		WebViewActivity web = TestSupport.open(page);
		WebView view = (WebView) web.findViewById(R.id.web_view_layout_core_webview);
		// The WebView loads nothing here, so the test fetches extra_url itself and passes the
		// redirect target to onPageStarted, as if the page had navigated there. The client then
		// starts the timeline.
		shadowOf(view).getWebViewClient().onPageStarted(view, http(page.getStringExtra("extra_url"), null), null);
		mController = Robolectric.buildActivity(SinaWeiboActivity.class, TestSupport.waitForStart(web)).setup();
		final ListView list = TestSupport.list(mController.get());
		// The last row is the footer, so a count above 1 means at least one status has loaded.
		waitFor(() -> list.getAdapter().getCount() > 1);
		return mController.get();
	}

	private static String row(ListView list, int position) {
		return TestSupport.texts(list.getAdapter().getView(position, null, list));
	}

	private static int rowOf(ListView list, String text) {
		// The loop stops before the last row, the footer, and returns the first matching status.
		// If no row matches, it throws an AssertionError naming the text.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			if (row(list, i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text);
	}

	/** The timeline's row with the text, tapped: the detail screen it opens. */
	private SinaWeiboDetailActivity detail(String text) throws Exception {
		SinaWeiboActivity timeline = timeline();
		ListView list = TestSupport.list(timeline);
		int position = rowOf(list, text);
		list.performItemClick(null, position, position);
		return TestSupport.open(TestSupport.waitForStart(timeline));
	}

	private static void pull(PullToRefreshListView view) {
		// The gesture is a down, a 2000-pixel drag down and an up, all stamped with the same time,
		// to pull the list for a refresh.
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 2000, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 2000, 0));
	}

	/**
	 * The dialog the long press asked for. Robolectric's showDialog asks only onCreateDialog(int);
	 * Android asks onCreateDialog(int, Bundle), where this screen builds its dialogs.
	 */
	private static ShadowAlertDialog menu(SinaWeiboCommentListActivity screen) {
		// The dialog id comes from the shadow's last shown dialog, and it is built with a null
		// Bundle.
		AlertDialog dialog = (AlertDialog) screen.onCreateDialog(shadowOf(screen).getLastShownDialogId(), null);
		// The dialog is shown so the shadow can list its items and click them.
		dialog.show();
		return shadowOf(dialog);
	}

	private static String comments(String statusId) {
		SinaCommentsShowTask task = new SinaCommentsShowTask();
		task.setId(statusId);
		// Returns the raw JSON of the status's comments, which the tests search as plain text.
		return TestSupport.run(task).getResponseStr();
	}

	private static String myTimeline() {
		SinaStatusesUserTimelineTask task = new SinaStatusesUserTimelineTask();
		// This is the timeline where the app's own reposts are later looked for.
		task.setScreenName("sina_tester");
		return TestSupport.run(task).getResponseStr();
	}

	@Test
	public void timelinePagesRefreshesCountsPopsUpPicturesAndShowsTheCacheWithoutNetwork() throws Exception {
		String token = officialToken();
		// Seventeen posts on top of the seeded statuses fill the first page: 20 statuses plus the
		// footer make 21, with the newest, "Post 16", on top.
		for (int i = 0; i < 17; i++) {
			http("https://api.weibo.com/2/statuses/update.json", "access_token=" + token + "&status=Post+" + i);
		}
		SinaWeiboActivity timeline = timeline();
		final ListView list = TestSupport.list(timeline);
		assertEquals(21, list.getAdapter().getCount());
		assertTrue(row(list, 0).contains("Post 16"));

		// "More" asks for the older page from the oldest shown status, which is not repeated.
		timeline.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		// "More" adds a single row, "Welcome to SocialHub!", at 20, after the 20 already shown. A
		// repeated oldest status would make the count 23.
		waitFor(() -> list.getAdapter().getCount() == 22);
		assertTrue(row(list, 20).contains("Welcome to SocialHub!"));

		// A pull brings newer statuses on top and refreshes every shown status's counts.
		http("https://api.weibo.com/2/statuses/update.json", "access_token=" + token + "&status=Fresh");
		// Status 3500000000000005, "Tickets on sale", gets a comment before the pull, so its count
		// must move to 1.
		http("https://api.weibo.com/2/comments/create.json", "access_token=" + token + "&id=3500000000000005&comment=Yes");
		// A status deleted on Sina gets no counts from the refresh and stays on the list.
		StubServer.table("sina_statuses").removeIf(status -> "Post 3".equals(status.get("text")));
		list.setSelection(0);
		// The pull is sent only once the first row is visible.
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		pull((PullToRefreshListView) timeline.findViewById(R.id.pull_to_refresh_view_layout_container));
		// The count 23 is the previous 22 plus "Fresh", with Post 3 still listed. The wait ends
		// only when the comment count is also refreshed.
		waitFor(() -> list.getAdapter().getCount() == 23 && "1".equals(((TextView) list.getAdapter().getView(rowOf(list,
				"Tickets on sale"), null, list).findViewById(R.id.listitem_sina_weibo_layout_commentnum_textview)).getText()));
		assertTrue(row(list, 0).contains("Fresh"));

		// The picture pops up.
		View pic = list.getAdapter().getView(rowOf(list, "Rehearsal photo"), null, list)
				.findViewById(R.id.listitem_sina_weibo_layout_content_pic_imageview);
		pic.performClick();
		// Tapping a row's picture shows a popup window.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// Leaving keeps the first 20; the next start shows them without asking Sina.
		mController.pause().stop().destroy();
		// On destroy, the first 20 of the 23 statuses are stored in SinaWeiboStatusManager.
		waitFor(() -> SinaWeiboStatusManager.getInstance().getStatuses().size() == 20);
		// With the token marked invalid, any fetch would need a new authorisation. A null
		// nextStarted shows that none was started, and the 21 rows (20 plus the footer, "Fresh" on
		// top) come from the stored statuses.
		SinaAccessToken.getInstance().setAccessTokenInvalid();
		SinaWeiboActivity again = Robolectric.buildActivity(SinaWeiboActivity.class).setup().get();
		assertEquals(21, TestSupport.list(again).getAdapter().getCount());
		assertTrue(row(TestSupport.list(again), 0).contains("Fresh"));
		assertNull(TestSupport.nextStarted(again));
	}

	@Test
	public void aRefusedLoadEndsTheWaitAndThePullAndMoreOnAnEmptyListAsksTheFirstPage() throws Exception {
		final SinaWeiboActivity timeline = timeline();
		// Sina now refuses the token as expired, while the app still holds it for valid.
		Map<String, Object> token = null;
		for (Map<String, Object> row : StubServer.table("sina_tokens")) {
			// The ternary keeps the last row whose token matches the app's token. If none matches,
			// token stays null and the put below throws.
			token = row.get("token").equals(SinaAccessToken.getInstance().getAccessToken()) ? row : token;
		}
		// The expiry is set to 0 so that Sina refuses the token, and the old value is kept for
		// restoring it.
		Object expiresAt = token.put("expires_at", 0L);
		final SinaWeiboActivity empty = Robolectric.buildActivity(SinaWeiboActivity.class).setup().get();
		TestSupport.settle();
		// After the refused load, no dialog with id 1000 remains on the new screen.
		assertNull(shadowOf(empty).getDialogById(1000));
		TestSupport.pull(timeline);
		TestSupport.settle();

		// Restoring the expiry makes the token accepted again.
		token.put("expires_at", expiresAt);
		http("https://api.weibo.com/2/statuses/update.json", "access_token=" + officialToken() + "&status=Fresh");
		TestSupport.pull(timeline);
		// The second pull succeeding shows that the refused pull didn't leave the refresh stuck.
		waitFor(() -> row(TestSupport.list(timeline), 0).contains("Fresh"));
		// The empty screen's "More" has no oldest status to page from, so it asks for the first
		// page, and rows appear.
		empty.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		waitFor(() -> TestSupport.list(empty).getAdapter().getCount() > 1);
	}

	@Test
	public void detailShowsTheStatusWithControlsToCommentsRepostAndPicture() throws Exception {
		SinaWeiboDetailActivity detail = detail("Rehearsal photo");
		String shown = TestSupport.texts(detail.getWindow().getDecorView());
		assertTrue(shown.contains("SocialHubOfficial"));
		// The detail labels its comment control with the count, here "(1)".
		assertTrue(shown.contains(detail.getString(R.string.comment) + "(1)"));

		detail.findViewById(R.id.sina_weibo_detail_layout_comment_button).performClick();
		Intent next = TestSupport.nextStarted(detail);
		assertEquals(SinaWeiboCommentListActivity.class.getName(), next.getComponent().getClassName());
		// The status id is passed as extra_id to both the comment list and the repost screen.
		assertEquals("3500000000000003", next.getStringExtra("extra_id"));
		detail.findViewById(R.id.sina_weibo_detail_layout_repost_button).performClick();
		next = TestSupport.nextStarted(detail);
		assertEquals(SinaWeiboRepostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3500000000000003", next.getStringExtra("extra_id"));
		detail.findViewById(R.id.sina_weibo_detail_layout_content_pic_imageview).performClick();
		next = TestSupport.nextStarted(detail);
		assertEquals(SinaImageViewActivity.class.getName(), next.getComponent().getClassName());
		// The picture opens in SinaImageViewActivity with the large image's URL.
		assertTrue(next.getStringExtra("extra_url").endsWith("/large/p3.jpg"));
	}

	@Test
	public void commentListRepliesDeletesMyCommentAndWritesANewOne() throws Exception {
		// The official account's "Thanks" is the newest comment, so it sits at row 0, above the
		// user's own "Looks great".
		http("https://api.weibo.com/2/comments/create.json", "access_token=" + officialToken()
				+ "&id=3500000000000003&comment=Thanks");
		SinaWeiboDetailActivity detail = detail("Rehearsal photo");
		detail.findViewById(R.id.sina_weibo_detail_layout_comment_button).performClick();
		final SinaWeiboCommentListActivity screen = TestSupport.open(TestSupport.nextStarted(detail));
		final ListView list = (ListView) screen.findViewById(R.id.sina_weibo_comment_layout_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(row(list, 0).contains("Thanks"));

		// Another's comment: only "reply".
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog menu = menu(screen);
		// A comment by another user offers one item, reply, and clicking it starts the writer in
		// reply mode.
		assertEquals(1, menu.getItems().length);
		menu.clickOnItem(0);
		Intent reply = TestSupport.nextStarted(screen);
		assertEquals(SinaWeiboCommentActivity.class.getName(), reply.getComponent().getClassName());
		assertTrue(reply.getBooleanExtra("extra_is_reply_comment", false));
		// The reply's extra_cid must be an id present in the status's comments.
		assertTrue(comments("3500000000000003").contains("\"id\":" + reply.getStringExtra("extra_cid")));

		// My own comment: "reply" and "delete".
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		menu = menu(screen);
		assertEquals(2, menu.getItems().length);
		menu.clickOnItem(1);
		// Another long press while the delete is on its way doesn't change which row goes.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(row(list, 0).contains("Thanks"));
		assertFalse(comments("3500000000000003").contains("Looks great"));

		// Write a new one: the writer opens, and its OK reloads the list.
		screen.findViewById(R.id.title_bar_layout_right_button).performClick();
		Intent write = TestSupport.nextStarted(screen);
		assertEquals(SinaWeiboCommentActivity.class.getName(), write.getComponent().getClassName());
		// Writing a new comment passes no extra_cid.
		assertNull(write.getStringExtra("extra_cid"));
		http("https://api.weibo.com/2/comments/create.json", "access_token=" + officialToken()
				+ "&id=3500000000000003&comment=More");
		// The comment is posted on the server directly and a RESULT_OK is delivered, so the reload
		// has a second comment to show.
		shadowOf(screen).receiveResult(write, Activity.RESULT_OK, null);
		waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void commentActivityCommentsRepliesAndRepostsWithComment() throws Exception {
		// Called only for the sign-in and the Sina token that it leaves behind.
		timeline();
		// A comment; nothing can be sent while the text is empty or over 140 characters.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SinaWeiboCommentActivity.class);
		in.putExtra("extra_id", "3500000000000001");
		SinaWeiboCommentActivity screen = TestSupport.open(in);
		View send = screen.findViewById(R.id.title_bar_layout_right_button);
		// Send stays disabled while the text is empty, and also at 141 characters.
		assertFalse(send.isEnabled());
		((EditText) screen.findViewById(R.id.sina_weibo_repost_layout_input_edittext)).setText("a".repeat(141));
		assertFalse(send.isEnabled());
		((EditText) screen.findViewById(R.id.sina_weibo_repost_layout_input_edittext)).setText("Nice");
		send.performClick();
		// A successful send finishes the screen with RESULT_OK, and the comment is on the server.
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(comments("3500000000000001").contains("Nice"));

		// A reply to the comment 4000000000000001.
		in.putExtra("extra_cid", "4000000000000001");
		in.putExtra("extra_is_reply_comment", true);
		screen = TestSupport.open(in);
		assertEquals(View.GONE, screen.findViewById(R.id.sina_weibo_repost_layout_whether_comment_checkbox).getVisibility());
		((EditText) screen.findViewById(R.id.sina_weibo_repost_layout_input_edittext)).setText("Re hello");
		screen.findViewById(R.id.title_bar_layout_right_button).performClick();
		waitFor(screen::isFinishing);
		assertTrue(comments("3500000000000001").contains("\"reply_comment\":{\"id\":4000000000000001"));

		// Ticked: a repost that also comments.
		in.removeExtra("extra_cid");
		screen = TestSupport.open(in);
		((CheckBox) screen.findViewById(R.id.sina_weibo_repost_layout_whether_comment_checkbox)).setChecked(true);
		((EditText) screen.findViewById(R.id.sina_weibo_repost_layout_input_edittext)).setText("Spread it");
		screen.findViewById(R.id.title_bar_layout_right_button).performClick();
		waitFor(screen::isFinishing);
		assertTrue(myTimeline().contains("Spread it"));
		assertTrue(comments("3500000000000001").contains("Spread it"));
	}

	@Test
	public void repostActivityRepostsWithAnOptionalComment() throws Exception {
		SinaWeiboDetailActivity detail = detail("Tickets on sale");
		detail.findViewById(R.id.sina_weibo_detail_layout_repost_button).performClick();
		SinaWeiboRepostActivity screen = TestSupport.open(TestSupport.nextStarted(detail));
		((EditText) screen.findViewById(R.id.sina_weibo_repost_layout_input_edittext)).setText("Go get them");
		((CheckBox) screen.findViewById(R.id.sina_weibo_repost_layout_whether_comment_checkbox)).setChecked(true);
		screen.findViewById(R.id.title_bar_layout_right_button).performClick();
		waitFor(screen::isFinishing);
		// The toast is the repost string followed by the success string.
		assertEquals(screen.getString(R.string.repost) + screen.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		assertTrue(myTimeline().contains("Go get them"));
		// With the box ticked, the text also lands as a comment on 3500000000000005.
		assertTrue(comments("3500000000000005").contains("Go get them"));
	}

	@Test
	public void imageViewShowsThePictureAndGoesBack() throws Exception {
		SinaWeiboDetailActivity detail = detail("Rehearsal photo");
		detail.findViewById(R.id.sina_weibo_detail_layout_content_pic_imageview).performClick();
		final SinaImageViewActivity screen = TestSupport.open(TestSupport.nextStarted(detail));
		final ImageView image = (ImageView) screen.findViewById(R.id.sina_image_view_layout_imageview);
		// The picture loads asynchronously, so the test waits for a drawable before pressing back,
		// which finishes the screen.
		waitFor(() -> image.getDrawable() != null);
		screen.findViewById(R.id.sina_image_view_layout_back_button).performClick();
		assertTrue(screen.isFinishing());
	}
}
