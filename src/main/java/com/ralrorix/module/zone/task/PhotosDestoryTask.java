/*
 * Deletes one photo on the starcircle service by POSTing the client id, the Fansbook OAuth token
 * and the photo id as form parameters. setPhotoId must come before doWork, whose reply is kept
 * through setResponse and then written to the log.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class PhotosDestoryTask extends BaseTask {

    private static final String TAG = PhotosDestoryTask.class.getSimpleName();
    private static final String URL = "https://api.starcircle.example/photos/destroy.json";

    private String photoId;

    public PhotosDestoryTask() {
        setTaskId(67);
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", FansbookApp.CLIENT_ID);
        parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
        // If setPhotoId was never called, the map holds id mapped to null, since HashMap accepts
        // null values.
        parameters.put("id", photoId);

        Response resp = http.post(URL, parameters);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }
}
