/*
 * Signs in with a QQ open id by POSTing it with the client id and secret, then stores the raw
 * Response for the caller and logs it. setOpenId must be called before doWork, or the
 * tencent_open_id field holds null.
 */
package com.ralrorix.module.main.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class Oauth2QQSignInTask extends BaseTask {

    private static final String URL = "https://api.socialapp.example/oauth2/tencent_weibo_sign_in";

    private static final String TAG = Oauth2QQSignInTask.class.getSimpleName();

    private String openId;

    public Oauth2QQSignInTask() {
        super();
        setTaskId(2);
    }
    
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public void doWork() {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("client_id", FansbookApp.CLIENT_ID);
        params.put("client_secret", FansbookApp.CLIENT_SECRET);
        
        // The open id is sent under tencent_open_id, the same field name the access-token task
        // uses for its QQ grant.
        params.put("tencent_open_id", openId);

        Response response = http.post(URL, params);

        setResponse(response);

        LogUtil.log(TAG, response.toString());
    }
}
