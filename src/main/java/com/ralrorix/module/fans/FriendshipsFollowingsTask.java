/*
 * Fetches one page from the friendships/followings endpoint by GET. It always sends the client id
 * and access token, and sends count and page only when they are set. The Response is stored on the
 * task and logged. Unlike the followers task, it has no user id parameter.
 */
package com.ralrorix.module.fans;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class FriendshipsFollowingsTask extends BaseTask {

    private static final String URL = "https://api.socialhub.example/friendships/followings.json";
    private static final String TAG = FriendshipsFollowingsTask.class
            .getSimpleName();

    /**
     * count per page
     */
    public String count;

    /**
     * fetching page
     */
    public String page;

    public FriendshipsFollowingsTask() {
        // Task id 28 lets listeners tell this task's result apart from other tasks.
        setTaskId(28);
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPage(String page) {
        this.page = page;
    }

    @Override
    public void doWork() {
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("client_id", FansbookApp.CLIENT_ID);
        requestMap.put("oauth_token", mFansbookAccessToken.getAccessToken());

        // Unset or empty paging values are left out, so the server's own defaults apply to page
        // size and page.
        if (!TextUtils.isEmpty(count)) {
            requestMap.put("count", count);
        }
        if (!TextUtils.isEmpty(page)) {
            requestMap.put("page", page);
        }
        Response response = http.get(URL, requestMap);
        setResponse(response);
        LogUtil.log(TAG, response.toString());

    }

}
