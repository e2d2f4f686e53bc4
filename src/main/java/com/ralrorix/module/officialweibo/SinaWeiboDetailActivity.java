/*
 * Shows one Sina status passed in as a Serializable intent extra: the author's avatar, verified
 * badge and name, the time, the text and the picture. If the status is a repost, it also shows the
 * reposted status with that status's own picture. onCreate runs getViews, then setListeners, then
 * init, in that order, because init and onClick read the fields the first two set. Tapping a
 * picture opens it at full size. The repost and comment buttons open their screens with the status
 * id. Every click is also passed on to CommonActivity.
 */
package com.ralrorix.module.officialweibo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.framework.sinamodel.Status;
import com.ralrorix.framework.sinamodel.User;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.Utility;

/**
 * One official Sina status, handed over in "extra_status". Repost and comment open their screens;
 * a picture opens in full size.
 */
public class SinaWeiboDetailActivity extends CommonActivity implements InitData {

	/**
	 * Intent key for the Status to show. init uses the Status at once without checking it, so a
	 * caller must always put one in the intent.
	 */
	public final static String EXTRA_STATUS = "extra_status";

	private ImageView mPortraitImageView;
	private ImageView mVImageView;
	private TextView mNameTextView;
	private ImageView mPicImageView;
	private TextView mCreateTimeTextView;
	private TextView mContentTextView;
	private ImageView mContentPicImageView;
	private LinearLayout mSubLinearLayout;
	private TextView mSubContentTextView;
	private ImageView mSubPicImageView;
	private TextView mSourceTextView;
	private Button mRepostButton;
	private Button mCommentButton;

	/**
	 * The Status from the intent. onClick reads it, and its reposted status, to choose which
	 * picture to open and which id to send.
	 */
	private Status mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo_detail_layout);

		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		mPortraitImageView = (ImageView) findViewById(R.id.sina_weibo_detail_layout_potrait_imageview);
		mVImageView = (ImageView) findViewById(R.id.sina_weibo_detail_layout_v_imageview);
		mNameTextView = (TextView) findViewById(R.id.sina_weibo_detail_layout_name_textview);
		mPicImageView = (ImageView) findViewById(R.id.sina_weibo_detail_layout_pic_imageview);
		mCreateTimeTextView = (TextView) findViewById(R.id.sina_weibo_detail_layout_createtime_textview);
		mContentTextView = (TextView) findViewById(R.id.sina_weibo_detail_layout_content_textview);
		mContentPicImageView = (ImageView) findViewById(R.id.sina_weibo_detail_layout_content_pic_imageview);
		mSubLinearLayout = (LinearLayout) findViewById(R.id.sina_weibo_detail_layout_sub_linearlayout);
		mSubContentTextView = (TextView) findViewById(R.id.sina_weibo_detail_layout_subcontent_textview);
		mSubPicImageView = (ImageView) findViewById(R.id.sina_weibo_detail_layout_subpic_imageview);
		mSourceTextView = (TextView) findViewById(R.id.sina_weibo_detail_layout_source_textview);
		mRepostButton = (Button) findViewById(R.id.sina_weibo_detail_layout_repost_button);
		mCommentButton = (Button) findViewById(R.id.sina_weibo_detail_layout_comment_button);
	}

	@Override
	public void setListeners() {
		mContentPicImageView.setOnClickListener(this);
		mSubPicImageView.setOnClickListener(this);
		mRepostButton.setOnClickListener(this);
		mCommentButton.setOnClickListener(this);
	}

	@Override
	public void init() {
		initTitlebar(getString(R.string.weibo_detail));
		mStatus = (Status) getIntent().getSerializableExtra(EXTRA_STATUS);

		// If the status has no user, the avatar, badge and name keep whatever the layout defines.
		User user = mStatus.getUser();
		if (user != null) {
			AsyncImageLoader.getInstance().load(user.getProfileImageUrl(), ImageSDCard.SMALL, mPortraitImageView);
			mVImageView.setVisibility(user.isVerified() ? View.VISIBLE : View.GONE);
			mNameTextView.setText(user.getScreenName());
		}
		mCreateTimeTextView.setText(FormatUtil.parseStatusTime(mStatus.getCreatedAt()));
		mContentTextView.setText(mStatus.getText());
		// hasPic becomes true if either the status or its reposted status has a picture. It then
		// decides whether mPicImageView is shown.
		boolean hasPic = showPic(mStatus, mContentPicImageView);

		Status retweeted = mStatus.getRetweetedStatus();
		if (retweeted != null) {
			String userName = retweeted.getUser() == null ? "" : retweeted.getUser().getScreenName();
			mSubLinearLayout.setVisibility(View.VISIBLE);
			// The reposted text is prefixed with its author's screen name and a colon. For
			// example, name "abc" and text "hi" give "abc:hi". A missing author gives ":hi".
			mSubContentTextView.setText(userName + ":" + retweeted.getText());
			// The |= operator does not short-circuit, so showPic still runs for the reposted
			// status and sets its view's visibility even when the main status already had a
			// picture.
			hasPic |= showPic(retweeted, mSubPicImageView);
		} else {
			mSubLinearLayout.setVisibility(View.GONE);
		}
		mPicImageView.setVisibility(hasPic ? View.VISIBLE : View.GONE);

		// The source name follows a fixed prefix. getSource must return a non-null value here.
		mSourceTextView.setText("来自" + mStatus.getSource().getName());
		// Each button label carries its count. For example, a repost count of 5 gives the repost
		// label followed by "(5)".
		mRepostButton.setText(getString(R.string.repost) + "(" + mStatus.getRepostsCount() + ")");
		mCommentButton.setText(getString(R.string.comment) + "(" + mStatus.getCommentsCount() + ")");
	}

	/**
	 * Shows the status's middle-size picture, if it has one.
	 */
	private boolean showPic(Status status, ImageView imageView) {
		String pic = status.getBmiddlePic();
		// Falls back to the thumbnail when there is no middle-size URL. Both null and empty count
		// as missing.
		if (TextUtils.isEmpty(pic)) {
			pic = status.getThumbnailPic();
		}
		// If neither URL exists, the view is hidden and false is returned, so init can also hide
		// mPicImageView.
		if (TextUtils.isEmpty(pic)) {
			imageView.setVisibility(View.GONE);
			return false;
		}
		AsyncImageLoader.getInstance().load(pic, ImageSDCard.MIDDLE, imageView);
		imageView.setVisibility(View.VISIBLE);
		return true;
	}

	/**
	 * Opens the original-size picture. If the status has no original URL, it falls back to the
	 * middle-size one.
	 */
	private void showOriginalPic(Status status) {
		String url = status.getOriginalPic();
		Utility.showSinaImageViewActivity(this, TextUtils.isEmpty(url) ? status.getBmiddlePic() : url);
	}

	@Override
	public void onClick(View v) {
		// Both picture views use this handler. The view id tells the main picture apart from the
		// reposted one.
		switch (v.getId()) {
		case R.id.sina_weibo_detail_layout_content_pic_imageview:
			showOriginalPic(mStatus);
			break;
		case R.id.sina_weibo_detail_layout_subpic_imageview:
			// The reposted picture view is visible only when its layout is shown and showPic found
			// a URL on a non-null reposted status.
			showOriginalPic(mStatus.getRetweetedStatus());
			break;
		case R.id.sina_weibo_detail_layout_repost_button:
			Utility.showSinaWeiboRepostActivity(this, mStatus.getId());
			break;
		case R.id.sina_weibo_detail_layout_comment_button:
			Utility.showSinaWeiboCommentListActivity(this, mStatus.getId());
			break;
		default:
			break;
		}
		// Runs after this screen's own handling, whatever the id, so the base class can handle the
		// ids it owns.
		super.onClick(v);
	}
}
