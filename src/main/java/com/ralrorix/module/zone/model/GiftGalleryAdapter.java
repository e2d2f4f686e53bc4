/*
 * Feeds a grid with one image cell per Gift from a list fixed at construction. Only the gift's
 * image is shown, and callers read the chosen Gift through getItem.
 */
package com.ralrorix.module.zone.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.ImageSDCard;

import java.util.ArrayList;

/**
 * Grid adapter for the gifts of one category; getItem gives the Gift.
 */
public class GiftGalleryAdapter extends BaseAdapter {

	private ArrayList<Gift> mArrayList;
	private Context mContext;

	public GiftGalleryAdapter(ArrayList<Gift> arrayList) {
		mArrayList = arrayList;
		mContext = FansbookApp.getContext();
	}

	@Override
	public int getCount() {
		// A null list gives 0 cells, so no cells are drawn.
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public Gift getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView icon;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_zone_layout, null);
			icon = (ImageView) convertView.findViewById(R.id.griditem_zone_layout_icon_imageview);
			// With only one view to keep, the ImageView itself is the tag instead of a holder
			// object.
			convertView.setTag(icon);
		} else {
			icon = (ImageView) convertView.getTag();
		}
		// Each cell loads its gift's URL unchanged in the SMALL size.
		AsyncImageLoader.getInstance().load(getItem(position).getUrl(), ImageSDCard.SMALL, icon);
		return convertView;
	}
}
