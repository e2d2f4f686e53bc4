/*
 * Requests the details of one photo as a GET with the client id and the current access token, plus
 * the photo id when it is set. doWork stores the response with setResponse for the caller, and
 * task id 66 lets result handlers tell this request apart.
 */
package com.ralrorix.module.officalalbum;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * 获得某个图片的详细信息
 */
public class PhotosShowTask extends BaseTask {

	private static final String TAG = AppPhotosShowTask.class.getSimpleName();
	private static final String URL = "https://api.photoclub.example/photos/show.json";
	private String photoId;

	public PhotosShowTask() {
		setTaskId(66);
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());

		// A null or empty photoId leaves "id" out of the request entirely.
		if (!TextUtils.isEmpty(photoId)) {
			parameters.put("id", photoId);
		}

		Response resp = http.get(URL, parameters);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());
	}

}
