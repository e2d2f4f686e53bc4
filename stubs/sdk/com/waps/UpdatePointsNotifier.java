package com.waps;

/**
 * Stand-in for the offer-wall SDK's points callback (the real SDK is not available).
 */
public interface UpdatePointsNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
