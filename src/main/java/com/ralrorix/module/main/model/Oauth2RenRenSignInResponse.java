/*
 * Parses a RenRen sign-in reply, in which account_id and user_id are required and renren_uid and
 * is_new_user are optional. The RenRen id is kept in openId.
 */
package com.ralrorix.module.main.model;

import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2RenRenSignInResponse {

    private static final String TAG = Oauth2RenRenSignInResponse.class.getSimpleName();

    private String accountId;
    private String userId;
    private String openId;
    private boolean isNewUser;

    public Oauth2RenRenSignInResponse(JSONObject json) {
        try {
            // If a required key is absent, getString throws, the error is logged, and the
            // remaining fields keep their defaults of null and false.
            accountId = json.getString("account_id");
            userId = json.getString("user_id");

            // The has() checks let a reply without these keys still produce an object with the
            // required ids filled in.
            if (json.has("renren_uid")) {
                openId = json.getString("renren_uid");
            }

            if (json.has("is_new_user")) {
                isNewUser = json.getBoolean("is_new_user");
            }
        } catch (JSONException e) {
            LogUtil.log(TAG, e.toString());
        }
    }
    
    public String getAccountId() {
        return accountId;
    }
    
    public String getUserId() {
        return userId;
    }
    
    public boolean isNewUser() {
        return isNewUser;
    }

    public String getOpenId() {
        return openId;
    }
    
    @Override
    public String toString() {
        return "Oauth2RenRenSignInResponse [accountId=" + accountId + ", userId=" + userId
                + ", renren_uid=" + openId + ", isNewUser=" + isNewUser + "]";
    }
    
}
