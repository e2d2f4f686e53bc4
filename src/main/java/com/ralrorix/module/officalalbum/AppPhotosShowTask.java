/*
 * Builds and sends a GET request for a single app photo, signed with the client id and the user's
 * access token. The response is stored for the caller and logged.
 */
package com.ralrorix.module.officalalbum;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * @Description: 相册详情
 */
public class AppPhotosShowTask extends BaseTask {

	private static final String URL = "https://api.albumhub.example/app_photos/show.json";
	private static final String TAG = AppPhotosShowTask.class.getSimpleName();

	private String photoId;

	public AppPhotosShowTask() {
		this.setTaskId(62);
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// The photo id is sent only when set and non-empty; otherwise the request carries no id
		// parameter.
		if (!TextUtils.isEmpty(photoId)) {
			parameters.put("id", photoId);
		}
		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
