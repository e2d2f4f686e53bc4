/*
 * Lists the gift categories and opens the gift gallery for the one the user taps, passing on the
 * receiver's user id. The category request fetches a single page of 20, and each successful reply
 * replaces the list adapter. The gallery is started for a result with GIFT_GALLERY, and when it
 * reports GIFT_GALLERY_FINISH this screen reports ZoneActivity.GIFT_CATEGORIES_FINISH and closes
 * as well.
 */
package com.ralrorix.module.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.zone.model.GiftsCategories;
import com.ralrorix.module.zone.model.GiftsCategoriesAdapter;
import com.ralrorix.module.zone.task.GiftsCategoriesTask;

import java.util.ArrayList;

import org.apache.http.HttpStatus;

public class GiftsCategoriesActivity extends CommonActivity implements InitData, AdapterView.OnItemClickListener {

	private static final String TAG = GiftsCategoriesActivity.class.getSimpleName();
	/**
	 * These extra keys are the ones GiftGalleryActivity.init reads for the category id and title.
	 */
	public static final String EXTRA_ID = "extra_id";
	public static final String EXTRA_NAME = "extra_name";
	/**
	 * GIFT_GALLERY is the request code for starting the gallery, and GIFT_GALLERY_FINISH is the
	 * result code the gallery returns.
	 */
	public static final int GIFT_GALLERY = 1;
	public static final int GIFT_GALLERY_FINISH = 2;
	private String mUserId;

	private ListView mListView;
	private ArrayList<GiftsCategories> mArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_category_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mListView = (ListView) findViewById(R.id.gift_category_layout_content_listview);
	}

	@Override
	public void setListeners() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.gift));
		Intent intent = getIntent();
		// The receiver id is not used here; it is only passed on to the gallery on a tap.
		mUserId = intent.getStringExtra("extra_user_id");
		doGiftsCategoriesTask();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		     case GIFT_GALLERY:
		    	 // a gift was sent (or the user went to buy coins): close as well
		    	 if(resultCode == GIFT_GALLERY_FINISH) {
		    		 setResult(ZoneActivity.GIFT_CATEGORIES_FINISH);
		    		 finish();
		    	 }
		    	 break;
		}
		// The base class still receives every result after the switch, including the ones handled
		// here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doGiftsCategoriesTask() {
		GiftsCategoriesTask task = new GiftsCategoriesTask();
		// Only the first page of 20 is requested, so any categories beyond it are never shown.
		task.setCount("20");
		task.setPage("1");
		executeTask(task, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GiftsCategories giftsCategories = (GiftsCategories)parent.getItemAtPosition(position);
		Utility.showGiftGalleryActivity(this, giftsCategories.getId(), giftsCategories.getName(), 
				mUserId, GIFT_GALLERY);
	}

	@Override
	public void onTaskFinished(Object result) {
		BaseTask baseTask = (BaseTask) result;
		Response response = baseTask.getResponse();
		if(response == null) {
			// With no response the list simply stays empty.
			LogUtil.log(TAG, "response is null");
		}else {
			switch (baseTask.getTaskId()) {
			case 47: // gift categories
				if(response.getStatusCode() == HttpStatus.SC_OK) {
					mArrayList = GiftsCategories.constructGiftsCategories(response.asJsonObject());
					mListView.setAdapter(new GiftsCategoriesAdapter(mArrayList));
				}
				break;

			default:
				break;
			}
		}
	}
}
