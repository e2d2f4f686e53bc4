/*
 * Lists nearby users 20 per page. The filter receiver is created in init and removed in onDestroy.
 * A confirmed filter puts the list into the refreshing state, and the next request picks up the
 * new choices.
 */
package com.ralrorix.module.fans;

import android.content.BroadcastReceiver;

import com.ralrorix.framework.activity.FansPullToRefreshActivity;
import com.ralrorix.framework.view.PullToRefreshListView;

import java.util.ArrayList;

/**
 * The "Nearby" tab of FansActivity: users near the caller. FansActivity's title-bar filter button
 * sends "action_do_filter"; the chosen filters reload the list from page 1.
 */
public class NearbyFansActivity extends FansPullToRefreshActivity {

	private BroadcastReceiver mFilterReceiver;

	@Override
	public void init() {
		mAdapter = new FansAdapter(new ArrayList<User>());
		mListview.setAdapter(mAdapter);
		mPage = 1;
		mFilterReceiver = DoFilterDialog.register(this, new Runnable() {
			public void run() {
				onChangeState(mPullToRefreshListView, PullToRefreshListView.STATE_REFRESHING);
			}
		});
		doTask();
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy; mFilterReceiver is set only in init, so init must have
		// run.
		unregisterReceiver(mFilterReceiver);
		super.onDestroy();
	}

	@Override
	protected void doTask() {
		UsersNearbyTask task = new UsersNearbyTask();
		task.setCount("20");
		task.setPage(String.valueOf(mPage));
		executeTask(task, this);
	}
}
