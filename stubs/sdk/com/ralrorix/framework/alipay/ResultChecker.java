package com.ralrorix.framework.alipay;

/**
 * Stand-in for the billing provider's check of a pay result's signature (the provider and its
 * public key are not part of this project). No signature can be verified here, so a result that
 * reports a payment (status 9000) always fails the check; other results hold nothing to check.
 */
public class ResultChecker {

	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;

	private final String mResult;

	public ResultChecker(String result) {
		mResult = result;
	}

	public int checkSign() {
		if (mResult == null || !mResult.contains("resultStatus={9000}")) {
			return RESULT_INVALID_PARAM;
		}
		return RESULT_CHECK_SIGN_FAILED;
	}
}
