/*
 * Signs in with a Sina Weibo account value, POSTed as the sina_weibo field together with the
 * client id and secret. The raw Response is stored and logged. Call setSinaWeibo before doWork.
 */
package com.ralrorix.module.main.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class Oauth2SinaWeiboSignInTask extends BaseTask {

    private static final String URL = "https://api.socialapp.example/oauth2/sina_weibo_sign_in";

    private static final String TAG = Oauth2SinaWeiboSignInTask.class.getSimpleName();

    private String sinaWeibo;

    public Oauth2SinaWeiboSignInTask() {
        super();
        setTaskId(0);
    }
    
    public void setSinaWeibo (String sinaWeibo) {
        this.sinaWeibo = sinaWeibo;
    }

    @Override
    public void doWork() {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("client_id", FansbookApp.CLIENT_ID);
        params.put("client_secret", FansbookApp.CLIENT_SECRET);
        // Unset, this field holds null; the value is sent as given, with no check.
        params.put("sina_weibo", sinaWeibo);

        Response response = http.post(URL, params);

        setResponse(response);

        LogUtil.log(TAG, response.toString());
    }
}
