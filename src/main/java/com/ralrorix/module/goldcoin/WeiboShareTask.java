/*
 * Sends a POST with only the client id and the user's token, with no share content from the
 * client, then keeps the response on the task for the caller and logs it.
 */
package com.ralrorix.module.goldcoin;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * Reports a post to Sina Weibo so the server adds the share reward. The answer holds the new
 * balance in points.
 */
public class WeiboShareTask extends BaseTask
{
	private static final String TAG = WeiboShareTask.class.getSimpleName();
	private static final String URL = "https://api.socialhub.example/weibo/share.json";

	public WeiboShareTask()
	{
		setTaskId(50);
	}

	@Override
	public void doWork()
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
