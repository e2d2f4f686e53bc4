/*
 * Runs a social-network OAuth flow in a WebView and then, for login modes, signs the user in to
 * the app's own backend through a chain of background tasks. The page redirect that carries an
 * access_token is caught in onPageStarted and handed to doComplete, which parses the provider uid
 * and token and branches on mType. Authorize modes only store the token and finish with a result
 * code. Login modes start a task chain whose results all return through onTaskFinished: sign-in,
 * access token, and for new users the provider profile, profile update, avatar photo upload and
 * avatar update, ending at the main activity.
 */
package com.ralrorix.module.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.BaseActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.QQUser;
import com.ralrorix.framework.core.RenRenUser;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.sinamodel.User;
import com.ralrorix.framework.utils.Base64Util;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.URLUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.main.model.Oauth2AccessTokenResponse;
import com.ralrorix.module.main.model.Oauth2QQSignInResponse;
import com.ralrorix.module.main.model.Oauth2RenRenSignInResponse;
import com.ralrorix.module.main.model.Oauth2SinaWeiboSignInResponse;
import com.ralrorix.module.main.task.Oauth2AccessTokenTask;
import com.ralrorix.module.main.task.Oauth2QQSignInTask;
import com.ralrorix.module.main.task.Oauth2RenRenSignInTask;
import com.ralrorix.module.main.task.Oauth2SinaWeiboSignInTask;
import com.ralrorix.module.main.task.PhotosUploadTask;
import com.ralrorix.module.main.task.QQUsersShowTask;
import com.ralrorix.module.main.task.RenRenUsersShowTask;
import com.ralrorix.module.main.task.SinaUsersShowTask;
import com.ralrorix.module.main.task.UsersUpdateAvatarTask;
import com.ralrorix.module.main.task.UsersUpdateTask;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mode comes from EXTRA_TYPE and the start page from EXTRA_URL; the fields below carry state
 * between doComplete and the successive onTaskFinished calls.
 */
public class WebViewActivity extends BaseActivity implements InitData {
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TYPE = "extra_type";

    /**
     * LOGIN_* modes run the full backend sign-in chain, AUTHORIZE_* modes store the token and
     * return a result, and AUTHORIZE_INTO_SINA stores the token and opens the Sina Weibo screen.
     */
    public static final int LOGIN_SINA = 1;
    public static final int AUTHORIZE_SINA = 2;
    public static final int AUTHORIZE_INTO_SINA = 3;
    public static final int LOGIN_QQ = 4;
    public static final int AUTHORIZE_QQ =5;
    public static final int AUTHORIZE_INTO_QQ = 6;
    public static final int LOGIN_RENREN = 7;
    public static final int AUTHORIZE_RENREN = 8;
    public static final int AUTHORIZE_INTO_RENREN = 9;

    private static final String TAG = WebViewActivity.class.getSimpleName();

    private WebView mWebView;
    private int mType;
    /**
     * Raw uid reported by the provider; the matching mModified* field holds the prefixed id sent
     * to sign-in and reused as the grant value for the access token request.
     */
    private String mSinaUID;
    private String mModifiedSinaUID;
    private String mQQUID;
    private String mModifiedQQUID;
    private String mRenRenUID;
    private String mModifiedRenRenUID;
    /**
     * Set from the sign-in response and read when the access token arrives, to choose between the
     * profile import chain and going straight to the main activity.
     */
    private boolean isNewUser;
    /**
     * Avatar URL taken from the provider profile; it is uploaded as a photo and later stored under
     * "user_avatar".
     */
    private String mFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as Android rejects window features requested after content
        // is set; it enables the title-bar progress shown in onProgressChanged.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.web_view_layout);

        // Views are looked up before init because init configures mWebView.
        getViews();
        init();
    }

    @Override
    public void getViews() {
        mWebView = (WebView)findViewById(R.id.web_view_layout_core_webview);
    }

    @Override
    public void setListeners() {

    }

    @SuppressWarnings({ "deprecation", "unused" })
	@Override
    public void init() {
        final Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        // A missing EXTRA_TYPE falls back to AUTHORIZE_SINA, so only the token is stored and the
        // activity finishes.
        mType = intent.getIntExtra(EXTRA_TYPE, AUTHORIZE_SINA);

        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }

        CookieSyncManager.createInstance(WebViewActivity.this);
        CookieSyncManager.getInstance().startSync();
        // Session cookies are dropped so a sign-in session held only in them is not carried into
        // this page.
        CookieManager.getInstance().removeSessionCookie();

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        //webkit's main setting 
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The window progress bar runs 0 to 10000, hence the scaling: progress 37 shows
                // the loading string followed by "37%" and sets 3700.
                WebViewActivity.this.setTitle(getString(R.string.loading_progress) + progress + "%");
                WebViewActivity.this.setProgress(progress * 100);
                // At 100 the percentage title is replaced by the authorize page title.
                if(progress == 100) {
                    WebViewActivity.this.setTitle(getString(R.string.authorize_page));
                }

                super.onProgressChanged(view, progress);
            };
        });

        mWebView.setWebViewClient(new WebViewClient(){
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.log(TAG, "onPageStarted URL: " + url);
                // The check covers the whole URL, so the first page start whose URL contains
                // access_token anywhere completes the flow.
                if (url.contains("access_token")) {
                    doComplete(url);
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.log(TAG, "shouldOverrideUrlLoading URL: " + url);

                // Returning the default lets the WebView load every URL itself, so redirects reach
                // onPageStarted.
                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.log(TAG, "onReceivedError: failingUrl=" + failingUrl 
                        + "; errorCode=" + errorCode 
                        + "; description=" + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            public void onPageFinished(WebView view, String url) {
                view.requestFocus();
                LogUtil.log(TAG, "onPageFinished URL: " + url);
                super.onPageFinished(view, url);
            }
        });
    }

    private void doComplete(String url) {
        // The WebView is stopped, destroyed and hidden before parsing, so the page is not used
        // again in this activity once a token is caught.
        mWebView.clearAnimation();
        mWebView.stopLoading();
        mWebView.destroy();
        mWebView.setVisibility(View.GONE);

        HashMap<String, String> infoMap = URLUtil.parseUrl(url);

        String access_token = infoMap.get("access_token");
        // Sina supplies its lifetime as remind_in; RenRen and QQ overwrite this with expires_in
        // below.
        String expires_in = infoMap.get("remind_in");

        if (mType == LOGIN_RENREN || mType == AUTHORIZE_RENREN) {
            expires_in = infoMap.get("expires_in");
            // The encoded bar is restored, then the uid is the text after the last '-':
            // "abc%7Cdef-12345" becomes "abc|def-12345" and gives "12345". With no '-' lastIndex
            // is -1 and the whole token becomes the uid.
            access_token = access_token.replace("%7C", "|");
            int lastIndex = access_token.lastIndexOf('-');
            mRenRenUID = access_token.substring(lastIndex+1);
            LogUtil.log(TAG, "doComplete: mType=" + mType 
                    + "; expires_in=" + expires_in 
                    + "; rr_uid=" + mRenRenUID);
        } else if (mType == LOGIN_QQ || mType == AUTHORIZE_QQ) {
            expires_in = infoMap.get("expires_in");
            mQQUID = infoMap.get("openid");
            LogUtil.log(TAG, "doComplete: mType=" + mType 
                    + "; expires_in=" + expires_in 
                    + "; qq_uid=" + mQQUID);
        } else {
            // Every mode other than the RenRen and QQ ones, including the AUTHORIZE_INTO variants
            // of both, is parsed here as Sina.
            mSinaUID = infoMap.get("uid");
            LogUtil.log(TAG, "doComplete: mType=" + mType 
                    + "; expires_in=" + expires_in 
                    + "; sina_uid=" + mSinaUID);
        }

        switch(mType) {
        case LOGIN_SINA:
            // Preferences and SNS tokens are cleared before storing, because the store methods
            // also write the uid into mAppPreference and clearing afterwards would erase it.
            mAppPreference.clear();
            Utility.forgetSnsTokens();
            storeSinaAccessToken(access_token, expires_in);
            showDialog(DIALOG_PLEASE_WAIT);
            // The Sina uid goes through Base64Util.encodeToString with FansbookApp.CLIENT_SECRET
            // and gets a "tfb_" prefix; QQ and RenRen use their raw uid with "tfb_qq_" and
            // "tfb_rr_".
            mModifiedSinaUID = "tfb_" + Base64Util.encodeToString(mSinaUID, FansbookApp.CLIENT_SECRET);
            doOauth2SinaWeiboSignInTask();
            break;
        case AUTHORIZE_INTO_SINA:
            storeSinaAccessToken(access_token, expires_in);
            Utility.showSinaWeiboActivity(this);
            finish();
            break;
        case AUTHORIZE_SINA:
            storeSinaAccessToken(access_token, expires_in);
            // The three authorize modes finish with distinct result codes: 0 for Sina, 1 for QQ, 2
            // for RenRen.
            setResult(Activity.RESULT_CANCELED);
            finish();
            break;
        case LOGIN_QQ:
            mAppPreference.clear();
            Utility.forgetSnsTokens();
            storeQQAccessToken(access_token, expires_in);
            showDialog(DIALOG_PLEASE_WAIT);
            mModifiedQQUID = "tfb_qq_" +mQQUID;
            doOauth2QQSignInTask();
            break;
        case AUTHORIZE_INTO_QQ:
            break;
        case AUTHORIZE_QQ:
            storeQQAccessToken(access_token, expires_in);
            setResult(Activity.RESULT_FIRST_USER);
            finish();
            break;
        case LOGIN_RENREN:
            mAppPreference.clear();
            Utility.forgetSnsTokens();
            storeRenRenAccessToken(access_token, expires_in);
            showDialog(DIALOG_PLEASE_WAIT);
            mModifiedRenRenUID = "tfb_rr_" + mRenRenUID;
            doOauth2RenRenSignInTask();
            break;
        case AUTHORIZE_INTO_RENREN:
            break;
        case AUTHORIZE_RENREN:
            storeRenRenAccessToken(access_token, expires_in);
            setResult(2);
            finish();
            break;
        }
    }

    private void storeSinaAccessToken(String access_token, String expires_in) {
        mSinaAccessToken.setAccessToken(access_token);
        mSinaAccessToken.setRemindIn(expires_in);
        // The uid is written from mSinaUID, so doComplete must set it before calling this; the QQ
        // and RenRen methods below rely on the same order.
        mAppPreference.putString("sina_uid", mSinaUID);
    }

    private void storeQQAccessToken(String access_token, String expires_in) {
        mQQAccessToken.setAccessToken(access_token);
        mQQAccessToken.setRemindIn(expires_in);
        mAppPreference.putString("qq_uid", mQQUID);
    }

    private void storeRenRenAccessToken(String access_token, String expires_in) {
        mRenRenAccessToken.setAccessToken(access_token);
        mRenRenAccessToken.setRemindIn(expires_in);
        mAppPreference.putString("rr_uid", mRenRenUID);
    }

    private void doOauth2SinaWeiboSignInTask() {
        Oauth2SinaWeiboSignInTask task = new Oauth2SinaWeiboSignInTask();
        task.setSinaWeibo(mModifiedSinaUID);
        // Like every task here, its result is handled in onTaskFinished by task id; this one is
        // case 0.
        executeTask(task, this);
    }

    private void doOauth2QQSignInTask() {
        Oauth2QQSignInTask task = new Oauth2QQSignInTask();
        task.setOpenId(mModifiedQQUID);
        executeTask(task, this);
    }

    private void doOauth2RenRenSignInTask() {
        Oauth2RenRenSignInTask task = new Oauth2RenRenSignInTask();
        task.setOpenId(mModifiedRenRenUID);
        executeTask(task, this);
    }

    /**
     * Shared by all three providers; the grant value is the same prefixed id used for sign-in, and
     * the reply is case 10.
     */
    private void doOauth2AccessTokenTask(String accountId, String grantType, String grantValue) {
        Oauth2AccessTokenTask task = new Oauth2AccessTokenTask();
        task.setAccountId(accountId);
        task.setGrantType(grantType);
        task.setGrantValue(grantValue);
        executeTask(task, this);
    }

    private void doSinaUsersShowTask() {
         SinaUsersShowTask task = new SinaUsersShowTask();
         task.setUid(mSinaUID);
         executeTask(task, this);
    }

    private void doQQUsersShowTask() {
        QQUsersShowTask task = new QQUsersShowTask();
        task.setUid(mQQUID);
        executeTask(task, this);
    }

    private void doRenRenUsersShowTask() {
        // No uid is set, unlike the Sina and QQ lookups.
        RenRenUsersShowTask task = new RenRenUsersShowTask();
        executeTask(task, this);
    }

    /**
     * Fields are mapped from the provider profile; the RenRen path passes null for the
     * introduction.
     */
    private void doUsersUpdateTask(String nickname, String location, String gender, String brief) {
        UsersUpdateTask task = new UsersUpdateTask();
        task.setName(nickname);
        task.setCity(location);
        task.setGender(gender);
        task.setIntroduction(brief);
        executeTask(task, this);
    }

    private void doPhotosUploadTask() {
        PhotosUploadTask task = new PhotosUploadTask();
        task.setFilePath(mFilePath);
        executeTask(task, this);
    }

    private void doUpdateAvatarTask(int sourceId) {
        UsersUpdateAvatarTask task = new UsersUpdateAvatarTask();
        task.setSourceId(sourceId);
        executeTask(task, this);
        // The avatar path is saved as soon as the task is queued, before its result is known.
        mAppPreference.putString("user_avatar", mFilePath);
    }

    @Override
    public void onTaskFinished(Object result) {
        BaseTask task = (BaseTask)result;
        Response resp = task.getResponse();
        // Without a response no case can run, so the dialog is dismissed and the chain stops.
        if (resp == null) {
            LogUtil.log(TAG, "response is null");
            removeDialog(DIALOG_PLEASE_WAIT);
            return;
        }

        switch(task.getTaskId()) {
        case 0: //fansbook sina sign in
        {
            if (resp.getStatusCode() == HttpStatus.SC_OK) {
                Oauth2SinaWeiboSignInResponse response = new Oauth2SinaWeiboSignInResponse(resp.asJsonObject());
                LogUtil.log(TAG, response.toString());
                isNewUser = response.isNewUser();

                // The account id from sign-in and the prefixed Sina uid request the app's own
                // access token.
                doOauth2AccessTokenTask(response.getAccountId(), "sina_weibo", mModifiedSinaUID);
            } else {
                removeDialog(DIALOG_PLEASE_WAIT);
            }
            break;
        }
        case 2: //fansbook qq sign in
        {
            if (resp.getStatusCode() == HttpStatus.SC_OK) {
                Oauth2QQSignInResponse response = new Oauth2QQSignInResponse(resp.asJsonObject());
                LogUtil.log(TAG, response.toString());
                isNewUser = response.isNewUser();
                doOauth2AccessTokenTask(response.getAccountId(), "tencent_weibo", mModifiedQQUID);
            } else {
                removeDialog(DIALOG_PLEASE_WAIT);
            }
            break;
        }
        case 6: //fansbook renren sign in
        {
            if (resp.getStatusCode() == HttpStatus.SC_OK) {
                Oauth2RenRenSignInResponse response = new Oauth2RenRenSignInResponse(resp.asJsonObject());
                LogUtil.log(TAG, response.toString());
                isNewUser = response.isNewUser();
                doOauth2AccessTokenTask(response.getAccountId(), "renren", mModifiedRenRenUID);
            } else {
                removeDialog(DIALOG_PLEASE_WAIT);
            }
            break;
        }
        case 10://fansbook access token
        {
            if (resp.getStatusCode() == HttpStatus.SC_OK) {
                Oauth2AccessTokenResponse response = new Oauth2AccessTokenResponse(resp.asJsonObject());
                // Account and user ids are saved before the token, and both branches below depend
                // on them being available.
                mAppPreference.putString("account_id", response.getAccountId());
                mAppPreference.putString("user_id", response.getUserId());

                mFansbookAccessToken.setAccessToken(response.getAccessToken());
                mFansbookAccessToken.setRefreshToken(response.getRefreshToken());
                mFansbookAccessToken.setRemindIn(response.getExpiresIn());

                mFansbookAccessToken.setRefreshToken(response.getRefreshToken());
                // New users get their profile imported from the provider matching mType; returning
                // users go straight to the main activity.
                if (isNewUser) {
                    if (mType == LOGIN_SINA) {
                        doSinaUsersShowTask();
                    } else if (mType == LOGIN_QQ) {
                        doQQUsersShowTask();
                    } else if (mType == LOGIN_RENREN) {
                        doRenRenUsersShowTask();
                    }
                } else {
                    finish();
                    Utility.showMainActivity(this);
                }
            } else {
                removeDialog(DIALOG_PLEASE_WAIT);
            }
            break;
        }
        case 1://weibo
        {
            if (resp.getStatusCode() == HttpStatus.SC_OK) {
                User user = new User(resp.asJsonObject());
                // The large avatar URL is kept so the upload step after the profile update can use
                // it.
                mFilePath = user.getAvatarLarge();

                doUsersUpdateTask(user.getScreenName(), 
                        user.getLocation(), 
                        user.getGender(), 
                        user.getDescription());
            } else {
                removeDialog(DIALOG_PLEASE_WAIT);
            }
            break;
        }
        case 3://qq weibo
        {
            if (resp.getStatusCode() == HttpStatus.SC_OK) {
                QQUser user = new QQUser(resp.asJsonObject());
                mFilePath = user.getBigAvatarUrl();
                doUsersUpdateTask(user.getNickName(), 
                        user.getLocation(), 
                        getGender(user.getGender()), 
                        user.getIntro());
            } else {
                removeDialog(DIALOG_PLEASE_WAIT);
            }
            break;
        }
        case 7://renren
        {
            if (resp.getStatusCode() == HttpStatus.SC_OK) {
                // RenRen is parsed from the raw response string, while Sina and QQ profiles are
                // built from JSON objects.
                RenRenUser user = new RenRenUser(resp.getResponseStr());
                mFilePath = user.getAvatarUrl();
                doUsersUpdateTask(user.getNickName(), 
                        user.getLocation(), 
                        getGender(user.getGender()), 
                        null);
            } else {
                removeDialog(DIALOG_PLEASE_WAIT);
            }
            break;
        }
        case 11://fansbook users update
        {
            if (resp.getStatusCode() == HttpStatus.SC_OK) {
                // The profile update only leads on to uploading the avatar stored in mFilePath.
                doPhotosUploadTask();
            } else {
                removeDialog(DIALOG_PLEASE_WAIT);
            }
            break;
        }
        case 14://fansbook photos upload
        {
            if (resp.getStatusCode() == HttpStatus.SC_OK) {
                JSONObject json = resp.asJsonObject();
                // The uploaded photo's id becomes the avatar source; if the JSON has no id, no
                // further task is started.
                if (!json.isNull("id")) {
                    try {
                        int sourceId = json.getInt("id");
                        doUpdateAvatarTask(sourceId);
                    } catch (JSONException e) {
                        LogUtil.log(TAG, e.getMessage());
                        removeDialog(DIALOG_PLEASE_WAIT);
                        finish();
                        Utility.showMainActivity(this);
                    }
                }
            } else {
                removeDialog(DIALOG_PLEASE_WAIT);
            }
            break;
        }
        case 12://fansbook update avatar
        {
            // The last step ignores the status code and always ends at the main activity.
            removeDialog(DIALOG_PLEASE_WAIT);
            finish();
            Utility.showMainActivity(this);
            break;
        }
        }
    }

    /**
     * Maps provider numeric codes to the app's letters: 1 gives "m", 2 gives "f", any other value
     * gives "n". Only QQ and RenRen go through it; Sina's gender is passed as it comes.
     */
    private String getGender(int user_gender) {
        return (user_gender == 1) ? "m" : (user_gender == 2) ? "f" : "n";
    }
}
