/*
 * Thin wrappers over android.util.Log at the debug, info and error levels. Each checks
 * FansbookApp.ENABLE_LOG first, so nothing is logged when it is false. Each also routes its tag
 * through tag(), so a null tag becomes DEFAULT_TAG.
 */
package com.ralrorix.framework.utils;

import android.util.Log;

import com.ralrorix.chuangyipz.FansbookApp;

/**
 * Logging switched by FansbookApp.ENABLE_LOG. A null message is logged as "null"; no Context is
 * needed, so it works before the Application exists.
 */
public class LogUtil {

	private static final String DEFAULT_TAG = "Fansbook";

	public static void log(String tag, String msg) {
		if (FansbookApp.ENABLE_LOG) {
			Log.d(tag(tag), String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		if (FansbookApp.ENABLE_LOG) {
			Log.i(tag(tag), String.valueOf(msg));
		}
	}

	public static void error(String msg) {
		// Messages without a tag of their own go under DEFAULT_TAG.
		error(DEFAULT_TAG, msg);
	}

	public static void error(String tag, String msg) {
		if (FansbookApp.ENABLE_LOG) {
			Log.e(tag(tag), String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg, Throwable e) {
		if (FansbookApp.ENABLE_LOG) {
			Log.e(tag(tag), String.valueOf(msg), e);
		}
	}

	private static String tag(String tag) {
		return tag == null ? DEFAULT_TAG : tag;
	}
}
