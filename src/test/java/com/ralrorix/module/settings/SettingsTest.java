/*
 * Robolectric tests that drive the settings screen end to end against a freshly reset stub server.
 * Each test signs in (mostly as account "3" with password "123456"), opens settings from the
 * dashboard grid through openSettings, and then taps a list row through row(), which returns
 * whatever intent the settings activity started. Rows map by position: 0 opens the password
 * dialog, 1 the login screen, 2 to 7 the blacklist, authorisation, FAQ, cooperation, suggestion
 * and about screens, and 8 the support page. Results are checked through toasts, view state,
 * started intents and the stub server's tables.
 */
package com.ralrorix.module.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.SinaAccessToken;
import com.ralrorix.framework.view.PullToRefreshListView;
import com.ralrorix.module.about.AboutActivity;
import com.ralrorix.module.fans.User;
import com.ralrorix.module.main.activity.LoginActivity;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.main.activity.WebViewActivity;
import com.ralrorix.module.main.model.GridViewItem;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.module.zone.task.BlaskListAddTask;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Set by openSettings and read by row and changePassword, so every test must call openSettings
	 * before using either helper.
	 */
	private SettingsActivity settings;

	@Before
	public void setUp() throws Exception {
		// Each test starts from the same seeded accounts and empty tables, which checks such as
		// the blacks table size at the end of the blacklist test rely on.
		TestSupport.freshServer();
	}

	@Test
	public void theTileListsTheRowsAndEachRowOpensItsScreen() throws Exception {
		openSettings("3");
		ListView rows = settings.findViewById(R.id.settings_layout_settings_listview);
		String[] names = settings.getResources().getStringArray(R.array.settings_list);
		// The list must hold exactly one row per entry of the settings_list string array.
		assertEquals(names.length, rows.getCount());
		for (int i = 0; i < names.length; i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// TestSupport.texts joins a row's texts with a trailing newline, so a row holding only
			// its name yields the name plus one newline.
			assertEquals(names[i] + "\n", TestSupport.texts(row));
			// A background created from a drawable resource reports a positive resource id, so
			// this checks that every row has its icon set.
			assertTrue(background(row.findViewById(R.id.listitem_settings_layout_icon_imageview)) > 0);
		}
		// The screens are listed in row order starting at row 2: i = 0 taps row(2) and expects
		// BlackListActivity, and i = 5 taps row(7) and expects AboutActivity.
		Class<?>[] screens = { BlackListActivity.class, AuthorizeSettingsActivity.class, FaqActivity.class,
				CooperationActivity.class, SuggestionFeedbacksActivity.class, AboutActivity.class };
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i].getName(), row(2 + i).getComponent().getClassName());
		}
	}

	@Test
	public void aNewPasswordSignsInAndTheOldOneNoLonger() throws Exception {
		openSettings("3");
		changePassword("654321", "654321");
		// The change goes through the server, so the test waits for the success toast before
		// signing out.
		TestSupport.waitFor(() -> settings.getString(R.string.update_password_success)
				.equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.signOut();
		// Signing in again with the new password must reach MainActivity, and the old one must
		// then be refused.
		assertEquals(MainActivity.class.getName(), TestSupport.login("3", "654321").getComponent().getClassName());
		TestSupport.signOut();
		assertLoginRefused("3", "123456");
	}

	@Test
	public void differingEntriesShowPasswordInconsistentAndChangeNothing() throws Exception {
		openSettings("3");
		// The two entries differ only in the last digit, which must be enough to reject the
		// change.
		changePassword("654321", "654322");
		TestSupport.settle();
		assertEquals(settings.getString(R.string.password_inconsistent), ShadowToast.getTextOfLatestToast());
		TestSupport.signOut();
		// The new password is refused and the old one still works, so the mismatching entries
		// never reached the server.
		assertLoginRefused("3", "654321");
		assertEquals(MainActivity.class.getName(), TestSupport.login("3", "123456").getComponent().getClassName());
	}

	@Test
	public void changeAccountOpensTheLoginScreen() throws Exception {
		openSettings("3");
		Intent login = row(1);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The default of -1 tells a missing extra apart from the value 0 that the login screen
		// must receive.
		assertEquals(0, login.getIntExtra("extra_login_purpose", -1));
	}

	@Test
	public void theBlacklistListsRefreshesOpensRemovesAndClears() throws Exception {
		openSettings("3");
		// User "2" is blocked through the task before the screen opens, so the first load shows
		// exactly one user.
		block("2");
		BlackListActivity black = TestSupport.open(row(2));
		PullToRefreshListView pull = black.findViewById(R.id.pull_to_refresh_view_layout_container);
		ListView list = pull.getList();
		TestSupport.waitFor(() -> users(list) == 1);
		// User "4" is blocked after the first load, so only a reload can show it; the pull
		// listener is called directly with state 3, and the list must then reach two users.
		block("4");
		black.onChangeState(pull, 3);
		TestSupport.waitFor(() -> users(list) == 2);
		assertTrue(TestSupport.texts(list).contains("Mia"));
		// Both users are already listed, so asking for more adds none; the test waits for the
		// footer to show again and checks that the count is still 2.
		black.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		TestSupport.waitFor(() -> black.findViewById(R.id.listitem_footer_layout_more_textview).isShown());
		assertEquals(2, users(list));

		// first() skips non-user rows, so the click lands on the first user, which must be user
		// "2".
		list.performItemClick(null, first(list), 0);
		Intent zone = TestSupport.nextStarted(black);
		assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
		assertEquals("2", zone.getStringExtra("extra_user_id"));

		// A long click asks for confirmation; confirming removes one user and shows the
		// destroy-success toast.
		list.getOnItemLongClickListener().onItemLongClick(list, null, first(list), 0);
		confirm();
		TestSupport.waitFor(() -> users(list) == 1);
		assertEquals(black.getString(R.string.black_list_destroy_success), ShadowToast.getTextOfLatestToast());
		// The title bar's right button clears the whole list after confirmation. The empty label
		// then shows, the button hides, and the server's blacks table is empty as well.
		black.findViewById(R.id.title_bar_layout_right_button).performClick();
		confirm();
		TestSupport.waitFor(() -> users(list) == 0);
		assertTrue(TestSupport.texts(black.getWindow().getDecorView())
				.contains(black.getString(R.string.black_list_label_empty)));
		assertFalse(black.findViewById(R.id.title_bar_layout_right_button).isShown());
		assertEquals(0, StubServer.table("blacks").size());
	}

	@Test
	public void aFailedBlacklistLoadLetsTheUserAskForMoreAndPullAgain() throws Exception {
		openSettings("3");
		block("2");
		BlackListActivity black = TestSupport.open(row(2));
		ListView list = TestSupport.list(black);
		TestSupport.waitFor(() -> users(list) == 1);
		// The token rows are copied before the table is cleared so that they can be restored
		// later; while the table is empty, the list's requests fail.
		List<Map<String, Object>> tokens = new ArrayList<Map<String, Object>>(StubServer.table("tokens"));
		StubServer.table("tokens").clear();
		black.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		TestSupport.settle();
		// After a failed "more" request the footer must still be shown, so the user can try again.
		assertTrue(black.findViewById(R.id.listitem_footer_layout_more_textview).isShown());
		TestSupport.pull(black);
		TestSupport.settle();
		// Tokens are restored and another user is blocked, so only a pull that runs after the
		// failed one can reach two users; this proves the failed pull did not block later
		// refreshes.
		StubServer.table("tokens").addAll(tokens);
		block("4");
		TestSupport.pull(black);
		TestSupport.waitFor(() -> users(list) == 2);
	}

	@Test
	public void authorisationsShowTheLinkAndUnlinkIt() throws Exception {
		openSettings("3");
		AuthorizeSettingsActivity auth = TestSupport.open(row(3));
		View sina = auth.findViewById(R.id.authorize_settings_layout_sina_imagebutton);
		// All three buttons start with the authorise drawable, meaning no account is linked yet.
		for (int id : new int[] { R.id.authorize_settings_layout_sina_imagebutton, R.id.ib_authorize_qq,
				R.id.ib_authorize_renren }) {
			assertEquals(R.drawable.selector_authorize_btn, background(auth.findViewById(id)));
		}
		sina.performClick();
		Intent page = TestSupport.nextStarted(auth);
		assertEquals(WebViewActivity.AUTHORIZE_SINA, page.getIntExtra(WebViewActivity.EXTRA_TYPE, 0));
		WebViewActivity web = TestSupport.open(page);
		// The authorise URL is opened without following redirects, so the Location header can be
		// read and passed to the WebView client's onPageStarted, as if the page had been
		// redirected there.
		HttpURLConnection c = (HttpURLConnection) new URL(page.getStringExtra(WebViewActivity.EXTRA_URL))
				.openConnection();
		c.setInstanceFollowRedirects(false);
		WebView view = web.findViewById(R.id.web_view_layout_core_webview);
		shadowOf(view).getWebViewClient().onPageStarted(view, c.getHeaderField("Location"), null);
		// The web screen's result code is handed back to the authorisation screen, as the platform
		// would do after the web screen finishes.
		shadowOf(auth).receiveResult(page, shadowOf(web).getResultCode(), null);
		assertEquals(R.drawable.selector_cancel_authorize_btn, background(sina));
		assertEquals(auth.getString(R.string.authorize) + auth.getString(R.string.success),
				ShadowToast.getTextOfLatestToast());

		// When an account is already linked, a second click unlinks it at once. No page is opened,
		// the token becomes invalid, and the button returns to the authorise drawable.
		sina.performClick();
		assertFalse(SinaAccessToken.getInstance().isAccessTokenValid());
		assertEquals(R.drawable.selector_authorize_btn, background(sina));
		assertEquals(auth.getString(R.string.cancel) + auth.getString(R.string.success),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFaqListsTheQuestionsAndOpensTheAnswer() throws Exception {
		openSettings("3");
		FaqActivity faqs = TestSupport.open(row(4));
		ListView list = faqs.findViewById(R.id.faq_layout_listview);
		// The adapter is set only after the questions load, so the wait checks for the adapter and
		// its three entries together.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertTrue(TestSupport.texts(list).contains("How do I block someone?"));
		list.performItemClick(null, 1, 1);
		FaqDetailActivity detail = TestSupport.open(TestSupport.nextStarted(faqs));
		String shown = TestSupport.texts(detail.getWindow().getDecorView());
		// The detail screen shows the question and its answer on consecutive lines.
		assertTrue(shown.contains("How do I block someone?\nOpen their page and choose Block."));
	}

	@Test
	public void aCooperationRequestIsSent() throws Exception {
		openSettings("3");
		Activity screen = TestSupport.open(row(5));
		send(screen, "fan@example.com", "Let us work together");
		// The screen finishes only after the server accepts the request, so finishing marks the
		// point at which the table can be read.
		TestSupport.waitFor(() -> screen.isFinishing());
		assertEquals("Let us work together", StubServer.table("cooperations").get(0).get("text"));
	}

	@Test
	public void aSuggestionIsSent() throws Exception {
		openSettings("3");
		Activity screen = TestSupport.open(row(6));
		// The address is sent with a trailing space but stored without it, so the screen trims the
		// address before it is checked or sent.
		send(screen, "fan@example.com ", "More gifts please");
		TestSupport.waitFor(() -> screen.isFinishing());
		assertEquals("fan@example.com", StubServer.table("feedbacks").get(0).get("email"));
	}

	@Test
	public void aBadEmailOrAnEmptyTextIsNotSent() throws Exception {
		openSettings("3");
		// Positions 5 and 6 are the cooperation and suggestion screens, which share the same
		// checks. Each receives an address without "@", an empty text, and an address with a word
		// in front of it.
		for (int position : new int[] { 5, 6 }) {
			Activity screen = TestSupport.open(row(position));
			send(screen, "fan at example.com", "Hello");
			send(screen, "fan@example.com", "");
			send(screen, "mail fan@example.com", "Hello");
			TestSupport.settle();
			// Only the last submission's toast is compared, and that submission failed on its
			// address, so the expected text is the screen's hard-coded address error.
			assertEquals("邮箱地址不正确，请重新输入", ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
		}
		// Neither screen sent any of the six submissions to the server.
		assertEquals(0, StubServer.table("cooperations").size() + StubServer.table("feedbacks").size());
	}

	@Test
	public void showSoftKeyboardShowsTheKeyboardForTheFocusedField() throws Exception {
		// Both base classes, each with a field in focus: the login screen and the suggestion screen.
		Activity[] screens = { Robolectric.buildActivity(LoginActivity.class).setup().get(),
				Robolectric.buildActivity(SuggestionFeedbacksActivity.class).setup().get() };
		// Field ids are paired with the screens array by index: the account field for the login
		// screen, the text field for the suggestion screen.
		int[] fields = { R.id.login_layout_fansbook_account_edittext, R.id.suggestion_feedback_layout_text_edittext };
		for (int i = 0; i < screens.length; i++) {
			screens[i].findViewById(fields[i]).requestFocus();
			// showSoftKeyboard is looked up on each screen's direct superclass and made accessible
			// before the call, so reflection reaches it even though the test cannot call it
			// directly.
			java.lang.reflect.Method show = screens[i].getClass().getSuperclass().getDeclaredMethod("showSoftKeyboard");
			show.setAccessible(true);
			show.invoke(screens[i]);
			assertTrue(shadowOf((android.view.inputmethod.InputMethodManager) screens[i]
					.getSystemService(Activity.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		}
	}

	@Test
	public void aboutShowsTheCachedTextThenTheServers() throws Exception {
		openSettings("3");
		// The cached text is stored before the screen is created, so onCreate can show it before
		// any server answer arrives.
		AppPreference.getInstance().putString("about", "Cached about");
		// Only create() is run, so the cached text can be read before the server text replaces it.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, row(7)).create().get();
		TextView text = about.findViewById(R.id.about_textview);
		assertEquals("Cached about", text.getText().toString());
		TestSupport.waitFor(() -> text.getText().toString().startsWith("SocialHub connects fans"));
		// The text from the server is written back into the preference, replacing the cached value
		// for the next visit.
		assertEquals(text.getText().toString(), AppPreference.getInstance().getString("about"));
	}

	@Test
	public void supportOpensTheSupportPageInTheBrowser() throws Exception {
		openSettings("3");
		Intent browser = row(8);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Row 8 hands the support URL string to a browser through a VIEW intent, with no screen of
		// the app in between.
		assertEquals(settings.getString(R.string.support_url), browser.getDataString());
	}

	/** Signs in and taps the settings tile on the dashboard's second page. */
	private void openSettings(String account) throws Exception {
		// The seeded accounts all use password "123456", so only the account varies.
		MainActivity main = TestSupport.open(TestSupport.login(account, "123456"));
		AdapterView<?> grid = main.findViewById(R.id.main_layout_second_page);
		for (int i = 0; i < grid.getCount(); i++) {
			// The tile is found by its item id rather than its grid position, so the test does not
			// depend on the tile order.
			if (((GridViewItem) grid.getItemAtPosition(i)).getItemId() == MainActivity.SETTINGS) {
				grid.performItemClick(null, i, i);
			}
		}
		settings = TestSupport.open(TestSupport.nextStarted(main));
	}

	/** Taps a settings row and returns what it started. */
	private Intent row(int position) {
		ListView rows = settings.findViewById(R.id.settings_layout_settings_listview);
		rows.performItemClick(null, position, position);
		// nextStarted returns the next intent the settings activity started, or null when a row
		// starts nothing, as row 0 does.
		return TestSupport.nextStarted(settings);
	}

	private void changePassword(String password, String again) {
		// Row 0 opens the password dialog in place instead of starting a screen, so no intent is
		// expected.
		assertNull(row(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialogitem_settings_layout_new_password_edittext)).setText(password);
		((EditText) dialog.findViewById(R.id.dialogitem_settings_layout_new_password_again_edittext)).setText(again);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static void assertLoginRefused(String account, String password) {
		// A fresh login screen is built here instead of using TestSupport.login, so the refused
		// attempt can be watched on this very instance.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_layout_fansbook_account_edittext)).setText(account);
		((EditText) login.findViewById(R.id.login_layout_fansbook_password_edittext)).setText(password);
		login.findViewById(R.id.login_layout_login_button).performClick();
		String refused = login.getString(R.string.account_or_password_is_error);
		// showedToast matches any toast shown so far, not only the latest one.
		TestSupport.waitFor(() -> ShadowToast.showedToast(refused));
		// A refused login must not move on to another screen.
		assertNull(TestSupport.nextStarted(login));
	}

	private static void block(String userId) {
		BlaskListAddTask task = new BlaskListAddTask();
		task.setUserId(userId);
		// The task runs for the signed-in account, and status 200 means the server stored the
		// block.
		assertEquals(200, TestSupport.run(task).getStatusCode());
	}

	private static int users(ListView list) {
		int n = 0;
		for (int i = 0; i < list.getCount(); i++) {
			// Only User items are counted, so header or footer rows in the list do not change the
			// count.
			if (list.getItemAtPosition(i) instanceof User) {
				n++;
			}
		}
		return n;
	}

	private static int first(ListView list) {
		int i = 0;
		// This assumes at least one user is listed.
		while (!(list.getItemAtPosition(i) instanceof User)) {
			i++;
		}
		return i;
	}

	private static void confirm() {
		// Confirms whichever dialog opened last, which in these tests is the confirmation the
		// action just raised.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static int background(View view) {
		// Backgrounds are compared by the resource id their drawable was created from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static void send(Activity screen, String email, String text) {
		// The ids are chosen by screen type; any screen that is not a CooperationActivity is
		// treated as the suggestion screen.
		int[] ids = screen instanceof CooperationActivity
				? new int[] { R.id.cooperation_layout_email_edittext, R.id.cooperation_layout_text_edittext,
						R.id.cooperation_layout_commit_button }
				: new int[] { R.id.suggestion_feedback_layout_email_edittext,
						R.id.suggestion_feedback_layout_text_edittext, R.id.suggestion_feedback_layout_commit_button };
		((EditText) screen.findViewById(ids[0])).setText(email);
		((EditText) screen.findViewById(ids[1])).setText(text);
		screen.findViewById(ids[2]).performClick();
	}
}
