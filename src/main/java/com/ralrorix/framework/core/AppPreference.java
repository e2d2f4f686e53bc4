/*
 * Wraps the app's default SharedPreferences as a lazily created singleton and names the keys used
 * across the app: per-service tokens, user ids and expiry times, then account, refresh-time and
 * filter settings. Every accessor looks up the default preferences again from a Context held in a
 * static field. That Context is taken from FansbookApp.getContext() when the first instance is
 * built, so it must already be available by then. Reads return "" or 0 for a missing key, and
 * AccessToken treats those defaults as meaning not stored.
 */
package com.ralrorix.framework.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.ralrorix.chuangyipz.FansbookApp;

public class AppPreference {

	/**
	 * Static, so it outlives the instance, and it is assigned only while still null, on the first
	 * construction.
	 */
	private static Context mContext;

	private static AppPreference mInstance;

	private AppPreference() {
		if (mContext == null) {
			mContext = FansbookApp.getContext();
		}
	}

	public static AppPreference getInstance() {
		if (mInstance == null)
			mInstance = new AppPreference();

		return mInstance;
	}

	public final static String FANSBOOK_ACCESS_TOKEN = "fansbook_access_token";
	public final static String FANSBOOK_REMIND_IN = "fansbook_remind_in";
	public final static String FANSBOOK_REFRESH_TOKEN = "fansbook_refresh_token";

	public final static String QQ_ACCESS_TOKEN = "qq_access_token";
	public final static String QQ_UID = "qq_uid";
	public final static String QQ_REMIND_IN = "qq_remind_in";
	public final static String QQ_REFRESH_TOKEN = "qq_refresh_token";

	public final static String SINA_ACCESS_TOKEN = "sina_access_token";
	public final static String SINA_UID = "sina_uid";
	public final static String SINA_REMIND_IN = "sina_remind_in";
	public final static String SINA_REFRESH_TOKEN = "sina_refresh_token";

	public final static String RENREN_ACCESS_TOKEN = "rr_access_token";
	public final static String RENREN_UID = "rr_uid";
	public final static String RENREN_REMIND_IN = "rr_remind_in";
	public final static String RENREN_REFRESH_TOKEN = "rr_refresh_token";

	public final static String ACCOUNT_ID = "account_id";
	public final static String USER_ID = "user_id";
	public final static String XMPP_USERNAME = "xmpp_username";
	public final static String USER_AVATAR = "user_avatar";

	public static final String BUZZ_LAST_REFRESH_TIME = "buzz_last_refresh_time";
	public static final String LAST_REGISTER_TIME = "last_register_time";
	public static final String OFFICIAL_WEIBO = "official_weibo";
	public static final String SINA_WEIBO_LAST_REFRESH_TIME = "sina_weibo_last_refresh_time";
	public static final String LAST_RECOMMEND_USER_ID = "last_recommend_user_id";

	public static final String FILTER_STATUS = "filter_status";
	public static final String FILTER_PORTRAIT = "filter_portrait";
	public static final String FILTER_DISTANCE = "filter_distance";
	public static final String FILTER_SEX = "filter_sex";
	public static final String FILTER_AGE_FROM = "filter_age_from";
	public static final String FILTER_AGE_TO = "filter_age_to";

	public static final String ABOUT = "about";

	/**
	 * commit() writes to storage synchronously on the calling thread. Its boolean result is
	 * ignored, so a failed write is not reported.
	 */
	public void putString(String key, String value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putLong(String key, long value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Editor editor = sp.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public String getString(String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		// A missing key yields the empty string.
		return sp.getString(key, "");
	}

	public long getLong(String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return sp.getLong(key, 0);
	}

	/**
	 * Tells a stored value apart from one that only reads back as the default "" or 0.
	 */
	public boolean contains(String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return sp.contains(key);
	}

	public void remove(String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Removes every key in the default preferences, including all stored tokens and expiry times
	 * for each service.
	 */
	public void clear() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
