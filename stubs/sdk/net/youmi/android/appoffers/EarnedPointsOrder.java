package net.youmi.android.appoffers;

/**
 * Stand-in for one earned-points record of the offer-wall SDK (the real SDK is not available).
 */
public class EarnedPointsOrder {

	private final int points;

	public EarnedPointsOrder(int points) {
		this.points = points;
	}

	public int getPoints() {
		return points;
	}
}
