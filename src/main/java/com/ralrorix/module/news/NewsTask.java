/*
 * GETs a list of news with optional since_id, max_id, count and page filters and stores the
 * response for listeners of task id 71. NewsActivity sets only the page and later reads it back
 * through getPage to tell page 1 from a later page.
 */
package com.ralrorix.module.news;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class NewsTask extends BaseTask {

    private static final String      URL = "https://api.clubsite.example/news.json";
    private static final String TAG = NewsTask.class.getSimpleName();
    
    private String sinceId;
    private String maxId;
    private String count;
    private String page;
    public NewsTask() {
        setTaskId(71);
    }
    public void setSinceId(String sinceId) {
        this.sinceId = sinceId;
    }
    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }
    public void setCount(String count) {
        this.count = count;
    }
    public void setPage(String page) {
        this.page = page;
    }
    /**
     * Returns the string given to setPage unchanged; NewsActivity parses it with Integer.parseInt,
     * so it must hold a number when read there.
     */
    public String getPage() {
        return page;
    }
    @Override
    protected void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", FansbookApp.CLIENT_ID);
        parameters.put("oauth_token",  mFansbookAccessToken.getAccessToken());
        
        // Each filter is added only when non-empty, so an uncalled setter adds nothing. For
        // example, with only page "2" set, the request carries client_id, oauth_token and page.
        if(!TextUtils.isEmpty(sinceId)){
            parameters.put("since_id", sinceId);
        }
        
        if(!TextUtils.isEmpty(maxId)){
            parameters.put("max_id", maxId);
        }
        
        if(!TextUtils.isEmpty(count)){
            parameters.put("count", count);
        }
        
        if(!TextUtils.isEmpty(page)){
            parameters.put("page", page);
        }
        
      
        Response resp  = http.get(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }


}
