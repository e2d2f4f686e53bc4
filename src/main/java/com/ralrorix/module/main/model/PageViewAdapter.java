/*
 * Supplies full-size image pages from a list of PageViewItem objects, one ImageView per page,
 * showing each item's icon resource as the view's background. Views are reused through a
 * ViewHolder kept in the tag, and a null list is treated as empty.
 */
package com.ralrorix.module.main.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;

import java.util.ArrayList;

public class PageViewAdapter extends BaseAdapter {
    private ArrayList<PageViewItem> mPagedViewArrayList;
    private Context mContext;

    public PageViewAdapter(ArrayList<PageViewItem> arrayList) {
        mPagedViewArrayList = arrayList;
        mContext = FansbookApp.getContext();
    }

    @Override
    public int getCount() {
        return mPagedViewArrayList != null ? mPagedViewArrayList.size() : 0;
    }

    @Override
    public PageViewItem getItem(int position) {
        return mPagedViewArrayList != null ? mPagedViewArrayList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        PageViewItem mItem = getItem(position);
        
        if (convertView == null) {
            holder = new ViewHolder();
            // The ImageView itself is the page view, so the holder keeps one reference and no
            // layout is inflated.
            holder.image = new ImageView(mContext);
            // Placeholder only; the item's resource replaces it below on every call.
            holder.image.setBackgroundResource(R.drawable.ic_first_page_bkg);
            // Fills the parent in both directions; FILL_PARENT is the older name for MATCH_PARENT.
            holder.image.setLayoutParams(new Gallery.LayoutParams (Gallery.LayoutParams.FILL_PARENT, 
                    Gallery.LayoutParams.FILL_PARENT));
       
            convertView = holder.image;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        // Runs for both new and recycled views, so a reused view always shows the image for its
        // current position.
        holder.image.setBackgroundResource(mItem.getmIconResId());

        return convertView;

    }
    
    class ViewHolder {
        ImageView image;
    }
}
