/*
 * Drives the app under Robolectric against the in-process stub server. freshServer belongs in each
 * test's setup, before anything touches the app's singletons. The other helpers then sign in
 * through the real login screen, open activities, tap tiles and pull lists. Background work runs
 * on real AsyncTask threads, so every wait goes through waitFor, which alternates idling the main
 * looper with short sleeps until a condition holds or 30 seconds pass. settle and waitForStart
 * build on it to wait for queued tasks and for started activities.
 */
package com.ralrorix.chuangyipz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.FansbookAccessToken;
import com.ralrorix.framework.xmpp.XmppManager;
import com.ralrorix.module.main.activity.LoginActivity;

import stubserver.StubServer;

/** Shared steps of the tests: the stub server, waiting for tasks, signing in through the app. */
public class TestSupport {

	/** Singletons that keep the previous test's application or session in static fields. */
	private static final String[] SINGLETONS = { "com.ralrorix.framework.core.AppPreference",
			"com.ralrorix.framework.core.FansbookAccessToken", "com.ralrorix.framework.core.SinaAccessToken",
			"com.ralrorix.framework.core.QQAccessToken", "com.ralrorix.framework.core.RenRenAccessToken",
			"com.ralrorix.framework.provider.MessageManager", "com.ralrorix.framework.provider.NotificationManager",
			"com.ralrorix.framework.provider.SinaWeiboStatusManager", "com.ralrorix.framework.view.CustomNotification" };

	/**
	 * Starts the stub server (once per JVM) with its seed data only, and drops the singletons that
	 * an earlier test of the same JVM left holding its application.
	 */
	public static void freshServer() {
		StubServer.start();
		StubServer.reset();
		// Setting the system property applog to true, as with -Dapplog=true, sends the app's log
		// output to the console.
		if (Boolean.getBoolean("applog")) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		for (String name : SINGLETONS) {
			try {
				Class<?> type = Class.forName(name);
				for (java.lang.reflect.Field field : type.getDeclaredFields()) {
					int mod = field.getModifiers();
					// Only static, non-final fields holding the class's own instance or a Context
					// are cleared; final ones could not be set by reflection, and other statics
					// keep their values.
					if (java.lang.reflect.Modifier.isStatic(mod) && !java.lang.reflect.Modifier.isFinal(mod)
							&& (field.getType() == type || field.getType() == android.content.Context.class)) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			} catch (Exception e) {
				// A missing class or a refused field fails the setup, instead of letting the test
				// run on the previous test's state.
				throw new AssertionError(e);
			}
		}
		// CommonActivity keeps the singletons in static fields: point them at the new ones.
		try {
			// This must come after the clearing above, so that each getInstance call here runs
			// only once the old instances have been dropped.
			for (java.lang.reflect.Field field : com.ralrorix.framework.activity.CommonActivity.class
					.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
						&& java.util.Arrays.asList(SINGLETONS).contains(field.getType().getName())) {
					field.setAccessible(true);
					// getInstance is looked up on the field's declared type, so every listed
					// singleton class needs a static no-argument getInstance.
					field.set(null, field.getType().getMethod("getInstance").invoke(null));
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds; tasks run on real background threads. */
	public static void waitFor(Callable<Boolean> condition) {
		// The 30-second deadline is wall time and is checked only between polls.
		long end = System.currentTimeMillis() + 30000;
		try {
			// The condition is checked before the first idle; if it already holds, only the final
			// idle below runs.
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					// fail throws an AssertionError, which passes through the catch below because
					// that catch takes only Exception.
					fail("timed out waiting");
				}
				// Runs what background threads have posted to the main thread, such as AsyncTask
				// results, so that the condition can change.
				shadowOf(Looper.getMainLooper()).idle();
				// Gives the background threads time to make progress between polls.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// An exception thrown by the condition itself fails the test, wrapped.
			throw new AssertionError(e);
		}
		// One more idle, so that work posted just as the condition came true also runs before the
		// caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the given one started, or null. */
	public static Intent nextStarted(Activity activity) {
		// Robolectric takes the intent off its queue, so each started activity is returned once; a
		// second call gives the next one or null.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Waits until the activity starts another one and returns that intent. */
	public static Intent waitForStart(final Activity activity) {
		// A one-element array lets the anonymous Callable hand the intent out. The first poll that
		// finds one also ends the wait, so no intent is taken off the queue and lost.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = nextStarted(activity);
				return started[0] != null;
			}
		});
		return started[0];
	}

	/**
	 * Opens the activity the intent names, through its whole start. The dashboard's own requests
	 * (and the version check's dialog) are answered before it is handed back, so that they don't
	 * cross what a test does next.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The intent must name its component explicitly, because the activity class is loaded from
		// that name.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup takes the activity through create, start and resume and makes it visible.
		T activity = controller.setup().get();
		// Only the dashboard is settled. Other screens come back with their requests possibly
		// still running, so callers must wait for their results.
		if (activity instanceof com.ralrorix.module.main.activity.MainActivity) {
			settle();
		}
		return activity;
	}

	/**
	 * Runs what the main looper holds (a dialog button's listener, say), then waits until every task
	 * queued so far has run and its answer has reached its screen.
	 */
	public static void settle() {
		// Idling first lets pending listeners queue their tasks before the marker below is queued.
		shadowOf(Looper.getMainLooper()).idle();
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		// SERIAL_EXECUTOR runs its runnables one at a time in order, so this countDown runs only
		// after every task queued before it; tasks given to another executor are not waited for.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// Each task posts its result to the main thread before the next runnable starts, so the
		// idles in waitFor deliver the last task's result too.
		waitFor(() -> done.getCount() == 0);
	}

	/** Taps the dashboard tile with the item id, on either page, and returns the screen it starts. */
	public static Intent tile(com.ralrorix.module.main.activity.MainActivity main, int itemId) {
		// The first page is searched before the second. The match is on the GridViewItem's own
		// item id, not on its position.
		for (int page : new int[] { R.id.main_layout_first_page, R.id.main_layout_second_page }) {
			android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) main.findViewById(page);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (((com.ralrorix.module.main.model.GridViewItem) grid.getAdapter().getItem(i)).getItemId() == itemId) {
					// The click is sent with no row view, and the position doubles as the row id.
					grid.performItemClick(null, i, i);
					return waitForStart(main);
				}
			}
		}
		// Reached only when neither page holds the tile.
		throw new AssertionError("no tile " + itemId);
	}

	/** Scrolls the screen's list to its top, then pulls it down far enough and lets go, as a finger would. */
	public static void pull(Activity activity) {
		final View container = activity.findViewById(R.id.pull_to_refresh_view_layout_container);
		final android.widget.ListView list = list(activity);
		// The wait makes sure the top row is actually shown before the drag starts.
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		long t = android.os.SystemClock.uptimeMillis();
		// A press at y 10, a move to y 400 and a release there: a 390-pixel downward drag at x 10,
		// with all events stamped at the same time t.
		for (int[] step : new int[][] { { android.view.MotionEvent.ACTION_DOWN, 10 },
				{ android.view.MotionEvent.ACTION_MOVE, 400 }, { android.view.MotionEvent.ACTION_UP, 400 } }) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, step[0], 10, step[1], 0);
			// Each event goes straight to the container's onTouchEvent, so no parent gets to
			// intercept it.
			container.onTouchEvent(e);
			e.recycle();
		}
	}

	/** The list inside the screen's pull-to-refresh view. */
	public static android.widget.ListView list(Activity activity) {
		// The screen's container must be a PullToRefreshListView, or the cast fails.
		return ((com.ralrorix.framework.view.PullToRefreshListView) activity
				.findViewById(R.id.pull_to_refresh_view_layout_container)).getList();
	}

	/** Runs the service the app started (as Android would) and waits for its XMPP login. */
	public static org.jivesoftware.smack.Connection startService(Class<? extends android.app.Service> type,
			final org.jivesoftware.smack.Connection old) {
		Intent started;
		do {
			// Other started services met first are dropped from the queue. If the queue runs out
			// before one of this type appears, started is null and the call fails with an
			// exception.
			started = shadowOf(app()).getNextStartedService();
		} while (!type.getName().equals(started.getComponent().getClassName()));
		// The service is created and given a start command with flags 0 and start id 1.
		Robolectric.buildService(type, started).create().startCommand(0, 1);
		// The connection must be a new one, not the old one passed in, and it must be
		// authenticated; pass null when there was no connection before.
		waitFor(() -> XmppManager.getConnection() != null && XmppManager.getConnection() != old
				&& XmppManager.getConnection().isAuthenticated());
		return XmppManager.getConnection();
	}

	/** Signs in on the login screen with the account and password; returns the dashboard's intent. */
	public static Intent login(String account, String password) {
		// A fresh login screen is built with no intent, and its fields are filled in and its
		// button tapped as a user would.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_layout_fansbook_account_edittext)).setText(account);
		((EditText) login.findViewById(R.id.login_layout_fansbook_password_edittext)).setText(password);
		login.findViewById(R.id.login_layout_login_button).performClick();
		// If sign-in fails and nothing is started, this times out after 30 seconds.
		return waitForStart(login);
	}

	/** Runs a task of the app's own at once, as its AsyncTask would, and returns its response. */
	public static com.ralrorix.framework.core.Response run(com.ralrorix.framework.core.BaseTask task) {
		// The task runs on the calling thread, so its request is made and its response kept before
		// this returns; no looper work is involved.
		task.run();
		return task.getResponse();
	}

	/** Forgets the stored session, as a first start would have it. */
	public static void signOut() {
		// Both the stored preferences and the in-memory token are cleared.
		AppPreference.getInstance().clear();
		FansbookAccessToken.getInstance().setAccessToken(null);
	}

	/** Every text the view tree shows, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Invisible and gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, while buttons and edit texts count because they are TextViews.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		// Children are visited in order, depth first, so the texts come out in view-tree order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	public static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
