/*
 * Base for list screens. onCreate sets the shared pull-to-refresh layout, then runs getViews,
 * setListeners and init in that order, so init can use the list, the footer and the listeners
 * already in place. Item taps, pull state changes and footer taps all come back to this activity.
 */
package com.ralrorix.framework.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.view.PullToRefreshListView;

public abstract class PullToRefreshActivity extends BaseActivity implements
		InitData, AdapterView.OnItemClickListener, PullToRefreshListView.OnChangeStateListener {

	protected TextView mLastRefreshTime;
	protected ListView mListview;
	protected TextView mMore;
	protected RelativeLayout mListFootLayout;
	protected RelativeLayout mLoading;
	protected PullToRefreshListView mPullToRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_to_refresh_view_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_view_layout_container);
		mLastRefreshTime = (TextView) findViewById(R.id.pull_to_refresh_view_layout_time);
		mListview = mPullToRefreshListView.getList();
		// Inflated with no parent and added as a list footer; its data item is null, which the
		// item click handlers check for.
		mListFootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.listitem_footer_layout, null);
		mMore = (TextView) mListFootLayout
				.findViewById(R.id.listitem_footer_layout_more_textview);
		mLoading = (RelativeLayout) mListFootLayout
				.findViewById(R.id.listitem_footer_layout_loading_layout);
		mListview.addFooterView(mListFootLayout);
	}

	@Override
	public void setListeners() {
		mListview.setOnItemClickListener(this);
		mPullToRefreshListView.setOnChangeStateListener(this);
		// Footer taps reach onClick, where subclasses check for
		// listitem_footer_layout_more_textview.
		mMore.setOnClickListener(this);
	}
}
