/*
 * Pull-to-refresh list of statuses. A pull, or a return from the detail screen with
 * REQUEST_CODE_ZONE, clears both id cursors and reloads; the footer's more link sets mMaxId to the
 * last shown status and appends. Subclasses implement doTask to make the request from mPage,
 * mSinceId and mMaxId, and onTaskFinished turns the answer into StatusesUserTimeline items for
 * mAdapter, telling a refresh from a more-load by isMore. A refresh that returns data also stores
 * buzz_last_refresh_time and updates the label.
 */
package com.ralrorix.framework.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.view.PullToRefreshListView;
import com.ralrorix.framework.view.ToastAndDialog;
import com.ralrorix.module.buzz.BuzzAdapter;
import com.ralrorix.module.buzz.BuzzDetailActivity;
import com.ralrorix.module.buzz.StatusesUserTimeline;
import com.ralrorix.module.zone.model.Photo;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class BuzzPullToRefreshActivity extends PullToRefreshActivity {

	/**
	 * Intent extra key for the photo URL that getUserPhotoIdFromResponse looks for.
	 */
	public static final String PHOTO_URL = "photoUrl";
	protected ArrayList<StatusesUserTimeline> mList;
	protected int mPage;
	/**
	 * True while a more-load is running; onTaskFinished reads it to append instead of replace.
	 */
	protected boolean isMore;
	protected BuzzAdapter mAdapter;
	protected String mSinceId;
	protected String mMaxId;
	private String photoUrl;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listitem_footer_layout_more_textview:
			loadingMore();
			break;
		}

		super.onClick(v);
	}

	protected void loadingMore() {
		// mPage is set to 1 rather than raised; what moves between loads is mMaxId.
		isMore = true;
		mPage = 1;
		mMore.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		mSinceId = null;
		// With an empty adapter, mMaxId keeps its old value, which is null after a refresh.
		if (mAdapter.getCount() > 0) {
			mMaxId = mAdapter.getBuzzs().get(mAdapter.getCount() - 1).getId();
		}
		doTask();
	}

	protected void refreshLastTime() {
		long lastRefreshTime = mAppPreference
				.getLong("buzz_last_refresh_time");
		// A stored 0 leaves the label untouched.
		if (lastRefreshTime != 0) {
			mLastRefreshTime.setText(getString(R.string.updated_at)
					+ FormatUtil.parseRefreshTime(lastRefreshTime));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		StatusesUserTimeline statuses = (StatusesUserTimeline) parent
				.getItemAtPosition(position);
		// The footer row has no status.
		if (statuses == null) {
			return;
		}
		// A repost opens the reposted original status, not the wrapping one.
		if (statuses.getRepostedStatus() != null) {
			statuses = statuses.getRepostedStatus();
		}
		Utility.showBuzzDetailActivity(BuzzPullToRefreshActivity.this,
				statuses, BuzzDetailActivity.REQUEST_CODE_BUZZ);
	}

	@Override
	public void onChangeState(PullToRefreshListView parent, int state) {
		switch (state) {
		// refreshing
		case PullToRefreshListView.STATE_REFRESHING:
			// Clearing both cursors requests the newest page, and the answer replaces the list.
			isMore = false;
			mPage = 1;
			mSinceId = null;
			mMaxId = null;
			doTask();
			break;

		default:
			break;
		}
	}

	public String getUserPhotoIdFromResponse(JSONObject json) {
		// Returns the id of the first photo whose URL equals the PHOTO_URL extra ignoring case, or
		// null when none matches.
		photoUrl = getIntent().getStringExtra(PHOTO_URL);
		ArrayList<Photo> mArrayList = Photo.constructPhotos(json);
		String page_id = null;
		for (int i = 0; i < mArrayList.size(); i++) {
			if (mArrayList.get(i).getUrl().equalsIgnoreCase(photoUrl)) {
				page_id = mArrayList.get(i).getId();
				break;
			}
		}
		return page_id;
	}

	@Override
	public void onTaskFinished(Object task) {
		BaseTask b_task = (BaseTask) task;
		Response mResponse = b_task.getResponse();
		// The dialog and footer are reset on every finish, whether it succeeded or not.
		removeDialog(DIALOG_PLEASE_WAIT);
		mMore.setVisibility(View.VISIBLE);
		mLoading.setVisibility(View.GONE);
		if (mResponse != null
				&& mResponse.getStatusCode() == 200) {

			mList = StatusesUserTimeline.constructStatuses(mResponse
					.asJsonObject());
			if (mList != null && mList.size() > 0) {
				if (isMore) {
					// The first entry of a more page is dropped before appending, so a 20-status
					// page adds 19.
					mList.remove(0);
					isMore = false;
					mAdapter.addBuzz(mList);
				} else {
					mAppPreference.putLong(
							"buzz_last_refresh_time",
							System.currentTimeMillis());
					refreshLastTime();
					mPullToRefreshListView.onRefreshComplete();
					mAdapter.clear();
					mAdapter.addBuzz(mList);
				}
			} else {
				mAppPreference.putLong("buzz_last_refresh_time",
						System.currentTimeMillis());
				refreshLastTime();
				mPullToRefreshListView.onRefreshComplete();
				ToastAndDialog.Toast(getParent(),
						getString(R.string.please_waiting_again), 3000);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			// A failed load ends the pull state, and the next pull is a refresh again.
			isMore = false;
			mPullToRefreshListView.onRefreshComplete();
		}

	}

	protected abstract void doTask();

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case BuzzDetailActivity.REQUEST_CODE_BUZZ:
			if (resultCode == BuzzDetailActivity.REQUEST_CODE_ZONE) {
				// Reloads from the newest page, as a pull-to-refresh does.
				onChangeState(mPullToRefreshListView, PullToRefreshListView.STATE_REFRESHING);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
