/*
 * Shows the list of shows a page at a time. mPage holds the page to ask for, and isMore says
 * whether the answer is appended or replaces the list. A pull to refresh and the first load ask
 * for page 1 and replace the adapter; the footer's more text asks for the next page and appends
 * it. onTaskFinished restores the footer, applies the answer and steps mPage back when a further
 * page fails. A row click opens the show's detail by its id.
 */
package com.ralrorix.module.shows;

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
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.view.PullToRefreshListView;

import java.util.ArrayList;

/**
 * The shows list, page by page: a pull reloads page 1, the footer loads the next page. A row opens
 * the show.
 */
public class ShowsActivity extends BaseActivity implements InitData, AdapterView.OnItemClickListener,
		PullToRefreshListView.OnChangeStateListener {
	private static final String TAG = ShowsActivity.class.getSimpleName();

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListview;
	private RelativeLayout mListFootLayout;
	private RelativeLayout mLoading;
	private TextView mMore;
	private Button mBackButton;
	private TextView mTitleTextView;

	private ShowsAdapter mShowsAdapter;
	/**
	 * 1-based page number sent with every ShowsTask; it is raised before a further page is asked
	 * for and lowered again if that request fails.
	 */
	private int mPage = 1;
	/**
	 * True only while a further page is loading; it chooses append over replace in onTaskFinished
	 * and is reset there after every answer to the list request.
	 */
	private boolean isMore;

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
		mListview = mPullToRefreshListView.getList();
		mBackButton = (Button) findViewById(R.id.title_bar_layout_left_button);
		mTitleTextView = (TextView) findViewById(R.id.title_bar_layout_title_textview);

		mListFootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.listitem_footer_layout, null);
		mMore = (TextView) mListFootLayout.findViewById(R.id.listitem_footer_layout_more_textview);
		mLoading = (RelativeLayout) mListFootLayout.findViewById(R.id.listitem_footer_layout_loading_layout);
		// Added before init calls setAdapter; the footer carries the more text and the loading
		// view, which swap while a page loads.
		mListview.addFooterView(mListFootLayout);
	}

	@Override
	public void setListeners() {
		mListview.setOnItemClickListener(this);
		mBackButton.setOnClickListener(this);
		mPullToRefreshListView.setOnChangeStateListener(this);
		mMore.setOnClickListener(this);
	}

	@Override
	public void init() {
		mTitleTextView.setText(getString(R.string.shows));
		mShowsAdapter = new ShowsAdapter(new ArrayList<Shows>());
		mListview.setAdapter(mShowsAdapter);
		doShowsTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.listitem_footer_layout_more_textview:
			// No first page yet: load it instead.
			if (mShowsAdapter.isEmpty()) {
				mPage = 1;
				doShowsTask();
				break;
			}
			isMore = true;
			// For example, with page 2 shown, mPage becomes 3 and the footer swaps its text for
			// the loading view until the answer comes.
			mPage++;
			mMore.setVisibility(View.GONE);
			mLoading.setVisibility(View.VISIBLE);
			doShowsTask();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onChangeState(PullToRefreshListView container, int state) {
		if (state == PullToRefreshListView.STATE_REFRESHING) {
			mPage = 1;
			// A pull always restarts at page 1 and replaces the list, dropping any pages appended
			// before.
			isMore = false;
			doShowsTask();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Shows shows = (Shows) parent.getItemAtPosition(position);
		// The footer row has no Shows item, so getItemAtPosition gives null there and nothing
		// opens.
		if (shows != null) {
			Utility.showShowsDetailActivity(this, shows.getId());
		}
	}

	private void doShowsTask() {
		ShowsTask task = new ShowsTask();
		task.setPage(String.valueOf(mPage));
		executeTask(task, this);
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
		} else {
			switch (task.getTaskId()) {
			// This is the case the list request is dispatched under. The footer is reset before
			// the status is checked, so it leaves the loading state once any answer arrives.
			case 69:
				mMore.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.GONE);
				if (resp.getStatusCode() == 200) {
					ArrayList<Shows> shows = Shows.constructShows(resp.asJsonObject());
					if (isMore) {
						mShowsAdapter.addShows(shows);
					} else {
						mPullToRefreshListView.onRefreshComplete();
						// A fresh adapter over the parsed list replaces the old one, so page 1
						// data never mixes with earlier pages.
						mShowsAdapter = new ShowsAdapter(shows);
						mListview.setAdapter(mShowsAdapter);
					}
					mShowsAdapter.notifyDataSetChanged();
					// The toast depends on the whole list, so an empty further page after earlier
					// ones shows no toast.
					if (mShowsAdapter.isEmpty()) {
						showToast(getString(R.string.no_shows));
					}
				} else {
					mPullToRefreshListView.onRefreshComplete();
					if (isMore) {
						// Undoes the raise from the footer click. For example, a failed page 3
						// leaves mPage at 2, so the next click asks for 3 again.
						mPage--;
					}
				}
				isMore = false;
				break;
			default:
				break;
			}
		}
	}
}
