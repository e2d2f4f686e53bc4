/*
 * Creates a new account by POSTing a name and password together with the client credentials.
 * Unless setPassword is called, the password is a random one generated when the task is built.
 * doWork copies the password into the JSON reply so the caller can learn which password was used.
 */
package com.ralrorix.module.main.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class Oauth2SignUpTask extends BaseTask {

    private static final String URL = "https://api.socialapp.example/oauth2/sign_up";
    private static final String TAG = Oauth2SignUpTask.class.getSimpleName();

    /**
     * Defaults to an empty string, so a task without setName still sends a name field.
     */
    private String name = "";
    /**
     * Generated once per instance, when the task object is constructed.
     */
    private String password = Utility.createRandomPassword();

    public Oauth2SignUpTask() {
        super();
        setTaskId(16);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String psw) {
        this.password = psw;
    }

    @Override
    public void doWork() {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("client_id", FansbookApp.CLIENT_ID);
        params.put("client_secret", FansbookApp.CLIENT_SECRET);
        params.put("name", this.name);
        params.put("password", this.password);

        Response response = http.post(URL, params);

        String responseStr = response.getResponseStr();
        
        // A null body becomes an empty string rather than being parsed. A non-JSON body logs the
        // exception and is kept unchanged, without the password.
        if (responseStr != null) {
            try {
                // put replaces any password key the server itself returned.
                responseStr = new JSONObject(responseStr).put("password", password).toString();
            } catch (JSONException e) {
                LogUtil.log(TAG, e.toString());
            }
        } else {
            responseStr = "";
        }

        response.setResponseStr(responseStr);

        setResponse(response);

        LogUtil.log(TAG, response.toString());
    }

}
