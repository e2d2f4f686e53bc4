/*
 * Feeds a list of GridViewItem objects to a grid, inflating one cell per item with an icon, a name
 * and an unread-message badge. The badge count is set separately through setmUnreadMessageCount
 * and is read only on the next getView call, so callers must refresh the view, for example with
 * notifyDataSetChanged, after changing it. Cells are reused through the ViewHolder stored in each
 * view's tag.
 */
package com.ralrorix.module.main.model;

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

public class GridViewAdapter extends BaseAdapter {
    /**
     * A null list is treated as empty by getCount and getItem.
     */
    private ArrayList<GridViewItem> mArrayList;
    private int mUnreadMessageCount;
    private Context mContext;

    public GridViewAdapter(ArrayList<GridViewItem> arrayList) {
        mArrayList = arrayList;
        mContext = FansbookApp.getContext();
    }
    
    /**
     * Stores the count only; nothing is redrawn until getView runs again.
     */
    public void setmUnreadMessageCount(int count) {
        this.mUnreadMessageCount = count;
    }

    @Override
    public int getCount() {
        return mArrayList != null ? mArrayList.size() : 0;
    }

    @Override
    public GridViewItem getItem(int position) {
        return mArrayList != null ? mArrayList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder holder;
        GridViewItem mItem = getItem(position);

        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated without a parent, so layout attributes on the layout's root that need a
            // parent are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_main_layout, null);

            holder.icon = (ImageView) convertView
                    .findViewById(R.id.griditem_main_layout_icon_imageview);
            holder.name = (TextView) convertView.findViewById(R.id.griditem_main_layout_name_textview);

            holder.unreadMessageCount = (TextView) convertView
                    .findViewById(R.id.griditem_main_layout_unread_message_count_textview);

            // The holder saved in the tag lets a recycled view skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(mItem.getImageResId());
        holder.name.setText(mItem.getItemName());

        // Only the item whose id is 4 shows a badge, and only for a non-zero count. A count of 3
        // prints "3"; 10 or more prints the chat_unread_nums_n string instead of the number.
        if (4 == mItem.getItemId() && mUnreadMessageCount != 0) {
            holder.unreadMessageCount.setVisibility(View.VISIBLE);
            if (mUnreadMessageCount < 10) {
                holder.unreadMessageCount.setText(String.valueOf(mUnreadMessageCount));
            } else {
                holder.unreadMessageCount.setText(mContext.getString(R.string.chat_unread_nums_n));
            }
        } else {
            // Hidden explicitly because a recycled cell may still show the badge from the item it
            // held before.
            holder.unreadMessageCount.setVisibility(View.GONE);
        }

        return convertView;
    }
    
    class ViewHolder {
        ImageView icon;
        TextView name;
        TextView unreadMessageCount;
    }
}
