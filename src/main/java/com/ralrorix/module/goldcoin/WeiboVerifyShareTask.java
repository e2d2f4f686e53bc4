/*
 * GETs the share permission with only the client id and the token; the client sends no time, so
 * the 24-hour limit is decided entirely by the answer. The response is kept on the task for the
 * caller.
 */
package com.ralrorix.module.goldcoin;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * Asks whether the user may post to Sina Weibo for gold coins now (once per 24 hours). The answer
 * holds can_share (null when not allowed), download_url and add_points.
 */
public class WeiboVerifyShareTask extends BaseTask
{
	private static final String TAG = WeiboVerifyShareTask.class.getSimpleName();
	private static final String URL = "https://api.socialhub.example/weibo/verify_share.json";

	public WeiboVerifyShareTask()
	{
		setTaskId(37);
	}

	@Override
	public void doWork()
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
