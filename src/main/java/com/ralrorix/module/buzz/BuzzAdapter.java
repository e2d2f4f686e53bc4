/*
 * Binds a list of StatusesUserTimeline items to feed rows. getView reuses rows through a
 * ViewHolder kept as each row's tag and first re-shows every part that an earlier bind may have
 * hidden. It then fills the author's portrait and name, the status body by type through
 * setStatusViews, the repost and comment counts, and a distance and time line. A repost fills the
 * nested reposted block by calling setStatusViews again with that block's views. The list passed
 * in is held and changed in place, so the caller's list and getBuzzs share one object.
 */
package com.ralrorix.module.buzz;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.view.PopImageView;
import com.ralrorix.module.fans.User;

import java.util.ArrayList;

public class BuzzAdapter extends BaseAdapter {
	
	/**
	 * Values of the item's type string parsed as an integer. Any other value matches no case and
	 * sets no status text or photo.
	 */
	private static final int STATUS_TEXT = 1;
	private static final int STATUS_REPOST_STATUS = 2;
	private static final int STATUS_REPOST_COMMENT = 3;
	private static final int STATUS_PHOTO = 4;
	private static final int STATUS_RECEIVE_GIFT = 7;
	
	private Context mContext;
	/**
	 * Held by reference, not copied. getCount treats a null list as empty.
	 */
	private ArrayList<StatusesUserTimeline> mArrayList;
	private String mSharePhoto;
	private String mCommentPhoto;

	public BuzzAdapter(ArrayList<StatusesUserTimeline> arrayList) {

		mArrayList = arrayList;
		mContext = FansbookApp.getContext();
		mSharePhoto = mContext.getString(R.string.share_photo);
		mCommentPhoto = mContext.getString(R.string.comment_photo);
	}
	
	/**
	 * Appends to the held list. None of the mutators calls notifyDataSetChanged, so the caller
	 * must do so after changing the list.
	 */
	public void addBuzz(ArrayList<StatusesUserTimeline> list) {

		mArrayList.addAll(list);
	}
	
	/**
	 * Inserts before index position and shifts later items. With 10 items, addBuzz(0, five new)
	 * puts the new ones at 0 to 4 and the old ones at 5 to 14. position must lie between 0 and the
	 * current size, or ArrayList throws IndexOutOfBoundsException.
	 */
	public void addBuzz(int position, ArrayList<StatusesUserTimeline> list) {

		mArrayList.addAll(position, list);
	}
	
	public void clear() {

		mArrayList.clear();
	}
	
	public ArrayList<StatusesUserTimeline> getBuzzs() {
		return mArrayList;
	}

	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public StatusesUserTimeline getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes whenever addBuzz inserts ahead of
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		
		final StatusesUserTimeline item = getItem(position);
		ViewHolder viewHolder;
		
		// A fresh row looks up each child once and keeps them in a ViewHolder set as the row's
		// tag, so reuse skips findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_buzz_layout,
					null);
			viewHolder.portraitImageview = (ImageView) convertView
					.findViewById(R.id.listitem_buzz_layout_portrait_imageview);

	    	viewHolder.nickNameTextView = (TextView) convertView.findViewById(R.id.listitem_buzz_layout_nickname_textview);
	    	viewHolder.typeTextView = (TextView) convertView.findViewById(R.id.listitem_buzz_layout_type_textview);
			viewHolder.statusTextLayout = (LinearLayout)convertView.findViewById(R.id.listitem_buzz_layout_status_text_layout);
			viewHolder.contentTextview = (TextView) convertView.findViewById(R.id.listitem_buzz_layout_content_textview);
	    	viewHolder.photoImageview = (ImageView) convertView.findViewById(R.id.listitem_buzz_layout_photo_imageview);
	    	
	    	viewHolder.repostedStatusLayout = (LinearLayout)convertView.findViewById(R.id.listitem_buzz_layout_reposted_status_layout);
	    	viewHolder.repostedStatusNicknameTextview = (TextView) convertView.findViewById(R.id.listitem_buzz_layout_reposted_status_nickname_textview);
	    	viewHolder.repostedStatusTypeTextview = (TextView) convertView.findViewById(R.id.listitem_buzz_layout_reposted_status_type_textview);
			viewHolder.repostedStatusTextLayout = (LinearLayout)convertView.findViewById(R.id.listitem_buzz_layout_reposted_status_text_layout);
			viewHolder.repostedStatusContentTextview = (TextView) convertView.findViewById(R.id.listitem_buzz_layout_reposted_status_content_textview);
			viewHolder.repostedStatusPhotoImageview = (ImageView) convertView.findViewById(R.id.listitem_buzz_layout_reposted_status_photo_imageview);
			
			viewHolder.distanceTimeTextView = (TextView) convertView.findViewById(R.id.listitem_buzz_layout_distance_time_textview);
			
			viewHolder.repostCommentNumLayout = (LinearLayout)convertView.findViewById(R.id.listitem_buzz_layout_repost_comment_num_layout);
			viewHolder.repostNumIV = (ImageView)convertView.findViewById(R.id.buzz_item_repost_num_iv);
			viewHolder.repostNumTextview = (TextView) convertView.findViewById(R.id.listitem_buzz_layout_repostnum_textview);
			viewHolder.commentNumIV = (ImageView)convertView.findViewById(R.id.buzz_item_comment_num_iv);
			viewHolder.commentNumTextview = (TextView) convertView.findViewById(R.id.listitem_buzz_layout_commentnum_textview);
			
			convertView.setTag(viewHolder);
		} else {
			// A recycled row may have had these parts hidden for its previous item, so they are
			// shown again before this item decides what to hide.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.statusTextLayout.setVisibility(View.VISIBLE);
			viewHolder.repostedStatusLayout.setVisibility(View.VISIBLE);
			viewHolder.repostCommentNumLayout.setVisibility(View.VISIBLE);
			viewHolder.photoImageview.setVisibility(View.VISIBLE);
			viewHolder.repostedStatusTextLayout.setVisibility(View.VISIBLE);
			viewHolder.repostedStatusPhotoImageview.setVisibility(View.VISIBLE);
		}

		final User user = item.getUser();
		String portrait = user.getAvatar();
		if (!TextUtils.isEmpty(portrait)) {
			// Requests the small variant by replacing every "origin" in the URL, so a/origin/b.jpg
			// loads as a/small/b.jpg. With no avatar, gender "m" picks the male placeholder;
			// anything else, null included, picks the female one.
			portrait = portrait.replace("origin", "small");
			AsyncImageLoader.getInstance().load(portrait, ImageSDCard.SMALL, viewHolder.portraitImageview);
		} else {
			if ("m".equals(user.getGender())) {
				viewHolder.portraitImageview.setImageResource(R.drawable.ic_middle_portrait_male);
			} else {
				viewHolder.portraitImageview.setImageResource(R.drawable.ic_middle_portrait_female);
			}
		}
		// A new listener is set on each bind, so a recycled portrait opens the zone of this row's
		// user, not the previous one.
		viewHolder.portraitImageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Utility.showFansZoneActivity(mContext, user.getId());
			}
		});

		String name = user.getName();
		// Falls back to the raw user id when the user has no name.
		if (TextUtils.isEmpty(name)) {
			viewHolder.nickNameTextView.setText(item.getUserId());
		} else {
			viewHolder.nickNameTextView.setText(FormatUtil.parseTitle(name));
		}
		
		// Hidden by default; setStatusViews shows it again only for a repost that carries a
		// reposted status.
		viewHolder.repostedStatusLayout.setVisibility(View.GONE);
		
    	setStatusViews(parent, item, viewHolder.typeTextView, viewHolder.statusTextLayout, viewHolder.contentTextview, viewHolder.photoImageview, viewHolder, item.getText(), item.getSourceUrl());
    	
    	// Counts arrive as strings; a value that is not a decimal integer makes parseInt throw
    	// NumberFormatException.
    	int repostNum = Integer.parseInt(item.getRepostsCount());
    	int commentNum = Integer.parseInt(item.getCommentsCount());
    	
    	// The counts row appears only when at least one count is non-zero. For example, 0 reposts
    	// and 3 comments shows the row with comment text "3".
    	if(repostNum == 0 && commentNum == 0) {
    		
    		viewHolder.repostCommentNumLayout.setVisibility(View.GONE);
    	
    	} else {
    		
    		viewHolder.repostCommentNumLayout.setVisibility(View.VISIBLE);
    		
    		viewHolder.repostNumIV.setVisibility(View.INVISIBLE);
    		viewHolder.repostNumTextview.setText(String.valueOf(repostNum));
    		viewHolder.repostNumTextview.setVisibility(View.INVISIBLE);
    		
    		viewHolder.commentNumTextview.setText(String.valueOf(commentNum));
    	}
    	
		String distance = FormatUtil.parseDistance(item.getDistance());
		String time = FormatUtil.parseStatusTime(item.getCreatedAt());
		viewHolder.distanceTimeTextView.setText(distance + " | " + time);
		
		return convertView;
	}
	
    /**
     * Fills one status body into the given views, either the row's main ones or its reposted
     * block, which is why the views are passed in rather than read from the holder. Text statuses
     * hide the photo. Photo and comment-photo statuses show text and a tappable image, with a
     * stock string in place of empty text. Gift statuses show only the image.
     */
    private void setStatusViews(final ViewGroup parent, StatusesUserTimeline item, TextView typeTextView, LinearLayout statusTextLayout, TextView contentTextview, ImageView photoImageview, ViewHolder viewHolder, String text, String url) {
    	
    	switch (Integer.parseInt(item.getType())) {
    	case STATUS_TEXT:
    		if(typeTextView != null) typeTextView.setText(mContext.getString(R.string.publish_buzz));
    		contentTextview.setText(text);
    		photoImageview.setVisibility(View.GONE);	
    		break;
    	case STATUS_REPOST_STATUS:
    		if(typeTextView != null) typeTextView.setText(mContext.getString(R.string.repost_buzz));
    		contentTextview.setText(text);
    		photoImageview.setVisibility(View.GONE);
    		StatusesUserTimeline repostedStatus = item.getRepostedStatus();
    		if(repostedStatus != null) {

    			viewHolder.repostedStatusLayout.setVisibility(View.VISIBLE);
    			User user = repostedStatus.getUser();
    			String name = user.getName();
    			if (TextUtils.isEmpty(name)) {
					name = repostedStatus.getUserId();
				} else {
					name = FormatUtil.parseTitle(name);
				}
    			viewHolder.repostedStatusNicknameTextview.setText(name);
    			
    			// Recurses with the reposted status and the reposted block's views, so the inner
    			// status is laid out by its own type.
    			setStatusViews(parent, repostedStatus, viewHolder.repostedStatusTypeTextview, viewHolder.repostedStatusTextLayout, viewHolder.repostedStatusContentTextview, viewHolder.repostedStatusPhotoImageview, viewHolder, repostedStatus.getText(), repostedStatus.getSourceUrl());

    		}
    		break;
    	case STATUS_REPOST_COMMENT:
    		typeTextView.setText(mContext.getString(R.string.comment_photo));
    		// Empty or null text is replaced by the stock comment-photo string before display.
    		if (TextUtils.isEmpty(text)) {
    			text = mCommentPhoto;
    		}
    		contentTextview.setText(text);
    		setViews(parent, contentTextview, photoImageview, text, url);
    		break;
    	case STATUS_PHOTO:
    		typeTextView.setText(mContext.getString(R.string.publish_buzz));
    		// Empty or null text becomes the stock share-photo string.
    		if (TextUtils.isEmpty(text)) {
    			text = mSharePhoto;
    		}
    		contentTextview.setText(text);
    		setViews(parent, contentTextview, photoImageview, text, url);
    		break;
    	case STATUS_RECEIVE_GIFT:
    		typeTextView.setText(mContext.getString(R.string.receive_gift));
    		// A gift row has no text block; the image at url is the whole content. It takes no tap
    		// of its own, so a recycled row drops the photo listener of its previous item.
    		statusTextLayout.setVisibility(View.GONE);
    		AsyncImageLoader.getInstance().load(url, ImageSDCard.MIDDLE, photoImageview);
    		photoImageview.setOnClickListener(null);
    		photoImageview.setClickable(false);
    		break;
    	default:
    		break;
    	}
    }
    
    /**
     * Loads the middle-size image by replacing every "origin" in url with "middle", and keeps the
     * unchanged url in the view's tag. On tap, the listener reads the tag, replaces "middle" with
     * "origin" in it, and passes that URL and the list's view group to PopImageView.show.
     */
    private void setViews(final ViewGroup parent, TextView contentTextview, ImageView photoImageview, String text, String url) {
    	
		contentTextview.setText(text);
		
		AsyncImageLoader.getInstance().load(url.replace("origin", "middle"), ImageSDCard.MIDDLE, photoImageview);
		photoImageview.setTag(url);
		photoImageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				PopImageView.show(parent, ((String)v.getTag()).replace("middle", "origin"));
			}
		});
    }

	/**
	 * Caches the child views of one row. The reposted fields point into the nested block that
	 * setStatusViews fills for reposts.
	 */
	class ViewHolder {
		
		ImageView portraitImageview;
		TextView nickNameTextView;
		TextView typeTextView;
		LinearLayout statusTextLayout;
		TextView contentTextview;
		ImageView photoImageview;
		
		LinearLayout repostedStatusLayout;
		TextView repostedStatusNicknameTextview;
		TextView repostedStatusTypeTextview;
	    LinearLayout repostedStatusTextLayout;
		TextView repostedStatusContentTextview;
		ImageView repostedStatusPhotoImageview;
		
		TextView distanceTimeTextView;
		
		LinearLayout repostCommentNumLayout;
		ImageView repostNumIV;
		TextView repostNumTextview;
		ImageView commentNumIV;
		TextView commentNumTextview;
		
	}
	
}
