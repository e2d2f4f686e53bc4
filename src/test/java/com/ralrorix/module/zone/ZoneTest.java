/*
 * Robolectric tests that drive the zone screens (own zone, another user's zone, profile edit,
 * gifts, follow, wink, report and blacklist) against the stub server, then check both the views
 * and the server's tables. Every test starts from freshly loaded fixture data. It signs a user in
 * through TestSupport and opens a zone with ownZone or otherZone. It taps views and dialog
 * buttons, and waits on conditions before asserting. Results between activities are handed over by
 * the test itself through receiveResult. The rows helper reads the stub server's tables directly,
 * so a test can check that a screen action was stored, not only shown.
 */
package com.ralrorix.module.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.fans.User;
import com.ralrorix.module.goldcoin.GoldCoinActivity;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.main.model.GridViewItem;
import com.ralrorix.module.zone.activity.AccountEditActivity;
import com.ralrorix.module.zone.activity.GiftGalleryActivity;
import com.ralrorix.module.zone.activity.GiftsCategoriesActivity;
import com.ralrorix.module.zone.activity.ReportsCreateActivity;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.module.zone.task.FriendshipsDestroyTask;

import stubserver.StubServer;

/**
 * All helpers are static and keep no state of their own; dialogs are always read as the latest one
 * shown, so a helper must run right after the tap that opens its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest {

	@Before
	public void setUp() {
		// Resets the server before every test, so the counts asserted below (fans "0", one follow
		// row, no reports) hold whatever order the tests run in.
		TestSupport.freshServer();
	}

	/** Signs in, taps the dashboard's zone tile and waits until the zone shows the user. */
	static ZoneActivity ownZone(String account) throws Exception {
		// All fixture accounts used in this class sign in with the same password.
		MainActivity main = TestSupport.open(TestSupport.login(account, "123456"));
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.main_layout_first_page);
		// Walks the whole adapter and clicks every item whose id is MainActivity.ZONE, passing a
		// null view and the position as the id; if no item matches, nothing is started.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((GridViewItem) grid.getAdapter().getItem(i)).getItemId() == MainActivity.ZONE) {
				grid.performItemClick(null, i, i);
			}
		}
		// Opens the intent that the main activity started from the tile tap.
		final ZoneActivity zone = TestSupport.open(TestSupport.waitForStart(main));
		// A non-empty fans count is the sign that the user's data has arrived; it says nothing
		// about the gifts, which tests wait on separately.
		TestSupport.waitFor(() -> text(zone, R.id.zone_layout_fans_count_textview).length() > 0);
		return zone;
	}

	/** Opens another user's zone as a portrait tap does, once the user and the relationship are shown. */
	static ZoneActivity otherZone(String userId) throws Exception {
		// Starts from the application context, so the started intent is read from the
		// application's shadow rather than from an activity.
		Utility.showFansZoneActivity(RuntimeEnvironment.getApplication(), userId);
		final ZoneActivity zone = TestSupport.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The follow label is also waited on, because tests such as the blacklist one assert that
		// label right after this returns.
		TestSupport.waitFor(() -> text(zone, R.id.zone_layout_fans_count_textview).length() > 0
				&& text(zone, R.id.zone_layout_menu_other_follow).length() > 0);
		return zone;
	}

	/**
	 * Casts without a check: an id that is missing or not a TextView fails here rather than in the
	 * assertion.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * DatePickerDialog extends AlertDialog, so this cast and ok also serve the birthday picker.
	 */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses the dialog's positive button; its listener runs from the main looper, and what it sends is answered. */
	static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
	}

	/**
	 * The arguments are key and value pairs; a row is kept only when every pair matches. With no
	 * pairs the whole table is returned, as in rows("reports"). An odd count of arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static List<Map<String, Object>> rows(String table, Object... kv) {
		List<Map<String, Object>> out = new java.util.ArrayList<Map<String, Object>>();
		outer: for (Map<String, Object> r : StubServer.table(table)) {
			for (int i = 0; i < kv.length; i += 2) {
				// Compares String.valueOf of the wanted value with the stored value, so a wanted 3
				// matches a stored "3", but a stored value that is not a String never matches.
				if (!String.valueOf(kv[i + 1]).equals(r.get(kv[i]))) continue outer;
			}
			out.add(r);
		}
		return out;
	}

	@Test
	public void ownZoneFromTheDashboardAndAnotherUsersZone() throws Exception {
		final ZoneActivity zone = ownZone("2");
		// ownZone waits only for the fans count, so the gifts gallery is waited on before
		// asserting that the no-gift text is gone.
		TestSupport.waitFor(() -> zone.findViewById(R.id.zone_layout_user_gifts_gallery).getVisibility() == View.VISIBLE);
		assertEquals(zone.getString(R.string.personal_zone), text(zone, R.id.title_bar_layout_title_textview));
		String shown = TestSupport.texts(zone.findViewById(R.id.root_view));
		assertTrue(shown, shown.contains("Hello everyone!") && shown.contains("Singer and fan") && shown.contains("Lily"));
		// Fixture user 2 has three followers and one status.
		assertEquals("3", text(zone, R.id.zone_layout_fans_count_textview));
		assertEquals("1", text(zone, R.id.zone_layout_buzz_count_textview));
		assertEquals(View.GONE, zone.findViewById(R.id.zone_layout_no_gift_textview).getVisibility());
		assertEquals(View.VISIBLE, zone.findViewById(R.id.zone_layout_bottom_menu_myself).getVisibility());
		assertEquals(View.GONE, zone.findViewById(R.id.zone_layout_bottom_menu_other).getVisibility());

		// Jack: no gifts, no avatar, no photos; the menu for another user.
		final ZoneActivity jack = otherZone("5");
		final ImageView big = (ImageView) jack.findViewById(R.id.zone_layout_photo_content_big_photo_imageview);
		TestSupport.waitFor(() -> big.getDrawable() != null
				&& shadowOf(big.getDrawable()).getCreatedFromResId() == R.drawable.ic_big_portrait_male
				&& jack.findViewById(R.id.zone_layout_no_gift_textview).getVisibility() == View.VISIBLE);
		assertEquals("Jack", text(jack, R.id.title_bar_layout_title_textview));
		assertEquals(View.VISIBLE, jack.findViewById(R.id.zone_layout_bottom_menu_other).getVisibility());
	}

	@Test
	public void profileEditIsStoredAndShownInTheZone() throws Exception {
		ZoneActivity zone = ownZone("2");
		zone.findViewById(R.id.zone_layout_menu_myprofile).performClick();
		Intent request = TestSupport.waitForStart(zone);
		final AccountEditActivity edit = TestSupport.open(request);
		edit.findViewById(R.id.account_edit_layout_personal_detail_name_textview).performClick();
		((EditText) shadowOf(dialog()).getView()).setText("Lily Rose");
		ok(dialog());
		edit.findViewById(R.id.account_edit_layout_personal_detail_gender_textview).performClick();
		// Item 0 of the gender list is stored as "m", as the assertion below checks.
		shadowOf(dialog()).clickOnItem(0);
		edit.findViewById(R.id.account_edit_layout_personal_detail_birthday_textview).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 5 is June; only the year is checked afterwards.
		date.updateDate(1995, 5, 15);
		ok(date);
		edit.findViewById(R.id.account_edit_layout_personal_detail_introduction_textview).performClick();
		((EditText) shadowOf(dialog()).getView()).setText("Sings and writes");
		ok(dialog());
		edit.findViewById(R.id.account_edit_layout_done_button).performClick();
		// The edit screen finishes only after its update has been handled, so the table reads
		// below see the stored values.
		TestSupport.waitFor(() -> edit.isFinishing());

		Map<String, Object> lily = rows("users", "id", "2").get(0);
		assertEquals("Lily Rose", lily.get("name"));
		assertEquals("m", lily.get("gender"));
		assertEquals("Sings and writes", lily.get("introduction"));
		// The server keeps the birthday in its own form, so it is parsed with FormatUtil and only
		// the year is compared.
		assertTrue(FormatUtil.parseBirthday((String) lily.get("birthday")).contains("1995"));
		// The test hands the edit screen's result to the zone itself; the zone then reloads and
		// shows the new name and introduction.
		shadowOf(zone).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		final View root = zone.findViewById(R.id.root_view);
		TestSupport.waitFor(() -> TestSupport.texts(root).contains("Lily Rose") && TestSupport.texts(root).contains("Sings and writes"));
	}

	@Test
	public void emptyNameAndIntroductionConfirmedUnchangedStayEmpty() throws Exception {
		ZoneActivity zone = ownZone("5");
		zone.findViewById(R.id.zone_layout_menu_myprofile).performClick();
		Intent request = TestSupport.waitForStart(zone);
		// Blanks the name on the User extra before opening the edit screen, to check that
		// confirming an empty field unchanged sends nothing for it.
		User jack = (User) request.getSerializableExtra("extra_user");
		jack.setName("");
		final AccountEditActivity edit = TestSupport.open(request.putExtra("extra_user", jack));
		edit.findViewById(R.id.account_edit_layout_personal_detail_name_textview).performClick();
		ok(dialog());
		edit.findViewById(R.id.account_edit_layout_personal_detail_introduction_textview).performClick();
		ok(dialog());
		edit.findViewById(R.id.account_edit_layout_done_button).performClick();
		TestSupport.waitFor(() -> edit.isFinishing());
		// The server still holds the fixture name, and the introduction, empty before, stays
		// empty.
		assertEquals("Jack", rows("users", "id", "5").get(0).get("name"));
		assertEquals("", rows("users", "id", "5").get(0).get("introduction"));
	}

	@Test
	public void winkIsStoredForTheReceiver() throws Exception {
		// Only the signed-in session is needed; the returned intent is never opened.
		TestSupport.login("3", "123456");
		ZoneActivity zone = otherZone("2");
		zone.findViewById(R.id.zone_layout_menu_other_play).performClick();
		// Type "2" is what messages/send_wink.json stores in AppApi.
		TestSupport.waitFor(() -> rows("messages", "sender_id", "3", "receiver_id", "2", "type", "2").size() == 1);
		TestSupport.waitFor(() -> ShadowToast.showedToast(zone.getString(R.string.wink_success)));
	}

	@Test
	public void followAndUnfollowMoveTheButtonAndTheFansCount() throws Exception {
		TestSupport.login("3", "123456");
		final ZoneActivity zone = otherZone("4");
		// User 3 does not follow user 4 in the fixtures, so the button first offers to follow.
		assertEquals(zone.getString(R.string.follow), text(zone, R.id.zone_layout_menu_other_follow));
		assertEquals("0", text(zone, R.id.zone_layout_fans_count_textview));
		zone.findViewById(R.id.zone_layout_menu_other_follow).performClick();
		TestSupport.waitFor(() -> text(zone, R.id.zone_layout_menu_other_follow).equals(zone.getString(R.string.unfollow)));
		assertEquals("1", text(zone, R.id.zone_layout_fans_count_textview));
		// The follow must be stored as well as shown: exactly one row from 3 to 4.
		assertEquals(1, rows("follows", "from_id", "3", "to_id", "4").size());
		zone.findViewById(R.id.zone_layout_menu_other_follow).performClick();
		TestSupport.waitFor(() -> text(zone, R.id.zone_layout_menu_other_follow).equals(zone.getString(R.string.follow)));
		assertEquals("0", text(zone, R.id.zone_layout_fans_count_textview));
		assertEquals(0, rows("follows", "from_id", "3", "to_id", "4").size());
	}

	@Test
	public void giftIsSentAndShowsInTheReceiversZone() throws Exception {
		TestSupport.login("3", "123456");
		final ZoneActivity zone = otherZone("5"); // Jack has no gift yet
		TestSupport.waitFor(() -> zone.findViewById(R.id.zone_layout_no_gift_textview).getVisibility() == View.VISIBLE);
		zone.findViewById(R.id.zone_layout_menu_other_gift).performClick();
		Intent categoriesRequest = TestSupport.waitForStart(zone);
		GiftsCategoriesActivity categories = TestSupport.open(categoriesRequest);
		final AdapterView<?> list = (AdapterView<?>) categories.findViewById(R.id.gift_category_layout_content_listview);
		// Three categories are expected; position 1 is the one tapped below.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 1); // Flowers
		Intent galleryRequest = TestSupport.waitForStart(categories);
		final GiftGalleryActivity gallery = TestSupport.open(galleryRequest);
		final AdapterView<?> grid = (AdapterView<?>) gallery.findViewById(R.id.gift_gallery_layout_gridview);
		// Two gifts are expected in the chosen category; position 0 is tapped.
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// The points answer may come after the gifts: tap the rose until the send dialog offers it.
		TestSupport.waitFor(() -> {
			grid.performItemClick(null, 0, 0);
			// Each failed try dismisses the wrong dialog, so the next tap opens a fresh one and
			// dialog() reads that one.
			boolean send = shadowOf(dialog()).getMessage().toString().equals(gallery.getString(R.string.send_gift_to_friend));
			if (!send) dialog().dismiss();
			return send;
		});
		ok(dialog());
		TestSupport.waitFor(() -> gallery.isFinishing());
		assertEquals(1, rows("user_gifts", "sender_id", "3", "receiver_id", "5", "gift_id", "1").size());
		// Points are compared as a string because the server stores them with String.valueOf after
		// taking the gift's cost off.
		assertEquals("1190", rows("users", "id", "3").get(0).get("points"));

		// The gallery's result must finish the categories screen, whose own result then makes the
		// zone reload its gifts.
		shadowOf(categories).receiveResult(galleryRequest, shadowOf(gallery).getResultCode(), null);
		assertTrue(categories.isFinishing());
		shadowOf(zone).receiveResult(categoriesRequest, shadowOf(categories).getResultCode(), null);
		final AdapterView<?> gifts = (AdapterView<?>) zone.findViewById(R.id.zone_layout_user_gifts_gallery);
		// User gifts are grouped by gift, so one sent gift gives one gallery entry.
		TestSupport.waitFor(() -> gifts.getAdapter().getCount() == 1 && gifts.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, zone.findViewById(R.id.zone_layout_no_gift_textview).getVisibility());
	}

	@Test
	public void tooFewPointsOfferGoldCoinsAndSendNothing() throws Exception {
		// User 5 lacks the points for the first gift of the full list of four, so the send dialog
		// is replaced by the gold-coin offer.
		TestSupport.login("5", "123456");
		ZoneActivity zone = otherZone("2");
		zone.findViewById(R.id.zone_layout_menu_other_gift).performClick();
		GiftsCategoriesActivity categories = TestSupport.open(TestSupport.waitForStart(zone));
		final AdapterView<?> list = (AdapterView<?>) categories.findViewById(R.id.gift_category_layout_content_listview);
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0); // All
		final GiftGalleryActivity gallery = TestSupport.open(TestSupport.waitForStart(categories));
		final AdapterView<?> grid = (AdapterView<?>) gallery.findViewById(R.id.gift_gallery_layout_gridview);
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, 0, 0);
		assertEquals(gallery.getString(R.string.no_enough_gold_coin), shadowOf(dialog()).getMessage().toString());
		ok(dialog());
		// Confirming opens the gold-coin screen and sets GIFT_GALLERY_FINISH on the gallery, so
		// the categories screen can close too.
		assertEquals(GoldCoinActivity.class.getName(), TestSupport.waitForStart(gallery).getComponent().getClassName());
		assertEquals(GiftsCategoriesActivity.GIFT_GALLERY_FINISH, shadowOf(gallery).getResultCode());
		// No gift row from user 5 may exist: the too-few-points dialog ends the flow before any
		// send is stored.
		assertEquals(0, rows("user_gifts", "sender_id", "5").size());
	}

	@Test
	public void reportFromTheMoreMenuIsStoredButNotWhenEmptyOrOverLong() throws Exception {
		TestSupport.login("3", "123456");
		ZoneActivity zone = otherZone("4");
		zone.findViewById(R.id.zone_layout_menu_other_more).performClick();
		// Item 0 of the more menu opens the report screen.
		shadowOf(dialog()).clickOnItem(0);
		final ReportsCreateActivity report = TestSupport.open(TestSupport.waitForStart(zone));
		View send = report.findViewById(R.id.title_bar_layout_right_button);
		// Sending with empty text must neither finish the screen nor store a report.
		send.performClick();
		TestSupport.settle();
		assertFalse(report.isFinishing());
		assertEquals(0, rows("reports").size());
		EditText text = (EditText) report.findViewById(R.id.reports_create_layout_text_edittext);
		// A new char array holds NUL characters, so replacing them gives 141 'x's, enough to
		// disable the send button.
		text.setText(new String(new char[141]).replace('\0', 'x'));
		assertFalse(send.isEnabled());
		text.setText("Spam photos");
		assertTrue(send.isEnabled());
		send.performClick();
		TestSupport.waitFor(() -> report.isFinishing());
		assertEquals(1, rows("reports", "from_user_id", "3", "to_user_id", "4", "text", "Spam photos").size());
	}

	@Test
	public void blacklistFlipsTheMenuAndTheFollowButtonFollowsTheServer() throws Exception {
		TestSupport.login("3", "123456");
		final ZoneActivity zone = otherZone("2");
		// User 3 follows user 2 in the fixtures.
		assertEquals(zone.getString(R.string.unfollow), text(zone, R.id.zone_layout_menu_other_follow));
		// Tom unfollows Lily elsewhere; blacklisting her queries the relationship again.
		FriendshipsDestroyTask unfollow = new FriendshipsDestroyTask();
		unfollow.setUserId("2");
		assertEquals(200, TestSupport.run(unfollow).getStatusCode());
		blacklistToggle(zone, R.string.zone_more_add_blacklist);
		// AppApi's block removes only the blocked user's follow of the blocker, so the label
		// change here comes from the unfollow above.
		TestSupport.waitFor(() -> text(zone, R.id.zone_layout_menu_other_follow).equals(zone.getString(R.string.follow)));
		assertEquals(1, rows("blacks", "from_id", "3", "to_id", "2").size());
		assertTrue(ShadowToast.showedToast(zone.getString(R.string.black_list_add_success)));
		blacklistToggle(zone, R.string.zone_more_remove_blacklist);
		// Removal is checked on the server only, as no label is asserted after it.
		TestSupport.waitFor(() -> rows("blacks", "from_id", "3").isEmpty());
	}

	/** Picks the blacklist entry of the more menu, which must read as labelled, and confirms. */
	private static void blacklistToggle(final ZoneActivity zone, final int label) {
		// Item 1 of the more menu reads "add" or "remove" depending on the current blacklist
		// state; the menu is reopened until it shows the expected label, dismissing each wrong
		// one.
		TestSupport.waitFor(() -> {
			zone.findViewById(R.id.zone_layout_menu_other_more).performClick();
			boolean ready = shadowOf(dialog()).getItems()[1].toString().equals(zone.getString(label));
			if (!ready) dialog().dismiss();
			return ready;
		});
		// Picks the blacklist entry, then confirms its dialog.
		shadowOf(dialog()).clickOnItem(1);
		ok(dialog());
	}
}
