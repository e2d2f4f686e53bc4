/*
 * Uploads one photo to the starcircle photos endpoint as a multipart POST. The entity is built by
 * Utility for the Fansbook service type from the stored access token and the url. setUrl must be
 * called before doWork, whose reply is stored with setResponse and logged.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.chuangyipz.Globals;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;

import org.apache.http.entity.mime.MultipartEntity;

public class PhotoUploadTask extends BaseTask {

    private static final String TAG = PhotoUploadTask.class.getSimpleName();
    private static final String URL = "https://api.starcircle.example/photos/upload.json";

    /**
     * Stays null until setUrl is called, and doWork passes it unchanged as the last argument to
     * the entity builder.
     */
    private String url;

    public PhotoUploadTask() {
        setTaskId(67);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void doWork() {
        // The photo at url, a file path or an http address, goes in the "photo" part.
        MultipartEntity entity = Utility.constructMultipartEntity(Globals.SNS_TYPE_FANSBOOK, mFansbookAccessToken.getAccessToken(), null, url);

        Response resp = http.post(URL, entity);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }
}
