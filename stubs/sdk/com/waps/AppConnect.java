package com.waps;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the offer-wall SDK's entry point (the real SDK is not available). It opens no offer
 * wall; the balance it reports is 0 unless a test's own call to {@link #awardPoints(int)} adds
 * some. getInstance never returns null.
 */
public class AppConnect {

	private static final String TAG = "WapsStandIn";
	private static AppConnect sInstance;
	private int mPoints;

	public static synchronized AppConnect getInstance(String appId, String pid, Context context) {
		return getInstance(context);
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AppConnect();
		}
		return sInstance;
	}

	public void showOffers(Context context) {
		Log.i(TAG, "offer wall not available in this build");
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("points", mPoints);
	}

	public void spendPoints(int points, UpdatePointsNotifier notifier) {
		if (points > mPoints) {
			notifier.getUpdatePointsFailed("not enough points");
			return;
		}
		mPoints -= points;
		notifier.getUpdatePoints("points", mPoints);
	}

	/** For tests: points earned on the offer wall. */
	public void awardPoints(int points) {
		mPoints += points;
	}

	@Override
	public void finalize() {
		if (sInstance == this) {
			sInstance = null;
		}
	}
}
