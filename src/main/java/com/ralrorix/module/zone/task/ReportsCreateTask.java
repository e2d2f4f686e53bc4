/*
 * Files a report against a user on the starcircle service. The target user id and text are fixed
 * by the constructor. doWork POSTs them with the client id and Fansbook token as form parameters,
 * then stores and logs the reply.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class ReportsCreateTask extends BaseTask {

    private static final String TAG = ReportsCreateTask.class.getSimpleName();
    private static final String URL = "https://api.starcircle.example/reports/create.json";

    private String toUserId;
    private String text;

    /**
     * There are no setters, so one instance reports one user with one text.
     */
    public ReportsCreateTask(String toUserId, String text) {
        this.toUserId = toUserId;
        this.text = text;
        setTaskId(83);
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", FansbookApp.CLIENT_ID);
        parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
        parameters.put("to_user_id", toUserId);
        parameters.put("text", text);

        Response resp = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
