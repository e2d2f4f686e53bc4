/*
 * Base activity that adds a custom title bar, two stock dialogs, keyboard helpers and a token gate
 * in front of background tasks. executeTask remembers the BaseTask and ExecuteAsyncTask it last
 * started. When onTaskStart is called back with a task, the Sina and Fansbook token checks may
 * cancel it through cancelTask, which only reaches that remembered pair. An IMObserver on the
 * message URI calls onIMChange, which subclasses override. Subclasses call super.onCreate before
 * setContentView and then initTitlebar, in that order.
 */
package com.ralrorix.framework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.ExecuteAsyncTask;
import com.ralrorix.framework.core.FansbookAccessToken;
import com.ralrorix.framework.core.QQAccessToken;
import com.ralrorix.framework.core.RenRenAccessToken;
import com.ralrorix.framework.core.SinaAccessToken;
import com.ralrorix.framework.provider.MetaData;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.URLUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.utils.ViewUtil;
import com.ralrorix.module.main.activity.WebViewActivity;

/**
 * Abstract base for the app's activities. It receives its own task and click callbacks and keeps a
 * message observer registered from onCreate until onDestroy.
 */
public abstract class CommonActivity extends Activity implements
        ExecuteAsyncTask.TaskListener, View.OnClickListener {

    private static final String TAG = CommonActivity.class.getSimpleName();

    /**
     * Ids for showDialog. onCreateDialog builds these two dialogs, and any other id goes to the
     * platform default, which has no dialog of its own.
     */
    protected static final int DIALOG_PLEASE_WAIT = 1000;
    protected static final int DIALOG_SHOW_EXIST_CONFIRM = 1001;

    protected static final int JUMPING_ACTIVITY = 10;

    /**
     * Each activity's own inflater, set in onCreate.
     */
    protected LayoutInflater mLayoutInflater;

    /**
     * These stay null until initTitlebar runs, so any use before it throws.
     */
    protected Button mTitlebarLeftButton;
    protected Button mTitlebarRightButton;
    protected TextView mTitlebarText;

    /**
     * Only the most recently started pair is kept. Each executeTask call replaces both fields, so
     * an earlier task can no longer be cancelled from this activity.
     */
    private ExecuteAsyncTask mAsynctask;
    private BaseTask mTask;

    /**
     * These are static singletons shared by every activity instance and fetched once, when the
     * class is first loaded.
     */
    protected static AppPreference mAppPreference = AppPreference.getInstance();
    protected static FansbookAccessToken mFansbookAccessToken = FansbookAccessToken
            .getInstance();
    protected static SinaAccessToken mSinaAccessToken = SinaAccessToken
            .getInstance();
    protected static QQAccessToken mQQAccessToken = QQAccessToken.getInstance();
    protected static RenRenAccessToken mRenRenAccessToken = RenRenAccessToken
            .getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, so subclasses must call super.onCreate first.
        // initTitlebar's setFeatureInt only works because the custom title is requested here.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // The null check keeps an inflater that was already assigned.
        if (null == mLayoutInflater) {
            mLayoutInflater = getLayoutInflater();
        }
        // This is paired with unregisterContentObserver in onDestroy, and both must stay.
        registerContentObserver();
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left button is handled. A subclass that overrides onClick keeps the
        // finishing behaviour only if it calls super.
        switch (v.getId()) {
        case R.id.title_bar_layout_left_button:
            finish();
            break;
        }
    }

    /**
     * Empty default. Subclasses override it to use the task's result.
     */
    @Override
    public void onTaskFinished(Object object) {

    }

    /**
     * title_bar_layout must contain all three ids. A missing one leaves its field null, and the
     * listener or setText call below then throws.
     */
    protected void initTitlebar(String title) {

        // Subclasses call this after setContentView. The title views looked up below exist only
        // once this layout is installed.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_bar_layout);

        mTitlebarLeftButton = (Button) findViewById(R.id.title_bar_layout_left_button);
        mTitlebarRightButton = (Button) findViewById(R.id.title_bar_layout_right_button);
        mTitlebarText = (TextView) findViewById(R.id.title_bar_layout_title_textview);

        // Only the left button is wired here. The base onClick finishes the activity for it.
        mTitlebarLeftButton.setOnClickListener(this);

        mTitlebarText.setText(FormatUtil.parseTitle(title));

    }

    protected String getCurrentUserId() {

        // Reads whatever was last stored under the user_id key in the shared AppPreference.
        return mAppPreference.getString("user_id");

    }

    protected boolean isCurrentUser(String userId) {
        // The match ignores case.
        if (getCurrentUserId().equalsIgnoreCase(userId)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_PLEASE_WAIT:
            // A dialog is built here only the first time its id is shown, or again after
            // removeDialog. Between those, the platform reuses the cached instance.
            ProgressDialog pleaseWaitDialog = new ProgressDialog(this);
            dialog = pleaseWaitDialog;
            pleaseWaitDialog.setMessage(getString(R.string.please_waiting));
            pleaseWaitDialog.setIndeterminate(true);
            // Cancelable, so Back dismisses it without stopping the task.
            pleaseWaitDialog.setCancelable(true);
            break;

        case DIALOG_SHOW_EXIST_CONFIRM:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.exit_app);
            builder.setMessage(R.string.exit_app_tips);

            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finish closes only this activity, not the other activities in the
                            // stack.
                            finish();
                        }
                    });

            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ignore,just dismiss

                        }
                    });

            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = getCurrentFocus();
        // If no view has focus, the decor view's token is used so the keyboard can still be
        // hidden. If the window is not attached yet, the token is null and nothing happens.
        if (null == currentFocusView) {
            currentFocusView = getWindow().getDecorView();
        }
        if (null != currentFocusView) {
            IBinder token = currentFocusView.getWindowToken();
            if (null != token) {
                imm.hideSoftInputFromWindow(token,
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Uses the same token fallback as hideSoftKeyboard. The keyboard is hidden first and then
     * shown implicitly for the focused view, or for the decor view when nothing has focus.
     */
    protected void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusView = getCurrentFocus();
        if (null == currentFocusView) {
            currentFocusView = getWindow().getDecorView();
        }
        if (null != currentFocusView) {
            IBinder token = currentFocusView.getWindowToken();
            if (null != token) {
                imm.hideSoftInputFromWindow(token,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                imm.showSoftInput(currentFocusView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    protected void showToast(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

    protected void showToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onTaskStart(Object object) {
        // The callback object is cast to BaseTask, so whoever calls onTaskStart must pass the task
        // itself. Any other type throws ClassCastException.
        BaseTask task = (BaseTask) object;
        int taskID = task.getTaskId();

        // Without a valid Sina token, the listed task ids are cancelled and the Sina OAuth web
        // page opens as AUTHORIZE_SINA. The return skips the Fansbook token check below.
        if (!isSinaAccessTokenValid()) {
            // tasks that need a valid Sina access token
            if (taskID == 1
                    || taskID == 20
                    || taskID == 21
                    || taskID == 23
                    || taskID == 15
                    || taskID == 51
                    || taskID == 24
                    || taskID == 25
                    || taskID == 26
                    || taskID == 22) {
                // This reaches the task only if it is the one executeTask last started. Otherwise
                // the task is not cancelled, but the dialog and login page still appear.
                cancelTask(task);
                // removeDialog discards the cached dialog, so the next showDialog builds a fresh
                // one.
                removeDialog(DIALOG_PLEASE_WAIT);
                /** 打开新浪微博登录web页面 */
                Utility.showWebViewActivity(this,
                        URLUtil.createSinaOauth2Url(),
                        WebViewActivity.AUTHORIZE_SINA);
                LogUtil.log(TAG, "Cancel Sina AsyncTask");
                return;
            }
        }

        // Task ids 16, 0 and 10 skip the Fansbook token check. For every other id, an invalid
        // token is refreshed first, and the task is cancelled if the refresh fails.
        if (taskID != 16
                && taskID != 0
                && taskID != 10) {
            if (!isFansbookAccessTokenValid()) {
                // The refresh runs synchronously inside onTaskStart, so whichever thread delivers
                // the callback waits for it. A true result lets the task go on.
                if (!Utility.refreshAccessToken()) {
                    cancelTask(task);
                    removeDialog(DIALOG_PLEASE_WAIT);
                    LogUtil.log(TAG, "cancel Fansbook AsyncTask");
                    return;
                }
            }
        }
    }

    /**
     * Cancels the AsyncTask that runs the given task. A task started outside executeTask can't be
     * reached here, so it runs on and fails on its own.
     */
    private void cancelTask(BaseTask task) {
        // The comparison is by identity. A different BaseTask object with the same id leaves the
        // AsyncTask running.
        if (mAsynctask != null && mTask == task) {
            mAsynctask.cancel(true);
        }
    }

    protected void executeTask(BaseTask baseTask, ExecuteAsyncTask.TaskListener taskListener) {
        // Both fields are set before execute, so a cancel triggered from onTaskStart finds this
        // pair.
        mTask = baseTask;
        mAsynctask = new ExecuteAsyncTask(baseTask, taskListener);
        // The task is passed in the constructor, so the execute argument carries nothing.
        mAsynctask.execute(new BaseTask[] { null });
    }

    protected boolean isFansbookAccessTokenValid() {
        return mFansbookAccessToken.isAccessTokenValid() ? true : false;
    }

    protected boolean isSinaAccessTokenValid() {
        return mSinaAccessToken.isAccessTokenValid() ? true : false;
    }

    /**
     * Hook for changes under the message URI. The observer always passes an empty fromId.
     */
    protected void onIMChange(String fromId) {
        // do nothing
    }

    @Override
    protected void onDestroy() {
        // The observer stays registered until after super.onDestroy has run.
        super.onDestroy();
        unregisterContentObserver();
        // A layout without R.id.root_view passes null to destoryView.
        ViewUtil.destoryView(findViewById(R.id.root_view));
        System.gc();
    }

    /**
     * The observer is created once per activity instance, when the activity is constructed.
     */
    private ContentObserver mIMObserver = new IMObserver();

    /**
     * The Handler binds to the thread that constructs the activity, so onChange runs on the main
     * thread.
     */
    private class IMObserver extends ContentObserver {
        public IMObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes notified with this observer as the origin are reported too.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.log(TAG, "mIMObserver,onChange,selfChange=" + selfChange);
            // No detail of which message row changed is passed on.
            onIMChange("");
        }
    }

    private void unregisterContentObserver() {
        getContentResolver().unregisterContentObserver(mIMObserver);
    }

    private void registerContentObserver() {
        // true also reports changes to URIs below CONTENT_URI_MESSAGE.
        getContentResolver().registerContentObserver(MetaData.CONTENT_URI_MESSAGE,
                true, mIMObserver);
    }

}
