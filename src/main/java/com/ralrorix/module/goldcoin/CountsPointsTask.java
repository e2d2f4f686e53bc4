/*
 * Fetches the signed-in account's points with an authenticated GET. The task takes no input beyond
 * the client id and access token. It stores the Response through setResponse and then logs it.
 */
package com.ralrorix.module.goldcoin;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class CountsPointsTask extends BaseTask
{
	private static final String TAG = CountsPointsTask.class.getSimpleName();
	private static final String URL = "https://api.socialhub.example/counts/points.json";

	public CountsPointsTask()
	{
		setTaskId(36);
	}

	@Override
	public void doWork()
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// Only the client id and the token are sent, so every run of this task issues the same
		// query.
		Response resp = http.get(URL, parameters);
		// The response is stored before it is logged, so the caller can read it even though
		// logging comes last.
		setResponse(resp);
		
		LogUtil.log(TAG, resp.toString());
	}

}
