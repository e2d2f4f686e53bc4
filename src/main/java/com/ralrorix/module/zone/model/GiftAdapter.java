/*
 * Feeds a gallery with one cell per received gift, showing its image and count. Cells are reused
 * through a ViewHolder in the view's tag, and views are inflated from the application context
 * taken once in the constructor.
 */
package com.ralrorix.module.zone.model;

import android.content.Context;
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

import java.util.ArrayList;

/**
 * Gallery adapter for the gifts a user has received: the gift image and how many.
 */
public class GiftAdapter extends BaseAdapter {

	private ArrayList<UserGifts> mArrayList;
	private Context mContext;

	/**
	 * The list may be null; getCount then reports 0, so no cells are drawn.
	 */
	public GiftAdapter(ArrayList<UserGifts> arrayList) {
		mArrayList = arrayList;
		mContext = FansbookApp.getContext();
	}

	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public UserGifts getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserGifts gift = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.galleryitem_zone_layout_user_gift_style, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.galleryitem_zone_layout_user_gift_style_icon_imageview);
			holder.count = (TextView) convertView
					.findViewById(R.id.galleryitem_zone_layout_user_gift_style_count_textview);
			// The holder saves the two lookups on later calls with a recycled cell.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image URL is used as given and loaded in the SMALL size.
		AsyncImageLoader.getInstance().load(gift.getUrl(), ImageSDCard.SMALL, holder.icon);
		// The count is prefixed with "x", so 3 shows as x3.
		holder.count.setText("x" + gift.getCount());
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView count;
	}
}
