/*
 * Posts a status with an image to the starcircle statuses/upload endpoint. The multipart body is
 * built by Utility for the Fansbook service type from the token, the text and the image path set
 * beforehand. The reply is stored and logged.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.chuangyipz.Globals;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;

import org.apache.http.entity.mime.MultipartEntity;

public class StatusesUploadTask extends BaseTask {

    private static final String TAG = StatusesUploadTask.class.getSimpleName();
    private static final String URL = "https://api.starcircle.example/statuses/upload.json";

    private String text;
    /**
     * Passed as the last argument to the entity builder, the same slot the photo upload task fills
     * with its url.
     */
    private String imagePath;

    public StatusesUploadTask() {
        setTaskId(54);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void doWork() {

        MultipartEntity entity = Utility.constructMultipartEntity(Globals.SNS_TYPE_FANSBOOK, mFansbookAccessToken.getAccessToken(), text, imagePath);

        Response resp = http.post(URL, entity);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }

}
