/*
 * init rebuilds the album list from the raw answer passed in by the grid, scrolls to the tapped
 * photo and shows it. Each shown page clears the toolbar state and requests app_photos/show for
 * its photo. onTaskFinished fills in the comment count and the owner only if the answer's id still
 * matches the current photo. mCurrentPage is the one index shared by the title, the request, the
 * toolbar clicks and that id check.
 */
package com.ralrorix.module.officalalbum;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.view.PagedView;
import com.ralrorix.module.zone.model.Photo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Pages through the official album's photos. For the shown photo, app_photos/show gives the
 * comment count and the owner; the toolbar opens the photo's comments and the owner's zone.
 */
public class OfficalAlbumDetailActivity extends CommonActivity implements InitData, PagedView.OnPagedViewChangeListener {

	private static final String TAG = OfficalAlbumDetailActivity.class.getSimpleName();

	private PagedView mPagedView;
	private ImageView mCommentsImageView;
	private TextView mCommentsCountTextView;
	private ImageView mPersonalZoneImageView;

	private ArrayList<Photo> mPhotos;
	/**
	 * Follows the pager only through onPageChanged; its default of 0 matches the pager's first
	 * page.
	 */
	private int mCurrentPage;
	/**
	 * The shown photo's owner, null until its app_photos/show answer has come; the name only when
	 * the answer holds the owner as "user".
	 */
	private String mOwnerId;
	private String mOwnerName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offical_album_detail_layout);

		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mPagedView = (PagedView) findViewById(R.id.offical_album_detail_layout_gallery_pagedview);
		mCommentsImageView = (ImageView) findViewById(R.id.offical_album_detail_layout_picture_comments_imageview);
		mCommentsCountTextView = (TextView) findViewById(R.id.offical_album_detail_layout_picture_comments_count_textview);
		mPersonalZoneImageView = (ImageView) findViewById(R.id.offical_album_detail_layout_personal_zone_imageview);
	}

	@Override
	public void setListeners() {
		mPagedView.setOnPageChangeListener(this);
		mCommentsImageView.setOnClickListener(this);
		mCommentsCountTextView.setOnClickListener(this);
		mPersonalZoneImageView.setOnClickListener(this);
	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.offical_album));

		String photoId = getIntent().getStringExtra("extra_photo_id");
		JSONObject json;
		try {
			// An unparseable extra gives an empty object, so the list is empty and no page is
			// shown.
			json = new JSONObject(getIntent().getStringExtra("extra_response"));
		} catch (JSONException e) {
			json = new JSONObject();
		}
		mPhotos = Photo.constructPhotos(json);
		mPagedView.setAdapter(new PhotosAdapter(mPhotos));

		int index = 0;
		// The loop keeps the last match; with no match the index stays 0, the first photo.
		for (int i = 0; i < mPhotos.size(); i++) {
			if (mPhotos.get(i).getId().equals(photoId)) {
				index = i;
			}
		}
		// scrollToPage reports only a change of page, so page 0 is shown here.
		mPagedView.scrollToPage(index);
		// An empty list skips showPage, which would otherwise index mPhotos out of range.
		if (index == 0 && !mPhotos.isEmpty()) {
			showPage();
		}
	}

	private void showPage() {
		// Shows the position over the total; for example, the third of 15 photos shows 3/15.
		mTitlebarText.setText((mCurrentPage + 1) + "/" + mPhotos.size());
		mCommentsCountTextView.setText("");
		// Cleared before the request, so a tap before the answer arrives uses the album title and
		// skips the zone rather than using the previous photo's owner.
		mOwnerId = null;
		mOwnerName = null;
		doAppPhotosShowTask();
	}

	private void doAppPhotosShowTask() {
		AppPhotosShowTask task = new AppPhotosShowTask();
		// mCurrentPage must point at an existing photo, so callers guard against an empty list.
		task.setPhotoId(mPhotos.get(mCurrentPage).getId());
		executeTask(task, this);
	}

	@Override
	public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
		mCurrentPage = newPage;
		showPage();
	}

	@Override
	public void onStartTracking(PagedView pagedView) {
	}

	@Override
	public void onStopTracking(PagedView pagedView) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.offical_album_detail_layout_picture_comments_imageview:
		case R.id.offical_album_detail_layout_picture_comments_count_textview:
			if (!mPhotos.isEmpty()) {
				// Without an owner name, the album title is passed in its place.
				Utility.showPhotoCommentActivity(this, mPhotos.get(mCurrentPage).getId(),
						mOwnerName == null ? getString(R.string.offical_album) : mOwnerName);
			}
			break;
		case R.id.offical_album_detail_layout_personal_zone_imageview:
			// mOwnerId is null before the answer and empty when the answer lacks user_id; in both
			// cases the tap does nothing.
			if (!TextUtils.isEmpty(mOwnerId)) {
				Utility.showZoneActivity(this, mOwnerId);
			}
			break;
		}
		// Every click is also passed on to the base class, after the cases here.
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the comments (request 3): the count may have changed.
		if (requestCode == 3 && !mPhotos.isEmpty()) {
			doAppPhotosShowTask();
		}
	}

	@Override
	public void onTaskFinished(Object object) {
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
		} else {
			switch (task.getTaskId()) {
			case 62:
				if (resp.getStatusCode() == 200) {
					JSONObject json = resp.asJsonObject();
					// An answer for a photo swiped away meanwhile is dropped.
					if (json.optString("id").equals(mPhotos.get(mCurrentPage).getId())) {
						// The count defaults to "0" when the answer lacks it.
						mCommentsCountTextView.setText(json.optString("comments_count", "0"));
						mOwnerId = json.optString("user_id");
						JSONObject user = json.optJSONObject("user");
						// The name stays null when the answer has no "user" object, and the
						// comments screen then gets the album title.
						mOwnerName = user == null ? null : user.optString("name");
					}
				} else {
					// On failure, the count and owner stay as showPage cleared them.
					showToast(getString(R.string.app_photo_failure));
				}
				break;
			default:
				break;
			}
		}
	}
}
