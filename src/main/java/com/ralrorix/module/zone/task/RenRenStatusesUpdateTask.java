/*
 * Sets a RenRen status through the restserver.do API with a signed form POST. doWork pairs five
 * fixed keys with their values and signs them with an MD5 digest over the joined pairs plus the
 * app secret. The digest is sent as the sig parameter.
 */
package com.ralrorix.module.zone.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.MD5Utils;

import java.util.HashMap;

public class RenRenStatusesUpdateTask extends BaseTask {

    private static final String TAG = RenRenStatusesUpdateTask.class.getSimpleName();
    private static final String URL = "http://api.renren.com/restserver.do";

    private String content;
    
    public RenRenStatusesUpdateTask() {
    	setTaskId(8);
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void doWork() {

    	// Keys and values are matched by index, so a new parameter must go at the same position in
    	// both arrays, and every pair lands in the signed string.
    	String keys[] = { "access_token", "format", "method", "status", "v" };
    	String values[] = { mRenRenAccessToken.getAccessToken(), "json",
    			"status.set", content, "1.0" };
    	HashMap<String, String> parameters = new HashMap<String, String>();
    	StringBuffer sb = new StringBuffer();
    	for (int i = 0; i < keys.length; i++) {
    		parameters.put(keys[i], values[i]);
    		// Pairs are joined in array order with no separator: token T and status hi give
    		// "access_token=Tformat=jsonmethod=status.setstatus=hiv=1.0". A null content appears
    		// as the text null here, while the map holds null.
    		sb.append(keys[i] + "=" + values[i]);
    	}
    	// The secret is appended after the last pair and is never put in the map itself.
    	parameters.put("sig", MD5Utils.getMD5(sb.toString() + FansbookApp.RENREN_APP_SECRET));

    	LogUtil.log(TAG, URL);
    	// only parameter names are logged, the values hold the token and signature
    	LogUtil.log(TAG, parameters.keySet().toString());
    	Response resp = http.post(URL, parameters);
    	setResponse(resp);

    	LogUtil.log(TAG, resp.toString());
   }

}
