/*
 * Shows an about text under a titled bar. The last copy saved in AppPreference under "about"
 * appears at once, and then a network task fetches a fresh one. On success that copy is saved
 * under the same key and shown, so the next visit starts from it.
 */
package com.ralrorix.module.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;

public class AboutActivity extends CommonActivity implements InitData {

	private TextView mAboutTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		init();
		
		doGetAboutTask();
	}

	@Override
	public void getViews() {
		
	}

	@Override
	public void setListeners() {
		
	}
	
	@Override
	public void init() {

		initTitlebar(getString(R.string.about));
		mAboutTextView = (TextView) findViewById(R.id.about_textview);
		String about = AppPreference.getInstance().getString("about");
		updateAbout(about);
	}

	private void updateAbout(String about) {
		// An empty or null value leaves whatever text the layout already holds, so a first launch
		// with nothing cached keeps that text until the fetch succeeds.
		if (!TextUtils.isEmpty(about)) {
			mAboutTextView.setText(about);
		}
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp != null) {
			switch (task.getTaskId()) {
			// 82 is the id ApiGetAboutTask gives itself; results from any other task id are
			// ignored.
			case 82:
				if (resp.getStatusCode() == 200) {
					About about = new About(resp.asJsonObject());
					if (about != null) {
						AppPreference.getInstance().putString("about", about.getAbout());
						updateAbout(about.getAbout());
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void doGetAboutTask() {
		ApiGetAboutTask task = new ApiGetAboutTask();
		executeTask(task, this);
	}

}
