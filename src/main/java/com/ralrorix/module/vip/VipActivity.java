/*
 * Builds the VIP screen as a TabHost with two tabs tagged "1" and "2", which host
 * CommodityActivity and OwnActivity. Two radio buttons act as the visible tab switcher. When one
 * becomes checked, onCheckedChanged selects the tab with the matching tag. onCreate runs getViews,
 * setListeners and init in that order. mTabHost is only assigned in init, and setupIntent with
 * buildTabSpec dereference it there.
 */
package com.ralrorix.module.vip;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonTabActivity;
import com.ralrorix.framework.activity.InitData;

public class VipActivity extends CommonTabActivity implements InitData, CompoundButton.OnCheckedChangeListener {
	public static final String TAG = VipActivity.class.getSimpleName();

	private RadioButton radionButton1, radionButton2;

	private Intent intent1,intent2;
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_layout);
		getViews();
		setListeners();
		init();
	}

	public void getViews() {
		radionButton1 = (RadioButton) findViewById(R.id.vip_layout_radiobutton1);
		radionButton2 = (RadioButton) findViewById(R.id.vip_layout_radiobutton2);
	}

	public void setListeners() {
		radionButton1.setOnCheckedChangeListener(this);
		radionButton2.setOnCheckedChangeListener(this);
	}

	public void init() {
		initTitlebar("会员专享");

		// mTabHost must be set before setupIntent, since buildTabSpec reads it to create each
		// spec.
		mTabHost = getTabHost();
		setupIntent();

	}

	private void setupIntent() {
		
		intent1 = new Intent(this,CommodityActivity.class);
		intent2 = new Intent(this,OwnActivity.class);
		
		// Tabs are added in order with tags "1" and "2"; onCheckedChanged refers to these same
		// strings.
		mTabHost.addTab(buildTabSpec("1", intent1));
		mTabHost.addTab(buildTabSpec("2", intent2));

	}

	private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
		// The tag doubles as the indicator label, and the Intent's activity becomes the tab's
		// content.
		return mTabHost.newTabSpec(tag).setIndicator(tag).setContent(content);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a button turning checked selects a tab; a call with isChecked false changes
		// nothing.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.vip_layout_radiobutton1:
				mTabHost.setCurrentTabByTag("1");
				break;
			case R.id.vip_layout_radiobutton2:
				mTabHost.setCurrentTabByTag("2");
				break;
			default:
				break;
			}
		}

	}
}
