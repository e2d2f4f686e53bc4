/*
 * Renders each CountUser as a ranking row, numbering rows from 1 in list order, so the list must
 * already be in rank order. Rows are recycled through a ViewHolder kept in the view's tag. Every
 * field is set on each bind, so a reused row keeps nothing from its previous user.
 */
package com.ralrorix.module.ranklist;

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
import com.ralrorix.module.fans.User;

import java.util.ArrayList;

/**
 * Rows of one ranking: rank, avatar, name, distance, latest status, online state and count.
 */
public class RankListItemAdapter extends BaseAdapter {

	/**
	 * This is the caller's list, not a copy. A null list counts as empty.
	 */
	private ArrayList<CountUser> mArrayList;

	public RankListItemAdapter(ArrayList<CountUser> arrayList) {
		mArrayList = arrayList;
	}

	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public CountUser getItem(int position) {
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(FansbookApp.getContext()).inflate(R.layout.listitem_ranklist_item_layout, null);
			holder = new ViewHolder();
			holder.position = (TextView) convertView.findViewById(R.id.listitem_ranklist_item_layout_item_position_textview);
			holder.icon = (ImageView) convertView.findViewById(R.id.listitem_ranklist_item_layout_item_icon_imageview);
			holder.name = (TextView) convertView.findViewById(R.id.listitem_ranklist_item_layout_item_name_textview);
			holder.distance = (TextView) convertView.findViewById(R.id.listitem_ranklist_item_layout_item_time_distance_textview);
			holder.status = (TextView) convertView.findViewById(R.id.listitem_ranklist_item_layout_item_status_textview);
			holder.online = (ImageView) convertView.findViewById(R.id.listitem_ranklist_item_layout_item_online_status_imageview);
			holder.count = (TextView) convertView.findViewById(R.id.listitem_ranklist_item_layout_item_count_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CountUser countUser = getItem(position);
		User user = countUser.getUser();

		// The rank is the position plus one. For example, the first row shows 1.
		holder.position.setText(String.valueOf(position + 1));
		String avatar = user.getAvatar();
		// Without an avatar URL, a default portrait is chosen by gender. "m" gives the male one;
		// any other value, including null, gives the female one.
		if (TextUtils.isEmpty(avatar)) {
			holder.icon.setImageResource("m".equals(user.getGender()) ? R.drawable.ic_middle_portrait_male
					: R.drawable.ic_middle_portrait_female);
		} else {
			// Requests the small variant by replacing every "origin" in the URL with "small". For
			// example, ".../origin/a.jpg" becomes ".../small/a.jpg".
			AsyncImageLoader.getInstance().load(avatar.replace("origin", "small"), ImageSDCard.SMALL, holder.icon);
		}
		// An empty or null name falls back to the user id.
		holder.name.setText(TextUtils.isEmpty(user.getName()) ? user.getId() : user.getName());
		holder.distance.setText(FormatUtil.parseDistance(user.getDistance()));
		// A user with no status shows an empty line.
		holder.status.setText(user.getStatus() == null ? "" : user.getStatus().getText());
		holder.online.setImageResource(user.isOnline() ? R.drawable.ic_online : R.drawable.ic_offline);
		holder.count.setText(countUser.getCount());
		return convertView;
	}

	class ViewHolder {
		TextView position;
		ImageView icon;
		TextView name;
		TextView distance;
		TextView status;
		ImageView online;
		TextView count;
	}
}
