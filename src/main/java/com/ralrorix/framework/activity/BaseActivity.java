/*
 * Base for the app's screens. It sets up a custom title bar whose left button closes the screen,
 * and it offers a wait dialog, an exit dialog, toasts and soft keyboard helpers. From onCreate to
 * onDestroy it watches the message content URI and passes each change to onIMChange. Background
 * work goes through executeTask, which keeps the last started ExecuteAsyncTask so that onTaskStart
 * can cancel it when the network is down or a needed access token is not valid. The user id and
 * avatar are read from AppPreference, and the four token singletons are checked through the
 * is...AccessTokenValid methods.
 */
package com.ralrorix.framework.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.ralrorix.framework.utils.NetworkUtil;
import com.ralrorix.framework.utils.URLUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.utils.ViewUtil;
import com.ralrorix.module.main.activity.WebViewActivity;

public abstract class BaseActivity extends Activity implements ExecuteAsyncTask.TaskListener,
		View.OnClickListener {

	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Ids for showDialog and removeDialog, built by onCreateDialog; removing DIALOG_PLEASE_WAIT
	 * discards the built dialog, so the next show builds a fresh one.
	 */
	protected static final int DIALOG_PLEASE_WAIT = 1000;
	protected static final int DIALOG_SHOW_EXIST_CONFIRM = 1001;
	protected LayoutInflater mLayoutInflater;
	protected Button mTitlebarLeftButton;
	protected Button mTitlebarRightButton;
	protected TextView mTitlebarText;
	protected AppPreference mAppPreference = AppPreference.getInstance();
	protected FansbookAccessToken mFansbookAccessToken = FansbookAccessToken
			.getInstance();
	protected SinaAccessToken mSinaAccessToken = SinaAccessToken.getInstance();
	protected QQAccessToken mQQAccessToken = QQAccessToken.getInstance();
	protected RenRenAccessToken mRenRenAccessToken = RenRenAccessToken
			.getInstance();
	/**
	 * Last task started by executeTask; starting a second task replaces it, so onTaskStart then
	 * cancels the newer one.
	 */
	private ExecuteAsyncTask mAsynctask;
	/**
	 * Built during field initialisation, so its Handler binds to the looper of the thread that
	 * constructs the activity.
	 */
	private ContentObserver mIMObserver = new IMObserver();
	protected static final int JUMPING_ACTIVITY = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An inflater that is already set is kept; otherwise the activity's own inflater is used.
		if (mLayoutInflater == null) {
			mLayoutInflater = this.getLayoutInflater();
		}
		// Paired with the unregister in onDestroy, so the observer lives exactly as long as the
		// activity.
		registerContentObserver();
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's left button is handled; subclasses handle their own ids first and
		// then call super.onClick.
		switch (v.getId()) {
		// 点击了返回或取消按钮,默认结束这个activity
		case R.id.title_bar_layout_left_button:
			finish();
			break;
		}

	}

	protected void initTitlebar(String title) {
		initTitlebar(title, true);
	}

	/**
	 * isSetFeature false skips setFeatureInt, for windows whose title layout is already in place.
	 * Either way the three views must be found by id, or the listener and setText calls fail. Only
	 * the left button gets a listener here.
	 */
	protected void initTitlebar(String title, boolean isSetFeature) {
		if (isSetFeature) {
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_bar_layout);
		}
		mTitlebarLeftButton = (Button) findViewById(R.id.title_bar_layout_left_button);
		mTitlebarRightButton = (Button) findViewById(R.id.title_bar_layout_right_button);
		mTitlebarText = (TextView) findViewById(R.id.title_bar_layout_title_textview);
		mTitlebarLeftButton.setOnClickListener(this);
		mTitlebarText.setText(FormatUtil.parseTitle(title));
	}

	protected String getCurrentUserId() {

		return mAppPreference.getString("user_id");

	}

	/**
	 * Compares ignoring case, so an id of "AbC" matches a stored "abc".
	 */
	protected boolean isCurrentUser(String id) {
		return getCurrentUserId().equalsIgnoreCase(id);
	}

	protected String getUserAvatar() {
		return mAppPreference.getString("user_avatar");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Indeterminate and cancelable, so the back key dismisses it without stopping the task.
		case DIALOG_PLEASE_WAIT:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.please_waiting));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			break;

		// OK finishes this activity; Cancel only closes the dialog.
		case DIALOG_SHOW_EXIST_CONFIRM:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.exit_app);
			builder.setMessage(R.string.exit_app_tips);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BaseActivity.this.finish();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 不退出 直接返回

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
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Falls back to the decor view when nothing has focus; a view not yet attached has no
		// window token, and then nothing is done.
		View view = this.getCurrentFocus();

		if (view == null) {
			view = this.getWindow().getDecorView();
		}

		if (view != null) {
			IBinder token = view.getWindowToken();
			if (token != null) {
				imm.hideSoftInputFromWindow(token,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	protected void showSoftKeyboard() {
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		View view = this.getCurrentFocus();

		if (view == null) {
			view = this.getWindow().getDecorView();
		}

		if (view != null) {
			IBinder token = view.getWindowToken();
			if (token != null) {
				// The keyboard is hidden first and then asked for with SHOW_IMPLICIT on the same
				// view, so an open keyboard is reset before it is shown again.
				imm.hideSoftInputFromWindow(token,
						InputMethodManager.HIDE_NOT_ALWAYS);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	protected void showToast(String message, int duration) {
		Toast.makeText(this, message, duration).show();
	}

	protected void showToast(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	/**
	 * Empty by default; subclasses that pass themselves as the listener override it to read the
	 * task's response.
	 */
	@Override
	public void onTaskFinished(Object task) {
	}

	/**
	 * Acts on mAsynctask, which is the task most recently started through executeTask, not the
	 * task argument. Offline means cancel at once. Sina task ids without a valid Sina token open
	 * Sina OAuth as AUTHORIZE_SINA. Task 3 does the same for QQ as AUTHORIZE_QQ, and task 7 for
	 * RenRen as AUTHORIZE_RENREN. Every cancel also drops the wait dialog.
	 */
	@Override
	public void onTaskStart(Object task) {
		BaseTask b_task = (BaseTask) task;
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_unreachable,
					Toast.LENGTH_SHORT).show();
			// cancel(true) also lets work that has already begun be interrupted.
			mAsynctask.cancel(true);
			removeDialog(DIALOG_PLEASE_WAIT);
		} else {
			int taskID = b_task.getTaskId();
			if (!isSinaAccessTokenValid()
					&& (taskID == 1 || taskID == 20 || taskID == 21
							|| taskID == 23 || taskID == 15 || taskID == 51
							|| taskID == 24 || taskID == 25 || taskID == 26
							|| taskID == 22)) {
				mAsynctask.cancel(true);
				removeDialog(DIALOG_PLEASE_WAIT);
				Utility.showWebViewActivity(this,
						URLUtil.createSinaOauth2Url(), WebViewActivity.AUTHORIZE_SINA);
				LogUtil.log(TAG, "Cancel Sina AsyncTask");
			} else if (!isQQAccessTokenValid() && taskID == 3) {
				mAsynctask.cancel(true);
				removeDialog(DIALOG_PLEASE_WAIT);
				Utility.showWebViewActivity(this,
						URLUtil.buildQQOauth2Url(), WebViewActivity.AUTHORIZE_QQ);
				LogUtil.log(TAG, "Cancel QQ AsyncTask");
			} else if (!isRenRenAccessTokenValid() && taskID == 7) {
				mAsynctask.cancel(true);
				removeDialog(DIALOG_PLEASE_WAIT);
				Utility.showWebViewActivity(this,
						URLUtil.buildRenRenOauth2Url(), WebViewActivity.AUTHORIZE_RENREN);
				LogUtil.log(TAG, "Cancel RenRen AsyncTask");
			} else {
				// Task ids 16, 0, 2, 6 and 10 skip the Fansbook check. For any other id the token
				// is checked first, and Utility.refreshAccessToken runs only when it is invalid.
				// The task is cancelled only if that refresh also returns false, and no toast is
				// shown.
				if (taskID != 16 && taskID != 0 && taskID != 2 && taskID != 6
						&& taskID != 10
						&& !isFansbookAccessTokenValid() && !Utility.refreshAccessToken()) {
					mAsynctask.cancel(true);
					removeDialog(DIALOG_PLEASE_WAIT);
					LogUtil.log(TAG, "cancel Fansbook AsyncTask");
				}
			}
		}
	}

	protected void executeTask(BaseTask mTask, ExecuteAsyncTask.TaskListener mListener) {
		// The BaseTask goes in through the constructor; execute gets a one-element array holding
		// null, so the params carry no data.
		mAsynctask = new ExecuteAsyncTask(mTask, mListener);
		mAsynctask.execute(new BaseTask[] { null });
	}

	protected boolean isFansbookAccessTokenValid() {
		return mFansbookAccessToken.isAccessTokenValid();
	}

	protected boolean isSinaAccessTokenValid() {
		return mSinaAccessToken.isAccessTokenValid();
	}

	protected boolean isQQAccessTokenValid() {
		return mQQAccessToken.isAccessTokenValid();
	}

	protected boolean isRenRenAccessTokenValid() {
		return mRenRenAccessToken.isAccessTokenValid();
	}

	/**
	 * Forwards every change on the message URI to onIMChange with an empty user id, leaving the
	 * reaction to subclasses.
	 */
	private class IMObserver extends ContentObserver {

		public IMObserver() {
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			LogUtil.log(TAG, "mIMObserver,onChange,selfChange=" + selfChange);
			onIMChange("");
		}
	}

	/**
	 * No-op hook for subclasses; the observer calls it with "", so overrides cannot rely on the
	 * argument from that path.
	 */
	protected void onIMChange(String userId) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the registration made in onCreate, so no change reaches a destroyed activity.
		unregisterContentObserver();
		ViewUtil.destoryView(findViewById(R.id.root_view));
		System.gc();
	}

	private void unregisterContentObserver() {
		BaseActivity.this.getContentResolver().unregisterContentObserver(
				mIMObserver);
	}

	private void registerContentObserver() {
		// notifyForDescendants is true, so changes to URIs below CONTENT_URI_MESSAGE fire as well.
		BaseActivity.this.getContentResolver().registerContentObserver(
				MetaData.CONTENT_URI_MESSAGE, true, mIMObserver);
	}
}
