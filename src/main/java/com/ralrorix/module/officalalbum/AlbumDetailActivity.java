/*
 * Shows one user's photo statuses as swipeable pages, one status per page, under a header titled
 * "page/total" and a toolbar for comments, avatar and zone or delete actions. init reads the
 * starting status and position from the Intent, seeds the adapter with that single status, and
 * asks the server for the photo count, which pads or trims placeholder pages. Swiping onto a
 * placeholder starts a timeline request keyed on the last loaded status's id. Each reply returns
 * through onTaskFinished, which dispatches on task id. mStatus, mCurrentPage and mPhotosTotal are
 * shared by every handler and have to stay in step with the adapter.
 */
package com.ralrorix.module.officalalbum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.BaseActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.view.PagedView;
import com.ralrorix.module.buzz.StatusesUserTimeline;
import com.ralrorix.module.main.task.UsersUpdateAvatarTask;
import com.ralrorix.module.zone.activity.ZoneActivity;
import com.ralrorix.module.zone.task.CountsPhotosTask;
import com.ralrorix.module.zone.task.StatusesUserTimelineTask;

import java.util.ArrayList;

/**
 * @Description: 相册详情
 */
public class AlbumDetailActivity extends BaseActivity implements InitData, View.OnClickListener,
		PagedView.OnPagedViewChangeListener {
	private static final String TAG = AlbumDetailActivity.class.getSimpleName();

	/**
	 * Records which direction the pending timeline request is for, so onTaskFinished knows which
	 * element of the reply to take; ACTION_DEF is the value before any swipe.
	 */
	private static final int ACTION_DEF = 0;
	private static final int ACTION_PREV = 1;
	private static final int ACTION_NEXT = 2;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_DELETE_PHOTO_CONFIRM = 0;
	private static final int DIALOG_UPDATE_AVATAR_CONFIRM = 1;
	public static final String EXTRA_STATUS_NUMS = "extra_status_nums";
	public static final String EXTRA_STATUS = "extra_status";
	/**
	 * Despite its name, this extra is read as a 1-based photo position, not as a status id.
	 */
	public static final String EXTRA_STATUS_ID = "extra_status_id";

	/* UI Variables */
	private RelativeLayout mRlHeader;
	private LinearLayout mLlToolbar;
	private PagedView mPagedView;
	private ImageView mIvComment;
	private ImageView mIvAvatar;
	private ImageView mIvZone;

	private TextView mTvCommentCount;

	/* Instance Variables */
	private String mUserId;
	/**
	 * Denominator of the title; starts from the Intent (default 1) and is replaced by each photo
	 * count or timeline count the server returns.
	 */
	private int mPhotosTotal;
	/**
	 * Zero-based page index; the title shows it plus one.
	 */
	private int mCurrentPage;
	private int mActionId;

	/**
	 * Status shown on the current page; while a placeholder page is loading it still holds the
	 * previously shown status, whose id anchors the fetch.
	 */
	private StatusesUserTimeline mStatus;
	private StatusPhotosAdapter mPhotoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_detail_layout);

		// getViews has to run first because setListeners and init dereference the view fields it
		// assigns.
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mRlHeader = (RelativeLayout) findViewById(R.id.rl_album_detail_header);
		mLlToolbar = (LinearLayout) findViewById(R.id.ll_album_detail_toolbar);
		mPagedView = (PagedView) findViewById(R.id.offical_album_detail_layout_gallery_pagedview);
		mIvComment = (ImageView) findViewById(R.id.iv_album_comment);
		mTvCommentCount = (TextView) findViewById(R.id.tv_album_comment_count);
		mIvAvatar = (ImageView) findViewById(R.id.iv_album_avatar);
		mIvZone = (ImageView) findViewById(R.id.iv_album_zone);
	}

	@Override
	public void setListeners() {
		mPagedView.setOnPageChangeListener(this);
		mIvComment.setOnClickListener(this);
		mTvCommentCount.setOnClickListener(this);
		mIvAvatar.setOnClickListener(this);
		mIvZone.setOnClickListener(this);
	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.album), false);
		Intent intent = getIntent();
		mUserId = intent.getStringExtra("extra_user_id");
		mPhotosTotal = intent.getIntExtra(EXTRA_STATUS_NUMS, 1);
		mStatus = (StatusesUserTimeline) intent.getSerializableExtra(EXTRA_STATUS);
		int photoPosition = intent.getIntExtra(EXTRA_STATUS_ID, 1);
		// A position of 0 or less leaves mCurrentPage at its default of 0; for example, position 3
		// gives page 2 and the title "3/total".
		if (photoPosition > 0) {
			mCurrentPage = photoPosition - 1;
		}

		// Only the starting page holds real data; the other pages stay placeholders until they are
		// fetched on a swipe.
		mPhotoAdapter = new StatusPhotosAdapter(this, mPhotosTotal);
		mPhotoAdapter.setItem(mCurrentPage, mStatus);
		mPhotoAdapter.notifyDataSetChanged();
		mPagedView.setAdapter(mPhotoAdapter);
		mPagedView.scrollToPage(mCurrentPage);
		initToolbar();

		// The count reply (case 73) resizes the page list, so the total from the Intent is only
		// provisional.
		doCountsPhotosTask();
	}

	public void clickPhoto() {
		// Header and toolbar are toggled together, so isHideToolbar can check the toolbar alone.
		if (mLlToolbar.getVisibility() == View.VISIBLE) {
			mRlHeader.setVisibility(View.INVISIBLE);
			mLlToolbar.setVisibility(View.INVISIBLE);
		} else {
			mRlHeader.setVisibility(View.VISIBLE);
			mLlToolbar.setVisibility(View.VISIBLE);
		}
	}

	public boolean isHideToolbar() {
		return mLlToolbar.getVisibility() == View.INVISIBLE;
	}

	private void initToolbar() {
		// Requires mStatus to be non-null, which includes the status passed in the Intent.
		mTitlebarText.setText((mCurrentPage + 1) + "/" + mPhotosTotal);
		mTvCommentCount.setText(mStatus.getCommentsCount());

		// Owners see the avatar button, and the zone button shows a delete image; others get no
		// avatar button, and the zone button opens the user's zone.
		if (isCurrentUser(mUserId)) {
			if (isCurrentUserAvatar()) {
				mIvAvatar.setImageResource(R.drawable.bkg_btn_user_avatar_selected);
			} else {
				mIvAvatar.setImageResource(R.drawable.bkg_btn_user_avatar_normal);
			}
			mIvAvatar.setVisibility(View.VISIBLE);
			mIvZone.setImageResource(R.drawable.selector_delete_btn);
		} else {
			mIvAvatar.setVisibility(View.INVISIBLE);
			mIvZone.setImageResource(R.drawable.selector_album_personal_zone__btn);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DELETE_PHOTO_CONFIRM:
			AlertDialog.Builder builderDeletePhotoConfirm = new AlertDialog.Builder(this);
			builderDeletePhotoConfirm.setTitle(R.string.delete_photo);
			builderDeletePhotoConfirm.setMessage(R.string.delete_photo_confirm_message);
			builderDeletePhotoConfirm.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doStatusDestoryTask();
				}
			});

			builderDeletePhotoConfirm.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builderDeletePhotoConfirm.create();
			break;
		case DIALOG_UPDATE_AVATAR_CONFIRM:
			AlertDialog.Builder builderUpdateAvatarConfirm = new AlertDialog.Builder(this);
			builderUpdateAvatarConfirm.setTitle(R.string.dialog_update_avatar_title);
			builderUpdateAvatarConfirm.setMessage(R.string.dialog_update_avatar_content);
			builderUpdateAvatarConfirm.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doUpdateAvatarTask();
				}
			});

			builderUpdateAvatarConfirm.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog = builderUpdateAvatarConfirm.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Asks for the owner's current photo count, which may differ from the count the caller passed.
	 */
	private void doCountsPhotosTask() {
		CountsPhotosTask task = new CountsPhotosTask();
		task.setUserId(mUserId);
		executeTask(task, this);
	}

	/**
	 * Asks for two photo statuses up to the current status's id, and onTaskFinished takes the
	 * second of them; parseInt throws if the id is not numeric.
	 */
	private void doPrevStatusTask() {
		StatusesUserTimelineTask task = new StatusesUserTimelineTask();
		task.setUserId(mUserId);
		task.setType(StatusesUserTimelineTask.TYPE_PHOTO);
		task.setMaxId(Integer.parseInt(mStatus.getId()));
		task.setCount(2);
		executeTask(task, this);
	}

	/**
	 * Asks for the single photo status after the current id, in ascending order, so the reply's
	 * first element is the wanted neighbour.
	 */
	private void doNextStatusTask() {
		StatusesUserTimelineTask task = new StatusesUserTimelineTask();
		task.setUserId(mUserId);
		task.setType(StatusesUserTimelineTask.TYPE_PHOTO);
		task.setSinceId(Integer.parseInt(mStatus.getId()));
		task.setOrder(StatusesUserTimelineTask.ORDER_ASC);
		task.setCount(1);
		executeTask(task, this);
	}

	private void doStatusDestoryTask() {
		BuzzDestroyTask task = new BuzzDestroyTask();
		task.setId(mStatus.getId());
		executeTask(task, this);
	}

	/**
	 * The new avatar is the current photo's source id; the reply (case 12) stores its URL locally.
	 */
	private void doUpdateAvatarTask() {
		UsersUpdateAvatarTask task = new UsersUpdateAvatarTask();
		task.setSourceId(Integer.parseInt(mStatus.getSourceId()));
		executeTask(task, this);
	}

	/**
	 * Removes the current page. If none remain, the activity closes with a result telling the
	 * caller to refresh.
	 */
	private void deletePhoto() {
		mPhotoAdapter.getArrayList().remove(mCurrentPage);
		if (mPhotoAdapter.getCount() == 0) {
			setResult(ZoneActivity.USER_ALBUM_DETAIL_FINISH);
			finish();
		} else {
			// Example: with pages 0..2, deleting page 2 leaves two pages and moves to page 1;
			// deleting page 0 stays on 0, which now shows the former page 1.
			mPhotosTotal--;
			if (mCurrentPage > 0) {
				mCurrentPage--;
			}
			// An unloaded neighbour keeps the deleted status, from which onPageChanged fetches it.
			if (mPhotoAdapter.getItem(mCurrentPage).getAppId() != null) {
				mStatus = mPhotoAdapter.getItem(mCurrentPage);
			}
			// Scrolling and refreshing after the index fix keeps the view from pointing past the
			// shortened list.
			mPagedView.scrollToPage(mCurrentPage);
			mPhotoAdapter.notifyDataSetChanged();
			initToolbar();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_album_comment:
		case R.id.tv_album_comment_count:
			Utility.showBuzzDetailActivity(this, mStatus, 1);
			break;
		case R.id.iv_album_avatar:
			// Setting the photo that is already the avatar is ignored.
			if (!isCurrentUserAvatar()) {
				showDialog(DIALOG_UPDATE_AVATAR_CONFIRM);
			}
			break;
		case R.id.iv_album_zone:
			if (isCurrentUser(mUserId)) {
				showDialog(DIALOG_DELETE_PHOTO_CONFIRM);
			} else {
				Utility.showZoneActivity(this, mUserId);
			}
			break;
		}
		// Each click is also handed to the base class, after the toolbar handling.
		super.onClick(v);
	}

	/**
	 * True only for the owner when the locally stored avatar URL equals this photo's source URL; a
	 * missing stored URL gives false.
	 */
	private boolean isCurrentUserAvatar() {
		if (isCurrentUser(mUserId)) {
			String avatarUrl = mAppPreference.getString("user_avatar");
			if (avatarUrl != null) {
				if (avatarUrl.equals(mStatus.getSourceUrl())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
		LogUtil.info(TAG, "onPageChanged():-------------------previousPage=" + previousPage + "; newPage=" + newPage);
		// Guards against scrolling past the known total.
		if (newPage <= mPhotosTotal) {
			mCurrentPage = newPage;
			mTitlebarText.setText((newPage + 1) + "/" + mPhotosTotal);
			StatusesUserTimeline status = mPhotoAdapter.getItem(mCurrentPage);
			// A null or app-less item is a placeholder, as created when the count reply pads the
			// list.
			if (status != null && status.getAppId() != null) {
				mStatus = status;
				initToolbar();
			} else {
				// Page not loaded yet: fetch the neighbouring status from the server
				if (newPage > previousPage) {
					mActionId = ACTION_PREV;
					doPrevStatusTask();
				} else {
					mActionId = ACTION_NEXT;
					doNextStatusTask();
				}
			}
		}
	}

	@Override
	public void onStartTracking(PagedView pagedView) {
	}

	@Override
	public void onStopTracking(PagedView pagedView) {
	}

	@Override
	public void onTaskFinished(Object object) {
		// A null response is only logged, so a failed request leaves the page and toolbar
		// unchanged.
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
		} else {
			switch (task.getTaskId()) {
			case 45: // user timeline
				if (resp.getStatusCode() == 200) {
					// The timeline reply's count replaces the page total.
					mPhotosTotal = StatusesUserTimeline.getCount(resp.asJsonObject());
					ArrayList<StatusesUserTimeline> statuses = StatusesUserTimeline.constructStatuses(resp
							.asJsonObject());
					// A previous page needs the element after the reference photo.
					if (statuses != null && statuses.size() > (mActionId == ACTION_PREV ? 1 : 0)) {
						// For a PREV fetch the reply holds [current, older], so index 1 is taken;
						// for a NEXT fetch it holds [newer], so index 0 is taken.
						if (mActionId == ACTION_PREV) {
							mStatus = statuses.get(1);
						} else if (mActionId == ACTION_NEXT) {
							mStatus = statuses.get(0);
						}
						// The fetched status fills the page that is current when the reply
						// arrives.
						mPhotoAdapter.setItem(mCurrentPage, mStatus);
						mPhotoAdapter.notifyDataSetChanged();
						initToolbar();
					}
				} else {
					showToast(getString(R.string.loading_failure));
				}
				break;
			case 88: // status destroy
				if (resp.getStatusCode() == 200) {
					deletePhoto();
					setResult(ZoneActivity.USER_ALBUM_DETAIL_FINISH);
					showToast(getString(R.string.delete_photo_success));
				} else {
					showToast(getString(R.string.delete_photo_failure));
				}
				break;
			case 73: // photo count
				if (resp.getStatusCode() == 200) {
					try {
						// If parsing fails, the old total is kept and the resize below still runs
						// with it.
						mPhotosTotal = Integer.parseInt(resp.asJsonObject().getString("count"));
					} catch (Exception e) {
						LogUtil.log(TAG, e.toString());
					}
					// Pages follow the count; unloaded pages at the end are added or dropped.
					ArrayList<StatusesUserTimeline> pages = mPhotoAdapter.getArrayList();
					// Example: a count of 5 with one loaded page adds four placeholders.
					while (pages.size() < mPhotosTotal) {
						pages.add(new StatusesUserTimeline());
					}
					// Trimming never drops the current page or a loaded trailing page; a count of
					// 2 while on page 3 keeps at least four pages.
					while (pages.size() > Math.max(mPhotosTotal, mCurrentPage + 1)
							&& pages.get(pages.size() - 1).getAppId() == null) {
						pages.remove(pages.size() - 1);
					}
					mPhotoAdapter.notifyDataSetChanged();
					mTitlebarText.setText((mCurrentPage + 1) + "/" + mPhotosTotal);
				}
				break;
			case 12: // avatar update
				if (resp.getStatusCode() == 200) {
					// Storing the URL makes isCurrentUserAvatar true for this photo, so a second
					// avatar tap is ignored.
					mAppPreference.putString("user_avatar", mStatus.getSourceUrl());
					mIvAvatar.setImageResource(R.drawable.bkg_btn_user_avatar_selected);
					showToast(getString(R.string.message_update_avatar_success));
					setResult(ZoneActivity.USER_ALBUM_DETAIL_FINISH);
				} else {
					showToast(getString(R.string.message_update_avatar_failure));
				}
				break;
			default:
				break;
			}
		}

	}

}
