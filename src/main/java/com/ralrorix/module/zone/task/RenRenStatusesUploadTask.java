/*
 * Uploads text and a file to the same RenRen restserver.do address as a multipart POST. The entity
 * is built by Utility for the RenRen service type from the token, the content and the file path.
 * Unlike the status-set task, no sig, method or other parameters are added in this class.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.chuangyipz.Globals;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;

import org.apache.http.entity.mime.MultipartEntity;

public class RenRenStatusesUploadTask extends BaseTask {

    private static final String TAG = RenRenStatusesUploadTask.class.getSimpleName();
    private static final String URL = "http://api.renren.com/restserver.do";

    private String content;
    private String filePath;

    public RenRenStatusesUploadTask() {
    	setTaskId(8);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void doWork() {

        MultipartEntity entity = Utility.constructMultipartEntity(
                Globals.SNS_TYPE_RENREN, mRenRenAccessToken.getAccessToken(), content,
                filePath);
        LogUtil.log(TAG, URL);
        LogUtil.log(TAG, entity.toString());
        Response resp = http.post(URL, entity);
        // The reply is logged before setResponse here, the reverse of most tasks. Nothing between
        // the two calls depends on that order.
        LogUtil.log(TAG, resp.toString());
        setResponse(resp);

    }

}
