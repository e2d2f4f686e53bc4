/*
 * Static dialog helpers for the payment screen. showDialog shows an alert with one OK button.
 * showProgress shows a ProgressDialog and returns it, and the caller must dismiss it itself.
 */
package com.ralrorix.framework.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.ralrorix.chuangyipz.R;

/**
 * Part of the stand-in for the billing provider's client (the provider's secure-pay plug-in is not
 * part of this project): the dialogs the payment screen shows.
 */
public class BaseHelper {

	public static void showDialog(Activity context, String title, String message, int iconResId) {
		// The null listener on the positive button means OK only dismisses the alert.
		new AlertDialog.Builder(context).setIcon(iconResId).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
