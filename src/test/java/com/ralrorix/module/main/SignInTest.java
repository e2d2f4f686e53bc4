/*
 * Exercises sign-in and account handling against a fresh stub server: password login, quick
 * registration with its 24-hour limit, Sina, QQ and RenRen login and authorisation through the web
 * view, token refresh before tasks, and changing account from settings. No browser is run.
 * authorize fetches the URL the web view was given, reads the 302 redirect and hands it to the
 * activity's WebViewClient, which finishes the exchange. Results are checked in AppPreference, in
 * the server's current user read through UsersShowTask, and in the activities started.
 * Asynchronous steps are awaited with waitFor, settle or waitForStart.
 */
package com.ralrorix.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import org.jivesoftware.smack.Connection;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.FansbookAccessToken;
import com.ralrorix.framework.core.QQAccessToken;
import com.ralrorix.framework.core.SinaAccessToken;
import com.ralrorix.framework.provider.MessageManager;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.xmpp.XmppService;
import com.ralrorix.module.main.activity.LoginActivity;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.main.activity.WebViewActivity;
import com.ralrorix.module.main.task.Oauth2SignUpTask;
import com.ralrorix.module.officialweibo.SinaWeiboActivity;
import com.ralrorix.module.settings.AuthorizeSettingsActivity;
import com.ralrorix.module.zone.task.UsersShowTask;

import stubserver.StubServer;

/** Sign-in: password login, quick registration, Sina/QQ/RenRen login and authorisation, refresh, change account. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() {
		// Each test starts from the seeded server data, so a user created by one test cannot turn
		// another test's login into an existing-user case.
		TestSupport.freshServer();
	}

	@Test
	public void passwordLoginStoresTheSessionAndOpensTheDashboard() throws Exception {
		// Both stored ids and the server's current user must be 3 after login.
		Intent dashboard = TestSupport.login("3", "123456");
		assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
		assertEquals("3", pref("account_id"));
		assertEquals("3", pref("user_id"));
		assertEquals("3", me().getString("id"));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() {
		// The activity is built directly, so no login has happened; pressing login with both
		// fields empty shows a toast and opens no dialog.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_layout_login_button).performClick();
		assertEquals(login.getString(R.string.account_or_password_is_empty), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		type(login, "3", "654321");
		login.findViewById(R.id.login_layout_login_button).performClick();
		final String error = login.getString(R.string.account_or_password_is_error);
		// The server rejects the wrong password, so the toast arrives later; waitFor polls
		// showedToast rather than reading the latest toast once.
		TestSupport.waitFor(() -> ShadowToast.showedToast(error));
		assertNull(TestSupport.nextStarted(login));
		assertEquals("", pref("user_id"));
	}

	@Test
	public void quickRegistrationShowsTheAccountSignsInAndWaits24Hours() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_layout_fast_registration_button).performClick();
		// The generated password appears only after the server answers, so a non-empty field marks
		// the end of registration; the dialog then shows the account and a six-digit password.
		TestSupport.waitFor(() -> !text(login, R.id.login_layout_fansbook_password_edittext).isEmpty());
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		String account = text(login, R.id.login_layout_fansbook_account_edittext);
		String password = text(login, R.id.login_layout_fansbook_password_edittext);
		assertTrue(password.matches("\\d{6}"));
		assertTrue(shadowOf(shown).getMessage().toString()
				.contains(login.getString(R.string.account_label_format, account, password)));
		// Confirming the dialog signs in with the new account and starts the dashboard.
		shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MainActivity.class.getName(), TestSupport.waitForStart(login).getComponent().getClassName());
		assertEquals(account, pref("account_id"));
		assertEquals(pref("user_id"), me().getString("id"));

		// A second registration from the change-account screen within 24 hours is refused ...
		LoginActivity again = TestSupport.open(changeAccountIntent(login));
		again.findViewById(R.id.login_layout_fast_registration_button).performClick();
		assertEquals(login.getString(R.string.in_24h), ShadowToast.getTextOfLatestToast());
		// ... and allowed once they have passed.
		AppPreference.getInstance().putLong(AppPreference.LAST_REGISTER_TIME,
				System.currentTimeMillis() - 25 * 3600 * 1000L);
		// LAST_REGISTER_TIME was set back 25 * 3600 * 1000 ms, outside the 24-hour window; success
		// shows up as a different account in the field.
		again.findViewById(R.id.login_layout_fast_registration_button).performClick();
		TestSupport.waitFor(() -> !account.equals(text(again, R.id.login_layout_fansbook_account_edittext)));
	}

	@Test
	public void theSignUpAnswerKeepsANameWithBracesAndAPasswordWithQuotes() {
		// Checks that the server's sign-up answer returns a name and a password containing
		// JSON-significant characters (braces and quotes) unchanged.
		Oauth2SignUpTask task = new Oauth2SignUpTask();
		task.setName("Tom {Jr}");
		task.setPassword("my \"pass\"");
		JSONObject json = TestSupport.run(task).asJsonObject();
		assertEquals("Tom {Jr}", json.optString("name"));
		assertEquals("my \"pass\"", json.optString("password"));
	}

	@Test
	public void snsLoginCopiesANewUsersProfileAndOpensTheDashboard() throws Exception {
		// Each row holds the button id, then the name, gender and introduction the new user must
		// copy from that network's profile. The id is stored as a string so the table can be a
		// single String array, and RenRen's introduction is empty.
		String[][] nets = { { "" + R.id.btn_login_sina, "sina_tester", "f", "Sina test user" },
				{ "" + R.id.btn_login_qq, "QQ Tester", "m", "QQ test user" }, { "" + R.id.btn_login_renren, "RenRen Tester", "f", "" } };
		for (String[] net : nets) {
			// Signing out first means each network creates and signs in a new user rather than
			// reusing the previous session.
			TestSupport.signOut();
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(Integer.parseInt(net[0])).performClick();
			WebViewActivity web = TestSupport.open(TestSupport.nextStarted(login));
			authorize(web);
			assertEquals(MainActivity.class.getName(), TestSupport.waitForStart(web).getComponent().getClassName());
			JSONObject me = me();
			assertEquals(net[1], me.getString("name"));
			assertEquals(net[2], me.getString("gender"));
			assertEquals(net[3], me.getString("introduction"));
			// Only the scheme is checked, because the server assigns the avatar address.
			assertTrue(me.getString("avatar").startsWith("http"));
		}
	}

	@Test
	public void aSinaAvatarAtAnHttpsAddressBecomesTheNewUsersAvatar() throws Exception {
		// The first Sina profile gets an https avatar, and the new user's avatar must then point
		// under the server's photos path instead of at the Sina address.
		StubServer.table("sina_users").get(0).put("avatar", "https://socialhub.example/img/sina/origin/u1900000001.png");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login_sina).performClick();
		WebViewActivity web = TestSupport.open(TestSupport.nextStarted(login));
		authorize(web);
		assertEquals(MainActivity.class.getName(), TestSupport.waitForStart(web).getComponent().getClassName());
		assertTrue(me().getString("avatar").startsWith("http://www.socialhub.example/img/photos/"));
	}

	@Test
	public void anExistingSnsUserGoesStraightBack() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login_sina).performClick();
		// The Sina intent is kept and reopened after signing out, so the second pass logs in with
		// the same network account.
		Intent sina = TestSupport.nextStarted(login);
		authorize(TestSupport.open(sina));
		// The wait covers both a valid token and a stored user id, because they are set at
		// different points.
		TestSupport.waitFor(() -> FansbookAccessToken.getInstance().isAccessTokenValid() && !pref("user_id").isEmpty());
		String userId = pref("user_id");
		TestSupport.signOut();

		WebViewActivity web = TestSupport.open(sina);
		authorize(web);
		// For a known user the web view only finishes instead of starting the dashboard, and the
		// same user id is signed in again.
		TestSupport.waitFor(() -> web.isFinishing());
		assertEquals(userId, pref("user_id"));
		assertEquals(userId, me().getString("id"));
	}

	@Test
	public void authorisingSinaFromTheDashboardOpensTheOfficialWeibo() throws Exception {
		MainActivity main = TestSupport.open(TestSupport.login("3", "123456"));
		AdapterView<?> grid = main.findViewById(R.id.main_layout_first_page);
		// Without a Sina token, the official weibo tile opens the web view with EXTRA_TYPE 3;
		// after authorising, the web view starts SinaWeiboActivity and stores the Sina uid.
		click(grid, main.getString(R.string.official_weibo));
		Intent started = TestSupport.nextStarted(main);
		assertEquals(3, started.getIntExtra(WebViewActivity.EXTRA_TYPE, 0));
		WebViewActivity web = TestSupport.open(started);
		authorize(web);
		assertEquals(SinaWeiboActivity.class.getName(), TestSupport.nextStarted(web).getComponent().getClassName());
		assertTrue(SinaAccessToken.getInstance().isAccessTokenValid());
		assertEquals("1900000001", pref("sina_uid"));

		// QQ from the authorisation settings comes back as that screen's result.
		AuthorizeSettingsActivity settings = Robolectric.buildActivity(AuthorizeSettingsActivity.class).setup().get();
		settings.findViewById(R.id.ib_authorize_qq).performClick();
		WebViewActivity qq = TestSupport.open(TestSupport.nextStarted(settings));
		authorize(qq);
		// When the settings screen started the web view, QQ authorisation finishes it with
		// RESULT_FIRST_USER, makes the QQ token valid and stores the QQ uid.
		assertTrue(qq.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(qq).getResultCode());
		assertTrue(QQAccessToken.getInstance().isAccessTokenValid());
		assertEquals("QQ0000000000000000000000000001", pref("qq_uid"));
	}

	@Test
	public void anExpiredTokenIsRefreshedBeforeATaskAndARefusedRefreshCancelsIt() throws Exception {
		Intent dashboard = TestSupport.login("3", "123456");
		FansbookAccessToken token = FansbookAccessToken.getInstance();
		String old = token.getAccessToken();
		// A remind-in of -1 makes the token expired, so the dashboard refreshes it before its
		// first task; the stored official account appearing shows that the task then ran with the
		// new token.
		token.setRemindIn("-1");
		TestSupport.open(dashboard);
		TestSupport.waitFor(() -> !pref("official_weibo").isEmpty());
		assertTrue(token.isAccessTokenValid());
		assertNotEquals(old, token.getAccessToken());
		assertEquals("3", me().getString("id"));

		// The preference is emptied first so it can show whether the task ran this time.
		AppPreference.getInstance().putString("official_weibo", "");
		// With the refresh token "refused", the refresh fails, the task is cancelled so the
		// preference stays empty, and the token remains invalid.
		token.setRefreshToken("refused");
		token.setRemindIn("-1");
		TestSupport.open(dashboard);
		assertEquals("", pref("official_weibo"));
		assertFalse(token.isAccessTokenValid());
	}

	@Test
	public void aTaskGivenToTheConstructorRunsWhenExecuteGetsNone() throws Exception {
		TestSupport.login("3", "123456");
		UsersShowTask show = new UsersShowTask();
		// execute() receives no task, so ExecuteAsyncTask has to run the UsersShowTask given to
		// its constructor; settle lets it finish before the response is read.
		new com.ralrorix.framework.core.ExecuteAsyncTask(show, null).execute();
		TestSupport.settle();
		assertEquals("3", show.getResponse().asJsonObject().getString("id"));
	}

	@Test
	public void changingAccountReplacesTheSessionAndTheDashboardsUser() throws Exception {
		ActivityController<MainActivity> dashboard = Robolectric.buildActivity(MainActivity.class,
				TestSupport.login("3", "123456")).setup();
		MainActivity main = dashboard.get();
		TestSupport.settle();
		// Starting with no previous connection returns user 3's chat connection, which is passed
		// in later so the restart can be seen closing it.
		Connection tom = TestSupport.startService(XmppService.class, null);
		// Tom follows Jack and writes to him: one unread notification and message wait for Jack.
		DashboardTest.follow("5");
		DashboardTest.send("5", "hello Jack");
		// A valid Sina token for user 3 is set so the account change can be seen clearing it.
		SinaAccessToken.getInstance().setAccessToken("sina-of-3");
		SinaAccessToken.getInstance().setRemindIn("3600");
		AdapterView<?> second = main.findViewById(R.id.main_layout_second_page);
		click(second, main.getString(R.string.settings));
		Activity settings = TestSupport.open(TestSupport.nextStarted(main));
		AdapterView<?> rows = settings.findViewById(R.id.settings_layout_settings_listview);
		// Row 1 of the settings list opens the login screen used to change account.
		rows.performItemClick(null, 1, 1);
		LoginActivity login = TestSupport.open(TestSupport.nextStarted(settings));
		type(login, "5", "123456");
		login.findViewById(R.id.login_layout_login_button).performClick();
		Intent back = TestSupport.waitForStart(login);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("5", pref("user_id"));
		assertEquals("5", me().getString("id"));
		assertFalse(SinaAccessToken.getInstance().isAccessTokenValid());

		// The dashboard (singleTask) comes back with Jack's counts and chat login.
		dashboard.newIntent(back);
		TestSupport.settle();
		assertEquals("1" + main.getString(R.string.new_notification_num),
				((Button) main.findViewById(R.id.main_layout_notify_btn)).getText().toString());
		assertEquals(1, MessageManager.getInstance().checkoutUnreadCount());
		// Restarting the service with user 3's connection must disconnect it and return a
		// connection whose user carries user 5's prefix.
		Connection jack = TestSupport.startService(XmppService.class, tom);
		TestSupport.waitFor(() -> !tom.isConnected());
		assertTrue(jack.getUser().startsWith("1_5@"));
		jack.disconnect();
	}

	/** Does the browser's part: fetches the stand-in's authorize page and hands its redirect to the WebViewClient. */
	private static void authorize(WebViewActivity web) throws Exception {
		// Redirects are not followed, so the Location header can be read from the 302 response
		// itself.
		HttpURLConnection c = (HttpURLConnection) new URL(web.getIntent().getStringExtra(WebViewActivity.EXTRA_URL))
				.openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String redirect = c.getHeaderField("Location");
		WebView view = web.findViewById(R.id.web_view_layout_core_webview);
		// When shouldOverrideUrlLoading does not take the redirect, onPageStarted receives it
		// instead, so a client that handles the callback in either method is covered.
		if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect)) {
			shadowOf(view).getWebViewClient().onPageStarted(view, redirect, null);
		}
	}

	private static void click(AdapterView<?> grid, String title) {
		// Finds the tile by its shown name rather than its position. getChildAt may return null
		// for a position not laid out, and an unknown title fails with that title as the message.
		for (int i = 0; i < grid.getCount(); i++) {
			Object item = grid.getItemAtPosition(i);
			if (item instanceof com.ralrorix.module.main.model.GridViewItem
					&& title.equals(((com.ralrorix.module.main.model.GridViewItem) item).getItemName())) {
				View child = grid.getChildAt(i);
				grid.performItemClick(child, i, grid.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError(title);
	}

	private static Intent changeAccountIntent(Activity from) {
		// Starts the login screen the way the app does, with argument 0, and returns the intent it
		// started.
		Utility.showLoginActivity(from, 0);
		return TestSupport.nextStarted(from);
	}

	/**
	 * No user id is set on the task; the tests treat its answer as the currently signed-in user.
	 */
	private static JSONObject me() {
		return TestSupport.run(new UsersShowTask()).asJsonObject();
	}

	private static String pref(String key) {
		return AppPreference.getInstance().getString(key);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Only fills the two fields; the caller presses login.
	 */
	private static void type(Activity a, String account, String password) {
		((EditText) a.findViewById(R.id.login_layout_fansbook_account_edittext)).setText(account);
		((EditText) a.findViewById(R.id.login_layout_fansbook_password_edittext)).setText(password);
	}
}
