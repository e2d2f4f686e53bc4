/*
 * Robolectric tests for publishing from the zone: text and photo statuses, syncing them to three
 * networks, the rules for the send button, decoding and scaling a picked photo, a camera result
 * that arrives after the screen was recreated, the photo upload and save helpers, the personal
 * status list and the album detail. Pictures are made in memory as PNG bytes with ImageIO. They
 * reach the screen either as a file URI returned from the album picker, or as a stream registered
 * on the camera intent's output URI. ZoneTest's helpers open the signed-in user's zone, find
 * dialogs and query the stub server's tables.
 */
package com.ralrorix.module.zone;

import static com.ralrorix.module.zone.ZoneTest.rows;
import static com.ralrorix.module.zone.ZoneTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.framework.core.FansbookAccessToken;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.framework.view.PagedView;
import com.ralrorix.framework.view.PullToRefreshListView;
import com.ralrorix.module.buzz.BuzzDetailActivity;
import com.ralrorix.module.buzz.StatusesUserTimeline;
import com.ralrorix.module.main.activity.WebViewActivity;
import com.ralrorix.module.officalalbum.AlbumDetailActivity;
import com.ralrorix.module.zone.activity.PersonalBuzzActivity;
import com.ralrorix.module.zone.activity.PublishStatusActivity;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.module.zone.task.PhotoUploadTask;
import com.ralrorix.module.zone.task.StatusesUpdateTask;
import com.ralrorix.module.zone.task.StatusesUploadTask;

@RunWith(RobolectricTestRunner.class)
public class ZonePublishTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
	}

	/** A picture, as the camera or the album would hand over. */
	private static byte[] png(int width, int height) throws Exception {
		// A pixel is set at (3, 3) so the image is not uniform, which means width and height must
		// both be at least 4.
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		img.setRGB(3, 3, 0xFF0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static File pngFile() throws Exception {
		// createTempFile gives a new name on every call, so each picked photo is a separate file.
		File f = File.createTempFile("photo", ".png");
		Files.write(f.toPath(), png(16, 16));
		return f;
	}

	/** Picks the file through the screen's album entry. */
	private static void pick(PublishStatusActivity publish, File file) {
		publish.findViewById(R.id.publish_status_layout_upload_photo_button).performClick();
		// Item 1 of the chooser dialog is the album entry, as the GET_CONTENT action checked below
		// confirms; item 0 opens the camera.
		shadowOf(ZoneTest.dialog()).clickOnItem(1);
		Intent pick = TestSupport.waitForStart(publish);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Ticks Sina, QQ and RenRen; each opens its sign-in page, which the stand-in grants. */
	private static void tickAll(Activity publish) throws Exception {
		// Each toggle opens its own sign-in page, which is then answered with the URL taken from
		// the redirect's Location header.
		for (int id : new int[] { R.id.iv_sync_to_sina_weibo, R.id.iv_sync_to_qq_weibo, R.id.iv_sync_to_renren }) {
			publish.findViewById(id).performClick();
			Intent in = TestSupport.waitForStart(publish);
			WebViewActivity web = TestSupport.open(in);
			// Redirects are not followed, so the Location header can be handed to onPageStarted as
			// the page the WebView was sent to.
			HttpURLConnection c = (HttpURLConnection) new URL(in.getStringExtra("extra_url")).openConnection();
			c.setInstanceFollowRedirects(false);
			WebView view = (WebView) web.findViewById(R.id.web_view_layout_core_webview);
			shadowOf(view).getWebViewClient().onPageStarted(view, c.getHeaderField("Location"), null);
		}
	}

	@Test
	public void textStatusIsPublishedAndSyncedToEachTickedNetwork() throws Exception {
		final ZoneActivity zone = ZoneTest.ownZone("3");
		zone.findViewById(R.id.zone_layout_menu_mybuzz).performClick();
		Intent request = TestSupport.waitForStart(zone);
		final PublishStatusActivity publish = TestSupport.open(request);
		((EditText) publish.findViewById(R.id.publish_status_layout_status_input_edittext)).setText("Sunny day");
		tickAll(publish);
		assertEquals(publish.getString(R.string.send), text(publish, R.id.title_bar_layout_right_button));
		publish.findViewById(R.id.title_bar_layout_right_button).performClick();
		TestSupport.waitFor(() -> publish.isFinishing());
		// The text status is stored with type "1"; the photo status in the next test is stored
		// with type "4".
		assertEquals(1, rows("statuses", "user_id", "3", "type", "1", "text", "Sunny day").size());
		// Syncing finishes separately from the main publish, so the three network tables are
		// awaited in their own wait.
		TestSupport.waitFor(() -> rows("sina_statuses", "text", "Sunny day").size() == 1
				&& rows("qq_posts", "text", "Sunny day").size() == 1 && rows("renren_statuses", "text", "Sunny day").size() == 1);
		// The publish result is delivered back to the zone, which then reloads its latest status
		// text.
		shadowOf(zone).receiveResult(request, shadowOf(publish).getResultCode(), null);
		TestSupport.waitFor(() -> text(zone, R.id.zone_layout_top_latest_buzz_textview).equals("Sunny day"));
	}

	@Test
	public void photoStatusFromTheCameraIsUploadedAndSynced() throws Exception {
		ZoneActivity zone = ZoneTest.ownZone("3");
		zone.findViewById(R.id.zone_layout_menu_mycamera).performClick();
		final PublishStatusActivity publish = TestSupport.open(TestSupport.waitForStart(zone));
		// Opening the screen from the camera menu starts the camera at once, with no dialog in
		// between.
		Intent camera = TestSupport.waitForStart(publish);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		final byte[] picture = png(16, 16);
		// The picture is served from the camera intent's EXTRA_OUTPUT URI, the place where a
		// camera would have written it.
		shadowOf(publish.getContentResolver()).registerInputStreamSupplier(
				(Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(picture));
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, new Intent());
		((EditText) publish.findViewById(R.id.publish_status_layout_status_input_edittext)).setText("At the lake");
		tickAll(publish);
		publish.findViewById(R.id.title_bar_layout_right_button).performClick();
		TestSupport.waitFor(() -> publish.isFinishing());
		assertEquals(1, rows("statuses", "user_id", "3", "type", "4", "text", "At the lake").size());
		TestSupport.waitFor(() -> rows("sina_statuses", "text", "At the lake").size() == 1
				&& rows("qq_posts", "text", "At the lake").size() == 1 && rows("renren_photos", "caption", "At the lake").size() == 1);
		assertTrue(rows("sina_statuses", "text", "At the lake").get(0).get("pic") != null);
		assertTrue(rows("qq_posts", "text", "At the lake").get(0).get("pic") != null);
	}

	@Test
	public void overLongTextCannotBeSentButAnAlbumPhotoWithoutTextCan() throws Exception {
		TestSupport.login("3", "123456");
		PublishStatusActivity publish = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), PublishStatusActivity.class));
		EditText input = (EditText) publish.findViewById(R.id.publish_status_layout_status_input_edittext);
		View send = publish.findViewById(R.id.title_bar_layout_right_button);
		// The text is 141 characters long; the counter then reads "1" and sending is disabled.
		String overLong = new String(new char[141]).replace('\0', 'x');
		input.setText(overLong);
		assertFalse(send.isEnabled());
		assertEquals("1", text(publish, R.id.publish_status_layout_max_length_textview));
		input.setText("");
		// An empty text with no photo cannot be sent either.
		assertFalse(send.isEnabled());

		input.setText(overLong);
		pick(publish, pngFile());
		// A photo does not make an over-long text sendable.
		assertFalse(send.isEnabled());
		input.setText("x");
		input.setText("");
		// A photo with an empty text can be sent.
		assertTrue(send.isEnabled());
		send.performClick();
		TestSupport.waitFor(() -> rows("statuses", "user_id", "3", "type", "4").size() == 1);
		// A photo sent without text is stored with the share_photo string as its text.
		assertEquals(publish.getString(R.string.share_photo), rows("statuses", "user_id", "3", "type", "4").get(0).get("text"));
	}

	@Test
	public void unreadablePhotoKeepsTheShownOneAndALargeOneIsScaledDown() throws Exception {
		TestSupport.login("3", "123456");
		PublishStatusActivity publish = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), PublishStatusActivity.class));
		ImageView preview = (ImageView) publish.findViewById(R.id.publish_status_layout_photo_preview_imageview);
		File large = File.createTempFile("photo", ".png");
		Files.write(large.toPath(), png(1000, 800));
		pick(publish, large);
		Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
		// The 1000 by 800 picture is shown at a width of 500, half its original size.
		assertEquals(500, shown.getWidth());
		// The file does not exist, so loading fails with a toast, and the preview keeps the same
		// bitmap without recycling it.
		pick(publish, new File(large.getParent(), "missing.png"));
		assertTrue(ShadowToast.showedToast(publish.getString(R.string.loading_failure)));
		assertSame(shown, ((BitmapDrawable) preview.getDrawable()).getBitmap());
		assertFalse(shown.isRecycled());
		// Cancelling a camera opened from the screen keeps the screen and what it holds.
		publish.findViewById(R.id.publish_status_layout_upload_photo_button).performClick();
		// Item 0 of the chooser opens the camera; a cancelled result must leave the screen open.
		shadowOf(ZoneTest.dialog()).clickOnItem(0);
		shadowOf(publish).receiveResult(TestSupport.waitForStart(publish), Activity.RESULT_CANCELED, null);
		assertFalse(publish.isFinishing());
	}

	@Test
	public void cameraPhotoArrivesAfterTheScreenWasRecreated() throws Exception {
		TestSupport.login("3", "123456");
		ActivityController<PublishStatusActivity> controller = Robolectric.buildActivity(PublishStatusActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PublishStatusActivity.class).putExtra("test", "test")).setup();
		// The first instance starts the camera when it is created, and that intent is kept so its
		// output URI can be used after recreation.
		Intent camera = TestSupport.waitForStart(controller.get());
		PublishStatusActivity publish = controller.recreate().get();
		// The recreated instance must not start the camera a second time.
		assertNull(TestSupport.nextStarted(publish));
		final byte[] picture = png(16, 16);
		shadowOf(publish.getContentResolver()).registerInputStreamSupplier(
				(Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> new ByteArrayInputStream(picture));
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The result reaches the new instance and enables send, so the output URI survived the
		// recreation.
		assertTrue(publish.findViewById(R.id.title_bar_layout_right_button).isEnabled());
	}

	@Test
	public void photoUploadTaskSendsTheGivenPhoto() throws Exception {
		TestSupport.login("3", "123456");
		PhotoUploadTask upload = new PhotoUploadTask();
		upload.setUrl("http://www.socialhub.example/img/photos/origin/s1.jpg");
		assertEquals(200, TestSupport.run(upload).getStatusCode());
		// The upload must add exactly one photos row for the signed-in user "3".
		assertEquals(1, rows("photos", "user_id", "3").size());
	}

	@Test
	public void aPhotoThatCannotBeWrittenGivesNoPath() throws Exception {
		// A plain file stands where the photo folder should be.
		File folder = new File(ImageSDCard.IMAGE_PATH);
		// The folder's files are deleted first, because File.delete only removes a directory that
		// is empty.
		for (File f : folder.isDirectory() ? folder.listFiles() : new File[0]) f.delete();
		folder.delete();
		folder.getParentFile().mkdirs();
		// createNewFile must succeed so that a plain file really takes the folder's place.
		assertTrue(folder.createNewFile());
		try {
			// The bitmap cannot be written under a plain file, so the save returns null instead of
			// a path.
			assertNull(new ImageSDCard().saveBitmapDrawable(new BitmapDrawable(Bitmap.createBitmap(4, 4,
					Bitmap.Config.ARGB_8888)), "1", ImageSDCard.ORIGIN));
		} finally {
			// The plain file is removed even if the assertion fails, so later tests can create the
			// folder again.
			folder.delete();
		}
	}

	@Test
	public void statusListRefreshesAndOpensTheDetail() throws Exception {
		ZoneActivity zone = ZoneTest.ownZone("3");
		zone.findViewById(R.id.zone_layout_buzz_item_view).performClick();
		PersonalBuzzActivity buzz = TestSupport.open(TestSupport.waitForStart(zone));
		final ListView list = ((PullToRefreshListView) buzz.findViewById(R.id.pull_to_refresh_view_layout_container)).getList();
		TestSupport.waitFor(() -> list.getCount() == 3); // two statuses and the footer
		// A refresh answered with an error ends too, and the next pull loads again.
		String token = FansbookAccessToken.getInstance().getAccessToken();
		FansbookAccessToken.getInstance().setAccessToken("revoked");
		TestSupport.pull(buzz);
		final View header = buzz.findViewById(R.id.pull_to_refresh_view_layout_refresh_view);
		// Waiting for the header to hide proves that the failed refresh finished.
		TestSupport.waitFor(() -> header.getVisibility() == View.GONE);
		FansbookAccessToken.getInstance().setAccessToken(token);
		// The status is posted directly with the restored token, so only the next pull can bring
		// it into the list.
		StatusesUpdateTask elsewhere = new StatusesUpdateTask();
		elsewhere.setText("Posted from the web");
		assertEquals(200, TestSupport.run(elsewhere).getStatusCode());
		TestSupport.pull(buzz);
		// The list now holds three statuses and the footer, with the new status at position 0.
		TestSupport.waitFor(() -> list.getCount() == 4);
		list.performItemClick(null, 0, 0);
		Intent detail = TestSupport.waitForStart(buzz);
		assertEquals(BuzzDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Posted from the web", ((StatusesUserTimeline) detail.getSerializableExtra("extra_buzz")).getText());
	}

	@Test
	public void albumPagesSetsTheAvatarDeletesAndTheZoneReloads() throws Exception {
		final ZoneActivity zone = ZoneTest.ownZone("1");
		// The first tap waits until the zone has loaded its photos.
		tapPhoto(zone, "Backstage");
		// A photo added from another device after the zone counted two.
		StatusesUploadTask upload = new StatusesUploadTask();
		upload.setText("Encore");
		upload.setImagePath(pngFile().getPath());
		assertEquals(200, TestSupport.run(upload).getStatusCode());
		// The zone still reports the count of 2 it loaded earlier, while the album itself then
		// finds three photos, as the "1/3" title shows.
		Intent request = tapPhoto(zone, "Backstage");
		assertEquals(2, request.getIntExtra(AlbumDetailActivity.EXTRA_STATUS_NUMS, 0));
		final AlbumDetailActivity album = TestSupport.open(request);
		TestSupport.waitFor(() -> text(album, R.id.title_bar_layout_title_textview).equals("1/3"));

		((PagedView) album.findViewById(R.id.offical_album_detail_layout_gallery_pagedview)).scrollToPage(1);
		TestSupport.waitFor(() -> text(album, R.id.title_bar_layout_title_textview).equals("2/3")
				&& text(album, R.id.tv_album_comment_count).equals("1"));
		album.findViewById(R.id.iv_album_avatar).performClick();
		ZoneTest.ok(ZoneTest.dialog());
		// Confirming the avatar action stores that photo's original-size URL as the avatar of user
		// "1".
		TestSupport.waitFor(() -> rows("users", "id", "1", "avatar", "http://www.socialhub.example/img/photos/origin/s1.jpg").size() == 1);
		album.findViewById(R.id.iv_album_zone).performClick();
		ZoneTest.ok(ZoneTest.dialog());
		// Confirming the delete action removes photo "1", and the title drops to one of two.
		TestSupport.waitFor(() -> text(album, R.id.title_bar_layout_title_textview).equals("1/2"));
		assertTrue(rows("photos", "id", "1").isEmpty());

		// The album's result is handed back to the zone, which reloads, so the first thumbnail now
		// opens "Encore" with a count of 2.
		shadowOf(zone).receiveResult(request, shadowOf(album).getResultCode(), null);
		assertEquals(2, tapPhoto(zone, "Encore").getIntExtra(AlbumDetailActivity.EXTRA_STATUS_NUMS, 0));
	}

	/** Taps the first thumbnail until the zone opens the album on the photo with that text. */
	private static Intent tapPhoto(final ZoneActivity zone, final String text) {
		// A one-element array holds the intent, because the lambda cannot assign a local variable.
		final Intent[] started = new Intent[1];
		// The zone loads its photos asynchronously, so the thumbnail is tapped again on each check
		// until a started intent names the expected status.
		TestSupport.waitFor(() -> {
			zone.findViewById(R.id.zone_layout_photo_content_photos_list_photo1_imageview).performClick();
			started[0] = TestSupport.nextStarted(zone);
			return started[0] != null
					&& text.equals(((StatusesUserTimeline) started[0].getSerializableExtra(AlbumDetailActivity.EXTRA_STATUS)).getText());
		});
		return started[0];
	}

}
