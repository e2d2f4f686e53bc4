package net.youmi.android.appoffers;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the offer-wall SDK's earned-points callback (the real SDK is not available). The
 * list holds {@link EarnedPointsOrder} items.
 */
public interface EarnedPointsNotifier {

	void onEarnedPoints(Context context, List pointsList);
}
