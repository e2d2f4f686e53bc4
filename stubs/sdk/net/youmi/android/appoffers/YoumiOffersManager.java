package net.youmi.android.appoffers;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the offer-wall SDK's entry point (the real SDK is not available). It opens no offer
 * wall, checks nothing and reports no earned points.
 */
public class YoumiOffersManager {

	private static final String TAG = "YoumiStandIn";

	public static void init(Context context, String appId, String appSecret) {
	}

	public static void checkStatus(Context context, CheckStatusNotifier notifier) {
	}

	public static void showOffers(Context context, int type, EarnedPointsNotifier notifier) {
		Log.i(TAG, "offer wall not available in this build");
	}
}
