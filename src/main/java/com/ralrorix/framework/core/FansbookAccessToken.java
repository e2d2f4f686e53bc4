/*
 * Singleton AccessToken whose tag matches none of the Sina, QQ or RenRen tags, so its values live
 * under the FANSBOOK preference keys.
 */
package com.ralrorix.framework.core;

public class FansbookAccessToken extends AccessToken {

	private static FansbookAccessToken mInstance;

	protected static final String TAG = FansbookAccessToken.class
			.getSimpleName();

	public static FansbookAccessToken getInstance() {
		if (mInstance == null)
			mInstance = new FansbookAccessToken();
		return mInstance;
	}

	public FansbookAccessToken() {
		super(TAG);
	}
}
