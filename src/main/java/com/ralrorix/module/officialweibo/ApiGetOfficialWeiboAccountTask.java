/*
 * Fetches official-account data from the app's own endpoint with a GET, stores the response on the
 * task and logs it.
 */
package com.ralrorix.module.officialweibo;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class ApiGetOfficialWeiboAccountTask extends BaseTask {
    private static final String URL = "https://api.social-app.example/weibo/official.json";
    private static final String TAG = ApiGetOfficialWeiboAccountTask.class.getSimpleName();

    public ApiGetOfficialWeiboAccountTask() {
        setTaskId(81);
    }

	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", FansbookApp.CLIENT_ID);
        // Unlike the Sina tasks, this request authenticates with the app's client id and
        // mFansbookAccessToken, not a Sina token.
        parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
        
        Response resp = http.get(URL, parameters);
        
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
	}

}
