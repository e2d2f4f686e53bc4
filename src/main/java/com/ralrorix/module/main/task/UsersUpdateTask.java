/*
 * Posts profile changes to the users/update endpoint. Callers set any of name, city, gender,
 * birthday and introduction, then run the task. doWork always sends the client id and token and
 * adds a field only when its value is non-empty. The response is kept with setResponse for whoever
 * listens for task id 11.
 */
package com.ralrorix.module.main.task;

import android.text.TextUtils;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.HashMap;

public class UsersUpdateTask extends BaseTask {
    private static final String      URL = "https://api.clubsite.example/users/update.json";
    private static final String TAG = UsersUpdateTask.class.getSimpleName();
    private String name;
    private String city;
    private String gender;
    private String birthday;
    private String introduction;
    
    public UsersUpdateTask() {
        setTaskId(11);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }




    @Override
    public void doWork() {
        
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("client_id", FansbookApp.CLIENT_ID);
        parameters.put("oauth_token",  mFansbookAccessToken.getAccessToken());
        
        // TextUtils.isEmpty treats null and "" alike, so an unset field and an empty string are
        // both left out. For example, setting only city sends client_id, oauth_token and city, and
        // no field can be sent empty to clear it.
        if(!TextUtils.isEmpty(name)) {
            parameters.put("name", name);
        }
        
        if(!TextUtils.isEmpty(city)) {
            parameters.put("city", city);
        }
        
        if(!TextUtils.isEmpty(gender)) {
            parameters.put("gender", gender);
        }
        
        if(!TextUtils.isEmpty(birthday)) {
            parameters.put("birthday", birthday);
        }
        
        if(!TextUtils.isEmpty(introduction)) {
            parameters.put("introduction", introduction);
        }
        LogUtil.log(TAG, URL);
        Response resp  = http.post(URL, parameters);
        setResponse(resp);
        LogUtil.log(TAG, resp.toString());

    }


}
