/*
 * Posts a text update to the Tencent Weibo t/add API. doWork builds form parameters from the app
 * key, the stored QQ token, the openid from setUid and the text from setContent. It sends them in
 * one POST and keeps the reply through setResponse before logging it.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class QQStatusesUpdateTask extends BaseTask {

    private static final String TAG = QQStatusesUpdateTask.class.getSimpleName();
    private static final String URL = "https://open.t.qq.com/api/t/add";

    /**
     * Sent under the openid key, not under a uid key.
     */
    private String uid;
    private String content;

    public QQStatusesUpdateTask() {
        setTaskId(4);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void doWork() {

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("format", "json");
        parameters.put("oauth_consumer_key", FansbookApp.QQ_APP_KEY);
        parameters.put("access_token", mQQAccessToken.getAccessToken());
        parameters.put("openid", uid);
        // format, oauth_version and scope are fixed for every call, so only the token, openid and
        // content vary between requests.
        parameters.put("oauth_version", "2.a");
        parameters.put("scope", "all");
        parameters.put("content", content);

        Response resp = http.post(URL, parameters);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }

}
