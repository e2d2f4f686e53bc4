/*
 * Deletes one Sina Weibo comment by its comment id. setCid must be called before the task runs.
 * doWork posts the cid with the Sina access token, then stores and logs the response.
 */
package com.ralrorix.module.officialweibo;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class SinaCommentsDestroyTask extends BaseTask {
    private static final String URL = "https://api.weibo.com/2/comments/destroy.json";
    private static final String TAG = SinaCommentsDestroyTask.class.getSimpleName();

    private String cid;

    public SinaCommentsDestroyTask() {
        setTaskId(24);
    }
    
    public void setCid(String cid) {
        this.cid = cid;
    }
    
	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", mSinaAccessToken.getAccessToken());
        // No emptiness check is made here, so the cid is sent exactly as set, null included.
        parameters.put("cid", cid);
        
        Response resp = http.post(URL, parameters);
        
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
	}

}
