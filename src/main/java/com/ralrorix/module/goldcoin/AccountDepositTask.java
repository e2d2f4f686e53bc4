/*
 * Starts a deposit with an authenticated POST that carries a type and a total fee. Callers call
 * setType and setTotal_fee before the task runs. doWork sends those values with the client id and
 * access token, then stores and logs the Response.
 */
package com.ralrorix.module.goldcoin;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class AccountDepositTask extends BaseTask
{
	private static final String TAG = AccountDepositTask.class.getSimpleName();
	private static final String URL = "https://api.socialhub.example/account/deposit.json";

	private String type;
	/**
	 * The fee is held and sent as a string, with no numeric parsing or range check in this class.
	 */
	private String total_fee;

	public void setType(String type)
	{
		this.type = type;
	}

	public void setTotal_fee(String total_fee)
	{
		this.total_fee = total_fee;
	}

	public AccountDepositTask()
	{
		setTaskId(40);
	}

	@Override
	public void doWork()
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// Unlike the optional paging values of the suggestions task, type and total_fee are always
		// put, even when null or empty.
		parameters.put("type", type);
		parameters.put("total_fee", total_fee);
		
		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}

}
