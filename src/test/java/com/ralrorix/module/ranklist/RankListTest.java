/*
 * Robolectric tests of the ranking screens. The dashboard tile opens RankListActivity with four
 * categories, and a category row opens RankListItemActivity with the row's position as its id. The
 * ranking helper opens one category, reads each row as "rank name count" joined by '|', and
 * optionally taps one user's row to check the zone it opens. The order must follow the server's
 * current counts, including after follows made through FriendshipsCreateTask.
 */
package com.ralrorix.module.ranklist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.main.model.GridViewItem;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.module.zone.task.FriendshipsCreateTask;

@RunWith(RobolectricTestRunner.class)
public class RankListTest {

	@Before
	public void setUp() {
		TestSupport.freshServer();
	}

	/** The ranking tile lists fans, gifts, points and generosity; a row opens that ranking. */
	@Test
	public void categoriesOpenTheirRanking() throws Exception {
		MainActivity main = TestSupport.open(TestSupport.login("2", "123456"));
		GridView grid = (GridView) main.findViewById(R.id.main_layout_first_page);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// The tile with item id 6 is found by id, and every match is tapped. The next started
			// screen is the ranking list.
			if (((GridViewItem) grid.getAdapter().getItem(i)).getItemId() == 6) {
				grid.performItemClick(null, i, i);
			}
		}
		RankListActivity ranks = TestSupport.open(TestSupport.nextStarted(main));
		ListView list = (ListView) ranks.findViewById(R.id.ranklist_layout_category_listview);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			shown.append(TestSupport.texts(list.getAdapter().getView(i, null, list)));
		}
		// Each row's text ends in a newline, so the four categories concatenate as shown.
		assertEquals("Most fans\nMost gifts received\nMost points\nMost generous\n", shown.toString());
		// Tapping row 3 passes 3 as EXTRA_ID, so a category's id is its position in this list.
		list.performItemClick(null, 3, 3);
		Intent item = TestSupport.nextStarted(ranks);
		assertEquals(RankListItemActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(3, item.getIntExtra(RankListItemActivity.EXTRA_ID, -1));
	}

	/** Each ranking lists the users by their count, highest first; a row opens the user's zone. */
	@Test
	public void eachRankingOrdersTheUsersByItsCount() throws Exception {
		TestSupport.login("2", "123456");
		// Each call opens one category and taps the given user's row. For example, category 2 puts
		// Tom first with 1200, and tapping user "3" opens that user's zone.
		assertEquals("1 Lily 3|2 Tom 2|3 SocialHub 0|4 Mia 0|5 Jack 0", ranking(0, "2"));
		assertEquals("1 Lily 2|2 Mia 1|3 SocialHub 0|4 Tom 0|5 Jack 0", ranking(1, "4"));
		assertEquals("1 Tom 1200|2 Lily 500|3 Mia 80|4 SocialHub 0|5 Jack 0", ranking(2, "3"));
		assertEquals("1 Tom 2|2 Mia 1|3 SocialHub 0|4 Lily 0|5 Jack 0", ranking(3, "5"));
	}

	/** The order follows what the server holds now: two new fans put Tom ahead of Lily. */
	@Test
	public void newFollowsChangeTheFansRanking() throws Exception {
		// Users 1 and 5 each sign in, follow user 3 and sign out, so each follow is made by its
		// own account.
		for (String account : new String[] { "1", "5" }) {
			TestSupport.login(account, "123456");
			FriendshipsCreateTask follow = new FriendshipsCreateTask();
			follow.setUserId("3");
			assertEquals(200, TestSupport.run(follow).getStatusCode());
			TestSupport.signOut();
		}
		TestSupport.login("2", "123456");
		// Two new follows raise Tom from 2 to 4 fans, ahead of Lily's 3. The null means no row is
		// tapped.
		assertEquals("1 Tom 4|2 Lily 3|3 SocialHub 0|4 Mia 0|5 Jack 0", ranking(0, null));
	}

	/**
	 * Opens ranking extra_id as RankListActivity would and returns its rows "rank name count";
	 * with a user id, taps that user's row and checks that it opens the user's zone.
	 */
	private static String ranking(int extraId, String tapUserId) throws Exception {
		// The category goes under the key "extra_id", which is where the screen reads its
		// category.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankListItemActivity.class).putExtra("extra_id", extraId);
		RankListItemActivity activity = TestSupport.open(intent);
		final ListView list = (ListView) activity.findViewById(R.id.ranklist_item_layout_content_listview);
		// The ranking loads asynchronously, and the adapter stays null until it arrives.
		TestSupport.waitFor(() -> list.getAdapter() != null);
		StringBuilder rows = new StringBuilder();
		int taps = 0;
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A '|' goes before every row but the first, which gives strings such as "1 Lily 3|2
			// Tom 2".
			rows.append(i == 0 ? "" : "|").append(text(row, R.id.listitem_ranklist_item_layout_item_position_textview))
					.append(' ').append(text(row, R.id.listitem_ranklist_item_layout_item_name_textview))
					.append(' ').append(text(row, R.id.listitem_ranklist_item_layout_item_count_textview));
			// Each item is a CountUser whose user id is matched. With a null tapUserId, equals is
			// always false, so nothing is tapped.
			if (((CountUser) list.getItemAtPosition(i)).getUser().getId().equals(tapUserId)) {
				list.performItemClick(row, i, i);
				taps++;
				Intent zone = TestSupport.nextStarted(activity);
				assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
				assertEquals(tapUserId, zone.getStringExtra(ZoneActivity.EXTRA_USER_ID));
			}
		}
		// Exactly one tap is required when an id is given, which fails for an id that is missing
		// from the list or listed twice.
		assertEquals(tapUserId == null ? 0 : 1, taps);
		return rows.toString();
	}

	private static String text(View row, int id) {
		// Reads the text of the row child with the given id.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
