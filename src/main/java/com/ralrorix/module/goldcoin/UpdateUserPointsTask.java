/*
 * POSTs the client id, the token, the wall type and the earned points, then keeps the response on
 * the task for the caller and logs it. The setters only store strings, so the caller sets type and
 * points before the task runs.
 */
package com.ralrorix.module.goldcoin;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * Adds points earned on an offer wall to the user's balance. type names the wall ("7", "11",
 * "12"); the answer holds the new balance in points.
 */
public class UpdateUserPointsTask extends BaseTask
{
	private static final String TAG = UpdateUserPointsTask.class.getSimpleName();
	private static final String URL = "https://api.socialhub.example/account/update_points.json";

	private String type;
	private String points;

	public UpdateUserPointsTask()
	{
		setTaskId(39);
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setPoints(String points)
	{
		this.points = points;
	}

	@Override
	public void doWork()
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// type and points go in without an emptiness check, unlike count and page in the nearby
		// task.
		parameters.put("type", type);
		parameters.put("points", points);
		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
