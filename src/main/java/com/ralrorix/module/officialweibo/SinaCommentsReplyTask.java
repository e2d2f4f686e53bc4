/*
 * Replies to an existing comment on a Sina Weibo status. The caller sets the status id, the id of
 * the comment being answered and the reply text. doWork posts all three with the Sina access
 * token, then stores the response on the task and logs it.
 */
package com.ralrorix.module.officialweibo;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class SinaCommentsReplyTask extends BaseTask {
    private static final String URL = "https://api.weibo.com/2/comments/reply.json";
    private static final String TAG = SinaCommentsReplyTask.class.getSimpleName();

    private String id;
    private String cid;
    private String comment;

    public SinaCommentsReplyTask() {
        setTaskId(25);
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setCid(String cid) {
        this.cid = cid;
    }
    
    public void setComment(String comment) {
        this.comment = comment;
    }

	@Override
	public void doWork() {
		HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", mSinaAccessToken.getAccessToken());
        // id names the status and cid the comment under it. Unlike the optional fields in the show
        // task, all three are sent unchecked.
        parameters.put("id", id);
        parameters.put("cid", cid);
        parameters.put("comment", comment);
        
        Response resp = http.post(URL, parameters);
        
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
	}

}
