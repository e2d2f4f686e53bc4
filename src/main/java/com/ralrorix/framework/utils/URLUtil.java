/*
 * Builds the authorization page addresses of three OAuth2 providers from constants in FansbookApp,
 * and reads the parameters of the redirect address that comes back, so the token fields can be
 * taken from its query or fragment. The builders append the constants as they are, without URL
 * encoding. createResImagePath is a separate helper that saves a drawable's bitmap to one fixed
 * cache file and returns its path.
 */
package com.ralrorix.framework.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ralrorix.chuangyipz.FansbookApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Builds the OAuth2 implicit-grant (response_type=token) pages of Sina, QQ and RenRen, reads the
 * parameters of their redirect URLs, and writes resource images to files for uploads.
 */
public class URLUtil {

	private static final String TAG = URLUtil.class.getSimpleName();

	public static String createSinaOauth2Url() {
		return FansbookApp.SINA_OAUTH2_ACCESS_AUTHORIZE_URL + "?client_id=" + FansbookApp.SINA_APP_KEY
				+ "&response_type=token&display=mobile&redirect_uri="
				+ FansbookApp.SINA_REDIRECT_URI;
	}

	public static String buildQQOauth2Url() {
		return FansbookApp.QQ_OAUTH2_AUTHORIZE_URL + "?client_id=" + FansbookApp.QQ_APP_KEY
				+ "&response_type=token&redirect_uri=" + FansbookApp.QQ_REDIRECT_URI;
	}

	public static String buildRenRenOauth2Url() {
		return FansbookApp.RENREN_OAUTH2_AUTHORIZE_URL + "?client_id="
				+ FansbookApp.RENREN_APP_KEY + "&response_type=token&display=touch&redirect_uri="
				+ FansbookApp.RENREN_REDIRECT_URI;
	}

	/**
	 * Collects the name=value pairs of both the query and the #fragment of url. Values are kept
	 * as written (not URL-decoded).
	 */
	public static HashMap<String, String> parseUrl(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (url == null) {
			return map;
		}
		int start = url.indexOf('?');
		// Without a '?', the parameters start at '#', as in a redirect that carries only a
		// fragment.
		if (start < 0) {
			start = url.indexOf('#');
		}
		if (start < 0) {
			return map;
		}
		// Example: "cb?code=1#access_token=abc&expires_in=60" splits into "code=1",
		// "access_token=abc" and "expires_in=60". Pairs without '=' or with an empty name are
		// skipped, a repeated name keeps its last value, and a value may itself contain '='.
		for (String pair : url.substring(start + 1).split("[&#?]")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}

	/**
	 * Writes the image as a JPEG into the app's cache directory.
	 *
	 * @return the file's path, or null when it could not be written
	 */
	public static String createResImagePath(BitmapDrawable bitmapDrawable) {
		// The file name is fixed, so each call overwrites the image written by the previous one.
		File file = new File(FansbookApp.getContext().getCacheDir(), "res_image.jpeg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Quality 100 is the highest JPEG setting. A failed compress returns null, and the
				// finally block still closes the stream.
				if (!bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					return null;
				}
			} finally {
				fos.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtil.error(TAG, "createResImagePath", e);
			return null;
		}
	}
}
