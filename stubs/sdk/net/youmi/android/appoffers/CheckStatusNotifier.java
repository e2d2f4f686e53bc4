package net.youmi.android.appoffers;

import android.content.Context;

/**
 * Stand-in for the offer-wall SDK's status callback (the real SDK is not available).
 */
public interface CheckStatusNotifier {

	void onCheckStatusConnectionFailed(Context context);

	void onCheckStatusResponse(Context context, boolean isAppInvalid, boolean isInTestMode,
			boolean isDeviceInvalid);
}
