package com.datouniao.AdPublisher;

/**
 * Stand-in for the offer-wall SDK's callback type (the real SDK is not available). Only the
 * member the app implements.
 */
public interface ReceiveNotifier {

	void GetReceiveResponse(String currencyName, float receiveAmount, float totalAmount,
			String serverOrderID);
}
