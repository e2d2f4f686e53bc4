/*
 * Keeps one service's access token, refresh token and expiry time in memory, and mirrors each of
 * them to AppPreference under keys chosen by the tag the subclass passes in. Getters fill an empty
 * field from preferences on first use, and setters update the field and write it through at once.
 * The tag is compared case-insensitively with the Sina, QQ and RenRen TAG constants. Any other tag
 * falls to the FANSBOOK keys, so each subclass singleton sees only its own stored values.
 */
package com.ralrorix.framework.core;

import android.text.TextUtils;

public class AccessToken {

	private AppPreference mAppPreference = AppPreference.getInstance();

	protected String mAccessToken = "";
	/**
	 * Absolute expiry in epoch milliseconds. 0 means not yet loaded or never stored, because
	 * AppPreference.getLong returns 0 for a missing key.
	 */
	protected long mRemindIn = 0;
	protected String mRefreshToken = "";

	private String mTag = "";

	protected AccessToken(String tag) {
		mTag = tag;
	}

	public String getAccessToken() {
		// An empty field triggers a read. A token that was never stored reads back as "", so this
		// lookup repeats on every call until setAccessToken stores one.
		if (TextUtils.isEmpty(mAccessToken)) {
			if (mTag.equalsIgnoreCase(SinaAccessToken.TAG)) {
				mAccessToken = mAppPreference
						.getString(AppPreference.SINA_ACCESS_TOKEN);
			} else if (mTag.equalsIgnoreCase(QQAccessToken.TAG)) {
				mAccessToken = mAppPreference
						.getString(AppPreference.QQ_ACCESS_TOKEN);
			} else if (mTag.equalsIgnoreCase(RenRenAccessToken.TAG)) {
				mAccessToken = mAppPreference
						.getString(AppPreference.RENREN_ACCESS_TOKEN);
			} else {
				mAccessToken = mAppPreference
						.getString(AppPreference.FANSBOOK_ACCESS_TOKEN);
			}
		}
		return mAccessToken;
	}

	public String getRefreshToken() {
		if (TextUtils.isEmpty(mRefreshToken)) {
			if (mTag.equalsIgnoreCase(SinaAccessToken.TAG)) {
				mRefreshToken = mAppPreference
						.getString(AppPreference.SINA_REFRESH_TOKEN);
			} else if (mTag.equalsIgnoreCase(QQAccessToken.TAG)) {
				mRefreshToken = mAppPreference
						.getString(AppPreference.QQ_REFRESH_TOKEN);
			} else if (mTag.equalsIgnoreCase(RenRenAccessToken.TAG)) {
				mRefreshToken = mAppPreference
						.getString(AppPreference.RENREN_REFRESH_TOKEN);
			} else {
				mRefreshToken = mAppPreference
						.getString(AppPreference.FANSBOOK_REFRESH_TOKEN);
			}
		}
		return mRefreshToken;
	}

	public boolean isAccessTokenValid() {
		// A missing stored expiry reads as 0, so the comparison below returns false. A nonzero
		// value stays cached and is not read from preferences again.
		if (mRemindIn == 0) {
			if (mTag.equalsIgnoreCase(SinaAccessToken.TAG)) {
				mRemindIn = mAppPreference
						.getLong(AppPreference.SINA_REMIND_IN);
			} else if (mTag.equalsIgnoreCase(QQAccessToken.TAG)) {
				mRemindIn = mAppPreference.getLong(AppPreference.QQ_REMIND_IN);
			} else if (mTag.equalsIgnoreCase(RenRenAccessToken.TAG)) {
				mRemindIn = mAppPreference
						.getLong(AppPreference.RENREN_REMIND_IN);
			} else {
				mRemindIn = mAppPreference
						.getLong(AppPreference.FANSBOOK_REMIND_IN);
			}
		}
		return System.currentTimeMillis() < mRemindIn;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
		if (mTag.equalsIgnoreCase(SinaAccessToken.TAG)) {
			mAppPreference.putString(AppPreference.SINA_ACCESS_TOKEN,
					mAccessToken);
		} else if (mTag.equalsIgnoreCase(QQAccessToken.TAG)) {
			mAppPreference.putString(AppPreference.QQ_ACCESS_TOKEN,
					mAccessToken);
		} else if (mTag.equalsIgnoreCase(RenRenAccessToken.TAG)) {
			mAppPreference.putString(AppPreference.RENREN_ACCESS_TOKEN,
					mAccessToken);
		} else {
			mAppPreference.putString(AppPreference.FANSBOOK_ACCESS_TOKEN,
					mAccessToken);
		}
	}

	public void setRemindIn(String remindIn) {
		// The argument is a lifetime in seconds, turned into an absolute deadline: "3600" at time
		// T gives T + 3,600,000. A non-numeric string makes Long.parseLong throw before anything
		// is stored.
		mRemindIn = System.currentTimeMillis() + Long.parseLong(remindIn)
				* 1000;
		if (mTag.equalsIgnoreCase(SinaAccessToken.TAG)) {
			mAppPreference.putLong(AppPreference.SINA_REMIND_IN, mRemindIn);
		} else if (mTag.equalsIgnoreCase(QQAccessToken.TAG)) {
			mAppPreference.putLong(AppPreference.QQ_REMIND_IN, mRemindIn);
		} else if (mTag.equalsIgnoreCase(RenRenAccessToken.TAG)) {
			mAppPreference.putLong(AppPreference.RENREN_REMIND_IN, mRemindIn);
		} else {
			mAppPreference.putLong(AppPreference.FANSBOOK_REMIND_IN, mRemindIn);
		}
	}

	public void setRefreshToken(String token) {
		mRefreshToken = token;
		if (mTag.equalsIgnoreCase(SinaAccessToken.TAG)) {
			mAppPreference.putString(AppPreference.SINA_REFRESH_TOKEN, token);
		} else if (mTag.equalsIgnoreCase(QQAccessToken.TAG)) {
			mAppPreference.putString(AppPreference.QQ_REFRESH_TOKEN, token);
		} else if (mTag.equalsIgnoreCase(RenRenAccessToken.TAG)) {
			mAppPreference.putString(AppPreference.RENREN_REFRESH_TOKEN, token);
		} else {
			mAppPreference.putString(AppPreference.FANSBOOK_REFRESH_TOKEN,
					token);
		}
	}

}
