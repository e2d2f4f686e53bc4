/*
 * Pull-to-refresh list of users paged by number. The footer's more link raises mPage and appends;
 * a pull resets mPage to 1 and swaps in a new FansAdapter. Subclasses implement doTask to load
 * page mPage, and tapping a user opens that user's zone.
 */
package com.ralrorix.framework.activity;

import android.view.View;
import android.widget.AdapterView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.view.PullToRefreshListView;
import com.ralrorix.module.fans.FansAdapter;
import com.ralrorix.module.fans.User;

public abstract class FansPullToRefreshActivity extends PullToRefreshActivity {
	protected int mPage;
	protected boolean isMore;
	protected FansAdapter mAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listitem_footer_layout_more_textview:
			LoadingMore();
			break;
		}

		super.onClick(v);
	}

	private void LoadingMore() {
		isMore = true;
		// Raised before the request and lowered again if the answer fails, so page 3 becomes 4 and
		// falls back to 3.
		mPage++;
		mMore.setVisibility(View.GONE);
		mLoading.setVisibility(View.VISIBLE);
		doTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		User user = (User) parent.getItemAtPosition(position);
		if (user != null) {
			Utility.showZoneActivity(this, user.getId());
		}

	}

	@Override
	public void onChangeState(PullToRefreshListView parent, int state) {
		switch (state) {
		// refreshing
		case PullToRefreshListView.STATE_REFRESHING:
			// A refresh starts again from page 1 and replaces the list.
			isMore = false;
			mPage = 1;
			doTask();
			break;
		default:
			break;
		}

	}

	@Override
	public void onTaskFinished(Object task) {
		BaseTask b_task = (BaseTask) task;
		Response response = b_task.getResponse();
		// A null response leaves the wait dialog and footer as they are.
		if (response != null) {
			removeDialog(DIALOG_PLEASE_WAIT);
			if (response.getStatusCode() == 200) {
				if (isMore) {
					isMore = false;
					mMore.setVisibility(View.VISIBLE);
					mLoading.setVisibility(View.GONE);
					mAdapter.addUsers(User.constructUsers(response
							.asJsonObject()));
					mAdapter.notifyDataSetChanged();
				} else {
					mPullToRefreshListView.onRefreshComplete();
					// A refresh builds a new adapter instead of clearing the old one, so mAdapter
					// is replaced on each refresh.
					mAdapter = new FansAdapter(User
							.constructUsers(response.asJsonObject()));
					mListview.setAdapter(mAdapter);
				}
			} else {
				// A failed load ends the pull state and gives the page back to "more".
				if (isMore) {
					isMore = false;
					mPage--;
				}
				mMore.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();
			}
		}
	}

	protected abstract void doTask();
}
