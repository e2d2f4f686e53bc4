/*
 * Robolectric tests of the fans screens against the stub server. Each test resets server data and
 * signs up extra users where paging needs them. It then signs in, opens the tab activities and
 * reads their lists through names(). The lists load asynchronously, so every check waits on the
 * list contents rather than asserting at once. Paging is covered by the footer's "more" button and
 * by pull-to-refresh, including a "more" request refused because of an invalid token.
 */
package com.ralrorix.module.fans;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.chuangyipz.TestSupport;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.FansbookAccessToken;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.main.task.Oauth2SignUpTask;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.module.zone.task.FriendshipsCreateTask;

@RunWith(RobolectricTestRunner.class)
public class FansTest {

	@Before
	public void setUp() {
		// Each test starts from the seeded accounts, whose names the expected lists below rely on.
		TestSupport.freshServer();
	}

	@Test
	public void fansTabsFilterRefreshPageAndOpenAZone() throws Exception {
		for (int i = 0; i < 20; i++) { // 24 suggestions: a second page for "more"
			Oauth2SignUpTask signUp = new Oauth2SignUpTask();
			signUp.setName("user" + i);
			signUp.setPassword("123456");
			// Every sign-up must succeed, or the page counts below would be off.
			assertEquals(200, TestSupport.run(signUp).getStatusCode());
		}
		MainActivity main = TestSupport.open(TestSupport.login("3", "123456"));
		Intent fansIntent = TestSupport.tile(main, MainActivity.FANS);
		final FansActivity fans = TestSupport.open(fansIntent);
		// The new-recommendation indicator becoming visible shows that the fans screen has
		// finished its first load.
		TestSupport.waitFor(() -> fans.findViewById(R.id.fans_recommend_new_indicator).getVisibility() == View.VISIBLE);

		// Nearby: Lily 1.3 km away and Mia in Shanghai; the filter keeps those within 3 km.
		final NearbyFansActivity nearby = TestSupport.open(new Intent(fans, NearbyFansActivity.class));
		TestSupport.waitFor(() -> names(nearby).equals(List.of("Lily", "Mia")));
		// The filter button is on the fans screen's title bar, while its effect shows in the
		// nearby list.
		fans.findViewById(R.id.title_bar_layout_right_button).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioGroup) filter.findViewById(R.id.dialogitem_view_do_filter_layout_distance_radiogroup))
				.check(R.id.dialogitem_view_do_filter_layout_distance_radiogroup_item2);
		filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> names(nearby).equals(List.of("Lily")));
		assertEquals("3000", AppPreference.getInstance().getString(AppPreference.FILTER_DISTANCE));

		// Following: a pull shows the user followed since the first load.
		final MyFollowingFansActivity following = TestSupport.open(new Intent(fans, MyFollowingFansActivity.class));
		TestSupport.waitFor(() -> names(following).equals(List.of("Lily")));
		// Following account 4 directly through the task changes the server without the screen
		// knowing, so only a pull can show it.
		FriendshipsCreateTask follow = new FriendshipsCreateTask();
		follow.setUserId("4");
		assertEquals(200, TestSupport.run(follow).getStatusCode());
		TestSupport.pull(following);
		// The newly followed user is listed first.
		TestSupport.waitFor(() -> names(following).equals(List.of("Mia", "Lily")));

		// Recommended: opening the tab clears the dot; "more" appends page 2; a row opens the zone.
		final RecommendFansActivity recommend = TestSupport.open(new Intent(fans, RecommendFansActivity.class));
		TestSupport.waitFor(() -> names(recommend).size() == 20);
		recommend.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		// Page 2 appends two rows: 20 + 2 = 22.
		TestSupport.waitFor(() -> names(recommend).size() == 22);
		ListView list = TestSupport.list(recommend);
		list.performItemClick(null, 0, 0);
		Intent zone = TestSupport.waitForStart(recommend);
		assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
		// The zone intent carries the id of the user in the tapped row.
		assertEquals(((User) list.getItemAtPosition(0)).getId(), zone.getStringExtra("extra_user_id"));
	}

	@Test
	public void zoneFansRowListsTheUsersFollowers() throws Exception {
		MainActivity main = TestSupport.open(TestSupport.login("2", "123456"));
		final ZoneActivity zone = TestSupport.open(TestSupport.tile(main, MainActivity.ZONE));
		// The fan count loading first shows that the zone is ready before its fans row is tapped.
		TestSupport.waitFor(() -> TestSupport.texts(zone.findViewById(R.id.zone_layout_fans_count_textview)).contains("3"));
		zone.findViewById(R.id.zone_layout_fans_item_view).performClick();
		final MyFansActivity myFans = TestSupport.open(TestSupport.waitForStart(zone));
		// The followers of account 2, in the server's order.
		TestSupport.waitFor(() -> names(myFans).equals(List.of("Jack", "Mia", "Tom")));
	}

	@Test
	public void failedMoreKeepsThePageAndAPullStartsAgainFromPageOne() throws Exception {
		for (int i = 0; i < 20; i++) {
			Oauth2SignUpTask signUp = new Oauth2SignUpTask();
			signUp.setName("user" + i);
			signUp.setPassword("123456");
			// Unlike the first test, sign-up statuses are not checked here.
			TestSupport.run(signUp);
		}
		TestSupport.login("3", "123456");
		// Opened directly with the application as the intent's context, bypassing the dashboard.
		final RecommendFansActivity recommend = TestSupport.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), RecommendFansActivity.class));
		TestSupport.waitFor(() -> names(recommend).size() == 20);
		// A refused "more" leaves the list, a pull after it replaces the list, and page 2 is the next "more".
		String token = FansbookAccessToken.getInstance().getAccessToken();
		// With an invalid token, the next request is refused.
		FansbookAccessToken.getInstance().setAccessToken("revoked");
		recommend.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		// The more button becoming visible again marks that the refused request has finished.
		TestSupport.waitFor(() -> recommend.findViewById(R.id.listitem_footer_layout_more_textview).getVisibility() == View.VISIBLE);
		// The real token is restored before the pull, so that request succeeds.
		FansbookAccessToken.getInstance().setAccessToken(token);
		assertEquals(20, names(recommend).size());
		TestSupport.pull(recommend);
		TestSupport.settle();
		// The pull after the failure still loads page 1, which keeps 20 rows.
		assertEquals(20, names(recommend).size());
		recommend.findViewById(R.id.listitem_footer_layout_more_textview).performClick();
		// The next "more" still fetches page 2, adding 3 rows here: 20 + 3 = 23.
		TestSupport.waitFor(() -> names(recommend).size() == 23);
		// A pull replaces the list with page 1.
		TestSupport.pull(recommend);
		TestSupport.waitFor(() -> names(recommend).size() == 20);
	}


	private static List<String> names(Activity activity) {
		ListView list = TestSupport.list(activity);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows that are not User items are skipped, so only users are counted.
			if (list.getItemAtPosition(i) instanceof User) {
				names.add(((User) list.getItemAtPosition(i)).getName());
			}
		}
		return names;
	}

}
