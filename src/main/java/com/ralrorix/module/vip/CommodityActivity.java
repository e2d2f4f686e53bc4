/*
 * Hosts the content of the first VIP tab: it inflates commodity_layout, finds its ListView and
 * registers itself as that list's item-click listener. onCreate must call getViews before
 * setListeners, because setListeners dereferences the list that getViews looks up.
 */
package com.ralrorix.module.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.BaseActivity;
import com.ralrorix.framework.activity.InitData;

public class CommodityActivity extends BaseActivity implements InitData, AdapterView.OnItemClickListener {
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commodity_layout);
		getViews();
		setListeners();
		init();
	}

	public void getViews() {
		listview = (ListView) findViewById(R.id.commodity_layout_listview);
	}

	public void setListeners() {
		listview.setOnItemClickListener(this);
	}

	public void init() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
