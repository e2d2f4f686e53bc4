/*
 * Asks the server for the latest app version with a GET that carries the client id, the current
 * user's access token and an os_type of "1". It then stores and logs the raw Response.
 */
package com.ralrorix.module.main.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class CheckVersionTask extends BaseTask {

    private static final String URL = "https://api.socialapp.example/app_versions/latest.json";

    private static final String TAG = CheckVersionTask.class.getSimpleName();

    public CheckVersionTask() {

        super();
        setTaskId(75);
    }

    @Override
    public void doWork() {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("client_id", FansbookApp.CLIENT_ID);
        // mFansbookAccessToken is inherited from BaseTask and must hold a token before doWork
        // runs, because its value is read here without a null check.
        params.put("oauth_token", mFansbookAccessToken.getAccessToken());

        params.put("os_type", "1");

        Response response = http.get(URL, params);

        setResponse(response);

        LogUtil.log(TAG, response.toString());
    }

}
