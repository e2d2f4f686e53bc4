/*
 * Fetches counts for the statuses listed in ids from the statuses/count endpoint with a GET and
 * the Sina access token. The response is then stored on the task and logged.
 */
package com.ralrorix.module.officialweibo;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class SinaStatusesCountTask extends BaseTask {
    private static final String URL = "https://api.weibo.com/2/statuses/count.json";
    private static final String TAG = SinaStatusesCountTask.class.getSimpleName();

    /**
     * ids is sent as a single string, so building any multi-id format is up to the caller; nothing
     * here joins or checks it.
     */
    private String ids;

    public SinaStatusesCountTask() {
        setTaskId(26);
    }
    
    public void setIds(String ids) {
        this.ids = ids;
    }
    
	@Override
	public void doWork() {
		HashMap<String, String>  parameters = new HashMap<String, String>();
		parameters.put("access_token", mSinaAccessToken.getAccessToken());
		parameters.put("ids", ids);
		
	    Response resp = http.get(URL, parameters);
	        
	    setResponse(resp);
	    LogUtil.log(TAG, resp.toString());
	}

}
