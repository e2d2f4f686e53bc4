/*
 * Fetches a page of a user's timeline from the starcircle service with a GET. The setters fill
 * optional filters, and doWork turns each one that is set into a query parameter alongside the
 * client id and Fansbook token. It then logs and stores the reply. Filters left at their defaults
 * are not sent.
 */
package com.ralrorix.module.zone.task;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class StatusesUserTimelineTask extends BaseTask {

	/**
	 * Values meant for setOrder. The setter does not check against them, so any non-empty string
	 * is sent as order.
	 */
	public static final String ORDER_ASC = "asc";
	public static final String ORDER_DESC = "desc";

	private static final String TAG = StatusesUserTimelineTask.class.getSimpleName();
    private static final String URL = "https://api.starcircle.example/statuses/user_timeline.json";
    
    /**
     * Values meant for setType, sent as type only when above zero.
     */
    public static final int TYPE_TEXT 		= 1;
    public static final int TYPE_STATUS 	= 2;
    public static final int TYPE_COMMENTS	= 3;
    public static final int TYPE_PHOTO		= 4;
    public static final int TYPE_GIFT 		= 7;

    private String userId;
    private int type;
    private int page;
    private int count;
    /**
     * int fields default to 0, which doWork treats as unset, so zero or negative values never
     * reach the query.
     */
    private int sinceId;
    private int maxId;
    private String order;

    public StatusesUserTimelineTask() {
        setTaskId(45);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSinceId(int sinceId) {
        this.sinceId = sinceId;
    }

    public void setMaxId(int maxId) {
        this.maxId = maxId;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public void doWork() {

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", FansbookApp.CLIENT_ID);
        parameters.put("oauth_token", mFansbookAccessToken.getAccessToken());

        if (!TextUtils.isEmpty(userId)) {
            parameters.put("user_id", userId);
        }

        // For example, type 4 becomes type=4, while type 0 drops the key.
        if (type > 0) {
            parameters.put("type", String.valueOf(type));
        }

        if (count > 0) {
            parameters.put("count", String.valueOf(count));
        }

        if (page > 0) {
            parameters.put("page", String.valueOf(page));
        }

        // since_id takes precedence over max_id
        if (sinceId > 0) {
            // For example, sinceId 0 with maxId 120 sends max_id=120, while sinceId 50 with maxId
            // 120 sends only since_id=50.
            parameters.put("since_id", String.valueOf(sinceId));
        } else if (maxId > 0) {
            parameters.put("max_id", String.valueOf(maxId));
        }

        if (!TextUtils.isEmpty(order)) {
            parameters.put("order", order);
        }

        // The request runs before any logging, so the log lines appear only after the call
        // returns.
        Response resp = http.get(URL, parameters);

        LogUtil.log(TAG, URL);
        // only parameter names are logged, the values hold the access token
        LogUtil.log(TAG, parameters.keySet().toString());
        LogUtil.log(TAG, resp.toString());
        setResponse(resp);
    }

}
