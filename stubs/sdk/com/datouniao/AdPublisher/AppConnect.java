package com.datouniao.AdPublisher;

import android.util.Log;

/**
 * Stand-in for the offer-wall SDK's entry point (the real SDK is not available). It opens no offer
 * wall and reports no earned points; only a test's own call to {@link #receive(float)} hands
 * points to the notifier of the instance made last.
 */
public class AppConnect {

	private static final String TAG = "AdPublisherStandIn";
	private static AppConnect sCurrent;
	private final AppConfig mConfig;
	private float mTotal;

	private AppConnect(AppConfig config) {
		mConfig = config;
	}

	public static AppConnect getInstance(AppConfig config) {
		sCurrent = new AppConnect(config);
		return sCurrent;
	}

	public void ShowAdsOffers() {
		Log.i(TAG, "offer wall not available in this build");
	}

	/** For tests: reports points earned on the offer wall, as the SDK's callback would. */
	public static void receive(float amount) {
		AppConnect current = sCurrent;
		if (current != null && current.mConfig.receiveNotifier != null) {
			current.mTotal += amount;
			current.mConfig.receiveNotifier.GetReceiveResponse("points", amount, current.mTotal, "");
		}
	}

	@Override
	public void finalize() {
		if (sCurrent == this) {
			sCurrent = null;
		}
	}
}
