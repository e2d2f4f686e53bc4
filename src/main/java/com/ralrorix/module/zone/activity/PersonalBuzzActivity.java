/*
 * Shows one user's timeline posts in a pull-to-refresh list and opens a post's detail screen when
 * it is tapped. The user comes from the "extra_user" intent extra, and doTask builds the timeline
 * request from that user's id. The same request runs on opening, on a pull-to-refresh, and when
 * the detail screen returns REQUEST_CODE_ZONE as its result. Each reply clears the wait dialog and
 * the refresh state, and a non-empty reply replaces the whole adapter with the new posts.
 */
package com.ralrorix.module.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.BaseActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.view.PullToRefreshListView;
import com.ralrorix.module.buzz.BuzzAdapter;
import com.ralrorix.module.buzz.BuzzDetailActivity;
import com.ralrorix.module.buzz.StatusesUserTimeline;
import com.ralrorix.module.fans.User;
import com.ralrorix.module.zone.task.StatusesUserTimelineTask;

import java.util.ArrayList;

import org.apache.http.HttpStatus;

public class PersonalBuzzActivity extends BaseActivity implements InitData, View.OnClickListener,
PullToRefreshListView.OnChangeStateListener, AdapterView.OnItemClickListener{

	private ListView mListview;
	private PullToRefreshListView mPullToRefreshListView;
	private	Button mBackButton;
	private TextView mTitleTextView;
	private RelativeLayout mListFootLayout;
	private TextView mMore;
	private RelativeLayout mLoading;
	private User mUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo_layout);
		getViews();
		setListeners();
		init();
	}
	
	@Override
	public void getViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_view_layout_container);
		// Rows, the footer and item clicks all go to the inner ListView of the pull-to-refresh
		// container, not to the container itself.
		mListview = mPullToRefreshListView.getList();
		
		mBackButton = (Button) findViewById(R.id.title_bar_layout_left_button);
		mTitleTextView = (TextView) findViewById(R.id.title_bar_layout_title_textview);
		mListFootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.listitem_footer_layout, null);
		mMore = (TextView) mListFootLayout.findViewById(R.id.listitem_footer_layout_more_textview);
		mLoading = (RelativeLayout) mListFootLayout.findViewById(R.id.listitem_footer_layout_loading_layout);
		// The footer is added here, before any adapter is set, which older ListView versions
		// require.
		mListview.addFooterView(mListFootLayout);
	}
	
	@Override
	public void setListeners() {
		mBackButton.setOnClickListener(this);
		mPullToRefreshListView.setOnChangeStateListener(this);
		mListview.setOnItemClickListener(this);
	}
	
	@Override
	public void init() {
		// The extra must hold a User, because doTask reads its id at once and on every reload.
		mUser = (User) getIntent().getSerializableExtra("extra_user");
		mTitleTextView.setText(getString(R.string.buzz));
		// The footer's "more" text and loading row are hidden here and never shown again by this
		// screen.
		mMore.setVisibility(View.GONE);
		mLoading.setVisibility(View.GONE);
		// The wait dialog stays up until a timeline response arrives and removeDialog closes it.
		showDialog(DIALOG_PLEASE_WAIT);
		doTask();
	}

	@Override
	public void onClick(View v) {
		// The switch has no cases of its own, so every click, including the back button, goes to
		// BaseActivity.
		switch (v.getId()) {

		default:
			super.onClick(v);
			break;
		}
	}
	
	private void doTask() { 
		StatusesUserTimelineTask task = new StatusesUserTimelineTask();
		// The request always targets the same user, so each reload repeats the same query.
		task.setUserId(mUser.getId()); 
		executeTask(task, this);
	}

	@Override
	public void onChangeState(PullToRefreshListView container, int state) {
		switch (state) {
		case PullToRefreshListView.STATE_REFRESHING: // pull-to-refresh triggered
			// Other states such as pulling or release are ignored; only the refresh itself starts
			// a request.
			doTask();
			break;

		default:
			break;
		}
	}

	@Override
	public void onTaskFinished(Object result) {
		BaseTask basetask = (BaseTask)result;
		Response response = basetask.getResponse();
		if(response != null) {
			switch (basetask.getTaskId()) {
			case 45: // user timeline
				// Removed before the status check so that a failed request also closes it, and
				// every answer, a failed one too, ends the refresh.
				removeDialog(DIALOG_PLEASE_WAIT);
				mPullToRefreshListView.onRefreshComplete();
				if(response.getStatusCode() == HttpStatus.SC_OK) {
					ArrayList<StatusesUserTimeline> arrayList = 
						StatusesUserTimeline.constructStatuses(response.asJsonObject());
					// An empty or missing list leaves the previous list on screen.
					if(arrayList != null && arrayList.size() > 0) {
						// A new adapter replaces the old list outright instead of adding rows to
						// it.
						mListview.setAdapter(new BuzzAdapter(arrayList));
					}
				}
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row's item is a StatusesUserTimeline from the adapter's list.
		StatusesUserTimeline statusesUserTimeline = (StatusesUserTimeline)parent.getItemAtPosition(position);
		Utility.showBuzzDetailActivity(PersonalBuzzActivity.this, statusesUserTimeline, BuzzDetailActivity.REQUEST_CODE_ZONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		//执行操作之后重新获取数据
		case BuzzDetailActivity.REQUEST_CODE_ZONE:
			// The detail screen returns the same constant as its result to signal that the list
			// should be loaded again; any other result changes nothing.
			if(resultCode == BuzzDetailActivity.REQUEST_CODE_ZONE) {
				doTask();
			}
			break;
		}
		// The base class still receives the result after the reload check.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
