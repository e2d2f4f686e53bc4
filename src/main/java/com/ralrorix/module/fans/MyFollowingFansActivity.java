/*
 * Lists the users the signed-in user follows, 20 per page; init resets to page 1 with an empty
 * adapter, and doTask fetches whatever mPage currently holds.
 */
package com.ralrorix.module.fans;

import com.ralrorix.framework.activity.FansPullToRefreshActivity;

import java.util.ArrayList;

/**
 * The "MyFollowing" tab of FansActivity: the users the caller follows.
 */
public class MyFollowingFansActivity extends FansPullToRefreshActivity {

	@Override
	public void init() {
		mAdapter = new FansAdapter(new ArrayList<User>());
		mListview.setAdapter(mAdapter);
		mPage = 1;
		doTask();
	}

	@Override
	protected void doTask() {
		FriendshipsFollowingsTask task = new FriendshipsFollowingsTask();
		task.setCount("20");
		task.setPage(String.valueOf(mPage));
		executeTask(task, this);
	}
}
