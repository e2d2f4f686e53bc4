/*
 * Builds one row per blocked user with avatar, name and id. The list owner replaces or extends the
 * data and then calls notifyDataSetChanged.
 */
package com.ralrorix.module.zone.model;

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
import com.ralrorix.module.fans.User;

import java.util.ArrayList;

/**
 * Rows of blocked users (avatar, name, id) for BlackListActivity.
 */
public class BlackUserAdapter extends BaseAdapter {

	/**
	 * Starts empty, so the list shows no rows before the first load.
	 */
	private ArrayList<User> mUsers = new ArrayList<User>();

	/** Replaces the list; the caller calls notifyDataSetChanged. */
	public void reloadUsers(ArrayList<User> users) {
		// Keeps the given list itself; users must not be null, because getCount and addUsers use
		// it directly.
		mUsers = users;
	}

	/** Appends a further page; the caller calls notifyDataSetChanged. */
	public void addUsers(ArrayList<User> users) {
		mUsers.addAll(users);
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public User getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(FansbookApp.getContext()).inflate(
					R.layout.listitem_blacklist, null);
		}
		User user = getItem(position);
		ImageView avatar = (ImageView) view.findViewById(R.id.listitem_blacklist_avatar);
		// Clears any avatar left on a recycled row first. A user without an avatar then shows
		// blank, and no previous user's picture appears while the new one loads.
		avatar.setImageDrawable(null);
		if (!TextUtils.isEmpty(user.getAvatar())) {
			// Every "origin" in the URL becomes "small" before the SMALL size is loaded.
			AsyncImageLoader.getInstance().load(user.getAvatar().replace("origin", "small"),
					ImageSDCard.SMALL, avatar);
		}
		((TextView) view.findViewById(R.id.listitem_blacklist_name)).setText(user.getName());
		((TextView) view.findViewById(R.id.listitem_blacklist_id)).setText(user.getId());
		return view;
	}
}
