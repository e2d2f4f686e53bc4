/*
 * Exercises the buzz screens against the stub server. It covers the following and latest feeds
 * with paging, pull to refresh and the sex filter, and the status detail with its comments,
 * replies and deletion. It also covers the comment and repost screens and the buzz adapter's row
 * reuse. Each test signs in through the login screen, drives the screens through their views and
 * waits on the stub's answers with TestSupport. Results that a finished screen returns are fed
 * back by hand with receiveResult, and dialogs are built directly through onCreateDialog(int,
 * Bundle).
 */
package com.ralrorix.module.buzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.FansbookAccessToken;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.officalalbum.Comments;
import com.ralrorix.module.officalalbum.CommentsTask;
import com.ralrorix.module.zone.task.GiftsSendTask;
import com.ralrorix.module.zone.task.StatusesUpdateTask;

@RunWith(RobolectricTestRunner.class)
public class BuzzTest {

	@Before
	public void setUp() {
		TestSupport.freshServer();
	}

	@Test
	public void buzzTabsRefreshPageFilterAndOpenAStatus() throws Exception {
		// Opening the dashboard settles its own requests before its tiles are used.
		MainActivity main = TestSupport.open(TestSupport.login("3", "123456"));
		post(20); // Tom's 22 statuses and Lily's one: a second page
		final BuzzActivity buzz = TestSupport.open(TestSupport.tile(main, MainActivity.BUZZ));

		// Following: "more" asks from the last id (inclusive) and appends without repeating it.
		final MyFollowingBuzzActivity following = TestSupport.open(new Intent(buzz, MyFollowingBuzzActivity.class));
		// A first page holds 20 statuses.
		TestSupport.waitFor(() -> ids(following).size() == 20);
		following.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		TestSupport.waitFor(() -> ids(following).size() == 23);
		// The total is 23, that is 20 plus 3: the second page brought the three statuses after the
		// last one shown.
		assertEquals(List.of("5", "4", "3"), ids(following).subList(20, 23));
		post(1);
		// The pull replaces all 23 rows with a fresh first page of 20, headed by the status just
		// posted.
		TestSupport.pull(following);
		TestSupport.waitFor(() -> ids(following).size() == 20 && ids(following).get(0).equals("27"));
		// A repost row opens the reposted original.
		following.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		// With one more status there are now 24, so "more" adds four.
		TestSupport.waitFor(() -> ids(following).size() == 24);
		// The index in ids matches the list position only while no non-status rows come before the
		// statuses.
		TestSupport.list(following).performItemClick(null, ids(following).indexOf("5"), 0);
		// Status 5 is a repost, so the detail receives status 3, not 5.
		assertEquals("3", status(TestSupport.waitForStart(following)).getId());

		// Latest: the filter keeps the women's statuses; a row opens its status.
		final LatestBuzzActivity latest = TestSupport.open(new Intent(buzz, LatestBuzzActivity.class));
		TestSupport.waitFor(() -> ids(latest).size() == 20);
		((android.widget.RadioButton) buzz.findViewById(R.id.fans_layout_my_following_radiobutton)).setChecked(true);
		assertEquals(View.VISIBLE, buzz.findViewById(R.id.title_bar_layout_right_button).getVisibility());
		buzz.findViewById(R.id.title_bar_layout_right_button).performClick();
		// The dialog is shown through the main looper, so it has to be waited for.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioGroup) filter.findViewById(R.id.dialogitem_view_do_filter_layout_sex_radiogroup))
				.check(R.id.dialogitem_view_do_filter_layout_sex_radiogroup_item3);
		// The third choice of the sex group, confirmed with the positive button, reloads the
		// latest list.
		filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only statuses 6 and 3 are left, in that order.
		TestSupport.waitFor(() -> ids(latest).equals(List.of("6", "3")));
		assertEquals("f", AppPreference.getInstance().getString(AppPreference.FILTER_SEX));
		// Row 0 is now status 6.
		TestSupport.list(latest).performItemClick(null, 0, 0);
		assertEquals("6", status(TestSupport.waitForStart(latest)).getId());
	}

	@Test
	public void detailShowsTheStatusPhotoAndCommentsAndDeletesMine() throws Exception {
		TestSupport.login("3", "123456");
		final MyFollowingBuzzActivity following = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(),
				MyFollowingBuzzActivity.class));
		// User 3's seed feed holds three statuses.
		TestSupport.waitFor(() -> ids(following).size() == 3);

		// Lily's status (the original of Tom's repost) with Tom's comment, which he deletes.
		TestSupport.list(following).performItemClick(null, 0, 0);
		final BuzzDetailActivity original = TestSupport.open(TestSupport.waitForStart(following));
		String shown = TestSupport.texts(original.findViewById(R.id.root_view));
		assertTrue(shown, shown.contains("Lily") && shown.contains("Hello everyone!"));
		// The delete button stays hidden on another user's status.
		assertEquals(View.GONE, original.findViewById(R.id.buzz_detail_delete_button).getVisibility());
		final ListView comments = (ListView) original.findViewById(R.id.sina_weibo_comment_layout_listview);
		// The adapter may still be unset while comments load, so both the adapter and its count
		// are waited for.
		TestSupport.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		assertEquals("Hi Lily", ((Comments) comments.getAdapter().getItem(0)).getText());
		comments.performItemClick(null, 0, 0);
		// Row 1 of the comment dialog deletes the comment.
		dialog(original).getListView().performItemClick(null, 1, 1);
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, original.findViewById(R.id.buzz_comments_empty).getVisibility());
		// Reads the comments of status 3 from the stub itself, so the deletion is checked on the
		// server and not only on screen.
		CommentsTask left = new CommentsTask();
		left.setType("1");
		left.setSourceId("3");
		assertFalse(TestSupport.run(left).toString().contains("Hi Lily"));

		// Tom's own repost shows the original inside; he deletes it after the confirmation.
		Intent repostIntent = new Intent(following, BuzzDetailActivity.class).putExtra("extra_buzz",
				(StatusesUserTimeline) TestSupport.list(following).getItemAtPosition(0));
		final BuzzDetailActivity repost = TestSupport.open(repostIntent);
		assertEquals(View.VISIBLE, repost.findViewById(R.id.buzz_detail_layout_reposted_status_layout).getVisibility());
		assertTrue(TestSupport.texts(repost.findViewById(R.id.buzz_detail_layout_reposted_status_layout))
				.contains("Hello everyone!"));
		repost.findViewById(R.id.buzz_detail_delete_button).performClick();
		dialog(repost).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting ends the screen with result code 1.
		TestSupport.waitFor(() -> repost.isFinishing());
		assertEquals(1, shadowOf(repost).getResultCode());
		// Robolectric does not pass the result back on its own, so it is delivered by hand; the
		// feed then reloads without the repost, leaving 4 and 3.
		shadowOf(following).receiveResult(new Intent(following, BuzzDetailActivity.class), 1, null);
		TestSupport.waitFor(() -> ids(following).equals(List.of("4", "3")));

		// A photo status shows its photo full size on a tap.
		StatusesPublicTimelineTask latest = new StatusesPublicTimelineTask();
		latest.setMaxId("6");
		// The first status returned for max id 6 must be a photo status, type 4.
		StatusesUserTimeline photo = StatusesUserTimeline.constructStatuses(TestSupport.run(latest).asJsonObject()).get(0);
		assertEquals("4", photo.getType());
		BuzzDetailActivity detail = TestSupport.open(new Intent(following, BuzzDetailActivity.class).putExtra("extra_buzz", photo));
		detail.findViewById(R.id.buzz_detail_layout_photo_imageview).performClick();
		// The full-size photo is shown in a popup window.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void commentAndReplyReloadTheDetailAndAnEmptyCommentIsNotSent() throws Exception {
		TestSupport.login("2", "123456");
		final MyFollowingBuzzActivity following = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(),
				MyFollowingBuzzActivity.class));
		TestSupport.waitFor(() -> ids(following).contains("3"));
		TestSupport.list(following).performItemClick(null, ids(following).indexOf("3"), 0);
		final BuzzDetailActivity detail = TestSupport.open(TestSupport.waitForStart(following));
		final ListView comments = (ListView) detail.findViewById(R.id.sina_weibo_comment_layout_listview);
		// Status 3 starts with one comment.
		TestSupport.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);

		// A comment: typed, then emptied, cannot be sent; with text it is sent with its repost.
		detail.findViewById(R.id.buzz_detail_comment_button).performClick();
		// The intent is kept so that the result can be delivered back for it later.
		Intent commentIntent = TestSupport.waitForStart(detail);
		BuzzCommentActivity comment = TestSupport.open(commentIntent);
		EditText input = (EditText) comment.findViewById(R.id.sina_weibo_repost_layout_input_edittext);
		View send = comment.findViewById(R.id.title_bar_layout_right_button);
		input.setText("x");
		// Emptying the text after typing must disable sending again, not only the first empty
		// state.
		input.setText("");
		assertFalse(send.isEnabled());
		input.setText("Thanks all");
		send.performClick();
		// Sending finishes the screen with RESULT_OK once the stub has answered.
		TestSupport.waitFor(() -> comment.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		shadowOf(detail).receiveResult(commentIntent, Activity.RESULT_OK, null);
		// The detail reloads on the result and shows two comments.
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 2);

		// A reply to Tom's comment.
		comments.performItemClick(null, ids(comments, "Hi Lily"), 0);
		// Row 0 of the comment dialog starts a reply.
		dialog(detail).getListView().performItemClick(null, 0, 0);
		Intent replyIntent = TestSupport.waitForStart(detail);
		BuzzCommentActivity reply = TestSupport.open(replyIntent);
		((EditText) reply.findViewById(R.id.sina_weibo_repost_layout_input_edittext)).setText("Hi Tom");
		reply.findViewById(R.id.title_bar_layout_right_button).performClick();
		TestSupport.waitFor(() -> reply.isFinishing());
		shadowOf(detail).receiveResult(replyIntent, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 3);
		// The newest comment comes first.
		assertTrue(((Comments) comments.getAdapter().getItem(0)).getText().endsWith("Tom said: Hi Tom"));
		// Each sent comment also made a repost status of Lily's.
		StatusesFriendsTimelineTask timeline = new StatusesFriendsTimelineTask();
		String statuses = TestSupport.run(timeline).toString();
		assertTrue(statuses, statuses.contains("Thanks all") && statuses.contains("Hi Tom"));

		// The repost screen, too, cannot send a text typed and then emptied.
		BuzzRepostActivity repost = TestSupport.open(new Intent(detail, BuzzRepostActivity.class).putExtra("extra_id", "3"));
		EditText repostInput = (EditText) repost.findViewById(R.id.sina_weibo_repost_layout_input_edittext);
		repostInput.setText("x");
		repostInput.setText("");
		assertFalse(repost.findViewById(R.id.title_bar_layout_right_button).isEnabled());
	}

	@Test
	public void commentListShowsTheEmptyPromptWhenTheLastCommentIsDeleted() throws Exception {
		TestSupport.login("3", "123456");
		final BuzzCommentListActivity list = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(),
				BuzzCommentListActivity.class).putExtra(BuzzCommentListActivity.EXTRA_ID, "3"));
		final ListView comments = (ListView) list.findViewById(R.id.sina_weibo_comment_layout_listview);
		// The comment list of status 3 holds one comment.
		TestSupport.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		View prompt = list.findViewById(R.id.sina_weibo_comment_layout_prompt_imageview);
		assertEquals(View.GONE, prompt.getVisibility());
		// The long press is sent to the listener directly, with no row view.
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
		// Dialog 1 is built through onCreateDialog(int, Bundle) for the same reason as in the
		// dialog helper; its row 1 deletes the comment.
		AlertDialog own = (AlertDialog) list.onCreateDialog(1, null);
		own.show();
		own.getListView().performItemClick(null, 1, 1);
		TestSupport.waitFor(() -> comments.getAdapter().getCount() == 0);
		// With the last comment gone, the prompt image shows instead of the list.
		assertEquals(View.VISIBLE, prompt.getVisibility());
	}

	@Test
	public void aGiftRowDrawnOverAPhotoRowKeepsNoTapOfThatPhoto() throws Exception {
		TestSupport.login("3", "123456");
		GiftsSendTask gift = new GiftsSendTask();
		gift.setId("1");
		gift.setReceiverId("2");
		// The gift sent to user 2 appears as the newest public status, type 7, ahead of a photo
		// status, type 4.
		assertEquals(200, TestSupport.run(gift).getStatusCode());
		ArrayList<StatusesUserTimeline> latest = StatusesUserTimeline.constructStatuses(
				TestSupport.run(new StatusesPublicTimelineTask()).asJsonObject());
		assertEquals(List.of("7", "4"), List.of(latest.get(0).getType(), latest.get(1).getType()));
		BuzzAdapter adapter = new BuzzAdapter(latest);
		// A bare ListView serves as parent, so no screen is needed to make rows.
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		// Row 1 is the photo status, and its photo gets a click listener.
		View row = adapter.getView(1, null, parent);
		View photo = row.findViewById(R.id.listitem_buzz_layout_photo_imageview);
		assertTrue(photo.hasOnClickListeners());
		// The same row view is reused for the gift status, as a scrolling list would reuse it.
		adapter.getView(0, row, parent);
		// Neither the photo's listener nor its clickability may remain on the gift row.
		assertFalse(photo.hasOnClickListeners() || photo.isClickable());
	}

	@Test
	public void failedMoreKeepsTheListAndAReloadAfterMoreStartsFromTheNewest() throws Exception {
		TestSupport.login("3", "123456");
		post(20);
		final MyFollowingBuzzActivity following = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(),
				MyFollowingBuzzActivity.class));
		TestSupport.waitFor(() -> ids(following).size() == 20);
		// The working token is kept so that it can be restored later.
		String token = FansbookAccessToken.getInstance().getAccessToken();
		// With an unknown token, the stub refuses the requests.
		FansbookAccessToken.getInstance().setAccessToken("revoked");
		following.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		// settle waits until the refused "more" request has come back.
		TestSupport.settle();
		// A refused pull ends its refreshing state, so that the next pull reloads.
		TestSupport.pull(following);
		TestSupport.settle();
		FansbookAccessToken.getInstance().setAccessToken(token);
		// Both refused requests left the 20 rows and the footer's "more" in place.
		assertEquals(20, ids(following).size());
		assertEquals(View.VISIBLE, following.findViewById(R.id.listitem_footer_layout_more_textview).getVisibility());
		post(1);
		TestSupport.pull(following);
		TestSupport.waitFor(() -> ids(following).size() == 20 && ids(following).get(0).equals("27"));
		// A tap on the footer row, beside its "more" text, opens nothing.
		TestSupport.list(following).performItemClick(null, TestSupport.list(following).getCount() - 1, 0);
		// nextStarted would hand back any started intent, so null means the tap started nothing.
		assertNull(TestSupport.nextStarted(following));
		following.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		// The new count of 24 is the 20 of the fresh page plus the four after it.
		TestSupport.waitFor(() -> ids(following).size() == 24);
		// A status deleted in the detail (result 1) reloads the newest page, not the one after max_id.
		TestSupport.list(following).performItemClick(null, 0, 0);
		// Result 1, which the detail returns after a delete, is fed back for the started detail
		// without opening it.
		shadowOf(following).receiveResult(TestSupport.waitForStart(following), 1, null);
		TestSupport.waitFor(() -> ids(following).size() == 20 && ids(following).get(0).equals("27"));
	}

	@Test
	public void thePhotoUrlGivenToTheScreenFindsItsPhotoId() throws Exception {
		TestSupport.login("3", "123456");
		com.ralrorix.module.officalalbum.PhotosTask photos = new com.ralrorix.module.officalalbum.PhotosTask();
		// The second photo is used so that a match on the first photo alone would not pass.
		photos.setUserId("1");
		org.json.JSONObject json = TestSupport.run(photos).asJsonObject();
		org.json.JSONObject second = json.getJSONArray("photos").getJSONObject(1);
		MyFollowingBuzzActivity following = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(),
				MyFollowingBuzzActivity.class).putExtra(MyFollowingBuzzActivity.PHOTO_URL, second.getString("url")));
		// The screen finds the id in the photos response by the url passed as PHOTO_URL.
		assertEquals(second.getString("id"), following.getUserPhotoIdFromResponse(json));
	}

	/**
	 * The dialog the detail asked showDialog for. Robolectric's showDialog calls only
	 * onCreateDialog(int), while the platform calls onCreateDialog(int, Bundle), which the detail
	 * overrides; so it is built here the platform's way.
	 */
	private static AlertDialog dialog(BuzzDetailActivity detail) {
		// The id is the one last passed to showDialog, and no Bundle is given.
		AlertDialog dialog = (AlertDialog) detail.onCreateDialog(shadowOf(detail).getLastShownDialogId(), null);
		dialog.show();
		return dialog;
	}

	/**
	 * Posts n statuses as the signed-in user, with texts "status 0" to "status n-1", each through
	 * the app's own task and each required to answer 200.
	 */
	private static void post(int n) {
		for (int i = 0; i < n; i++) {
			StatusesUpdateTask update = new StatusesUpdateTask();
			update.setText("status " + i);
			assertEquals(200, TestSupport.run(update).getStatusCode());
		}
	}

	/**
	 * Fails unless the intent opens the detail screen, then returns the status it carries.
	 */
	private static StatusesUserTimeline status(Intent detail) {
		assertEquals(BuzzDetailActivity.class.getName(), detail.getComponent().getClassName());
		return (StatusesUserTimeline) detail.getSerializableExtra("extra_buzz");
	}


	/**
	 * Returns the ids of the status rows in list order, skipping the footer and any other rows.
	 */
	private static List<String> ids(Activity activity) {
		ListView list = TestSupport.list(activity);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof StatusesUserTimeline) {
				ids.add(((StatusesUserTimeline) list.getItemAtPosition(i)).getId());
			}
		}
		return ids;
	}

	/**
	 * Returns the position of the first comment whose text equals the given one; every row must be
	 * a Comments, or the cast fails.
	 */
	private static int ids(ListView comments, String text) {
		for (int i = 0; i < comments.getCount(); i++) {
			if (((Comments) comments.getItemAtPosition(i)).getText().equals(text)) {
				return i;
			}
		}
		throw new AssertionError("no comment " + text);
	}

}
