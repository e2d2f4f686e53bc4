/*
 * Robolectric tests for the shows list, the show detail and the sign-up form, run against a
 * freshly reset stub server while signed in as account "2". The list is reached through the
 * dashboard grid. The detail and form screens are opened directly with an intent that carries the
 * show id under the "showsId" extra. Each test then checks row texts, started intents, toasts and
 * the rows stored in the show_applies table.
 */
package com.ralrorix.module.shows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.main.model.GridViewItem;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShowsTest {

	@Before
	public void setUp() {
		TestSupport.freshServer();
	}

	/** The shows tile: rows with title and date, newest first; a row opens that show. */
	@Test
	public void showsListOpensAShow() throws Exception {
		MainActivity main = TestSupport.open(TestSupport.login("2", "123456"));
		GridView grid = (GridView) main.findViewById(R.id.main_layout_second_page);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The tile is matched by item id 8 rather than by grid position.
			if (((GridViewItem) grid.getAdapter().getItem(i)).getItemId() == 8) {
				grid.performItemClick(null, i, i);
			}
		}
		ShowsActivity shows = TestSupport.open(TestSupport.nextStarted(main));
		final ListView list = (ListView) shows.findViewById(R.id.pull_to_refresh_view_layout_list);
		// The count is the three shows plus one more row; position 0 is not a show, so the first
		// show sits at position 1.
		TestSupport.waitFor(() -> list.getCount() == 3 + 1);
		assertEquals("Talent show\n2012-03-08 10:00:00\n", TestSupport.texts(list.getAdapter().getView(1, null, list)));
		list.performItemClick(null, 1, 1);
		Intent detail = TestSupport.nextStarted(shows);
		assertEquals(ShowsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the clicked show's id, "2", under SHOWS_ID.
		assertEquals("2", detail.getStringExtra(ShowsDetailActivity.SHOWS_ID));
	}

	/** The show: title, date, photo, time/place/content/views rows; "sign up" opens the form for it. */
	@Test
	public void showDetailShowsTheShowAndOpensTheSignUp() throws Exception {
		TestSupport.login("2", "123456");
		final ShowsDetailActivity detail = TestSupport.open(intent(ShowsDetailActivity.class, "1"));
		final ImageView photo = (ImageView) detail.findViewById(R.id.shows_detail_layout_photo_imageview);
		final ListView rows = (ListView) detail.findViewById(R.id.shows_detail_layout_content_listview);
		// The rows and the photo load separately, so the test waits until both are present.
		TestSupport.waitFor(() -> rows.getAdapter() != null && photo.getDrawable() != null);
		assertEquals("Fan meeting", text(detail, R.id.shows_detail_layout_title_textview));
		assertEquals("2012-03-06 10:00:00", text(detail, R.id.shows_detail_layout_time_textview));
		// Each content row renders as a label line followed by a value line; position 1 is the
		// place row and position 3 the views row.
		assertEquals("Place\nBeijing Workers Stadium\n", TestSupport.texts(rows.getAdapter().getView(1, null, rows)));
		assertEquals("Views\n1\n", TestSupport.texts(rows.getAdapter().getView(3, null, rows)));

		detail.findViewById(R.id.shows_detail_layout_sing_up_button).performClick();
		Intent apply = TestSupport.nextStarted(detail);
		assertEquals(ApplyActivity.class.getName(), apply.getComponent().getClassName());
		// The sign-up form receives the same show id that the detail screen was opened with.
		assertEquals("1", apply.getStringExtra(ShowsDetailActivity.SHOWS_ID));
	}

	/** The form sends the text and the server stores the sign-up; an empty text is not sent; an ended show says so. */
	@Test
	public void applySendsTheTextOnlyWhileTheSignUpIsOpen() throws Exception {
		TestSupport.login("2", "123456");
		final ApplyActivity apply = TestSupport.open(intent(ApplyActivity.class, "1"));
		assertEquals(apply.getString(R.string.apply_notice), text(apply, R.id.apply_layout_text_textview));
		apply.findViewById(R.id.apply_layout_apply_button).performClick();
		// An empty text is rejected on the screen with a toast, without any request being sent.
		assertEquals(apply.getString(R.string.input_is_empty), ShadowToast.getTextOfLatestToast());
		// The list returned is the live table, so later size checks see new rows without fetching
		// it again.
		List<Map<String, Object>> stored = StubServer.table("show_applies");
		assertTrue(stored.isEmpty());

		((EditText) apply.findViewById(R.id.apply_layout_content_edittext)).setText("I sing and dance");
		apply.findViewById(R.id.apply_layout_apply_button).performClick();
		// The form closes only after the server has stored the sign-up.
		TestSupport.waitFor(() -> apply.isFinishing());
		assertEquals(apply.getString(R.string.apply) + apply.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, stored.size());
		assertEquals("1", stored.get(0).get("show_id"));
		assertEquals("2", stored.get(0).get("user_id"));
		assertEquals("I sing and dance", stored.get(0).get("text"));

		// Show "3" no longer accepts sign-ups: the server refuses, the screen stays open, and the
		// table keeps its single row.
		final ApplyActivity ended = TestSupport.open(intent(ApplyActivity.class, "3"));
		((EditText) ended.findViewById(R.id.apply_layout_content_edittext)).setText("Me too");
		ended.findViewById(R.id.apply_layout_apply_button).performClick();
		TestSupport.waitFor(() -> ShadowToast.showedToast(ended.getString(R.string.apply_end)));
		assertFalse(ended.isFinishing());
		assertEquals(1, stored.size());
	}

	/** The intent that Utility gives for the screen and show. */
	private static Intent intent(Class<? extends Activity> type, String showsId) {
		// The intent is built on the application context because no activity starts these screens
		// in the test.
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type).putExtra("showsId", showsId);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
