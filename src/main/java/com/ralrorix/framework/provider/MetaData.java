/*
 * Builds the content URIs once, when the class is first loaded. getAuthority reuses
 * FansbookApp.AUTHORITIES if it is already set. Otherwise it reads the first provider declared in
 * the app's own package and stores that authority back into FansbookApp.AUTHORITIES, so later
 * readers get the same value.
 */
package com.ralrorix.framework.provider;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.utils.LogUtil;

/**
 * Content URIs of the four tables of chuangyipz.Provider, under the authority Provider.onCreate
 * publishes in FansbookApp.AUTHORITIES.
 */
public class MetaData {

	private static final String TAG = MetaData.class.getSimpleName();

	/**
	 * This must stay above the URI fields, because static fields are initialised in declaration
	 * order and the URIs read AUTHORITY.
	 */
	private static final String AUTHORITY = getAuthority();

	public static final Uri CONTENT_URI_NOTIFICATION = Uri.parse("content://" + AUTHORITY + "/notification");
	public static final Uri CONTENT_URI_SINA_WEIBO_STATUS = Uri.parse("content://" + AUTHORITY + "/sina_weibo_status");
	public static final Uri CONTENT_URI_BUZZ = Uri.parse("content://" + AUTHORITY + "/buzz");
	public static final Uri CONTENT_URI_MESSAGE = Uri.parse("content://" + AUTHORITY + "/message");

	private MetaData() {
	}

	/**
	 * When the provider has not been created yet (a host may create it on first use), the
	 * authority is read from the package the same way Provider.onCreate reads it.
	 */
	private static String getAuthority() {
		if (FansbookApp.AUTHORITIES == null) {
			Context context = FansbookApp.getContext();
			try {
				// The first provider listed for this package is taken, so the message provider has
				// to be the first one declared.
				FansbookApp.AUTHORITIES = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers[0].authority;
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.error(TAG, "NameNotFoundException", e);
			}
		}
		return FansbookApp.AUTHORITIES;
	}
}
