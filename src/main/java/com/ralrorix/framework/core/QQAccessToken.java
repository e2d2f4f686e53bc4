/*
 * Singleton AccessToken for QQ that can also wipe its stored credentials.
 */
package com.ralrorix.framework.core;

public class QQAccessToken extends AccessToken {

	private static QQAccessToken mInstance;

	protected static final String TAG = QQAccessToken.class.getSimpleName();

	public static QQAccessToken getInstance() {
		if (mInstance == null)
			mInstance = new QQAccessToken();
		return mInstance;
	}

	public QQAccessToken() {
		super(TAG);
	}

	public void setAccessTokenInvalid() {
		mAccessToken = "";
		mRemindIn = 0;
		mRefreshToken = "";
		setAccessToken(mAccessToken);
		// Stores "0" as the lifetime, so the expiry becomes the current time and
		// isAccessTokenValid returns false from then on.
		setRemindIn(mRemindIn + "");
		setRefreshToken(mRefreshToken);
	}
}
