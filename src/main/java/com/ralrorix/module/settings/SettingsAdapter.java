/*
 * Adapts the Setting list built by SettingsActivity to rows with an icon and a name. Inflated rows
 * are reused through a ViewHolder kept in each row's tag, and a null list counts as empty.
 */
package com.ralrorix.module.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

	private ArrayList<Setting> mArrayList;
	private Context mContext;

	class ViewHolder {
		ImageView mIconImageView;
		TextView mSettingsNameText;
	}

	public SettingsAdapter(ArrayList<Setting> mArrayList) {
		super();
		this.mArrayList = mArrayList;
		// Rows are inflated with the application context from FansbookApp, so callers pass only
		// the list.
		mContext = FansbookApp.getContext();
	}

	
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	
	public Setting getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	
	public long getItemId(int position) {
		// Every row reports id 0; SettingsActivity routes by position, so it does not rely on this
		// id.
		return 0;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Setting item = getItem(position);
		// The holder is created and its views found only for a fresh row; a recycled row takes its
		// holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_settings_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.mIconImageView = (ImageView) convertView
					.findViewById(R.id.listitem_settings_layout_icon_imageview);
			viewHolder.mSettingsNameText = (TextView) convertView
					.findViewById(R.id.listitem_settings_layout_name_textview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The icon is set as the view's background rather than its image, so it is stretched to
		// the view's bounds.
		viewHolder.mIconImageView.setBackgroundResource(item.getResId());
		viewHolder.mSettingsNameText.setText(item.getName());
		return convertView;
	}

}
