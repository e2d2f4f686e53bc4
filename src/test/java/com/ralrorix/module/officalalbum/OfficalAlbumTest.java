/*
 * Robolectric tests of the official album screens. The dashboard's album tile shows a two-photo
 * grid, and tapping a photo opens a pager that shows its comment count and its position title,
 * with buttons that start PhotoCommentActivity and ZoneActivity. The album helper builds an
 * AlbumDetailActivity intent from a StatusesUserTimelineTask result, and the pager tests use it to
 * check how the pager copes with deletions. The last test covers PhotoCommentActivity's list, its
 * input length checks, posting, and opening a writer's zone. Asynchronous loads are awaited with
 * TestSupport.waitFor, and the screens a tap starts are read back with nextStarted or
 * waitForStart.
 */
package com.ralrorix.module.officalalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.framework.view.PagedView;
import com.ralrorix.module.buzz.StatusesUserTimeline;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.module.zone.task.StatusesUserTimelineTask;

@RunWith(RobolectricTestRunner.class)
public class OfficalAlbumTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from a fresh server and the counts and ids
		// asserted below hold.
		TestSupport.freshServer();
	}


	@Test
	public void albumTileShowsTheGridAndThePagerWhoseControlsOpenCommentsAndTheOwnersZone() throws Exception {
		MainActivity main = TestSupport.open(TestSupport.login("3", "123456"));
		// TestSupport.tile taps the dashboard's ALBUM tile and gives back the intent it started,
		// which is then opened as the album screen.
		final OfficalAlbumActivity album = TestSupport.open(TestSupport.tile(main, MainActivity.ALBUM));
		final GridView grid = (GridView) album.findViewById(R.id.offical_album_layout_officalalbum);
		// The adapter is null until the photo load finishes, so the test polls for it before it
		// reads the count.
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		// A log under the tag "AppPhotosTask" shows that the grid was filled by that task's run.
		assertFalse(ShadowLog.getLogsForTag("AppPhotosTask").isEmpty());

		// The grid's order isn't fixed here, so the test finds the position of the photo with id
		// "1" and taps it. If item 0 has id "2", then first is 1. The later asserts about photo 1
		// hold either way.
		int first = "1".equals(((com.ralrorix.module.zone.model.Photo) grid.getAdapter().getItem(0)).getId()) ? 0 : 1;
		grid.performItemClick(null, first, first);
		final OfficalAlbumDetailActivity pager = TestSupport.open(TestSupport.waitForStart(album));
		final TextView count = (TextView) pager.findViewById(R.id.offical_album_detail_layout_picture_comments_count_textview);
		// The pager's comment count loads after it opens, and the test waits until it reads "1".
		TestSupport.waitFor(() -> "1".equals(count.getText().toString()));
		// The title is the 1-based position over the total. With first = 1 it reads "2/2".
		assertEquals((first + 1) + "/2", ((TextView) pager.findViewById(R.id.title_bar_layout_title_textview)).getText());

		pager.findViewById(R.id.offical_album_detail_layout_picture_comments_imageview).performClick();
		Intent comments = TestSupport.nextStarted(pager);
		assertEquals(PhotoCommentActivity.class.getName(), comments.getComponent().getClassName());
		// The comment screen gets the photo's id under extra_photo_id, and the zone below gets the
		// owner's id "1" under extra_user_id.
		assertEquals("1", comments.getStringExtra("extra_photo_id"));
		pager.findViewById(R.id.offical_album_detail_layout_personal_zone_imageview).performClick();
		Intent zone = TestSupport.nextStarted(pager);
		assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
		assertEquals("1", zone.getStringExtra("extra_user_id"));
	}

	/** Signs in as user 1 and opens the album pager on the photo at the 1-based position; the others are unloaded. */
	private static AlbumDetailActivity album(int position) throws Exception {
		// User 1's timeline is fetched with type 4. The pager is then given the list size, the one
		// chosen status and the position, so the other pages are not loaded yet.
		TestSupport.login("1", "123456");
		StatusesUserTimelineTask photos = new StatusesUserTimelineTask();
		photos.setUserId("1");
		photos.setType(4);
		ArrayList<StatusesUserTimeline> list = StatusesUserTimeline.constructStatuses(TestSupport.run(photos).asJsonObject());
		Intent in = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class);
		in.putExtra("extra_user_id", "1");
		in.putExtra(AlbumDetailActivity.EXTRA_STATUS_NUMS, list.size());
		// The list is 0-based, so position 2 picks list.get(1). A position outside 1..list.size()
		// throws IndexOutOfBoundsException.
		in.putExtra(AlbumDetailActivity.EXTRA_STATUS, list.get(position - 1));
		// EXTRA_STATUS_ID carries the 1-based position, not a status id.
		in.putExtra(AlbumDetailActivity.EXTRA_STATUS_ID, position);
		AlbumDetailActivity album = TestSupport.open(in);
		// Lets the pager's opening work finish before the caller acts on it.
		TestSupport.settle();
		return album;
	}

	private static String title(AlbumDetailActivity album) {
		// Reads the title bar, which is "position/total" such as "1/2".
		return ((TextView) album.findViewById(R.id.title_bar_layout_title_textview)).getText().toString();
	}

	@Test
	public void albumPagerOutlivesAnOlderPhotoDeletedElsewhere() throws Exception {
		final AlbumDetailActivity album = album(1);
		// Photo 1 is deleted directly through BuzzDestroyTask, outside the pager, and the 200
		// confirms that the server accepted the delete.
		BuzzDestroyTask elsewhere = new BuzzDestroyTask();
		elsewhere.setId("1");
		assertEquals(200, TestSupport.run(elsewhere).getStatusCode());
		// The older page's answer holds the shown photo alone.
		PagedView pager = (PagedView) album.findViewById(R.id.offical_album_detail_layout_gallery_pagedview);
		// Paging to 1 and settling makes the pager fetch that page before it scrolls back. The
		// "1/1" title then shows that the total shrank to the photos still present, rather than
		// the pager failing on the gone photo.
		pager.scrollToPage(1);
		TestSupport.settle();
		pager.scrollToPage(0);
		assertEquals("1/1", title(album));
	}

	@Test
	public void deletingALaterPhotoShowsTheUnloadedPhotoBeforeIt() throws Exception {
		// The pager opens on the second photo, so the photo before it is not loaded.
		final AlbumDetailActivity album = album(2);
		// The zone-button click here brings up the delete confirmation, and the dialog's positive
		// button confirms the delete.
		album.findViewById(R.id.iv_album_zone).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
		// After the delete the pager must fetch and show the earlier photo, whose text includes
		// "Backstage", and the title must count one photo.
		TestSupport.waitFor(() -> "1/1".equals(title(album)) && TestSupport.texts(album.getWindow().getDecorView()).contains("Backstage"));
	}

	@Test
	public void photoCommentsListWriteAndOpenTheWritersZone() throws Exception {
		// User 3 opens the comments of photo 1, which starts with one comment, "Great show".
		TestSupport.login("3", "123456");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PhotoCommentActivity.class);
		in.putExtra("extra_photo_id", "1");
		in.putExtra("extra_user_name", "SocialHub");
		final PhotoCommentActivity screen = TestSupport.open(in);
		final ListView list = (ListView) screen.findViewById(R.id.photo_comment_layout_comment_listview);
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(TestSupport.texts(list.getAdapter().getView(0, null, list)).contains("Great show"));

		// An empty comment, or one over 140 characters, is not sent.
		screen.findViewById(R.id.photo_comment_layout_comment_button).performClick();
		// An empty input is refused with the input_is_empty toast.
		assertEquals(screen.getString(R.string.input_is_empty), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.photo_comment_layout_input_edittext)).setText("a".repeat(141));
		screen.findViewById(R.id.photo_comment_layout_comment_button).performClick();
		assertEquals(screen.getString(R.string.input_no_more), ShadowToast.getTextOfLatestToast());
		// A count still at 1 shows that neither refused attempt reached the server or the list.
		assertEquals(1, list.getAdapter().getCount());

		((EditText) screen.findViewById(R.id.photo_comment_layout_input_edittext)).setText("Lovely");
		screen.findViewById(R.id.photo_comment_layout_comment_button).performClick();
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		// The new comment appears at row 0, which puts the newest comment first.
		assertTrue(TestSupport.texts(list.getAdapter().getView(0, null, list)).contains("Lovely"));
		// The comment is also told on the writer's timeline as a "commented on a photo" status (65).
		StatusesUserTimelineTask timeline = new StatusesUserTimelineTask();
		timeline.setUserId("3");
		// waitFor repeats the request until the response holds "Lovely", because the timeline
		// status may be written after the comment.
		timeline.setType(StatusesUserTimelineTask.TYPE_COMMENTS);
		TestSupport.waitFor(() -> TestSupport.run(timeline).getResponseStr().contains("Lovely"));

		// Row 1 is now the older "Great show", and tapping it opens the zone of its writer, user
		// "2".
		list.performItemClick(null, 1, 1);
		Intent zone = TestSupport.nextStarted(screen);
		assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
		assertEquals("2", zone.getStringExtra("extra_user_id"));
	}
}
