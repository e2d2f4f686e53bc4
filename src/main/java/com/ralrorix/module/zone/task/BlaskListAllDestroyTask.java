/*
 * Posts a request to clear the whole blacklist, sending only the client id and the OAuth token. It
 * takes no parameters, so a new instance can run doWork directly. The response is stored with
 * setResponse and then logged.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class BlaskListAllDestroyTask extends BaseTask {

	private static final String URL = "https://api.socialhub.example/blacklists/destroy_all.json";
	private static final String TAG = BlaskListAllDestroyTask.class.getSimpleName();

	public BlaskListAllDestroyTask() {
		super.setTaskId(87);
	}

	@Override
	public void doWork() {
		// The form holds nothing beyond the credentials every task sends.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("client_id", FansbookApp.CLIENT_ID);
		map.put("oauth_token", mFansbookAccessToken.getAccessToken());

		Response resp = http.post(URL, map);
		setResponse(resp);

		LogUtil.log(TAG, resp.toString());

	}

}
