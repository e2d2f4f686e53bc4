/*
 * Posts a text status to Sina Weibo's statuses/update API. doWork sends the stored Sina access
 * token and the text from setText as form parameters in one POST. It logs the address and
 * parameter names, then stores and logs the reply.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class SinaStatusesUpdateTask extends BaseTask {

	private static final String TAG = SinaStatusesUpdateTask.class.getSimpleName();
	private static final String URL = "https://api.weibo.com/2/statuses/update.json";

    private String text;

    public SinaStatusesUpdateTask() {
        setTaskId(51);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void doWork() {

    	HashMap<String, String> parameters = new HashMap<String, String>();
    	parameters.put("access_token", mSinaAccessToken.getAccessToken());
    	// The text is sent as is, with no empty check, unlike the starcircle update task, which
    	// drops empty text.
    	parameters.put("status", text);

    	LogUtil.log(TAG, URL);
    	// only parameter names are logged, the values hold the access token
    	LogUtil.log(TAG, parameters.keySet().toString());
        Response resp = http.post(URL, parameters);
        setResponse(resp);

        LogUtil.log(TAG, resp.toString());
    }

}
