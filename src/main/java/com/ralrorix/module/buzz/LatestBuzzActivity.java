/*
 * Fills the Latest tab through StatusesPublicTimelineTask, using the paging fields of the base
 * activity. init() starts on page 1. It then registers the filter receiver and makes the first
 * request. onDestroy unregisters that receiver. A filter change puts the list into the refreshing
 * state.
 */
package com.ralrorix.module.buzz;

import android.content.BroadcastReceiver;

import com.ralrorix.framework.activity.BuzzPullToRefreshActivity;
import com.ralrorix.framework.view.PullToRefreshListView;
import com.ralrorix.module.fans.DoFilterDialog;

import java.util.ArrayList;

/**
 * The "Latest" tab of BuzzActivity: the newest statuses of all users. The title-bar filter button
 * of BuzzActivity sends "action_do_filter"; the chosen filters reload the list.
 */
public class LatestBuzzActivity extends BuzzPullToRefreshActivity {

	private BroadcastReceiver mFilterReceiver;

	@Override
	public void init() {
		mAdapter = new BuzzAdapter(new ArrayList<StatusesUserTimeline>());
		mListview.setAdapter(mAdapter);
		mPage = 1;
		refreshLastTime();
		// The receiver is kept so onDestroy can unregister it; the runnable reloads by switching
		// the list into the refreshing state.
		mFilterReceiver = DoFilterDialog.register(this, new Runnable() {
			public void run() {
				onChangeState(mPullToRefreshListView, PullToRefreshListView.STATE_REFRESHING);
			}
		});
		doTask();
	}

	@Override
	protected void onDestroy() {
		// Needs init() to have run first, since mFilterReceiver is only set there.
		unregisterReceiver(mFilterReceiver);
		super.onDestroy();
	}

	@Override
	protected void doTask() {
		// A new task is built on every load, carrying the current since/max ids and page of the
		// base activity, 20 statuses a page.
		StatusesPublicTimelineTask task = new StatusesPublicTimelineTask();
		task.setSinceId(mSinceId);
		task.setMaxId(mMaxId);
		task.setCount("20");
		task.setPage(String.valueOf(mPage));
		executeTask(task, this);
	}
}
