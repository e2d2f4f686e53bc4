/*
 * Adapts a list of Faq objects to list rows that show a 1-based number and the title. Inflated
 * rows are reused through a ViewHolder stored in each row's tag, and a null list is treated as
 * empty.
 */
package com.ralrorix.module.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;

import java.util.ArrayList;

public class FaqAdapter extends BaseAdapter {

	private ArrayList<Faq> mArrayList;
	private Context mContext;

	class ViewHolder {
		TextView lineNumTextView;
		TextView titleTextView;
	}

	public FaqAdapter(ArrayList<Faq> mArrayList) {
		super();
		this.mArrayList = mArrayList;
		// Rows are inflated with the application context from FansbookApp, so the adapter needs no
		// context argument.
		mContext = FansbookApp.getContext();
	}

	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public Faq getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position also serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Faq item = getItem(position);
		// A new row is inflated and its views are looked up once; a recycled row gets its holder
		// back from the tag, which avoids findViewById on every scroll.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_faq_layout, null);
			viewHolder.lineNumTextView = (TextView) convertView
					.findViewById(R.id.listitem_faq_layout_line_num_textview);
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.listitem_faq_layout_title_textview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Position 0 shows "1." and position 4 shows "5.".
		viewHolder.lineNumTextView.setText(position + 1 + ".");
		// item is null only when the list is null, and then getCount returns 0, so getView is not
		// called.
		viewHolder.titleTextView.setText(item.getTitle());
		return convertView;
	}

}
