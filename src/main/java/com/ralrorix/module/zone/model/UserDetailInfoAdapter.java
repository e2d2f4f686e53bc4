/*
 * Builds a fixed four-row list of labeled profile fields from a User and feeds it to an Android
 * list view. The constructor reads the user once and turns name, account, gender and age into
 * label/text pairs in display order. getView then inflates or reuses a row and copies one pair
 * into its two TextViews. Only the strings taken at construction are kept, so later changes to the
 * User do not show until a new adapter is built.
 */
package com.ralrorix.module.zone.model;

import android.content.Context;
import android.text.TextUtils;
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

public class UserDetailInfoAdapter extends BaseAdapter {

	/**
	 * Application context from FansbookApp, used both for string lookups in the constructor and
	 * for inflating rows in getView.
	 */
	private Context mContext;
	/**
	 * Rows in display order: name, account, gender, age; only the constructor fills it.
	 */
	private ArrayList<UserInfo> mArrayList = new ArrayList<UserInfo>();

	public UserDetailInfoAdapter(User user) {
		mContext = FansbookApp.getContext();

		UserInfo ui = new UserInfo();
		ui.setLabel(mContext.getString(R.string.name_label));
		// An empty or null name shows the no_content placeholder instead of a blank cell.
		if (TextUtils.isEmpty(user.getName())) {
			ui.setText(mContext.getString(R.string.no_content));
		} else {
			ui.setText(user.getName());
		}
		mArrayList.add(ui);

		ui = new UserInfo();
		ui.setLabel(mContext.getString(R.string.account_label));
		// The account id is shown as-is with no empty check, unlike name and age.
		ui.setText(user.getAccountId());
		mArrayList.add(ui);

		ui = new UserInfo();
		ui.setLabel(mContext.getString(R.string.gender_label));
		ui.setText(FormatUtil.parseGender(user.getGender()));
		mArrayList.add(ui);

		ui = new UserInfo();
		ui.setLabel(mContext.getString(R.string.age_label));
		// Age is derived from the birthday by FormatUtil.parseAge; an empty birthday skips parsing
		// and shows the placeholder.
		if (TextUtils.isEmpty(user.getBirthday())) {
			ui.setText(mContext.getString(R.string.no_content));
		} else {
			ui.setText(FormatUtil.parseAge(user.getBirthday()));
		}
		mArrayList.add(ui);
		
	}

	@Override
	public int getCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public UserInfo getItem(int position) {
		// Position must lie in 0..3, or ArrayList.get throws IndexOutOfBoundsException.
		return mArrayList == null ? null : mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfo ui = getItem(position);

		ViewHolder holder;

		// With no recycled row, inflate the layout, look up both TextViews once and keep them in a
		// ViewHolder tag, so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater
					.from(mContext)
					.inflate(
							R.layout.listitem_zone_layout_user_detail_info_style,
							null);
			holder.label = (TextView) convertView
					.findViewById(R.id.listitem_zone_layout_user_detail_info_style_label_textview);
			holder.text = (TextView) convertView
					.findViewById(R.id.listitem_zone_layout_user_detail_info_style_text_textview);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries the holder stored by setTag when it was first
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.label.setText(ui.getLabel());
		holder.text.setText(ui.getText());

		return convertView;
	}

	class ViewHolder {
		TextView label;
		TextView text;
	}

}
