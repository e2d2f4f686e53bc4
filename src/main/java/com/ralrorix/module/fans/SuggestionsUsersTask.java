/*
 * Requests suggested users with an authenticated GET and optional paging. Callers set count and
 * page before the task runs. doWork then builds the query, sends it, stores the Response through
 * setResponse and logs it.
 */
package com.ralrorix.module.fans;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class SuggestionsUsersTask extends BaseTask
{
	private static final String TAG = SuggestionsUsersTask.class.getSimpleName();
	private static final String URL = "https://api.socialhub.example/suggestions/users.json";
	
	public String count;//可选的：一页的结果集
	public String page;//可选的：页数
	
	public void setCount(String count)
	{
		this.count = count;
	}

	public void setPage(String page)
	{
		this.page = page;
	}

	public SuggestionsUsersTask()
	{
		// Each task in this module tags itself with its own id through setTaskId; this one uses
		// 29.
		setTaskId(29);
	}

	@Override
	public void doWork()
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		// The token is read when doWork runs, so mFansbookAccessToken must already be set by then.
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// A null or empty count or page is not sent at all, rather than sent as an empty value.
		if(!TextUtils.isEmpty(count)) parameters.put("count",count);
		if(!TextUtils.isEmpty(page)) parameters.put("page",page);
		
		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}

}
