/*
 * Copies an access-token answer from a JSONObject into string fields that the getters return.
 */
package com.ralrorix.module.main.model;

import com.ralrorix.framework.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flat oauth2/access_token answer, with the account_id the tasks splice into it.
 */
public class Oauth2AccessTokenResponse {

    private static final String TAG = Oauth2AccessTokenResponse.class.getSimpleName();

    private String accessToken;
    private String refreshToken;
    private String expiresIn;
    private String userId;
    private String accountId;

    public Oauth2AccessTokenResponse(JSONObject json) {
        try {
            // access_token, refresh_token and expires_in are required and read in this order; the
            // first missing key throws, the exception is only logged, and that field and every
            // later one stay null.
            accessToken = json.getString("access_token");
            refreshToken = json.getString("refresh_token");
            // Kept as a string even when the JSON holds a number, because getString converts the
            // value.
            expiresIn = json.getString("expires_in");

            // user_id and account_id are optional, and the has() checks keep a missing key from
            // ending the parse.
            if (json.has("user_id")) {
                userId = json.getString("user_id");
            }

            if (json.has("account_id")) {
                accountId = json.getString("account_id");
            }
        } catch (JSONException e) {
            LogUtil.log(TAG, e.toString());
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountId() {
        return accountId;
    }
}
