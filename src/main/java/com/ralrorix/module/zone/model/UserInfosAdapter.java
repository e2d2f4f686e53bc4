/*
 * Shows four icon-and-text status rows for a User: online state, distance, follower count and gift
 * count. The constructor snapshots each value into a UserInfo that holds a drawable id and display
 * text. getView sets the drawable as the background of the icon TextView and chooses the text
 * color by matching that same drawable id. The drawable id is therefore both the icon and the key
 * that picks the row's color, so a new row type needs a matching branch in getView.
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
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.module.fans.User;

import java.util.ArrayList;

public class UserInfosAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<UserInfo> mArrayList = new ArrayList<UserInfo>();

	public UserInfosAdapter(User user) {
		mContext = FansbookApp.getContext();

		UserInfo ui = new UserInfo();

		// The online flag picks both the icon and the label; the offline drawable later selects
		// the grey text color.
		if (user.isOnline()) {
			ui.setResId(R.drawable.ic_online);
			ui.setText(mContext.getString(R.string.online));
		} else {
			ui.setResId(R.drawable.ic_offline);
			ui.setText(mContext.getString(R.string.offline));
		}
		mArrayList.add(ui);

		ui = new UserInfo();
		ui.setResId(R.drawable.ic_distance);
		// The distance text is whatever FormatUtil.parseDistance returns for the user's distance.
		ui.setText(FormatUtil.parseDistance(user.getDistance()));
		mArrayList.add(ui);

		ui = new UserInfo();
		ui.setResId(R.drawable.ic_fans_count);
		// The count and the label string are joined directly; for example, 12 followers gives "12"
		// followed by the fans_label text.
		ui.setText(user.getFollowersCount()
				+ mContext.getString(R.string.fans_label));
		mArrayList.add(ui);
		
		ui = new UserInfo();
		ui.setResId(R.drawable.ic_gift_count);
		ui.setText(user.getGiftsCount()+mContext.getString(R.string.gift));
		mArrayList.add(ui);
	}

	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public UserInfo getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position must lie in 0..3, or getItem throws from ArrayList.get.
		UserInfo ui = getItem(position);

		ViewHolder holder;

		// Same holder pattern as the detail adapter: inflate and look up views once, then reuse
		// them through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_zone_layout_userinfo_style, null);
			holder.icon = (TextView) convertView
					.findViewById(R.id.listitem_zone_layout_userinfo_style_icon_textview);
			holder.text = (TextView) convertView
					.findViewById(R.id.listitem_zone_layout_userinfo_style_text_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The icon is drawn as the TextView's background, so it stretches to the view's size.
		holder.icon.setBackgroundResource(ui.getResId());
		
		// Starts from the online color, which stays in effect for any drawable id the chain below
		// does not match.
		int color = R.color.zone_user_info_online_color;
		if (ui.getResId() == R.drawable.ic_online) {
			color = R.color.zone_user_info_online_color;
		}else if (ui.getResId() == R.drawable.ic_offline) {
			color = R.color.font_text_grey;
		}else if (ui.getResId() == R.drawable.ic_fans_count) {
			color = R.color.zone_user_info_fans_color;
		}else if (ui.getResId() == R.drawable.ic_distance) {
			color = R.color.zone_user_info_distance_color;
		} else if (ui.getResId() == R.drawable.ic_gift_count) {
			color = R.color.zone_user_info_gift_color;
		}
		
		// getColor turns the color resource id into an actual color value; setTextColor needs that
		// value, not the id.
		holder.text.setTextColor(mContext.getResources().getColor(color));
		holder.text.setText(ui.getText());

		return convertView;
	}

	class ViewHolder {
		TextView icon;
		TextView text;
	}

}
