/*
 * Background task with id 84 that fetches one page of the block list with a GET request. It sends
 * the client id, the access token, the page size and the page number, and stores the reply as its
 * response.
 */
package com.ralrorix.module.settings;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

/**
 *  获取黑名单列表
 */
public class BlackListTask extends BaseTask {

    private static final String URL = "https://api.service.example/blacklists.json";

    private static final String TAG = BlackListTask.class.getSimpleName();

    /**
     * Page size sent as "count". It is 20 unless setCount changes it.
     */
    public int count = 20;

    /**
     * Stays 0 unless setPage is called. BlackListActivity sets it before each run.
     */
    public int page;

    public BlackListTask () {
        setTaskId(84);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", FansbookApp.CLIENT_ID);
        parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());
        parameters.put("count", String.valueOf(count));
        parameters.put("page", String.valueOf(page));
        // Unlike the ranking tasks, this uses GET, so the four parameters go in the query.
        Response resp = http.get(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
    }
}
