/*
 * Fetches one Weibo user's profile by GET, using the Sina access token and the uid set beforehand,
 * then stores and logs the response.
 */
package com.ralrorix.module.main.task;

import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class SinaUsersShowTask extends BaseTask {
    private static final String URL = "https://api.weibo.com/2/users/show.json";
    private static final String TAG = SinaUsersShowTask.class.getSimpleName();
    private String uid;
    public SinaUsersShowTask() {
        setTaskId(1);
    }
    
    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", mSinaAccessToken.getAccessToken());
        // uid goes in unchecked, so if setUid was never called the map holds a null value for it.
        parameters.put("uid", uid);
        
     
        Response resp  = http.get(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());

    }


}
