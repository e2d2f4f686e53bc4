/*
 * Feeds a list view with one text row per GiftsCategories entry, showing its name. Rows are
 * inflated only when the list has none to recycle. The row's TextView is kept as the view's tag,
 * so a recycled row is refilled without another lookup. A null list behaves as an empty one.
 */
package com.ralrorix.module.zone.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;

import java.util.ArrayList;

/**
 * List adapter for the gift categories; getItem gives the GiftsCategories.
 */
public class GiftsCategoriesAdapter extends BaseAdapter {

	private ArrayList<GiftsCategories> mArrayList;
	private Context mContext;

	public GiftsCategoriesAdapter(ArrayList<GiftsCategories> arrayList) {
		mArrayList = arrayList;
		// Inflation uses the context from FansbookApp, not a caller's, so the adapter can be built
		// without passing one in.
		mContext = FansbookApp.getContext();
	}

	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public GiftsCategories getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_gift_category_layout, null);
			text = (TextView) convertView.findViewById(R.id.listitem_gift_category_layout_text_textview);
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		// Elements must not be null, since getName is called on each row shown.
		text.setText(getItem(position).getName());
		return convertView;
	}
}
