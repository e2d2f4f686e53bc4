/*
 * Fills the MyFollowing tab through StatusesFriendsTimelineTask. It pages like the Latest tab but
 * registers no filter receiver.
 */
package com.ralrorix.module.buzz;

import com.ralrorix.framework.activity.BuzzPullToRefreshActivity;

import java.util.ArrayList;

/**
 * The "MyFollowing" tab of BuzzActivity: statuses of the users the caller follows.
 */
public class MyFollowingBuzzActivity extends BuzzPullToRefreshActivity {

	@Override
	public void init() {
		mAdapter = new BuzzAdapter(new ArrayList<StatusesUserTimeline>());
		mListview.setAdapter(mAdapter);
		// Loading starts from page 1 with an empty adapter; doTask then requests the first 20
		// statuses.
		mPage = 1;
		refreshLastTime();
		doTask();
	}

	@Override
	protected void doTask() {
		StatusesFriendsTimelineTask task = new StatusesFriendsTimelineTask();
		task.setSinceId(mSinceId);
		task.setMaxId(mMaxId);
		task.setCount("20");
		task.setPage(String.valueOf(mPage));
		executeTask(task, this);
	}
}
