/*
 * Shows the details of one Shows record as a fixed list of label and value rows for a ListView,
 * using UserInfo as the row model. The constructor builds all four rows once, in order: time,
 * place, content and views count. So positions 0 to 3 always map to those fields, and getCount
 * reports 4. getView fills a row from getItem, either inflating a new row or reusing a recycled
 * one through the ViewHolder kept in the view's tag.
 */
package com.ralrorix.module.shows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.module.zone.model.UserInfo;

import java.util.ArrayList;

public class ShowsDetailAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<UserInfo> mArrayList = new ArrayList<UserInfo>();

	public ShowsDetailAdapter(Shows shows) {
		// The application context supplies both the label strings and the LayoutInflater used in
		// getView.
		mContext = FansbookApp.getContext();

		UserInfo time = new UserInfo();
		time.setLabel(mContext.getString(R.string.shows_time));
		// The creation time is shown through FormatUtil.parseDateTime rather than as the raw
		// value.
		time.setText(FormatUtil.parseDateTime(shows.getCreateAt()));
		mArrayList.add(time);

		UserInfo place = new UserInfo();
		place.setLabel(mContext.getString(R.string.shows_place));
		place.setText(shows.getPlace());
		mArrayList.add(place);

		UserInfo content = new UserInfo();
		content.setLabel(mContext.getString(R.string.shows_content));
		content.setText(shows.getText());
		mArrayList.add(content);

		UserInfo viewsCount = new UserInfo();
		viewsCount.setLabel(mContext.getString(R.string.shows_count));
		viewsCount.setText(shows.getViewsCount());
		mArrayList.add(viewsCount);
	}

	@Override
	public int getCount() {
		return null == mArrayList ? 0 : mArrayList.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return null == mArrayList ? null : mArrayList.get(position);

	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, because rows are addressed only by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final UserInfo userInfo = getItem(position);

		ViewHolder vewHolder;
		// A null convertView means there is no recycled row, so the layout is inflated and its two
		// TextViews are cached in a ViewHolder; on reuse, the holder from getTag skips the
		// findViewById lookups.
		if (convertView == null) {
			vewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_shows_detail_layout, null);
			vewHolder.label = (TextView) convertView.findViewById(R.id.listitem_shows_detail_layout_label_textview);
			vewHolder.text = (TextView) convertView.findViewById(R.id.listitem_shows_detail_layout_text_textview);
			convertView.setTag(vewHolder);
		} else {
			vewHolder = (ViewHolder) convertView.getTag();
		}

		vewHolder.label.setText(userInfo.getLabel());
		vewHolder.text.setText(userInfo.getText());

		return convertView;
	}

	class ViewHolder {
		/**
		 * Holds the two TextViews of one row so that a recycled view can be refilled directly.
		 */
		TextView label, text;
	}
}
