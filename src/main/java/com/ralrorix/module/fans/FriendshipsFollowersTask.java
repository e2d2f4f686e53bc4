/*
 * Fetches one page of a user's followers from the friendships/followers endpoint with a GET
 * request. Callers set the optional user id, page size and page before the task runs. doWork
 * always sends the client id and access token, adds each optional value only when it is non-empty,
 * then stores the Response for later reading and logs it.
 */
package com.ralrorix.module.fans;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class FriendshipsFollowersTask extends BaseTask {

    private static final String URL = "https://api.socialhub.example/friendships/followers.json";
    private static final String TAG = FriendshipsFollowersTask.class
            .getSimpleName();

    /**
     * ID of the user whose followers are fetched
     */
    private String userId;

    /**
     * count per page
     */
    private String count;

    /**
     * fetching page
     */
    private String page;

    public FriendshipsFollowersTask() {
        // Id 68 lets a task listener tell this task's result apart from other tasks.
        setTaskId(68);
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

        // Null or empty values are left out of the query rather than sent blank.
        if (!TextUtils.isEmpty(userId)) {
            requestMap.put("user_id", userId);
        }
        if (!TextUtils.isEmpty(count)) {
            requestMap.put("count", count);
        }
        if (!TextUtils.isEmpty(page)) {
            requestMap.put("page", page);
        }
        Response response = http.get(URL, requestMap);
        // The response is stored on the task so a listener can read it through getResponse once
        // the task finishes.
        setResponse(response);
        LogUtil.log(TAG, response.toString());

    }

}
