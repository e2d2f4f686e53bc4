package com.ralrorix.framework.alipay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ralrorix.chuangyipz.R;

/**
 * Stand-in for the billing provider's plug-in check (the provider's secure-pay plug-in is not part
 * of this project). It only looks whether the plug-in is installed on the device; without it the
 * install prompt shows and the answer is false. It bundles and installs nothing.
 */
public class MobileSecurePayHelper {

	static final String PLUGIN_PACKAGE = "com.alipay.android.app";

	private final Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		if (isPluginInstalled(mContext)) {
			return true;
		}
		new AlertDialog.Builder(mContext).setIcon(R.drawable.alipay_info)
				.setTitle(R.string.alipay_confirm_install_hint)
				.setMessage(R.string.alipay_confirm_install)
				.setPositiveButton(R.string.alipay_ensure, null)
				.setNegativeButton(R.string.alipay_cancel, null).show();
		return false;
	}

	static boolean isPluginInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
