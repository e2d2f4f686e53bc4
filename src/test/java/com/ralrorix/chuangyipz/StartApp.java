/*
 * Prints the launcher screen for a manual look: the activity's class name between "==" marks, then
 * every visible text, one per line.
 */
package com.ralrorix.chuangyipz;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The start (README): brings up the stub server, opens the launcher activity that the manifest
 * names under Robolectric, the app's host, and prints what its screen shows. Not a test: surefire
 * runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Unlike freshServer, nothing is reset and no singletons are cleared here, so the stub
		// serves whatever data it already holds.
		StubServer.start();
		Intent launch = TestSupport.app().getPackageManager()
				.getLaunchIntentForPackage(TestSupport.app().getPackageName());
		// open settles pending requests only when the launcher opens MainActivity.
		Activity activity = TestSupport.open(launch);
		System.out.println("== " + activity.getClass().getName() + " ==");
		System.out.print(TestSupport.texts(activity.getWindow().getDecorView()));
	}
}
