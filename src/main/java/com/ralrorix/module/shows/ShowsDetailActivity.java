/*
 * Loads one show by the id in its intent and fills in the title, date, photo, detail rows and
 * comment count from the answer. init reads the id and starts ShowsShowTask, and onTaskFinished
 * parses the whole answer object as one Shows. The sign-up button opens the apply form with the
 * same id.
 */
package com.ralrorix.module.shows;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;

/**
 * One show ("showsId"): title, date, photo, the detail rows and the comment count. "Sign up" opens
 * the application form.
 */
public class ShowsDetailActivity extends CommonActivity implements InitData {
	private static final String TAG = ShowsDetailActivity.class.getSimpleName();
	/**
	 * Intent extra key for the show id, read here and by ApplyActivity.
	 */
	public static final String SHOWS_ID = "showsId";

	private TextView mTitleTextView;
	private TextView mTimeTextView;
	private ImageView mPhotoImageView;
	private ListView mContentListView;
	private Button mSignUpButton;
	private TextView mCommentsCountTextView;

	/**
	 * Set once in init and used both for the detail request and by the sign-up button.
	 */
	private String mShowsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shows_detail_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mTitleTextView = (TextView) findViewById(R.id.shows_detail_layout_title_textview);
		mTimeTextView = (TextView) findViewById(R.id.shows_detail_layout_time_textview);
		mPhotoImageView = (ImageView) findViewById(R.id.shows_detail_layout_photo_imageview);
		mContentListView = (ListView) findViewById(R.id.shows_detail_layout_content_listview);
		mSignUpButton = (Button) findViewById(R.id.shows_detail_layout_sing_up_button);
		mCommentsCountTextView = (TextView) findViewById(R.id.shows_detail_layout_comments_count_textview);
	}

	@Override
	public void setListeners() {
		mSignUpButton.setOnClickListener(this);
	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.shows_detail));
		mShowsId = getIntent().getStringExtra(SHOWS_ID);
		ShowsShowTask task = new ShowsShowTask();
		task.setId(mShowsId);
		executeTask(task, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shows_detail_layout_sing_up_button:
			// The form can open even before the detail has loaded, since mShowsId is already set
			// in init.
			Utility.showApplyActivity(this, mShowsId);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
		} else {
			switch (task.getTaskId()) {
			// This is the case the detail request is dispatched under; any status other than 200
			// leaves the views as the layout drew them.
			case 70:
				if (resp.getStatusCode() == 200) {
					// The detail answer is a single show object at the top level, not a
					// {"shows":[...]} list.
					Shows shows = new Shows(resp.asJsonObject());
					mTitleTextView.setText(shows.getTitle());
					mTimeTextView.setText(FormatUtil.parseDateTime(shows.getCreateAt()));
					if (!TextUtils.isEmpty(shows.getPhotoUrl())) {
						// Every "origin" in the URL becomes "middle" for the larger MIDDLE image.
						// With no URL, the photo view keeps what the layout gave it.
						AsyncImageLoader.getInstance().load(shows.getPhotoUrl().replace("origin", "middle"), ImageSDCard.MIDDLE, mPhotoImageView);
					}
					mContentListView.setAdapter(new ShowsDetailAdapter(shows));
					// The count arrives as a string and is "0" when the answer lacks it.
					mCommentsCountTextView.setText(shows.getCommentsCount());
				}
				break;
			default:
				break;
			}
		}
	}
}
