/*
 * Background task with id 32 that POSTs the client id and current access token to the points
 * rankings endpoint, and stores the reply as its response for the finish callback.
 */
package com.ralrorix.module.ranklist;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class RankingsPointsTask extends BaseTask {
    private static final String URL = "https://api.service.example/rankings/points.json";

    private static final String TAG = RankingsFollowersTask.class.getSimpleName();

    public RankingsPointsTask() {
        setTaskId(32);
    }

    @Override
    protected void doWork() {

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", FansbookApp.CLIENT_ID);
        parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
        Response resp = http.post(URL, parameters);

        // The response is stored before the log line reads it.
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }
}
