/*
 * Settings screen with one toggle button per third-party account. Tapping an unauthorised service
 * opens its OAuth page in a web view, and tapping an authorised one sets its token's remind-in
 * value to "0". Each refresh method reads the token inherited from CommonActivity, records whether
 * it is valid, and swaps the button background. The request code given to the web view comes back
 * through onActivityResult, which refreshes only the matching button.
 */
package com.ralrorix.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.utils.URLUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.main.activity.WebViewActivity;

public class AuthorizeSettingsActivity extends CommonActivity implements InitData{
    /**
     * Request codes passed to showWebViewActivity and compared in onActivityResult, so the three
     * values must stay distinct.
     */
    public static final int AUTHORIZE_SINA = 0;

    public static final int AUTHORIZE_QQ = 1;

    public static final int AUTHORIZE_RENREN = 2;

    private ImageButton mBtnSina;

    private ImageButton mBtnQQ;

    private ImageButton mBtnRenRen;

    /**
     * Each flag is set on the first tap of its button and never cleared. This keeps the refresh
     * toasts silent during the initial refresh in init, and they appear only once the user has
     * acted.
     */
    private boolean mFlagSina;
    private boolean mFlagQQ;
    private boolean mFlagRenRen;

    /**
     * The validity found by the last refresh. onClick uses it to choose between revoking and
     * authorising.
     */
    private boolean isSinaAuthorized;

    private boolean isQQAuthorized;

    private boolean isRenRenAuthorized;

    @Override
    public void onTaskFinished(Object object) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorize_settings_layout);
        getViews();
        setListeners();
        // getViews must run before init, because init sets the backgrounds of the buttons it
        // found.
        init();
    }

    @Override
    public void getViews() {
        mBtnSina = (ImageButton) findViewById(R.id.authorize_settings_layout_sina_imagebutton);
        mBtnQQ = (ImageButton) findViewById(R.id.ib_authorize_qq);
        mBtnRenRen = (ImageButton) findViewById(R.id.ib_authorize_renren);
    }

    @Override
    public void setListeners() {
        mBtnSina.setOnClickListener(this);
        mBtnQQ.setOnClickListener(this);
        mBtnRenRen.setOnClickListener(this);
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.authorize) + getString(R.string.settings));
        refreshSinaButton();
        refreshQQButton();
        refreshRenRenButton();
    }

    /**
     * Example: a valid Sina token after a tap gives the cancel-authorize background, sets
     * isSinaAuthorized to true and shows the authorize-success toast. Before any tap, no toast is
     * shown.
     */
    private void refreshSinaButton(){
        if (mSinaAccessToken.isAccessTokenValid()) {
            isSinaAuthorized = true;
            mBtnSina.setBackgroundResource(R.drawable.selector_cancel_authorize_btn);
            if(mFlagSina){
                showToast(getString(R.string.authorize) + getString(R.string.success));
            }
        } else {
            isSinaAuthorized = false;
            mBtnSina.setBackgroundResource(R.drawable.selector_authorize_btn);
            if(mFlagSina){
                showToast(getString(R.string.cancel) + getString(R.string.success));
            }
        }
    }

    private void refreshQQButton(){
        if (mQQAccessToken.isAccessTokenValid()) {
            isQQAuthorized = true;
            mBtnQQ.setBackgroundResource(R.drawable.selector_cancel_authorize_btn);
            if(mFlagQQ){
                showToast(getString(R.string.authorize) + getString(R.string.success));
            }
        } else {
            isQQAuthorized = false;
            mBtnQQ.setBackgroundResource(R.drawable.selector_authorize_btn);
            if(mFlagQQ){
                showToast(getString(R.string.cancel) + getString(R.string.success));
            }
        }
    }

    private void refreshRenRenButton(){
        if (mRenRenAccessToken.isAccessTokenValid()) {
            isRenRenAuthorized = true;
            mBtnRenRen.setBackgroundResource(R.drawable.selector_cancel_authorize_btn);
            if(mFlagRenRen){
                showToast(getString(R.string.authorize) + getString(R.string.success));
            }
        } else {
            isRenRenAuthorized = false;
            mBtnRenRen.setBackgroundResource(R.drawable.selector_authorize_btn);
            if(mFlagRenRen){
                showToast(getString(R.string.cancel) + getString(R.string.success));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not read, so the button is refreshed from the token whatever the
        // web view reported.
        if (requestCode == AUTHORIZE_SINA) {
            refreshSinaButton();
        }else if(requestCode == AUTHORIZE_QQ){
            refreshQQButton();
        }else if(requestCode == AUTHORIZE_RENREN){
            refreshRenRenButton();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authorize_settings_layout_sina_imagebutton:
                mFlagSina = true;
                if(isSinaAuthorized){
                    // Sets remind-in to "0" on the shared token, then refreshes so the button and
                    // the flag follow whatever isAccessTokenValid now reports.
                    mSinaAccessToken.setRemindIn("0");
                    refreshSinaButton();
                } else {
                    Utility.showWebViewActivity(this, URLUtil.createSinaOauth2Url(),
                            WebViewActivity.AUTHORIZE_SINA, AUTHORIZE_SINA);
                }
                break;
            case R.id.ib_authorize_qq:
                mFlagQQ = true;
                if(isQQAuthorized){
                    mQQAccessToken.setRemindIn("0");
                    refreshQQButton();
                } else {
                    Utility.showWebViewActivity(this, URLUtil.buildQQOauth2Url(),
                            WebViewActivity.AUTHORIZE_QQ, AUTHORIZE_QQ);
                }
                break;
            case R.id.ib_authorize_renren:
                mFlagRenRen = true;
                if(isRenRenAuthorized){
                    mRenRenAccessToken.setRemindIn("0");
                    refreshRenRenButton();
                } else {
                    Utility.showWebViewActivity(this, URLUtil.buildRenRenOauth2Url(),
                            WebViewActivity.AUTHORIZE_RENREN, AUTHORIZE_RENREN);
                }
                break;
            default:
                break;
        }
        // Passed on to CommonActivity after the local cases, for any handling it does there.
        super.onClick(v);
    }
}
