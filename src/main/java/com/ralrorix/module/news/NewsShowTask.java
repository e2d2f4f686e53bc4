/*
 * GETs a single news item by id from the news/show endpoint, with the client id and Fansbook
 * token. It stores the response for NewsDetailActivity, which matches this task's id 72.
 */
package com.ralrorix.module.news;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 * 标题：详情接口
 */
public class NewsShowTask extends BaseTask {

    private static final String      URL = "https://api.clubsite.example/news/show.json";
    private static final String TAG = NewsShowTask.class.getSimpleName();
    private String newsId;

    public NewsShowTask() {
        setTaskId(72);
    }

    public void setId(String newsId) {
        this.newsId = newsId;
    }
    @Override
    protected void doWork() {
      HashMap<String, String> parameters = new HashMap<String, String>();
      parameters.put("client_id", FansbookApp.CLIENT_ID);
      parameters.put("oauth_token",  mFansbookAccessToken.getAccessToken());
      
      // An empty or unset id is left out of the request instead of being sent blank.
      if(!TextUtils.isEmpty(newsId)){
          parameters.put("id", newsId);
      }
     
      Response resp  = http.get(URL, parameters);
      setResponse(resp);
      LogUtil.log(TAG, resp.toString());

    }
   

}
