/*
 * Fetches the unread notifications with a GET that carries the client id and the current access
 * token, and stores the answer for the caller.
 */
package com.ralrorix.module.notification;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class NotificationsUnreadTask extends BaseTask {

    private static final String URL = "https://api.socialhub.example/notifications/unread.json";

    private static final String TAG = NotificationsUnreadTask.class.getSimpleName();

    public NotificationsUnreadTask() {

        super();
        // onTaskFinished handlers recognise this task's answer by id 17.
        setTaskId(17);
    }

    @Override
    public void doWork() {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("client_id", FansbookApp.CLIENT_ID);
        // mFansbookAccessToken comes from BaseTask and must hold a token before doWork runs.
        params.put("oauth_token", mFansbookAccessToken.getAccessToken());

        Response response = http.get(URL, params);

        setResponse(response);

        LogUtil.log(TAG, response.toString());
    }

}
