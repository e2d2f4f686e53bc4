/*
 * mRows lists the resource indexes that are visible, and every list position maps through it. The
 * row tag, getItem and the click handler therefore all work with the resource index, not the
 * position. filter rebuilds mRows from the server's wall names, and pay rows also show a formatted
 * price.
 */
package com.ralrorix.module.goldcoin;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.chuangyipz.Globals;
import com.ralrorix.chuangyipz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rows of the gold coin screen: offer walls, the Sina Weibo share and the Alipay deposits. The rows
 * come from R.array.gold_coin_ad_* in sub-type order (Globals.GOLD_COIN_AD_SUB_TYPE_*, 1 to 8), so a
 * row's sub-type is its index + 1. A tap calls GoldCoinActivity.onClick(type, subType, fee).
 */
public class GoldCoinAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Indexed by resource row in the same order as the gold_coin_ad arrays, so it needs one entry
	 * per row.
	 */
	private static final int[] ICONS = { R.drawable.ic_gold_coin_app, R.drawable.ic_gold_coin_app,
			R.drawable.ic_gold_coin_app, R.drawable.ic_gold_coin_weibo,
			R.drawable.ic_gold_coin_500_5, R.drawable.ic_gold_coin_1300_10,
			R.drawable.ic_gold_coin_3000_20, R.drawable.ic_gold_coin_8000_50 };

	private GoldCoinActivity mActivity;
	private String[] mKeys;
	private int[] mTypes;
	private String[] mTitles;
	private String[] mFees;
	private ArrayList<Integer> mRows = new ArrayList<Integer>();

	public GoldCoinAdapter(GoldCoinActivity activity) {
		mActivity = activity;
		Resources res = activity.getResources();
		mKeys = res.getStringArray(R.array.gold_coin_ad_keys);
		mTypes = res.getIntArray(R.array.gold_coin_ad_types);
		mTitles = res.getStringArray(R.array.gold_coin_ad_titles);
		mFees = res.getStringArray(R.array.gold_coin_pay_values);
		// Offer walls show only once the server has named them (AppWallsTask).
		filter("");
	}

	/**
	 * Keeps the offer-wall rows whose key is in appWalls ("|"-separated names from AppWallsTask);
	 * the other rows always stay.
	 */
	public void filter(String appWalls) {
		// Split on an escaped pipe, since split takes a regex; "a|b" gives [a, b], and null gives
		// no names, which hides every offer-wall row.
		List<String> walls = Arrays.asList(appWalls == null ? new String[0] : appWalls.split("\\|"));
		mRows.clear();
		for (int i = 0; i < mKeys.length; i++) {
			if (mTypes[i] != Globals.GOLD_COIN_AD_TYPE_APP || walls.contains(mKeys[i])) {
				mRows.add(i);
			}
		}
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public Integer getItem(int position) {
		// Returns the resource index, not the list position, so callers can use it directly with
		// the arrays.
		return mRows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mRows.get(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mActivity).inflate(R.layout.gold_coin_item, null);
		}
		int index = mRows.get(position);
		((ImageView) view.findViewById(R.id.iv_gold_coin_item_icon)).setImageResource(ICONS[index]);
		((TextView) view.findViewById(R.id.tv_gold_coin_item_title)).setText(mTitles[index]);
		TextView fee = (TextView) view.findViewById(R.id.tv_gold_coin_item_fee);
		if (mTypes[index] == Globals.GOLD_COIN_AD_TYPE_PAY) {
			fee.setText(mActivity.getString(R.string.gold_coin_pay_price, mFees[index]));
			fee.setVisibility(View.VISIBLE);
		} else {
			fee.setVisibility(View.GONE);
		}
		// The tag carries the resource index, so a reused row view always acts as the row it now
		// shows.
		view.setTag(index);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		// The sub-type is index + 1; the fourth resource row, index 3, reports sub-type 4. The fee
		// string is passed even for rows that are not pay rows.
		mActivity.onClick(mTypes[index], index + 1, mFees[index]);
	}
}
