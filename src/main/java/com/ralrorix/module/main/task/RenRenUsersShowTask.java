/*
 * Builds a signed users.getInfo request for the RenRen REST server and stores the POST response on
 * the task through setResponse. doWork reads the RenRen token inherited from BaseTask, so that
 * token must be set before the task runs.
 */
package com.ralrorix.module.main.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.MD5Utils;

import java.util.HashMap;

public class RenRenUsersShowTask extends BaseTask {
    private static final String URL = "http://api.renren.com/restserver.do";
    private static final String TAG = RenRenUsersShowTask.class.getSimpleName();
    public RenRenUsersShowTask() {
        setTaskId(7);
    }


    @Override
    public void doWork() {
        // keys[i] pairs with values[i] by index, so both arrays must stay the same length; the
        // loop also appends the pairs in this order, so "format=json" follows the token pair
        // directly with no separator.
        String[] keys = {
                "access_token", "format", "method", "url","v"
        };

        String[] values = {
                mRenRenAccessToken.getAccessToken(),  "json", "users.getInfo","", "1.0"
        };

        HashMap<String, String> parameters = new HashMap<String, String>();
        StringBuffer sb = new StringBuffer();
        for (int i = 0;i < keys.length;i++) {
            parameters.put(keys[i], values[i]);
            sb.append(keys[i] +"=" + values[i]);
        }
        // request signature: MD5 of the concatenated key=value pairs plus the app secret
        parameters.put("sig", MD5Utils.getMD5(sb.toString() + FansbookApp.RENREN_APP_SECRET));
        LogUtil.log(TAG, URL);
        Response resp  = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());

    }


}
