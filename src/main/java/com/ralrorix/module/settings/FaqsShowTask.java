/*
 * Fetches a single FAQ entry with a GET to the faqs show endpoint, using the client id and access
 * token. It adds id only when setId received a non-empty value before the task runs; its task id
 * is 79, and the response is stored for the caller.
 */
package com.ralrorix.module.settings;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class FaqsShowTask extends BaseTask {

	private static final String URL = "https://api.sample-community.example/faqs/show.json";
	private static final String TAG = FaqsShowTask.class.getSimpleName();

	private String id;

	public FaqsShowTask() {
		setTaskId(79);
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	protected void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("client_id", FansbookApp.CLIENT_ID);
		parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
		// Both null and "" leave the id parameter out.
		if (!TextUtils.isEmpty(id)) {
			parameters.put("id", id);
		}

		Response resp = http.get(URL, parameters);
		setResponse(resp);
		LogUtil.log(TAG, resp.toString());
	}

}
