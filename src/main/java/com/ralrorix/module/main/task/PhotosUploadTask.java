/*
 * Uploads one photo file as a multipart POST built by Utility.constructMultipartEntity from the
 * Fansbook SNS type, the user's access token and the file path. The server Response is stored and
 * logged. setFilePath must be called before doWork.
 */
package com.ralrorix.module.main.task;

import com.ralrorix.chuangyipz.Globals;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;

import org.apache.http.entity.mime.MultipartEntity;

public class PhotosUploadTask extends BaseTask {

    private static final String URL = "https://api.socialapp.example/photos/upload.json";
    private static final String TAG = PhotosUploadTask.class.getSimpleName();

    private String filePath;

    public PhotosUploadTask() {
        super();
        setTaskId(14);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void doWork() {

        // mFansbookAccessToken is inherited and read without a null check; the third argument is
        // passed as null.
        MultipartEntity reqEntity = Utility.constructMultipartEntity(Globals.SNS_TYPE_FANSBOOK,
                mFansbookAccessToken.getAccessToken(), null, filePath);

        Response resp = http.post(URL, reqEntity);

        this.setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }
}
