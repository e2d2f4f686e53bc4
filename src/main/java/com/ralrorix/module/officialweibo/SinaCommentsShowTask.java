/*
 * Reads comments on one Sina Weibo status with a GET. The status id is always sent. since_id and
 * max_id are added only when set to a non-empty value, so an unset bound is left out of the
 * request entirely. The response is stored and logged.
 */
package com.ralrorix.module.officialweibo;

import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class SinaCommentsShowTask extends BaseTask {
    private static final String URL = "https://api.weibo.com/2/comments/show.json";
    private static final String TAG = SinaCommentsShowTask.class.getSimpleName();

    private String id;
    private String sinceId;
    private String maxId;

    public SinaCommentsShowTask() {
        setTaskId(22);
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public void setSinceId(String sinceId) {
        this.sinceId = sinceId;
    }
    
    public void setMaxId(String maxId) {
    	this.maxId = maxId;
    }

    @Override
    public void doWork() {
    	HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", mSinaAccessToken.getAccessToken());
        parameters.put("id",id);
        // TextUtils.isEmpty treats null and "" alike. For example, sinceId "" with maxId "123"
        // sends only access_token, id and max_id.
        if(!TextUtils.isEmpty(sinceId))
        	parameters.put("since_id",sinceId);
        if(!TextUtils.isEmpty(maxId))
        	parameters.put("max_id",maxId);
        
	    Response resp = http.get(URL, parameters);
        
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
