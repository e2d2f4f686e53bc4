/*
 * Activity shown as the second VIP tab; it sets up only what the base class's onCreate does.
 */
package com.ralrorix.module.vip;

import android.os.Bundle;

import com.ralrorix.framework.activity.BaseActivity;

public class OwnActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
