/*
 * Robolectric tests of the gold coin screen. Each test opens it from the dashboard as account 3,
 * whose seeded balance is 1200, then drives the offer wall rows, the share row and the pay rows.
 * It checks both the shown balance and the balance the server reports. openFromDashboard sets the
 * shared fields main, controller, coins and seen, so it must run before the other helpers. seen
 * holds the last dialog observed, which lets nextDialog wait for a newer one.
 */
package com.ralrorix.module.goldcoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.framework.alipay.MobileSecurePayer;
import com.ralrorix.framework.utils.URLUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.main.activity.WebViewActivity;
import com.ralrorix.module.main.model.GridViewItem;
import com.ralrorix.module.vip.VipActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoldCoinTest {

	private MainActivity main;
	private ActivityController<GoldCoinActivity> controller;
	private GoldCoinActivity coins;
	/**
	 * The last AlertDialog already observed, compared by identity in nextDialog.
	 */
	private AlertDialog seen;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
		// The paid flag is static, so it is reset to keep deposits unpaid unless a test sets it.
		MobileSecurePayer.setPaid(false);
	}

	@Test
	public void theTileShowsTheBalance() throws Exception {
		openFromDashboard();
		// The tile shows the balance through the gold_coin_counts format.
		TestSupport.waitFor(() -> balance().equals(coins.getString(R.string.gold_coin_counts, "1200")));
	}

	@Test
	public void theListHoldsTheServersOfferWallsTheShareAndThePayRows() throws Exception {
		openFromDashboard();
		// Texts are taken from the whole root view, so every row and the header are searched.
		String shown = TestSupport.texts(coins.findViewById(R.id.lv_gold_coin_list).getRootView());
		for (int title : new int[] { R.string.waps_download_app_for_gold_coin, R.string.youmi_download_app_for_gold_coin,
				R.string.datouniao_download_app_for_gold_coin, R.string.share_sina_weibo_for_gold_coin1 }) {
			assertTrue(shown.contains(coins.getString(title)));
		}
		// Each pay row shows the coin count and the price on separate lines.
		assertTrue(shown.contains("8000 gold coins\n¥50"));
	}

	@Test
	public void anOfferWallOpensNothingAndOnlyReportedPointsAreCredited() throws Exception {
		openFromDashboard();
		for (int i = 0; i < 3; i++) {
			row(i).performClick();
		}
		// None of the offer wall rows starts an activity.
		assertNull(TestSupport.nextStarted(coins));
		com.datouniao.AdPublisher.AppConnect.receive(30);
		// The pushed 30 points are credited: 1200 + 30 = 1230.
		TestSupport.waitFor(() -> balance().equals("x 1230"));
		com.waps.AppConnect.getInstance(coins).awardPoints(20);
		// These 20 points are only picked up when the screen resumes, hence the pause and resume:
		// 1230 + 20 = 1250.
		controller.pause().resume();
		TestSupport.waitFor(() -> balance().equals("x 1250"));
		// The server's balance matches the shown one.
		assertEquals("1250", points());
		// A second query's answer, sent before that spend, finds the points gone and credits nothing.
		coins.getUpdatePoints("points", 20);
		TestSupport.settle();
		// The late answer leaves the server balance at 1250.
		assertEquals("1250", points());
	}

	@Test
	public void sharingOnSinaWeiboCreditsTheRewardOnceADay() throws Exception {
		// A screen of the same base class, opened and closed before: the share text is laid out for this one.
		Robolectric.buildActivity(com.ralrorix.module.settings.SuggestionFeedbacksActivity.class).setup().destroy();
		openFromDashboard();
		// A Sina Weibo account is linked first, before the share row is used.
		linkSina();
		row(3).performClick();
		// The first share dialog is declined, so nothing is credited yet.
		nextDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Asked again after the reward changed, the dialog tells the new one.
		StubServer.config("share_add_points", "60");
		row(3).performClick();
		TestSupport.settle();
		// The dialog is also recorded in seen, so later dialogs can be told apart from it.
		AlertDialog share = seen = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(share).getTitle().toString().contains("60"));
		// The dialog's content view must be built with this activity's context, not the earlier
		// screen's.
		assertSame(coins, share.findViewById(R.id.auto_link_dialog_layout_content_textview).getContext());
		share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The new reward is credited: 1200 + 60 = 1260.
		TestSupport.waitFor(() -> balance().equals("x 1260"));
		assertEquals(coins.getString(R.string.success) + coins.getString(R.string.share_to_sina_weibo),
				ShadowToast.getTextOfLatestToast());

		// A second share within the day shows in_24h and credits nothing.
		seen = ShadowAlertDialog.getLatestAlertDialog();
		row(3).performClick();
		assertEquals(coins.getString(R.string.in_24h), shadowOf(nextDialog()).getMessage().toString());
		TestSupport.settle();
		assertEquals("x 1260", balance());
		// The server balance also stays at 1260.
		assertEquals("1260", points());
	}

	@Test
	public void withoutThePlugInTheInstallPromptShowsAndNothingIsPaid() throws Exception {
		openFromDashboard();
		// Without the plug-in installed, the install prompt is already shown when the screen
		// opens.
		assertEquals(coins.getString(R.string.alipay_confirm_install), dialogMessage());
		row(4).performClick();
		assertEquals(coins.getString(R.string.alipay_confirm_install), shadowOf(nextDialog()).getMessage().toString());
		// The server balance stays at the seeded 1200.
		assertEquals("1200", points());
	}

	@Test
	public void anUnpaidDepositShowsTheFailureAndSendsNoSuccess() throws Exception {
		assertEquals("1200", deposit());
		// The failure dialog's message ends with the pay result code.
		assertTrue(dialogMessage().endsWith(":4000"));
	}

	@Test
	public void aPaidResultWithoutTheProvidersSignatureIsRefused() throws Exception {
		MobileSecurePayer.setPaid(true);
		assertEquals("1200", deposit());
		// Without a valid signature, a paid result is refused and the server balance stays at
		// 1200.
		assertEquals(coins.getString(R.string.alipay_check_sign_failed), dialogMessage());
	}

	@Test
	public void theVipScreenSwitchesItsTwoTabs() throws Exception {
		main = TestSupport.open(TestSupport.login("3", "123456"));
		Utility.showVipActivity(main);
		VipActivity vip = TestSupport.open(TestSupport.nextStarted(main));
		TabHost tabs = vip.getTabHost();
		// The tabs are tagged "1" and "2", and the first one is current on opening.
		assertEquals("1", tabs.getCurrentTabTag());
		vip.findViewById(R.id.vip_layout_radiobutton2).performClick();
		assertEquals("2", tabs.getCurrentTabTag());
		vip.findViewById(R.id.vip_layout_radiobutton1).performClick();
		assertEquals("1", tabs.getCurrentTabTag());
	}

	/** Signs in as Tom (1200 coins), taps the dashboard's gold coin tile and waits for the offer walls. */
	private void openFromDashboard() throws Exception {
		main = TestSupport.open(TestSupport.login("3", "123456"));
		GridView grid = main.findViewById(R.id.main_layout_first_page);
		for (int i = 0; i < grid.getCount(); i++) {
			// The gold coin tile is found by its item id, not by its position.
			if (((GridViewItem) grid.getItemAtPosition(i)).getItemId() == MainActivity.GOLD_COIN) {
				grid.performItemClick(null, i, i);
			}
		}
		// The activity is built through a controller so tests can pause and resume it.
		controller = Robolectric.buildActivity(GoldCoinActivity.class, TestSupport.nextStarted(main)).setup();
		coins = controller.get();
		ListView list = coins.findViewById(R.id.lv_gold_coin_list);
		// Eight rows are expected: three walls, one share row and four pay rows. A balance
		// starting with "x" means the points have loaded.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 8 && balance().startsWith("x"));
		// Any dialog shown while opening, such as the install prompt, counts as already seen.
		seen = ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The row at a position, built by the screen's adapter (0-2 walls, 3 share, 4-7 pay). */
	private android.view.View row(int position) {
		ListView list = coins.findViewById(R.id.lv_gold_coin_list);
		// Passing no convertView makes the adapter build a fresh row.
		return list.getAdapter().getView(position, null, list);
	}

	private String balance() {
		return ((TextView) coins.findViewById(R.id.gold_coin_layout_your_current_gold_coin_counts_textview)).getText()
				.toString();
	}

	/** The balance the server keeps. */
	private static String points() throws Exception {
		// Asks the server for the current points with the signed-in token.
		return TestSupport.run(new CountsPointsTask()).asJsonObject().getString("points");
	}

	/**
	 * With the secure-pay plug-in installed, taps the 5 yuan row; after the pay result, checks that no
	 * deposit_success request went out and returns the server's balance.
	 */
	private String deposit() throws Exception {
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.alipay.android.app";
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = plugin.packageName;
		// Registering a package under the plug-in's name makes the screen treat the plug-in as
		// installed, so the pay row goes on to pay.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
		openFromDashboard();
		row(4).performClick();
		// Waits for the pay result dialog before checking what was sent.
		nextDialog();
		TestSupport.settle();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// No logged line may mention deposit_success, so no success call went out.
			assertFalse(item.msg.contains("deposit_success"));
		}
		return points();
	}

	/** Waits for a dialog other than the last one seen. */
	private AlertDialog nextDialog() {
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != seen);
		return seen = ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Links a Sina account as the authorisation page would: the stand-in's redirect goes to the web view's client. */
	private void linkSina() throws Exception {
		Intent in = new Intent(main, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL,
				URLUtil.createSinaOauth2Url()).putExtra(WebViewActivity.EXTRA_TYPE, WebViewActivity.AUTHORIZE_SINA);
		WebViewActivity web = TestSupport.open(in);
		HttpURLConnection c = (HttpURLConnection) new URL(URLUtil.createSinaOauth2Url()).openConnection();
		// The redirect is not followed, so the authorisation response's Location header can be
		// read.
		c.setInstanceFollowRedirects(false);
		WebView view = web.findViewById(R.id.web_view_layout_core_webview);
		// The redirect address is handed to the web view's client as if the page had started
		// loading it. The activity then finishes once the account is linked.
		shadowOf(view).getWebViewClient().onPageStarted(view, c.getHeaderField("Location"), null);
		assertTrue(web.isFinishing());
	}
}
