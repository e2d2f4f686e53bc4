/*
 * Shows the FAQ list. init sets the title and starts a FaqsTask; onTaskFinished builds Faq objects
 * from the JSON response and installs a FaqAdapter; tapping a row passes that Faq to the detail
 * screen. The list stays empty until the task returns status 200, and any other status or a null
 * response leaves it empty with no message.
 */
package com.ralrorix.module.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.Utility;

public class FaqActivity extends CommonActivity implements InitData,
		AdapterView.OnItemClickListener {

	private ListView mListview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mListview = (ListView) findViewById(R.id.faq_layout_listview);
	}

	@Override
	public void setListeners() {
		mListview.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		initTitlebar("常见问题");
		doFaqsTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition goes through the adapter, so this is FaqAdapter.getItem for the tapped
		// row.
		Faq faq = (Faq) parent.getItemAtPosition(position);
		Utility.showFaqDetailActivity(this, faq);
	}

	private void doFaqsTask() {
		FaqsTask task = new FaqsTask();
		executeTask(task, this);
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp != null) {
			switch (task.getTaskId()) {
			// 78 is the id that FaqsTask sets in its constructor.
			case 78:
				if (resp.getStatusCode() == 200) {
					// 获取FAQ列表
					mListview.setAdapter(new FaqAdapter(Faq.constructFaqs(resp
							.asJsonObject())));
				}
				break;
			}
		}
	}

}
