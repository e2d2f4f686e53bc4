/*
 * Fetches suggested users 20 per page through SuggestionsUsersTask; the indicator is hidden on
 * every resume, not only the first.
 */
package com.ralrorix.module.fans;

import android.view.View;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.FansPullToRefreshActivity;

import java.util.ArrayList;

/**
 * The "Recommend" tab of FansActivity: suggested users. Opening it clears the parent's
 * new-recommendation dot.
 */
public class RecommendFansActivity extends FansPullToRefreshActivity {

	@Override
	public void init() {
		mAdapter = new FansAdapter(new ArrayList<User>());
		mListview.setAdapter(mAdapter);
		mPage = 1;
		doTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Outside a tab host getParent is null, and a parent without the indicator view also
		// yields null; both cases are skipped.
		View indicator = getParent() == null ? null : getParent().findViewById(
				R.id.fans_recommend_new_indicator);
		if (indicator != null) {
			indicator.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void doTask() {
		SuggestionsUsersTask task = new SuggestionsUsersTask();
		task.setCount("20");
		task.setPage(String.valueOf(mPage));
		executeTask(task, this);
	}
}
