package com.ralrorix.framework.alipay;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the billing provider's pay call (the provider's secure-pay plug-in is not part of
 * this project). It takes no money: every order is answered "not paid" (status 4000), unless a
 * test's own call to {@link #setPaid(boolean)} makes it answer 9000. Its answers carry no provider
 * signature, so they never pass {@link ResultChecker#checkSign()}.
 */
public class MobileSecurePayer {

	private static boolean sPaid;

	/** For tests only. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
		if (!MobileSecurePayHelper.isPluginInstalled(activity)) {
			return false;
		}
		String result = "resultStatus={" + (sPaid ? "9000" : "4000") + "};memo={"
				+ (sPaid ? "" : "not paid") + "};result={" + orderInfo + "}";
		handler.sendMessage(handler.obtainMessage(what, result));
		return true;
	}
}
