/*
 * Fetches the app wall list with an authenticated GET that takes no caller input. doWork sends the
 * client id, the access token and a fixed os_type, then stores the Response through setResponse
 * and logs it.
 */
package com.ralrorix.module.goldcoin;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class AppWallsTask extends BaseTask
{
	private static final String TAG = AppWallsTask.class.getSimpleName();
	
	private static final String URL = "https://api.socialhub.example/app_ads/app_walls.json";

	public AppWallsTask()
	{
		setTaskId(38);
	}

	@Override
	public void doWork()
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// os_type is always the literal "1", and no setter can change it.
		parameters.put("os_type", "1");
		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
