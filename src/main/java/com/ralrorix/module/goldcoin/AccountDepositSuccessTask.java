/*
 * Reports a deposit by id with an authenticated POST. The caller sets id before the task runs.
 * doWork sends the client id, the access token and that id, then stores the Response through
 * setResponse and logs it.
 */
package com.ralrorix.module.goldcoin;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class AccountDepositSuccessTask extends BaseTask
{
	private static final String TAG = AccountDepositSuccessTask.class.getSimpleName();
	
	private static final String URL = "https://api.socialhub.example/account/deposit_success.json";
	
	private String id;

	public void setId(String id)
	{
		this.id = id;
	}

	public AccountDepositSuccessTask()
	{
		// This is the task's own id, 41, distinct from the other tasks here.
		setTaskId(41);
	}

	@Override
	public void doWork()
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// id is put without any check. If setId was never called, the map holds null for "id", and
		// the request depends on how http.post handles that.
		parameters.put("id", id);
		
		Response resp = http.post(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}

}
