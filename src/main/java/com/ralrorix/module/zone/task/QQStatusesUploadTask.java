/*
 * Posts text with one picture to Tencent Weibo t/add_pic as a multipart POST. The body comes from
 * Utility.constructMultipartEntity for the QQ service type, built from the QQ token, the content
 * and the file path. Both setters should be called before doWork, and the reply is stored and
 * logged.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.chuangyipz.Globals;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;

import org.apache.http.entity.mime.MultipartEntity;

public class QQStatusesUploadTask extends BaseTask {

    private static final String TAG = QQStatusesUploadTask.class.getSimpleName();
    private static final String URL = "https://open.t.qq.com/api/t/add_pic";

    private String content;
    private String filePath;

    public QQStatusesUploadTask() {
    	setTaskId(5);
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
                Globals.SNS_TYPE_QQ, mQQAccessToken.getAccessToken(), content,
                filePath);
        // Unlike the text-only QQ task, no app key or openid is added in this class.
        Response resp = http.post(URL, entity);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }

}
