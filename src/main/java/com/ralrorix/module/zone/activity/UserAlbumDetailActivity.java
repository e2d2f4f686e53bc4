/*
 * Has no layout of its own. init reads the user id, name and position, then fetches that user's
 * photo statuses with the count set to the position. When the answer holds enough statuses, the
 * one at the position goes to the album pager, which is started for a result. Any other outcome,
 * or backing out of the wait dialog, finishes this screen. The pager's result is passed back
 * unchanged.
 */
package com.ralrorix.module.zone.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.buzz.StatusesUserTimeline;
import com.ralrorix.module.zone.task.StatusesUserTimelineTask;

import java.util.ArrayList;

/**
 * Opens a user's photo album at a 1-based position (extra_photo_position, a String). It loads the
 * user's photo statuses up to that position, then hands the photo and the total over to the album
 * pager (AlbumDetailActivity), which pages, deletes and sets the avatar. The pager's result is
 * passed back to the caller.
 */
public class UserAlbumDetailActivity extends CommonActivity implements InitData {

	private static final String TAG = UserAlbumDetailActivity.class.getSimpleName();
	private static final int ALBUM_DETAIL = 1;

	private String mUserId;
	private String mUserName;
	/**
	 * Stays 1 when the extra is missing or not a number, because parseInt throws
	 * NumberFormatException in both cases.
	 */
	private int mPosition = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
	}

	@Override
	public void setListeners() {
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		mUserId = intent.getStringExtra("extra_user_id");
		mUserName = intent.getStringExtra("extra_user_name");
		try {
			// Clamped to at least 1, so "0" or "-3" give 1 and "5" gives 5, and the index below is
			// never negative.
			mPosition = Math.max(1, Integer.parseInt(intent.getStringExtra("extra_photo_position")));
		} catch (NumberFormatException e) {
			LogUtil.log(TAG, e.toString());
		}
		showDialog(DIALOG_PLEASE_WAIT);
		StatusesUserTimelineTask task = new StatusesUserTimelineTask();
		task.setUserId(mUserId);
		task.setType(StatusesUserTimelineTask.TYPE_PHOTO);
		// Asking for exactly position statuses makes the last one returned the photo to open.
		task.setCount(mPosition);
		executeTask(task, this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		if (id == DIALOG_PLEASE_WAIT) {
			// Backing out of the wait leaves the album too.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					finish();
				}
			});
		}
		return dialog;
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		removeDialog(DIALOG_PLEASE_WAIT);
		// Only a 200 answer to task id 45 goes on; a null response or any other status falls
		// through to finish.
		if (resp != null && task.getTaskId() == 45 && resp.getStatusCode() == 200) {
			int total = StatusesUserTimeline.getCount(resp.asJsonObject());
			ArrayList<StatusesUserTimeline> statuses = StatusesUserTimeline.constructStatuses(resp.asJsonObject());
			// Fewer statuses than the position, for example 3 for position 5, means that photo is
			// not there, so the screen finishes.
			if (statuses.size() >= mPosition) {
				Utility.showAlbumDetailActivity(this, mUserId, mUserName, total, mPosition,
						statuses.get(mPosition - 1), ALBUM_DETAIL);
				return;
			}
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ALBUM_DETAIL) {
			// Passes the pager's result code and data on to this screen's caller before closing,
			// so the caller sees the pager's outcome.
			setResult(resultCode, data);
			finish();
		}
	}
}
