/*
 * Lists the four ranking categories and opens the one the user chooses. init builds the category
 * names in a fixed order. onItemClick passes the row position on as the category number. That
 * order must therefore match the numbers RankListItemActivity switches on.
 */
package com.ralrorix.module.ranklist;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.utils.Utility;

/**
 * The ranking categories. The row position is the category RankListItemActivity shows:
 * 0 fans, 1 gifts, 2 points, 3 generosities.
 */
public class RankListActivity extends CommonActivity implements InitData, AdapterView.OnItemClickListener {

	private ListView mCategoryListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranklist_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mCategoryListView = (ListView) findViewById(R.id.ranklist_layout_category_listview);
	}

	@Override
	public void setListeners() {
		mCategoryListView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.ranking_list));
		// Adding or reordering entries here changes which ranking each row opens.
		String[] categories = new String[] { getString(R.string.fans_rank_list), getString(R.string.gifts_rank_list),
				getString(R.string.points_rank_list), getString(R.string.generosities_rank_list) };
		mCategoryListView.setAdapter(new ArrayAdapter<String>(this, R.layout.listitem_ranklist_layout,
				R.id.listitem_ranklist_layout_text_textview, categories));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the position, which for this ArrayAdapter is the same as the row index and the
		// id.
		Utility.showRankListItemActivity(this, position);
	}
}
