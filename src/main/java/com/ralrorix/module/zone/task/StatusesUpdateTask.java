/*
 * Posts a text status to the starcircle statuses/update endpoint, with the client id and Fansbook
 * token as form parameters. doWork stores the reply through setResponse and logs it.
 */
package com.ralrorix.module.zone.task;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class StatusesUpdateTask extends BaseTask {

	private static final String TAG = StatusesUpdateTask.class.getSimpleName();
	private static final String URL = "https://api.starcircle.example/statuses/update.json";

    private String text;

    public StatusesUpdateTask() {
        setTaskId(53);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void doWork() {

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", FansbookApp.CLIENT_ID);
        parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
        // Null or empty text leaves the text key out entirely, so a request without setText still
        // goes out with only client_id and oauth_token.
        if (!TextUtils.isEmpty(text)) {
            parameters.put("text", text);
        }

        Response resp = http.post(URL, parameters);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }

}
