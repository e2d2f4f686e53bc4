/*
 * Fetches the application's configuration keys with a GET that carries the client id and secret.
 * It stores the server Response for the task framework and logs it.
 */
package com.ralrorix.module.main.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class CheckConfigKeysTask extends BaseTask {

    private static final String URL = "https://api.socialapp.example/application/keys.json";

    private static final String TAG = CheckConfigKeysTask.class.getSimpleName();

    public CheckConfigKeysTask() {
        super();
        setTaskId(74);
    }

    @Override
    public void doWork() {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("client_id", FansbookApp.CLIENT_ID);
        params.put("client_secret", FansbookApp.CLIENT_SECRET);

        // http is inherited from BaseTask, and the reply is kept as it arrives without any parsing
        // here.
        Response response = http.get(URL, params);

        setResponse(response);

        LogUtil.log(TAG, response.toString());
    }

}
