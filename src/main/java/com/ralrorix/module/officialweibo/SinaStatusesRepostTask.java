/*
 * Reposts a Sina Weibo status by id, optionally with added text and an is_comment value. id is
 * always sent, while status and is_comment are added only when non-empty. An unset text or flag is
 * therefore left out of the POST. The response is stored on the task and logged.
 */
package com.ralrorix.module.officialweibo;

import android.text.TextUtils;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class SinaStatusesRepostTask extends BaseTask {
    private static final String URL = "https://api.weibo.com/2/statuses/repost.json";
    private static final String TAG = SinaStatusesRepostTask.class.getSimpleName();

    private String id;
    private String status;
    /**
     * Kept as a String and passed through as given; no conversion or range check happens here.
     */
    private String isComment;

    public SinaStatusesRepostTask() {
        setTaskId(21);
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setStatus(String status) {
    	this.status = status;
    }
    
    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }
    
	@Override
	public void doWork() {
		HashMap<String, String>  parameters = new HashMap<String, String>();
		parameters.put("access_token", mSinaAccessToken.getAccessToken());
		parameters.put("id", id);
		if(!TextUtils.isEmpty(status))
			parameters.put("status", status);
		if(!TextUtils.isEmpty(isComment))
			parameters.put("is_comment", isComment);
		
	    Response resp = http.post(URL, parameters);
	        
	    setResponse(resp);
	    LogUtil.log(TAG, resp.toString());
	}

}
