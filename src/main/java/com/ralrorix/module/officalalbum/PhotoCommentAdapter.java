/*
 * Turns a list of Comments into rows that show the author's avatar, name, time and text. The list
 * given to a constructor is kept, not copied, and removeItemAtPosition, setArrayList (which
 * appends) and addArrayList (which inserts at the front) change it in place, so callers then call
 * notifyDataSetChanged. Only the two-argument constructor links a BuzzDetailActivity, and only
 * then does the reply icon get a listener that passes the row's comment back to that activity.
 * Rows are inflated with the application context.
 */
package com.ralrorix.module.officalalbum;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.buzz.BuzzDetailActivity;
import com.ralrorix.module.fans.User;

import java.util.ArrayList;

/**
 * 图片评论列表adapter
 */
public class PhotoCommentAdapter extends BaseAdapter {

	private ArrayList<Comments> mArrayList;
	private Context mContext;
	private BuzzDetailActivity mActivity;

	public PhotoCommentAdapter(ArrayList<Comments> arrayList) {
		mArrayList = arrayList;
		mContext = FansbookApp.getContext();
	}
	
	public PhotoCommentAdapter(BuzzDetailActivity activity, ArrayList<Comments> arrayList) {
		//用于微博详情
		mActivity = activity;
		mArrayList = arrayList;
		mContext = FansbookApp.getContext();
	}

	/**
	 * 用于删除
	 * 
	 * @param position
	 */
	public void removeItemAtPosition(int position) {
		// position must be within 0 to size-1, otherwise ArrayList throws
		// IndexOutOfBoundsException.
		mArrayList.remove(position);
	}

	public ArrayList<Comments> getArrayList() {
		return mArrayList;
	}

	public void setArrayList(ArrayList<Comments> arrayList) {
		// Despite its name, this adds every item to the end of the held list and never clears it.
		mArrayList.addAll(arrayList);
	}

	public void addArrayList(Comments item) {
		// Inserting at index 0 puts the new item above all existing rows.
		mArrayList.add(0, item);
	}

	@Override
	public int getCount() {
		return null == mArrayList ? 0 : mArrayList.size();
	}

	@Override
	public Comments getItem(int position) {
		return null == mArrayList ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder viewHolder;

		final Comments item = getItem(position);

		// A recycled row reuses its stored ViewHolder, so findViewById runs only when a row is
		// first inflated.
		if (null == view) {

			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_photo_comment_layout, null);

			viewHolder = new ViewHolder();

			viewHolder.mPhotoImageView = (ImageView) view.findViewById(R.id.listitem_photo_comment_layout_photo_imageview);
			viewHolder.mUsernameTextView = (TextView) view.findViewById(R.id.listitem_photo_comment_layout_username_textview);
			viewHolder.mTimeTextView = (TextView) view.findViewById(R.id.listitem_photo_comment_layout_time_textview);
			viewHolder.mCommentContentTextView = (TextView) view.findViewById(R.id.listitem_photo_comment_layout_comment_content_textview);
			viewHolder.mIVReply = (ImageView)view.findViewById(R.id.tv_comment_item_reply);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final User user = item.getUser();

		String head = user.getAvatar();

		if (!TextUtils.isEmpty(head)) {
			// Every "origin" in the avatar URL becomes "small", so ".../origin/a.jpg" loads as
			// ".../small/a.jpg" at ImageSDCard.SMALL.
			head = head.replace("origin", "small");
			AsyncImageLoader.getInstance().load(head, ImageSDCard.SMALL, viewHolder.mPhotoImageView);
		} else {
			// Only the exact value "m" gets the male portrait, and any other gender, null
			// included, gets the female one.
			if ("m".equals(user.getGender())) {
				viewHolder.mPhotoImageView.setImageResource(R.drawable.ic_middle_portrait_male);
			} else {
				viewHolder.mPhotoImageView.setImageResource(R.drawable.ic_middle_portrait_female);
			}
		}

		// The listener is set again on every bind, so a recycled row opens the user of the row it
		// now shows.
		viewHolder.mPhotoImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utility.showFansZoneActivity(mContext, user.getId());				
			}
		});
		// mActivity is fixed for the adapter's lifetime, so either every row gets a reply listener
		// or none does.
		if (mActivity!=null){
			viewHolder.mIVReply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mActivity.setComments(item);
					mActivity.gotoBuzzComment();
				}
			});
		}

		// A user with an empty name is shown by id instead.
		if (TextUtils.isEmpty(user.getName())) {
			viewHolder.mUsernameTextView.setText(FormatUtil.parseTitle(user.getId()));
		} else {
			viewHolder.mUsernameTextView.setText(FormatUtil.parseTitle(user.getName()));
		}

		viewHolder.mTimeTextView.setText(FormatUtil.parseStatusTime(item.getCreatedAt()));
		viewHolder.mCommentContentTextView.setText(item.getText());

		return view;
	}

	class ViewHolder {
		ImageView mPhotoImageView;
		TextView mUsernameTextView;
		TextView mTimeTextView;
		TextView mCommentContentTextView;
		ImageView mIVReply;
	}
}
