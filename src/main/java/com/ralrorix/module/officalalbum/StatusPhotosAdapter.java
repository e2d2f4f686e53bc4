/*
 * Holds a fixed number of status photos for an AlbumDetailActivity. The constructor fills every
 * slot with an empty StatusesUserTimeline, and setItem later replaces slots one by one as data
 * arrives. Each row shows the image and its caption. The caption's visibility follows the
 * activity's isHideToolbar, both when a row is bound and after a tap on its image, which first
 * calls the activity's clickPhoto. The adapter keeps a reference to that activity for this.
 */
package com.ralrorix.module.officalalbum;

import android.content.Context;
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
import com.ralrorix.module.buzz.StatusesUserTimeline;

import java.util.ArrayList;

/**
 * statuses_photos adapter, view
 * 
 * 
 */
public class StatusPhotosAdapter extends BaseAdapter {

	private ArrayList<StatusesUserTimeline> mArrayList;
	private Context mContext;
	private AlbumDetailActivity mActivity;

	public StatusPhotosAdapter(AlbumDetailActivity activity, int size) {
		mContext = FansbookApp.getContext();
		mActivity = activity;
		// Creates exactly size placeholder slots, so size 3 gives getCount 3 before any data is
		// set, and a negative size makes the ArrayList constructor throw IllegalArgumentException.
		mArrayList = new ArrayList<StatusesUserTimeline>(size);
		for (int i = 0; i < size; i++) {
			mArrayList.add(i, new StatusesUserTimeline());
		}
	}

	public ArrayList<StatusesUserTimeline> getArrayList() {
		return mArrayList;
	}

	@Override
	public int getCount() {
		return null == mArrayList ? 0 : mArrayList.size();
	}

	@Override
	public StatusesUserTimeline getItem(int position) {
		return null == mArrayList ? null : mArrayList.get(position);
	}

	public void setItem(int position, StatusesUserTimeline statusesUserTimeline) {
		// set only replaces an item: position must be below the size given to the constructor, and
		// the list never grows.
		mArrayList.set(position, statusesUserTimeline);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder viewHolder;

		StatusesUserTimeline item = getItem(position);

		if (null == view) {
			viewHolder = new ViewHolder();

			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_album_detail_layout, null);
			viewHolder.mImageView = (ImageView) view.findViewById(R.id.iv_listitem_album_image);

			viewHolder.mTextLayout = (LinearLayout) view.findViewById(R.id.ll_listitem_album_content);
			viewHolder.mTextView = (TextView) view.findViewById(R.id.tv_listitem_album_content);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
			// The recycled image is cleared, so the previous photo does not show while the new one
			// loads.
			viewHolder.mImageView.setImageDrawable(null);
		}

		// INVISIBLE hides the caption but keeps its space in the layout, so the row does not
		// shift.
		if (mActivity.isHideToolbar()) {
			viewHolder.mTextLayout.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.mTextLayout.setVisibility(View.VISIBLE);
		}
		viewHolder.mTextView.setText(item.getText());

		
		// The listener captures this row's own caption container, so a tap changes only the
		// caption of the row tapped.
		final LinearLayout textLayout = viewHolder.mTextLayout;
		
		viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The visibility check runs after clickPhoto, so it reads whatever state that call
				// leaves behind.
				mActivity.clickPhoto();

				if (mActivity.isHideToolbar()) {
					textLayout.setVisibility(View.INVISIBLE);
				} else {
					textLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		AsyncImageLoader.getInstance().load(item.getSourceUrl(), ImageSDCard.ORIGIN, viewHolder.mImageView);

		return view;
	}

	class ViewHolder {
		// 照片
		ImageView mImageView;
		// 照片描述
		TextView mTextView;
		// 文字部分容器
		LinearLayout mTextLayout;
	}
}
