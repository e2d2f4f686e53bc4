/*
 * Posts a new comment on a Sina Weibo status. Callers set the status id and comment text through
 * the setters before the task runs. doWork then sends both with the Sina access token as a POST,
 * stores the response on the task and logs it.
 */
package com.ralrorix.module.officialweibo;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class SinaCommentsCreateTask extends BaseTask {
    private static final String URL = "https://api.weibo.com/2/comments/create.json";
    private static final String TAG = SinaCommentsCreateTask.class.getSimpleName();

    private String id;
    private String comment;

    public SinaCommentsCreateTask() {
        setTaskId(23);
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setComment(String comment) {
        this.comment = comment;
    }

	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", mSinaAccessToken.getAccessToken());
        // Both values go into the map without any check, so a task run without its setters sends
        // nulls.
        parameters.put("id", id);
        parameters.put("comment", comment);
        
        Response resp = http.post(URL, parameters);
        
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
	}

}
