/*
 * Singleton AccessToken for RenRen. setAccessTokenInvalid clears the access token, refresh token
 * and expiry, both in memory and in preferences.
 */
package com.ralrorix.framework.core;

public class RenRenAccessToken extends AccessToken {

	private static RenRenAccessToken mInstance;

	protected static final String TAG = RenRenAccessToken.class.getSimpleName();

	public static RenRenAccessToken getInstance() {
		if (mInstance == null)
			mInstance = new RenRenAccessToken();
		return mInstance;
	}

	public RenRenAccessToken() {
		super(TAG);
	}

	public void setAccessTokenInvalid() {
		mAccessToken = "";
		mRemindIn = 0;
		mRefreshToken = "";
		setAccessToken(mAccessToken);
		// Stores "0" seconds, so the expiry equals the call time and the token reads as invalid
		// afterwards.
		setRemindIn(mRemindIn + "");
		setRefreshToken(mRefreshToken);
	}
}
