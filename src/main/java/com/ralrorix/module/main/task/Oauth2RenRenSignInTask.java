/*
 * Signs in with a RenRen user id, POSTed as renren_uid alongside the client id and secret. The
 * server's Response is stored unparsed and logged. Call setOpenId before doWork.
 */
package com.ralrorix.module.main.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class Oauth2RenRenSignInTask extends BaseTask {

    private static final String URL = "https://api.socialapp.example/oauth2/renren_sign_in";

    private static final String TAG = Oauth2RenRenSignInTask.class.getSimpleName();

    private String openId;

    public Oauth2RenRenSignInTask() {
        super();
        setTaskId(6);
    }
    
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public void doWork() {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("client_id", FansbookApp.CLIENT_ID);
        params.put("client_secret", FansbookApp.CLIENT_SECRET);
        // If setOpenId was never called, the map holds null for this field.
        params.put("renren_uid", openId);

        Response response = http.post(URL, params);

        setResponse(response);

        LogUtil.log(TAG, response.toString());
    }
}
