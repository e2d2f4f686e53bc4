/*
 * Posts text with one image to Sina Weibo's statuses/upload API. The multipart body comes from
 * Utility for the Sina service type, built from the Sina token, the text and the file path.
 * setText and setFilePath should both be called before doWork, and the reply is stored through
 * setResponse and then logged.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.chuangyipz.Globals;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;

import org.apache.http.entity.mime.MultipartEntity;

public class SinaStatusesUploadTask extends BaseTask {

    private static final String TAG = SinaStatusesUploadTask.class.getSimpleName();
    private static final String URL = "https://api.weibo.com/2/statuses/upload.json";

    private String text;
    private String filePath;

    public SinaStatusesUploadTask() {
        setTaskId(15);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void doWork() {

        MultipartEntity entity = Utility.constructMultipartEntity(
                Globals.SNS_TYPE_SINA, mSinaAccessToken.getAccessToken(), text,
                filePath);
        // The same http.post used elsewhere for form maps is called here with an entity; only the
        // argument type differs.
        Response resp = http.post(URL, entity);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }

}
