/*
 * Runs the app's first start end to end against the stub server. It checks that the launcher names
 * LoginActivity and seeds an unread notification and message for user 3 through the app's own
 * tasks. It then signs in as user 3 and checks that a second launch skips the login screen.
 * Finally it opens the dashboard and waits until its notify button shows the unread count and the
 * message manager reports unread messages.
 */
package com.ralrorix.chuangyipz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ralrorix.framework.provider.MessageManager;
import com.ralrorix.module.chatting.MessagesSendTextTask;
import com.ralrorix.module.zone.task.FriendshipsCreateTask;
import com.ralrorix.module.main.activity.LoginActivity;
import com.ralrorix.module.main.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		TestSupport.freshServer();
	}

	@Test
	public void launcherOpensAndASignedInSessionGoesOnToTheDashboard() throws Exception {
		Intent launch = TestSupport.app().getPackageManager()
				.getLaunchIntentForPackage(TestSupport.app().getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

		// Jack follows Tom and writes to him, so that he has one unread notification and message.
		TestSupport.login("5", "123456");
		FriendshipsCreateTask follow = new FriendshipsCreateTask();
		follow.setUserId("3");
		assertEquals(200, TestSupport.run(follow).getStatusCode());
		MessagesSendTextTask message = new MessagesSendTextTask();
		message.setReceiverId("3");
		message.setText("hello");
		assertEquals(200, TestSupport.run(message).getStatusCode());
		// Clears user 5's session so that the next sign-in is user 3's own.
		TestSupport.signOut();

		// login returns the intent the login screen started; on a successful sign-in it names
		// MainActivity.
		Intent dashboard = TestSupport.login("3", "123456");
		assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());

		// The session is kept: the launcher now goes straight on to the dashboard.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals(MainActivity.class.getName(),
				TestSupport.waitForStart(again).getComponent().getClassName());

		final MainActivity main = TestSupport.open(dashboard);
		GridView firstPage = (GridView) main.findViewById(R.id.main_layout_first_page);
		// The first page must hold at least 8 tiles, and texts reads only visible views, so the
		// official weibo label has to be on screen.
		assertTrue(firstPage.getAdapter().getCount() >= 8);
		assertTrue(TestSupport.texts(firstPage).contains(main.getString(R.string.official_weibo)));
		final Button notify = (Button) main.findViewById(R.id.main_layout_notify_btn);
		// The count arrives through background tasks, so this polls for up to 30 seconds while
		// running the main looper.
		TestSupport.waitFor(() -> notify.getText().toString().startsWith("1")
				&& MessageManager.getInstance().checkoutUnreadCount() > 0);
	}
}
