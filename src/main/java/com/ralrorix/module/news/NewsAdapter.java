/*
 * List adapter that renders each News as one text row, time first and then title, and lets
 * NewsActivity append later pages to the same list. getView reuses row views through a ViewHolder
 * kept in each view's tag.
 */
package com.ralrorix.module.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.utils.FormatUtil;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
    private ArrayList<News> mArrayList;
    private Context mContext;
    
    public NewsAdapter(ArrayList<News> arrayList) {
        
        this.mArrayList = arrayList;
        // Rows are inflated with the application context from FansbookApp rather than with the
        // hosting activity.
        mContext=FansbookApp.getContext();
    }
    
    /**
     * Appends in place to the list given to the constructor, so that list must be non-null; the
     * caller still has to call notifyDataSetChanged.
     */
    public void addNews(ArrayList<News> arrayList){
        this.mArrayList.addAll(arrayList);
    }
    @Override
    public int getCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    @Override
    public News getItem(int position) {
        return mArrayList == null ? null : mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        TextView mTitleTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        News item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_news_layout, null);
            viewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.listitem_news_layout_title_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // keep only the part after the date (from index 11 on)
        String time=FormatUtil.parseDateTime(item.getCreatedAt()).substring(11);
        // The row text is the trimmed time, two spaces, then the title. The line above throws if
        // parseDateTime returns fewer than 11 characters.
        viewHolder.mTitleTextView.setText(time+"  "+item.getTitle());
        
        return convertView;
    }

}
