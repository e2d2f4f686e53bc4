/*
 * Singleton AccessToken for Sina. Its public TAG is what AccessToken compares against to choose
 * the SINA preference keys.
 */
package com.ralrorix.framework.core;

public class SinaAccessToken extends AccessToken {

	private static SinaAccessToken mInstance;

	public final static String TAG = SinaAccessToken.class.getSimpleName();

	public static SinaAccessToken getInstance() {
		if (mInstance == null)
			mInstance = new SinaAccessToken();
		return mInstance;
	}

	public SinaAccessToken() {
		super(TAG);
	}

	public void setAccessTokenInvalid() {
		mAccessToken = "";
		mRemindIn = 0;
		mRefreshToken = "";
		setAccessToken(mAccessToken);
		// Stores "0" seconds, leaving the expiry at the call time, so isAccessTokenValid returns
		// false afterward.
		setRemindIn(mRemindIn + "");
		setRefreshToken(mRefreshToken);
	}
}
