/*
 * Requests an access token by POSTing the client credentials, the account id, a grant type and one
 * grant-specific value. The caller sets the grant type and value before doWork. doWork chooses the
 * form field for the value from the grant type, sends the request, and then adds the account id to
 * the JSON reply, so whoever reads the Response knows which account the token belongs to.
 */
package com.ralrorix.module.main.task;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class Oauth2AccessTokenTask extends BaseTask {

    private static final String PARAM_GRANT_TYPE = "grant_type";

    /**
     * Public grant-type values for setGrantType; they are also sent unchanged as the grant_type
     * field.
     */
    public static final String GRANT_TYPE_SINA = "sina_weibo";
    public static final String GRANT_TYPE_QQ = "tencent_weibo";
    public static final String GRANT_TYPE_PWD = "password";
    public static final String GRANT_TYPE_TOKEN = "refresh_token";
    public static final String GRANT_TYPE_CODE = "auth_code";
    public static final String GRANT_TYPE_RENREN = "renren";
    
    /**
     * Form field names under which the grant value is sent for the three social sign-ins.
     */
    private static final String PARAM_GRANT_TYPE_SINA_OPEN_ID = "sina_weibo";
    private static final String PARAM_GRANT_TYPE_QQ_OPEN_ID = "tencent_open_id";
    private static final String PARAM_GRANT_TYPE_RENREN_OPEN_ID = "renren_uid";
    
    private String grantType;
    private String grantValue;

    private String sinaWeibo;
    private String password;
    private String refreshToken;
    private String accountId;

    private static final String URL = "https://api.socialapp.example/oauth2/access_token";

    private static final String TAG = Oauth2AccessTokenTask.class.getSimpleName();

    public Oauth2AccessTokenTask() {

        super();
        setTaskId(10);
    }

    /**
     * Must be set before doWork, which calls equalsIgnoreCase on it directly.
     */
    public void setGrantType(String type) {
        this.grantType = type;
    }

    public void setGrantValue(String value) {
        this.grantValue = value;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * For the password, refresh-token and Sina grants, doWork overwrites the field with
     * grantValue, so the value sent always comes from setGrantValue and not from these setters.
     */
    public void setPassword(String psw) {

        this.password = psw;
    }

    public void setSinaWeibo(String sinaWeibo) {
        this.sinaWeibo = sinaWeibo;
    }

    public void setRefreshToken(String ref_token) {
        this.refreshToken = ref_token;
    }

    @Override
    public void doWork() {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("client_id", FansbookApp.CLIENT_ID);
        params.put("client_secret", FansbookApp.CLIENT_SECRET);

        params.put("account_id", this.accountId);

        params.put(PARAM_GRANT_TYPE, this.grantType);

        // Matching ignores case, so "Password" selects the password branch. A grant type with no
        // branch here, such as GRANT_TYPE_CODE, sends only grant_type with no extra value.
        if (this.grantType.equalsIgnoreCase(GRANT_TYPE_PWD)) {

            password = this.grantValue;
            params.put("password", password);

        } else if (this.grantType.equalsIgnoreCase(GRANT_TYPE_TOKEN)) {

            this.refreshToken = this.grantValue;
            params.put("refresh_token", refreshToken);

        } else if (this.grantType.equalsIgnoreCase(GRANT_TYPE_SINA)) {

            sinaWeibo = this.grantValue;
            // For the Sina grant, the field name and the grant-type value are the same string,
            // sina_weibo.
            params.put(PARAM_GRANT_TYPE_SINA_OPEN_ID, sinaWeibo);

        } else if (this.grantType.equalsIgnoreCase(GRANT_TYPE_QQ)) {

            params.put(PARAM_GRANT_TYPE_QQ_OPEN_ID, this.grantValue);

        } else if (this.grantType.equalsIgnoreCase(GRANT_TYPE_RENREN)) {

            params.put(PARAM_GRANT_TYPE_RENREN_OPEN_ID, this.grantValue);
            
            LogUtil.log(TAG, "grantType=" + this.grantType + ", " + PARAM_GRANT_TYPE_RENREN_OPEN_ID + "=" + this.grantValue);
        }

        LogUtil.log(TAG, URL);
        // Only parameter names are logged; values include the client secret and password
        LogUtil.log(TAG, params.keySet().toString());

        Response response = http.post(URL, params);

        String responseStr = response.getResponseStr();

        try {
            // The server's JSON object gets account_id added, replacing any existing key, and is
            // serialised again. If the body is not a JSON object, the exception is logged and the
            // body is passed on unchanged.
            responseStr = new JSONObject(responseStr).put("account_id", accountId).toString();
        } catch (JSONException e) {
            LogUtil.log(TAG, e.toString());
        }

        response.setResponseStr(responseStr);

        setResponse(response);

        LogUtil.log(TAG, response.toString());
    }
}
