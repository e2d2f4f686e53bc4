/*
 * Copies a sign-in answer into four fields; the getters expose all of them except the sina_weibo
 * value, which only toString prints.
 */
package com.ralrorix.module.main.model;

import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2SinaWeiboSignInResponse {

    private static final String TAG = Oauth2SinaWeiboSignInResponse.class.getSimpleName();

    private String accountId;
    private String userId;
    private String sinaWeibo;
    private boolean isNewUser;

    public Oauth2SinaWeiboSignInResponse(JSONObject json) {
        try {
            // account_id and then user_id are required; a missing key ends the parse and leaves
            // that field and the later ones null, with isNewUser false.
            accountId = json.getString("account_id");
            userId = json.getString("user_id");

            if (json.has("sina_weibo")) {
                sinaWeibo = json.getString("sina_weibo");
            }

            if (json.has("is_new_user")) {
                // A value that cannot be read as a boolean throws and is only logged, which leaves
                // isNewUser false.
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

    @Override
    public String toString() {
        return "Oauth2SinaWeiboSignInResponse [accountId=" + accountId + ", userId=" + userId
                + ", sina_weibo=" + sinaWeibo + ", isNewUser=" + isNewUser + "]";
    }
    
}
