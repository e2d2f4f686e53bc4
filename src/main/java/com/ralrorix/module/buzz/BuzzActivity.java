/*
 * Hosts two buzz lists as TabHost tabs, each an activity started by intent, and uses a row of
 * radio buttons rather than the tab indicators to switch between them. It reuses the fans layout,
 * relabels its first two buttons and hides the third. The title bar's right button becomes a
 * filter. It is shown only with the "Latest" tab, and a tap broadcasts "action_do_filter" for the
 * tab activities to handle.
 */
package com.ralrorix.module.buzz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonTabActivity;
import com.ralrorix.framework.activity.InitData;

public class BuzzActivity extends CommonTabActivity implements InitData, CompoundButton.OnCheckedChangeListener {

	public static final String TAG = BuzzActivity.class.getSimpleName();
	
    private TabHost mTabHost;
    private RadioButton mNearbyRadioButton;
    private RadioButton mMyFollowingRadioButton;
    private RadioButton mRecommendRadioButton;
    
    private Intent mLatestBuzzIntent;
    private Intent mMyFollowingBuzzIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_layout);
		
    	// Order matters: setListeners and init both use the buttons that getViews looks up.
    	getViews();
    	setListeners();
    	init();
	}
	
	@Override
	public void getViews() {

    	mNearbyRadioButton = (RadioButton) findViewById(R.id.fans_layout_nearby_radiobutton);
    	mMyFollowingRadioButton = (RadioButton) findViewById(R.id.fans_layout_my_following_radiobutton);
    	mRecommendRadioButton = (RadioButton) findViewById(R.id.fans_layout_recommend_radiobutton);
	}

	@Override
	public void setListeners() {

		mNearbyRadioButton.setOnCheckedChangeListener(this);
		mMyFollowingRadioButton.setOnCheckedChangeListener(this);
		mRecommendRadioButton.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void init() {

		initTitlebar(getString(R.string.buzz));
		mTitlebarRightButton.setText(getString(R.string.filter));
		mNearbyRadioButton.setBackgroundResource(R.drawable.selector_my_following_btn);
		mMyFollowingRadioButton.setBackgroundResource(R.drawable.selector_latest_btn);
		// The shared layout labels the buttons for the fans tabs.
		mNearbyRadioButton.setText(R.string.my_following_of);
		mMyFollowingRadioButton.setText(R.string.latest_of);
		mRecommendRadioButton.setVisibility(View.GONE);
		
    	// The tab host must be fetched before setupIntent, which adds tabs through it.
    	mTabHost = getTabHost();
    	setupIntent();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_bar_layout_right_button:
			sendBroadcast(new Intent("action_do_filter"));
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void setupIntent() {

        /** Create an Intent to launch an Activity for each tab */
        mLatestBuzzIntent = new Intent(this, LatestBuzzActivity.class);
        mMyFollowingBuzzIntent = new Intent(this, MyFollowingBuzzActivity.class);

        // The first tab added becomes the current one, so "MyFollowing" shows first. These tags
        // must match the ones onCheckedChanged selects by.
        mTabHost.addTab(buildTabSpec("MyFollowing", mMyFollowingBuzzIntent));
        mTabHost.addTab(buildTabSpec("Latest", mLatestBuzzIntent));
	}
	
    private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
        // The tag doubles as the indicator label.
        return mTabHost.newTabSpec(tag).setIndicator(tag).setContent(content);
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A call with isChecked false, as for a button being unchecked, is ignored. The nearby
		// button selects the "MyFollowing" tab and the my-following button selects "Latest".
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.fans_layout_nearby_radiobutton:
				mTabHost.setCurrentTabByTag("MyFollowing");
				mTitlebarRightButton.setVisibility(View.GONE);
				break;
			case R.id.fans_layout_my_following_radiobutton:
				mTabHost.setCurrentTabByTag("Latest");
				mTitlebarRightButton.setVisibility(View.VISIBLE);
				break;
			case R.id.fans_layout_recommend_radiobutton:
				mTabHost.setCurrentTabByTag("Recommend");
				mTitlebarRightButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

}
