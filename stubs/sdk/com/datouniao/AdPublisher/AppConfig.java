package com.datouniao.AdPublisher;

import android.content.Context;

/**
 * Stand-in for the offer-wall SDK's settings holder (the real SDK is not available). It only keeps
 * what the app hands in.
 */
public class AppConfig {

	String appId;
	String secretKey;
	Context ctx;
	ReceiveNotifier receiveNotifier;

	public void setAppID(String appId) {
		this.appId = appId;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public void setReceiveNotifier(ReceiveNotifier receiveNotifier) {
		this.receiveNotifier = receiveNotifier;
	}
}
