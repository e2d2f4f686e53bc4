/*
 * Fetches one user's profile from the starcircle users/show endpoint with a GET carrying the
 * client id, the Fansbook token and an optional user id. The reply is logged and then stored
 * through setResponse.
 */
package com.ralrorix.module.zone.task;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class UsersShowTask extends BaseTask {

    private static final String TAG = UsersShowTask.class.getSimpleName();
    private static final String URL = "https://api.starcircle.example/users/show.json";

    private String userId;

    public UsersShowTask() {
        setTaskId(42);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", FansbookApp.CLIENT_ID);
        parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
        // Without a user id, the request carries only client_id and oauth_token, and which profile
        // comes back is decided by the server.
        if (!TextUtils.isEmpty(userId)) {
            parameters.put("user_id", userId);
        }

        Response resp = http.get(URL, parameters);
        LogUtil.log(TAG, resp.toString());
        setResponse(resp);
    }

}
