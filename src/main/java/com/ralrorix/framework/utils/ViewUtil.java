/*
 * Builds the content of the main screen's paged grid and keeps a notification button in step with
 * its unread count, plus a few layout helpers. The channel key constants are read from string
 * resources when the class is first loaded. initPageGridView maps keys to grid items through
 * getGridViewItem and hands them to a GridViewAdapter, while initPageView gives the PagedView its
 * two page images. refreshNotifyButton feeds incoming notifications into the shared
 * NotificationManager singleton and reads a list back from it. The remaining methods size a
 * ListView to its rows, fade a view in and detach a view tree.
 */
package com.ralrorix.framework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.provider.NotificationManager;
import com.ralrorix.framework.view.PagedView;
import com.ralrorix.module.main.activity.MainActivity;
import com.ralrorix.module.main.model.GridViewAdapter;
import com.ralrorix.module.main.model.GridViewItem;
import com.ralrorix.module.main.model.PageViewAdapter;
import com.ralrorix.module.main.model.PageViewItem;
import com.ralrorix.module.notification.Notification;

import java.util.ArrayList;

public class ViewUtil {
	/**
	 * Each key is resolved through the application context during static initialization, so that
	 * context must already be available the first time ViewUtil is used; getGridViewItem matches
	 * incoming keys against these values.
	 */
	public static final String CHANNEL_KEY_SHOW = FansbookApp
			.getContext()
			.getString(R.string.channel_item_key_show);
	public static final String CHANNEL_KEY_NEWS = FansbookApp
			.getContext()
			.getString(R.string.channel_item_key_news);
	
	public static final String CHANNEL_KEY_WEIBO = FansbookApp
			.getContext()
			.getString(R.string.channel_item_key_weibo);
	public static final String CHANNEL_KEY_NOTIFY = FansbookApp
			.getContext()
			.getString(R.string.channel_item_key_notify);
	public static final String CHANNEL_KEY_ALBUM = FansbookApp
			.getContext()
			.getString(R.string.channel_item_key_album);
	public static final String CHANNEL_KEY_FANS = FansbookApp
			.getContext()
			.getString(R.string.channel_item_key_fans);
	public static final String CHANNEL_KEY_BUZZ = FansbookApp
			.getContext()
			.getString(R.string.channel_item_key_buzz);
	public static final String CHANNEL_KEY_CHAT = FansbookApp
			.getContext()
			.getString(R.string.channel_item_key_chat);
	public static final String CHANNEL_KEY_ZONE = FansbookApp
			.getContext()
			.getString(R.string.channel_item_key_zone);
	public static final String CHANNEL_KEY_RANK = FansbookApp
			.getContext()
			.getString(R.string.channel_item_key_rank);
	public static final String CHANNEL_KEY_COIN = FansbookApp
			.getContext()
			.getString(R.string.channel_item_key_coin);
	public static final String CHANNEL_KEY_SETTING = FansbookApp
			.getContext()
			.getString(R.string.channel_item_key_setting);
	
	/**
	 * Fills the grid for one page. The first page lists the keys in the channel_list array, in
	 * array order. The second page shows the show, news and settings items. Any other index gets
	 * an adapter over an empty list, and each call sets a new adapter rather than appending.
	 */
	public static void initPageGridView(int pageIndex, GridView layout) {
		ArrayList<GridViewItem> itemList =
				new ArrayList<GridViewItem>();
		switch (pageIndex) {
		case MainActivity.FIRST_PAGE:
			String[] channelList = FansbookApp
					.getContext()
					.getResources()
					.getStringArray(R.array.channel_list);
			for (int i = 0; i < channelList.length; ++i) {
				GridViewItem gridViewItem = getGridViewItem(channelList[i]);
				// A key that getGridViewItem cannot map, including an empty entry or
				// CHANNEL_KEY_NOTIFY, comes back as null; it is logged and left out of the grid.
				if (gridViewItem == null) {
					LogUtil.error("MainActivity.initPageGridView() error: "
							+ channelList[i]);
				} else {
					itemList.add(gridViewItem);
				}
			} 
			break;
		case MainActivity.SECOND_PAGE:
			// These three keys each have a branch in getGridViewItem, so no null check is done
			// here.
			itemList.add(getGridViewItem(CHANNEL_KEY_SHOW));
			itemList.add(getGridViewItem(CHANNEL_KEY_NEWS));
			itemList.add(getGridViewItem(CHANNEL_KEY_SETTING));
			break;
		default:
			break;
		}
		GridViewAdapter adapter =
				new GridViewAdapter(itemList);
		layout.setAdapter(adapter);
	}
	
	/**
	 * Turns a channel key into a new GridViewItem with a MainActivity item id, an icon and a
	 * localized title. Matching uses equals against the resource-backed constants, so it is exact
	 * and case-sensitive. A null or empty key, or one without a branch here, returns null.
	 */
	private static GridViewItem getGridViewItem(String channelKey) {
		GridViewItem gridViewItem = null;
		if (TextUtils.isEmpty(channelKey)) {
			return gridViewItem;
		} else if (channelKey.equals(CHANNEL_KEY_WEIBO)) {
			gridViewItem = new GridViewItem();
			gridViewItem.setItemId(MainActivity.OFFICIAL_WEIBO);
			gridViewItem.setIconResId(R.drawable.ic_official_weibo);
			gridViewItem.setItemTitle(FansbookApp
					.getContext()
					.getString(R.string.official_weibo));
		} else if (channelKey.equals(CHANNEL_KEY_ALBUM)) {
			gridViewItem = new GridViewItem();
			gridViewItem.setItemId(MainActivity.ALBUM);
			gridViewItem.setIconResId(R.drawable.ic_album);
			gridViewItem.setItemTitle(FansbookApp
					.getContext()
					.getString(R.string.album));
		} else if (channelKey.equals(CHANNEL_KEY_FANS)) {
			gridViewItem = new GridViewItem();
			gridViewItem.setItemId(MainActivity.FANS);
			gridViewItem.setIconResId(R.drawable.ic_fans);
			gridViewItem.setItemTitle(FansbookApp
					.getContext()
					.getString(R.string.fans));
		} else if (channelKey.equals(CHANNEL_KEY_BUZZ)) {
			gridViewItem = new GridViewItem();
			gridViewItem.setItemId(MainActivity.BUZZ);
			gridViewItem.setIconResId(R.drawable.ic_buzz);
			gridViewItem.setItemTitle(FansbookApp
					.getContext()
					.getString(R.string.buzz));
		} else if (channelKey.equals(CHANNEL_KEY_CHAT)) {
			gridViewItem = new GridViewItem();
			gridViewItem.setItemId(MainActivity.CHATTING);
			gridViewItem.setIconResId(R.drawable.ic_chatting);
			gridViewItem.setItemTitle(FansbookApp
					.getContext()
					.getString(R.string.chatting));
		} else if (channelKey.equals(CHANNEL_KEY_ZONE)) {
			gridViewItem = new GridViewItem();
			gridViewItem.setItemId(MainActivity.ZONE);
			gridViewItem.setIconResId(R.drawable.ic_zone);
			gridViewItem.setItemTitle(FansbookApp
					.getContext()
					.getString(R.string.personal_zone));
		} else if (channelKey.equals(CHANNEL_KEY_RANK)) {
			gridViewItem = new GridViewItem();
			gridViewItem.setItemId(MainActivity.RANK_LIST);
			gridViewItem.setIconResId(R.drawable.ic_ranking_list);
			gridViewItem.setItemTitle(FansbookApp
					.getContext()
					.getString(R.string.ranking_list));
		} else if (channelKey.equals(CHANNEL_KEY_COIN)) {
			gridViewItem = new GridViewItem();
			gridViewItem.setItemId(MainActivity.GOLD_COIN);
			gridViewItem.setIconResId(R.drawable.ic_gold_coin);
			gridViewItem.setItemTitle(FansbookApp
					.getContext()
					.getString(R.string.gold_coin));
		} else if (channelKey.equals(CHANNEL_KEY_SETTING)) {
			gridViewItem = new GridViewItem();
			gridViewItem.setItemId(MainActivity.SETTINGS);
			gridViewItem.setIconResId(R.drawable.ic_setting);
			gridViewItem.setItemTitle(FansbookApp
					.getContext()
					.getString(R.string.settings));
		} else if (channelKey.equals(CHANNEL_KEY_SHOW)) {
			gridViewItem = new GridViewItem();
			gridViewItem.setItemId(MainActivity.SHOWS);
			gridViewItem.setIconResId(R.drawable.ic_setting);
			gridViewItem.setItemTitle(FansbookApp
					.getContext()
					.getString(R.string.shows));
		} else if (channelKey.equals(CHANNEL_KEY_NEWS)) {
			gridViewItem = new GridViewItem();
			gridViewItem.setItemId(MainActivity.NEWS);
			gridViewItem.setIconResId(R.drawable.ic_setting);
			gridViewItem.setItemTitle(FansbookApp
					.getContext()
					.getString(R.string.news));
		}
		return gridViewItem;
	}

	/**
	 * Gives the paged view two pages in order, the first-page background and then the second-page
	 * image; each PageViewItem only has its image resource set.
	 */
	public static void initPageView(PagedView pagedView) {
		ArrayList<PageViewItem> pagedViewArrayList = new ArrayList<PageViewItem>();
	//第一页
		PageViewItem pageViewItem = new PageViewItem();
		pageViewItem.setmIconResId(R.drawable.ic_first_page_bkg);
		pagedViewArrayList.add(pageViewItem);
		PageViewItem pageViewItemSecnod = new PageViewItem();
		pageViewItemSecnod.setmIconResId(R.drawable.ic_second_page);
		pagedViewArrayList.add(pageViewItemSecnod);
		PageViewAdapter adapter = new PageViewAdapter(pagedViewArrayList);
		pagedView.setAdapter(adapter);
		}

	/**
	 * Adds each notification in the given list to the NotificationManager singleton. It then asks
	 * that manager for actorId's list with the flag false, and uses the list's size to pick the
	 * button background and build its label. The returned list comes from the manager, not from
	 * the argument. The argument must not be null, since its size is read first.
	 */
	public static ArrayList<Notification> refreshNotifyButton(Button button,
													String actorId,
													ArrayList<Notification> notififications) {
		Context context = FansbookApp.getContext();
		if(0 != notififications.size()){
			for (Notification notification :
					notififications) {
				NotificationManager.getInstance().
						addNotification(notification);
			}
		}
		ArrayList<Notification> unreadedNotifications = NotificationManager.getInstance().
				getNotifications(actorId,false);
		int notifyNum = unreadedNotifications.size();
		if (notifyNum == 0) {
			button.setBackgroundResource(R.drawable.selector_without_notify_btn);
		} else {
			button.setBackgroundResource(R.drawable.selector_new_notify_btn);
		}
		// The label is the count followed directly by the new_notification_num string, so 3
		// entries give "3" plus that text.
		button.setText(unreadedNotifications.size() +
				context.getString(R.string.new_notification_num));
		return unreadedNotifications;
	}

	/**
	 * Fades in from transparent to opaque over durationMillis milliseconds; fill-after keeps the
	 * view opaque once it ends.
	 */
	public static Animation retAlaphaAnimation(int durationMillis) {
		AlphaAnimation alphaAppear = new AlphaAnimation(0.0f, 1.0f);
		alphaAppear.setDuration(durationMillis);
		alphaAppear.setFillAfter(true);
		return alphaAppear;
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		setListViewHeightBasedOnChildren(listView,0);
	}

	//设置ListView的高度，topOffset为额外增加的高度
	public static void setListViewHeightBasedOnChildren(ListView listView,int topOffset) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		// Without an adapter there is nothing to measure, and the layout params are left
		// untouched.
		if (null != listAdapter) {

			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
				// Each row is built with no recycled view, so every position is inflated once just
				// to measure it, and the cost grows with the adapter count.
				View listItem = listAdapter.getView(i, null, listView);
				// Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so each row reports its
				// natural height whatever the list's width.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Example: three rows of 100 px, a 2 px divider and topOffset 10 give 300 + 10 + 2 ×
			// (3 − 1) = 314 px, enough to show every row without scrolling.
			params.height = totalHeight + topOffset
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// Width is forced to MATCH_PARENT whatever the list had before, because the same
			// params object is written back.
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// listView.getDividerHeight()获取子项间分隔符的高度
			// params.height设置ListView完全显示需要的高度
			listView.setLayoutParams(params);
		}
	}
	
	/**
	* 销毁布局中的view，释放view所引用的资源
	*/
	public static void destoryView(View view) {
		if (view != null) {
			// Clearing the callback detaches the background drawable from the view, so the
			// drawable no longer refers back to it.
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			// AdapterView subclasses are skipped because their removeAllViews throws
			// UnsupportedOperationException. For other groups, every child is cleaned depth-first
			// before all children are removed, so the index loop sees a stable child count.
			if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					destoryView(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}
}
