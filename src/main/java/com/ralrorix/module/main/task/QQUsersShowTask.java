/*
 * Fetches a user's profile from the Tencent Weibo open API with a GET, using the app key, the QQ
 * access token and the open id set through setUid. The raw Response is stored for the caller and
 * logged. Unlike the other tasks, this one calls the external QQ service directly rather than the
 * app's own server.
 */
package com.ralrorix.module.main.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class QQUsersShowTask extends BaseTask {

    private static final String URL = "https://open.t.qq.com/api/user/info";

    private static final String TAG = QQUsersShowTask.class.getSimpleName();

    private String uid;

    public QQUsersShowTask() {
        super();

        setTaskId(3);
    }

    /**
     * The value is sent as openid, so it must be the QQ open id.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void doWork() {

        HashMap<String, String> params = new HashMap<String, String>();

        // format: 返回包的格式
        params.put("format", "json");
        // oauth_consumer_key: 应用的AppKey
        params.put("oauth_consumer_key", FansbookApp.QQ_APP_KEY);
        // access_token: 授权时获得的accesstoken
        params.put("access_token", mQQAccessToken.getAccessToken());
        // openid: 用户的身份标识
        params.put("openid", uid);
        // oauth_version: 固定字符串"2.a"
        params.put("oauth_version", "2.a");
        // scope: 指定调用的API
        params.put("scope", "all");

        Response resp = http.get(URL, params);

        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
