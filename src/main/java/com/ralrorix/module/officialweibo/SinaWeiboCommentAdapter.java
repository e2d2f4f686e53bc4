/*
 * Feeds a list view with one row per Sina comment: the author's screen name, the formatted
 * creation time and the text. Rows are recycled through a ViewHolder kept in each row's tag. The
 * caller owns the comment list. removeItemAtPosition changes that list in place, and the list view
 * redraws only after the caller calls notifyDataSetChanged.
 */
package com.ralrorix.module.officialweibo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.sinamodel.Comment;
import com.ralrorix.framework.utils.FormatUtil;

import java.util.ArrayList;

/**
 * Rows of a Sina status's comments: author, time and text.
 */
public class SinaWeiboCommentAdapter extends BaseAdapter {

	/**
	 * This is the caller's own list, not a copy. A null list is allowed and counts as empty.
	 */
	private ArrayList<Comment> mComments;

	public SinaWeiboCommentAdapter(ArrayList<Comment> comments) {
		mComments = comments;
	}

	public void removeItemAtPosition(int position) {
		mComments.remove(position);
	}

	@Override
	public int getCount() {
		return mComments == null ? 0 : mComments.size();
	}

	@Override
	public Comment getItem(int position) {
		return mComments == null ? null : mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is no recycled one. Its three TextViews are looked up
		// once and cached in the tag for later reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(FansbookApp.getContext()).inflate(R.layout.listitem_sina_weibo_comment_layout, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.listitem_sina_weibo_comment_layout_name_textview);
			holder.time = (TextView) convertView.findViewById(R.id.listitem_sina_weibo_comment_layout_time_textview);
			holder.content = (TextView) convertView.findViewById(R.id.listitem_sina_weibo_comment_layout_content_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = getItem(position);
		// A comment with no user shows an empty name instead of failing.
		holder.name.setText(comment.getUser() == null ? "" : comment.getUser().getScreenName());
		holder.time.setText(FormatUtil.parseStatusTime(comment.getCreatedAt()));
		holder.content.setText(comment.getText());
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView time;
		TextView content;
	}
}
