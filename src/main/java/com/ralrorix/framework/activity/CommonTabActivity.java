/*
 * Tab host with the same custom title bar as BaseActivity: onCreate requests FEATURE_CUSTOM_TITLE,
 * and initTitlebar, called later by a subclass, installs the title layout and sets its text.
 */
package com.ralrorix.framework.activity;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.utils.FormatUtil;

public class CommonTabActivity extends TabActivity implements View.OnClickListener {
	
	protected Button mTitlebarLeftButton;
	protected Button mTitlebarRightButton;
	protected TextView mTitlebarText;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any content is set, or the setFeatureInt in initTitlebar cannot apply
		// the layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}
	
	protected void initTitlebar(String title) {
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_layout);
    	
    	mTitlebarLeftButton = (Button) findViewById(R.id.title_bar_layout_left_button);
    	mTitlebarRightButton = (Button) findViewById(R.id.title_bar_layout_right_button); 
    	mTitlebarText = (TextView) findViewById(R.id.title_bar_layout_title_textview);
    	mTitlebarLeftButton.setOnClickListener(this);   
    	// Both buttons report here, but only the left one is acted on; the right one falls to
    	// default.
    	mTitlebarRightButton.setOnClickListener(this);
    	mTitlebarText.setText(FormatUtil.parseTitle(title));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击了返回或取消按钮,默认结束这个activity
		case R.id.title_bar_layout_left_button:
			finish();
			break;
			
		default:
			break;
		}
		
	}	

}
