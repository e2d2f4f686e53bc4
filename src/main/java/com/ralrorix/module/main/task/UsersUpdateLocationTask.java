/*
 * Posts the user's latitude and longitude to the users/update_location endpoint with the client id
 * and Fansbook token, then stores the response for the caller. Both values are set as strings
 * through the setters.
 */
package com.ralrorix.module.main.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class UsersUpdateLocationTask extends BaseTask {
    private static final String URL = "https://api.clubsite.example/users/update_location.json";
    private static final String TAG = UsersUpdateLocationTask.class.getSimpleName();
    private String lat;
    private String lng;
    public UsersUpdateLocationTask() {
        setTaskId(19);
    }
    
    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    @Override
    public void doWork() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", FansbookApp.CLIENT_ID);
        parameters.put("oauth_token",  mFansbookAccessToken.getAccessToken());
        
        // Unlike the optional fields in UsersUpdateTask, lat and lng are put without a check, so a
        // setter left uncalled puts a null value into the map.
        parameters.put("lat", lat);
        parameters.put("lng", lng);
        
        Response resp  = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());
         
    }


}
