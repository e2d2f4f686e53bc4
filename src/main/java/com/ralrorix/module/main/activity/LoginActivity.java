/*
 * onCreate either skips this screen or builds the form. With a stored user id and no
 * change-account request, a valid token opens the dashboard at once; an expired token with refresh
 * data is renewed on a background thread while the form still loads. Password sign-in and quick
 * registration run as tasks whose answers arrive in onTaskFinished, switched on task id; after
 * registration the form is filled and the new credentials are signed in. SNS buttons open
 * WebViewActivity for a result, and onActivityResult closes this screen once a session exists.
 */
package com.ralrorix.module.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.BaseActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.URLUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.main.model.Oauth2AccessTokenResponse;
import com.ralrorix.module.main.task.Oauth2AccessTokenTask;
import com.ralrorix.module.main.task.Oauth2SignUpTask;

import org.json.JSONObject;

/**
 * The launcher. A stored session (user id plus a valid own token, or an account id and refresh
 * token to renew it with) goes straight to the dashboard. Otherwise the user signs in with
 * account id and password, registers quickly (once per 24 hours), or signs in with Sina, QQ or
 * RenRen in WebViewActivity. Started with extra_login_purpose 0 (change account) it always shows
 * the sign-in.
 */
public class LoginActivity extends BaseActivity implements InitData {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Read in onCreate; any value other than LOGIN_PURPOSE_CHANGE_ACCOUNT, or no extra at all
     * (-1), lets a stored session skip the form.
     */
    public static final String EXTRA_LOGIN_PURPOSE = "extra_login_purpose";

    public static final int LOGIN_PURPOSE_CHANGE_ACCOUNT = 0;

    /**
     * All three SNS buttons share this request code, so onActivityResult cannot tell them apart.
     */
    private static final int REQUEST_CODE_SNS_LOGIN = 1;

    private EditText mAccountEditText;

    private EditText mPasswordEditText;

    private Button mLoginButton;

    private Button mFastRegistrationButton;

    private Button mSinaButton;

    private Button mQQButton;

    private Button mRenRenButton;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Requested before setContentView, which window features require.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        // A plain launch with a stored user id and a valid token takes the early return below;
        // with extra 0, this whole block is skipped even when a session exists.
        if ( getIntent().getIntExtra( EXTRA_LOGIN_PURPOSE, -1 ) != LOGIN_PURPOSE_CHANGE_ACCOUNT
                && !TextUtils.isEmpty( getCurrentUserId() ) ) {
            if ( isFansbookAccessTokenValid() ) {
                showMainActivity();
                return;
            }
            // Renewal needs both a stored account id and a refresh token; without them the user
            // just gets the form.
            if ( !TextUtils.isEmpty( mAppPreference.getString( AppPreference.ACCOUNT_ID ) )
                    && !TextUtils.isEmpty( mFansbookAccessToken.getRefreshToken() ) ) {
                // There is no return here: the form is built while the refresh runs, so a failed
                // refresh leaves a working sign-in screen.
                refreshInBackground();
            }
        }
        setContentView( R.layout.login_layout );
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mAccountEditText = (EditText) findViewById( R.id.login_layout_fansbook_account_edittext );
        mPasswordEditText = (EditText) findViewById( R.id.login_layout_fansbook_password_edittext );
        mLoginButton = (Button) findViewById( R.id.login_layout_login_button );
        mFastRegistrationButton = (Button) findViewById( R.id.login_layout_fast_registration_button );
        mSinaButton = (Button) findViewById( R.id.btn_login_sina );
        mQQButton = (Button) findViewById( R.id.btn_login_qq );
        mRenRenButton = (Button) findViewById( R.id.btn_login_renren );
    }

    @Override
    public void setListeners() {
        mLoginButton.setOnClickListener( this );
        mFastRegistrationButton.setOnClickListener( this );
        mSinaButton.setOnClickListener( this );
        mQQButton.setOnClickListener( this );
        mRenRenButton.setOnClickListener( this );
    }

    @Override
    public void init() {
        // Only the last stored account id is prefilled; the password never is.
        mAccountEditText.setText( mAppPreference.getString( AppPreference.ACCOUNT_ID ) );
    }

    /**
     * The expired own token is renewed off the main thread; the dashboard opens once it is.
     */
    private void refreshInBackground() {
        new Thread() {
            @Override
            public void run() {
                // The refresh runs on this worker thread; only a true result goes on, and false
                // leaves the form as it is.
                if ( Utility.refreshAccessToken() ) {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // The user may have left during the refresh; isFinishing stops the
                            // dashboard opening from a closing screen.
                            if ( !isFinishing() ) {
                                showMainActivity();
                            }
                        }
                    } );
                }
            }
        }.start();
    }

    private void showMainActivity() {
        Utility.showMainActivity( this );
        // finish takes this screen off the back stack, so Back from the dashboard does not return
        // to sign-in.
        finish();
    }

    @Override
    public void onClick( View v ) {
        super.onClick( v );
        switch (v.getId()) {
        case R.id.login_layout_login_button:
            doLogin();
            break;
        case R.id.login_layout_fast_registration_button:
            doFastRegistration();
            break;
        case R.id.btn_login_sina:
            Utility.showWebViewActivity( this, URLUtil.createSinaOauth2Url(), WebViewActivity.LOGIN_SINA,
                    REQUEST_CODE_SNS_LOGIN );
            break;
        case R.id.btn_login_qq:
            Utility.showWebViewActivity( this, URLUtil.buildQQOauth2Url(), WebViewActivity.LOGIN_QQ,
                    REQUEST_CODE_SNS_LOGIN );
            break;
        case R.id.btn_login_renren:
            Utility.showWebViewActivity( this, URLUtil.buildRenRenOauth2Url(), WebViewActivity.LOGIN_RENREN,
                    REQUEST_CODE_SNS_LOGIN );
            break;
        default:
            break;
        }
    }

    private void doLogin() {
        // Only the account is trimmed; the password is sent exactly as typed.
        String account = mAccountEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();
        if ( TextUtils.isEmpty( account ) || TextUtils.isEmpty( password ) ) {
            showToast( getString( R.string.account_or_password_is_empty ) );
            return;
        }
        hideSoftKeyboard();
        // onTaskFinished removes this dialog before it reads anything, even when the response is
        // null.
        showDialog( DIALOG_PLEASE_WAIT );
        Oauth2AccessTokenTask task = new Oauth2AccessTokenTask();
        task.setAccountId( account );
        task.setGrantType( Oauth2AccessTokenTask.GRANT_TYPE_PWD );
        task.setGrantValue( password );
        executeTask( task, this );
    }

    private void doFastRegistration() {
        long lastRegisterTime = mAppPreference.getLong( AppPreference.LAST_REGISTER_TIME );
        // A stored time of 0 skips the 24-hour check altogether.
        if ( lastRegisterTime != 0 && Utility.isTimeWithin24Hour( System.currentTimeMillis(), lastRegisterTime ) ) {
            showToast( getString( R.string.in_24h ) );
            return;
        }
        showDialog( DIALOG_PLEASE_WAIT );
        executeTask( new Oauth2SignUpTask(), this );
    }

    /**
     * A successful SNS sign-in opens the dashboard from WebViewActivity, above this screen, so the
     * result only arrives once the dashboard is gone: then this screen goes too. After a failed or
     * cancelled sign-in it stays.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Needs both a user id and a valid token; a sign-in that stored only one of them leaves
        // this screen open.
        if ( requestCode == REQUEST_CODE_SNS_LOGIN && !TextUtils.isEmpty( getCurrentUserId() )
                && isFansbookAccessTokenValid() ) {
            finish();
        }
    }

    @Override
    public void onTaskFinished( Object object ) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        removeDialog( DIALOG_PLEASE_WAIT );
        // A null response ends here with no message, after the wait dialog is gone.
        if ( resp == null ) {
            return;
        }
        switch (task.getTaskId()) {
        case 10:
            if ( resp.getStatusCode() == 200 ) {
                Oauth2AccessTokenResponse response = new Oauth2AccessTokenResponse( resp.asJsonObject() );
                // A different account from the stored one drops the SNS tokens. This comparison
                // must come before the write below, which overwrites the stored account id.
                if ( !response.getAccountId().equals( mAppPreference.getString( AppPreference.ACCOUNT_ID ) ) ) {
                    Utility.forgetSnsTokens();
                }
                mAppPreference.putString( AppPreference.ACCOUNT_ID, response.getAccountId() );
                mAppPreference.putString( AppPreference.USER_ID, response.getUserId() );
                mFansbookAccessToken.setAccessToken( response.getAccessToken() );
                mFansbookAccessToken.setRefreshToken( response.getRefreshToken() );
                // All three token fields are stored before showMainActivity, so the dashboard
                // starts with the new session.
                mFansbookAccessToken.setRemindIn( response.getExpiresIn() );
                showMainActivity();
            } else {
                // Any non-200 status is reported as a wrong account or password, whatever its
                // cause.
                showToast( getString( R.string.account_or_password_is_error ) );
            }
            break;
        // Expects account_id and password in the answer; optString gives an empty string when
        // either one is missing.
        case 16:
            if ( resp.getStatusCode() == 200 ) {
                JSONObject json = resp.asJsonObject();
                String account = json.optString( "account_id" );
                String password = json.optString( "password" );
                // The registration time is saved only on success, so a failed attempt does not
                // start the 24-hour wait.
                mAppPreference.putLong( AppPreference.LAST_REGISTER_TIME, System.currentTimeMillis() );
                mAccountEditText.setText( account );
                mPasswordEditText.setText( password );
                // The dialog cannot be cancelled, so the only way out is OK, which signs in with
                // the filled credentials through doLogin.
                new AlertDialog.Builder( this ).setTitle( R.string.fast_registration )
                        .setMessage( getString( R.string.registered_prompt ) + "\n"
                                + getString( R.string.account_label_format, account, password ) )
                        .setCancelable( false ).setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                doLogin();
                            }
                        } ).show();
            }
            break;
        default:
            break;
        }
    }
}
