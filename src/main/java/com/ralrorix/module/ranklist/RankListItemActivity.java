/*
 * Loads and shows one ranking. init uses the "extra_id" int to pick the title, the introduction
 * text and the request task, then shows a wait dialog and starts the task. onTaskFinished uses the
 * task id to choose a parser, turns the response into CountUser rows and sets a new adapter.
 * Tapping a row opens that user's zone by user id.
 */
package com.ralrorix.module.ranklist;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;

import java.util.ArrayList;

/**
 * One ranking, chosen by the int "extra_id": 0 fans, 1 gifts, 2 points, 3 generosities. A row
 * opens the user's zone.
 */
public class RankListItemActivity extends CommonActivity implements InitData, AdapterView.OnItemClickListener {
	private static final String TAG = RankListItemActivity.class.getSimpleName();

	public static final String EXTRA_ID = "extra_id";

	private TextView mIntroductionTextView;
	private ListView mContentListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranklist_item_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mIntroductionTextView = (TextView) findViewById(R.id.ranklist_item_layout_introduction_textview);
		mContentListView = (ListView) findViewById(R.id.ranklist_item_layout_content_listview);
	}

	@Override
	public void setListeners() {
		mContentListView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		BaseTask task;
		// A missing extra, or any value other than 1 to 3, falls through to the followers ranking.
		// For example, 7 shows fans.
		switch (getIntent().getIntExtra(EXTRA_ID, 0)) {
		case 1:
			initTitlebar(getString(R.string.gifts_rank_list));
			mIntroductionTextView.setText(getString(R.string.gifts_rank_list_title_msg));
			task = new RankingsGiftsTask();
			break;
		case 2:
			initTitlebar(getString(R.string.points_rank_list));
			mIntroductionTextView.setText(getString(R.string.points_rank_list_title_msg));
			task = new RankingsPointsTask();
			break;
		case 3:
			initTitlebar(getString(R.string.generosities_rank_list));
			mIntroductionTextView.setText(getString(R.string.generosities_rank_list_title_msg));
			task = new RankingsGenerositiesTask();
			break;
		default:
			initTitlebar(getString(R.string.fans_rank_list));
			mIntroductionTextView.setText(getString(R.string.fans_rank_list_title_msg));
			task = new RankingsFollowersTask();
			break;
		}
		// The dialog is removed in onTaskFinished once a response arrives.
		showDialog(DIALOG_PLEASE_WAIT);
		executeTask(task, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's adapter is a RankListItemAdapter, whose items are CountUser, so this cast
		// holds.
		CountUser countUser = (CountUser) parent.getItemAtPosition(position);
		Utility.showZoneActivity(this, countUser.getUser().getId());
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
			// If there is no response, only a log line is written.
			return;
		}
		removeDialog(DIALOG_PLEASE_WAIT);
		// A status other than 200 leaves the list as it was and shows no message.
		if (resp.getStatusCode() != 200) {
			return;
		}
		ArrayList<CountUser> list;
		// 30 is the id RankingsFollowersTask sets. Each id selects the parser for its own ranking
		// JSON, and every parser returns CountUser rows.
		switch (task.getTaskId()) {
		case 30:
			list = RankingsFollowers.constructRankingsFollowers(resp.asJsonObject());
			break;
		case 31:
			list = RankingsGifts.constructRankingsGifts(resp.asJsonObject());
			break;
		case 32:
			list = RankingsPoints.constructRankingsPoints(resp.asJsonObject());
			break;
		case 33:
			list = RankingsGenerosities.constructRankingsGenerosities(resp.asJsonObject());
			break;
		// An unknown task id leaves the list empty.
		default:
			return;
		}
		// A new adapter replaces any rows shown before.
		mContentListView.setAdapter(new RankListItemAdapter(list));
	}
}
