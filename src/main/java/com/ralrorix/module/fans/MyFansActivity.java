/*
 * Pages through one user's followers, 20 at a time. init sets up an empty adapter, starts at page
 * 1 and shows a wait dialog; doTask then sends a followers request for the current mPage.
 */
package com.ralrorix.module.fans;

import android.os.Bundle;
import android.view.Window;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.FansPullToRefreshActivity;

import java.util.ArrayList;

/**
 * A user's followers, opened from the own zone (Utility.showMyFansActivity, extra
 * "extra_user_id"). Not a tab, so it has its own title bar.
 */
public class MyFansActivity extends FansPullToRefreshActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent sets the content view in onCreate, so the custom title is requested first.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.my_fans));
		mAdapter = new FansAdapter(new ArrayList<User>());
		mListview.setAdapter(mAdapter);
		mPage = 1;
		showDialog(DIALOG_PLEASE_WAIT);
		doTask();
	}

	@Override
	protected void doTask() {
		FriendshipsFollowersTask task = new FriendshipsFollowersTask();
		// The user id is read from the launching intent on every page request; it is not cached.
		task.setUserId(getIntent().getStringExtra("extra_user_id"));
		task.setCount("20");
		task.setPage(String.valueOf(mPage));
		executeTask(task, this);
	}
}
