/*
 * Checks the news screen opened from the dashboard's second page: a list that loads twenty items
 * per page with a footer "more", pull-to-refresh that reloads page one, and the detail screen.
 * addNews gives the server 23 items so a second page exists. tile finds the news tile by item id
 * 9, and row and text read what the adapter and views show. Every list count has one row beyond
 * the items, the "+ 1" in the waits.
 */
package com.ralrorix.module.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.framework.view.PullToRefreshListView;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.main.model.GridViewItem;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() {
		// Each test starts from the seed's three news items, and addNews adds to that table only
		// in the tests that call it.
		TestSupport.freshServer();
	}

	/** The news tile: rows "time  title", newest first; "more" adds page 2, a pull reloads page 1, a row opens it. */
	@Test
	public void newsListPagesRefreshesAndOpensADetail() throws Exception {
		addNews();
		// Item id 9 selects the news tile; user 2 signs in only to reach it.
		Intent intent = tile(TestSupport.login("2", "123456"), 9);
		// "more" before the first page has come loads that page.
		NewsActivity early = TestSupport.open(intent);
		// The count settles at one page, 20 + 1 rows, not two pages.
		early.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		final ListView first = (ListView) early.findViewById(R.id.pull_to_refresh_view_layout_list);
		TestSupport.waitFor(() -> first.getCount() == 20 + 1);

		NewsActivity activity = TestSupport.open(intent);
		final ListView list = (ListView) activity.findViewById(R.id.pull_to_refresh_view_layout_list);
		TestSupport.waitFor(() -> list.getCount() == 20 + 1);
		// Row 0 is the newest item, 23, whose time is 08:00:23; each row shows only the time, two
		// spaces and the title.
		assertEquals("08:00:23  Item 23", row(list, 0));

		activity.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		// Page 2 adds the remaining three items, giving 23 + 1 rows, and row 22, the oldest, is a
		// seeded item.
		TestSupport.waitFor(() -> list.getCount() == 23 + 1);
		assertEquals("09:00:00  SocialHub opens", row(list, 22));

		pull((PullToRefreshListView) activity.findViewById(R.id.pull_to_refresh_view_layout_container));
		// A pull drops the list back to page 1 alone, 20 + 1 rows.
		TestSupport.waitFor(() -> list.getCount() == 20 + 1);

		// Row 1 is the second newest item, 22, so "22" must be passed as NEWS_ID.
		list.performItemClick(null, 1, 1);
		Intent detail = TestSupport.nextStarted(activity);
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("22", detail.getStringExtra(NewsActivity.NEWS_ID));
	}

	/** A failed "more" asks for the same page again; a "more" tapped while a pull loads adds to that pull's page. */
	@Test
	public void aFailedMoreAndAMoreDuringAPullKeepThePages() throws Exception {
		addNews();
		NewsActivity activity = TestSupport.open(tile(TestSupport.login("2", "123456"), 9));
		final ListView list = (ListView) activity.findViewById(R.id.pull_to_refresh_view_layout_list);
		TestSupport.waitFor(() -> list.getCount() == 20 + 1);
		String client = FansbookApp.CLIENT_ID;
		// An unknown CLIENT_ID makes the server refuse the "more" request; it is restored after
		// settle so later requests succeed.
		FansbookApp.CLIENT_ID = "unknown";
		activity.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		TestSupport.settle();
		FansbookApp.CLIENT_ID = client;
		// After the failure the list keeps page 1 and the footer stays visible, so the next "more"
		// asks for page 2 again.
		assertEquals(20 + 1, list.getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listitem_footer_layout_more_textview).getVisibility());

		PullToRefreshListView container = (PullToRefreshListView) activity.findViewById(R.id.pull_to_refresh_view_layout_container);
		pull(container);
		// This "more" is tapped straight after the pull, while page 1 is still loading. The result
		// is page 1 plus page 2, 23 + 1 rows, and the pull's progress indicator is hidden at the
		// end.
		activity.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		TestSupport.settle();
		assertEquals(23 + 1, list.getCount());
		assertEquals("09:00:00  SocialHub opens", row(list, 22));
		assertEquals(View.GONE, activity.findViewById(R.id.pull_to_refresh_view_layout_progress).getVisibility());
	}

	/** The detail: title, date, photo, text and comment count; news without a photo or comments shows neither. */
	@Test
	public void newsDetailShowsTheItem() throws Exception {
		NewsActivity activity = TestSupport.open(tile(TestSupport.login("2", "123456"), 9));
		final ListView list = (ListView) activity.findViewById(R.id.pull_to_refresh_view_layout_list);
		// Without addNews only the three seeded items exist, so there are 3 + 1 rows; row 0 has a
		// photo and comments, while row 2 has neither.
		TestSupport.waitFor(() -> list.getCount() == 3 + 1);
		list.performItemClick(null, 0, 0);
		NewsDetailActivity detail = TestSupport.open(TestSupport.nextStarted(activity));
		final ImageView photo = (ImageView) detail.findViewById(R.id.news_detail_layout_photo_imageview);
		// The photo loads asynchronously, so the test waits for a drawable before reading the text
		// fields.
		TestSupport.waitFor(() -> photo.getDrawable() != null);
		assertEquals("New album", text(detail, R.id.news_detail_layout_title_textview));
		assertEquals("2012-03-10 09:00:00", text(detail, R.id.news_detail_layout_time_textview));
		assertEquals("Ten new songs.", text(detail, R.id.news_detail_layout_content_textview).trim());
		assertEquals("4", text(detail, R.id.news_detail_layout_comments_count_textview));

		list.performItemClick(null, 2, 2);
		final NewsDetailActivity plain = TestSupport.open(TestSupport.nextStarted(activity));
		TestSupport.waitFor(() -> text(plain, R.id.news_detail_layout_title_textview).equals("SocialHub opens"));
		assertNull(((ImageView) plain.findViewById(R.id.news_detail_layout_photo_imageview)).getDrawable());
		assertTrue(text(plain, R.id.news_detail_layout_comments_count_textview).isEmpty());
	}

	/** Adds items 4 to 23 to the seed's three, so that there is a second page. */
	private static void addNews() {
		List<Map<String, Object>> news = StubServer.table("news");
		// For items 4 to 23, both the day and the seconds equal i, so a larger id is newer and
		// sorts first; item 23 shows 08:00:23 at row 0.
		for (int i = 4; i <= 23; i++) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", String.valueOf(i));
			row.put("title", "Item " + i);
			row.put("created_at", String.format("2012-04-%02d 08:00:%02d", i, i));
			news.add(row);
		}
	}

	/** Opens the dashboard of the intent and taps the second page's tile with the item id. */
	private static Intent tile(Intent dashboard, int itemId) throws Exception {
		MainActivity main = TestSupport.open(dashboard);
		GridView grid = (GridView) main.findViewById(R.id.main_layout_second_page);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The tile is matched on getItemId rather than position, so it is found wherever it
			// sits on the page.
			if (((GridViewItem) grid.getAdapter().getItem(i)).getItemId() == itemId) {
				grid.performItemClick(null, i, i);
			}
		}
		return TestSupport.nextStarted(main);
	}

	private static String row(ListView list, int position) {
		// Builds a fresh row view from the adapter, so rows beyond the screen can be read too;
		// each row view is itself a TextView.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Pulls the list down far and lets go. */
	private static void pull(PullToRefreshListView view) {
		long t = SystemClock.uptimeMillis();
		// DOWN at y 0, MOVEs to 400 and 800, then UP at 800, each one millisecond apart, make a
		// long downward pull; each event is recycled after dispatch.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { 0, 400, 800, 800 };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i, actions[i], 10, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
