/*
 * Builds a GET from the client id, the token, an optional count and page, and the stored filters,
 * then keeps the response on the task for the caller and logs it.
 */
package com.ralrorix.module.fans;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * Fetches a page of users near the caller's last reported location, narrowed by the stored
 * filter choices. The answer is {"users":[...]} with distance filled in. The task id is 27.
 */
public class UsersNearbyTask extends BaseTask {

	private static final String TAG = UsersNearbyTask.class.getSimpleName();
	private static final String URL = "https://api.socialhub.example/users/nearby.json";

	private String count;
	private String page;

	public UsersNearbyTask() {
		setTaskId(27);
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setPage(String page) {
		this.page = page;
	}

	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// count and page are left out of the query entirely when they were never set or are empty.
		if (!TextUtils.isEmpty(count)) parameters.put("count", count);
		if (!TextUtils.isEmpty(page)) parameters.put("page", page);
		// The filters are read from preferences when the request is built, so a choice saved just
		// before it already applies.
		DoFilterDialog.putFilters(parameters);

		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}
}
