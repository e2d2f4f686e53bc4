/*
 * Loads a user's Sina Weibo timeline with a GET. The user is chosen by screen name when one is set
 * and by uid otherwise, so only one of screen_name and uid is sent. since_id and max_id are added
 * only when non-empty. The response is stored on the task and logged.
 */
package com.ralrorix.module.officialweibo;

import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class SinaStatusesUserTimelineTask extends BaseTask {
    private static final String URL = "https://api.weibo.com/2/statuses/user_timeline.json";
    private static final String TAG = SinaStatusesUserTimelineTask.class.getSimpleName();

    private String uid;
    private String sinceId;
    private String maxId;
    private String screenName;

	public SinaStatusesUserTimelineTask() {
        setTaskId(20);
    }
    
    public void setUid(String uid) {
        this.uid = uid;
    }
    
    public void setSinceId(String sinceId) {
        this.sinceId = sinceId;
    }
    
    public void setMaxId(String maxId) {
    	this.maxId = maxId;
    }
    
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }
    
	@Override
	public void doWork() {
		HashMap<String, String>  parameters = new HashMap<String, String>();
		parameters.put("access_token", mSinaAccessToken.getAccessToken());
		// Screen name takes priority: with screenName "abc" and uid "42" both set, only
		// screen_name goes out. With screenName empty, uid is sent even if it is null.
		if(!TextUtils.isEmpty(screenName))
			parameters.put("screen_name", screenName);
		else
			parameters.put("uid", uid);
		
		// Null or empty bounds are dropped, so setting neither leaves since_id and max_id out of
		// the request.
		if(!TextUtils.isEmpty(sinceId))
			parameters.put("since_id", sinceId);
		if(!TextUtils.isEmpty(maxId))
			parameters.put("max_id", maxId);
		
	    Response resp = http.get(URL, parameters);
	        
	    setResponse(resp);
	    LogUtil.log(TAG, resp.toString());
	}

}
