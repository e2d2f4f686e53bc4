/*
 * Turns a list of Shows into list rows, each with a small photo, title and formatted date. Row
 * views are reused through a ViewHolder kept in the view's tag. ShowsActivity creates it over a
 * parsed page, appends further pages with addShows and then calls notifyDataSetChanged itself.
 */
package com.ralrorix.module.shows;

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

import java.util.ArrayList;

/**
 * Rows of the shows list: the show's small photo, title and date.
 */
public class ShowsAdapter extends BaseAdapter {
	private ArrayList<Shows> mArrayList;

	public ShowsAdapter(ArrayList<Shows> arrayList) {
		mArrayList = arrayList;
	}

	/**
	 * Adds to the list given to the constructor, so that list changes too; the rows update only
	 * after notifyDataSetChanged.
	 */
	public void addShows(ArrayList<Shows> arrayList) {
		mArrayList.addAll(arrayList);
	}

	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public Shows getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(FansbookApp.getContext()).inflate(R.layout.listitem_shows_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.listitem_shows_layout_icon_imageview);
			viewHolder.name = (TextView) convertView.findViewById(R.id.listitem_shows_layout_name_textview);
			viewHolder.time = (TextView) convertView.findViewById(R.id.listitem_shows_layout_time_textview);
			// The holder saves the three findViewById lookups whenever the row view is recycled.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Shows shows = getItem(position);
		if (TextUtils.isEmpty(shows.getPhotoUrl())) {
			// A row without a photo gets the placeholder, which also replaces any image left over
			// from a recycled row.
			viewHolder.icon.setImageResource(R.drawable.ic_photo);
		} else {
			// Every "origin" in the URL becomes "small", and the image is loaded in the SMALL size
			// into this row's icon.
			AsyncImageLoader.getInstance().load(shows.getPhotoUrl().replace("origin", "small"), ImageSDCard.SMALL, viewHolder.icon);
		}
		viewHolder.name.setText(shows.getTitle());
		viewHolder.time.setText(FormatUtil.parseDateTime(shows.getCreateAt()));
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView time;
	}
}
