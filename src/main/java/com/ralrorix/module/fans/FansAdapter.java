/*
 * Adapts a list of User objects to rows of a pull-to-refresh fans list. Each row shows an avatar,
 * online state, name, introduction, gender icon and a formatted distance. Row views are reused
 * through a ViewHolder kept in the view tag, so getView must set every field on each call to clear
 * values left by a previous user. The list passed to the constructor is held by reference and
 * grows through addUsers.
 */
package com.ralrorix.module.fans;

import android.content.Context;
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

import java.util.ArrayList;

public class FansAdapter extends BaseAdapter {

    private ArrayList<User> mArrayList;
    private Context mContext;

    public FansAdapter(ArrayList<User> arraylist) {
        mArrayList = arraylist;
        // Rows are inflated with the application-wide context from FansbookApp, not with an
        // activity context.
        mContext = FansbookApp.getContext();
    }

    public void addUsers(ArrayList<User> arrayList) {
        // Appends in place, so the list object given to the constructor grows too.
        mArrayList.addAll(arrayList);
    }

    @Override
    public int getCount() {

        return mArrayList == null ? 0 : mArrayList.size();
    }

    @Override
    public User getItem(int position) {

        // A null list gives null; an out-of-range position throws from ArrayList.get.
        return mArrayList == null ? null : mArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int positon, View view, ViewGroup viewGroup) {

        User user = getItem(positon);
        ViewHolder viewHolder = null;
        // A null view means no recycled row is available, so a new one is inflated and its child
        // views are looked up once and cached in the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the XML root's layout params are not resolved
            // against the list.
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.listitem_pull_to_refresh_view_layout_fans_style,
                    null);

            viewHolder.mIcon = (ImageView) view
                    .findViewById(R.id.listitem_pull_to_refresh_view_layout_fans_style_icon_imageview);

            viewHolder.mOnlineStatusTextView = (TextView) view
                    .findViewById(R.id.listitem_pull_to_refresh_view_layout_fans_style_online_status_imageview);

            viewHolder.mNameTextView = (TextView) view
                    .findViewById(R.id.listitem_pull_to_refresh_view_layout_fans_style_name_textview);

            viewHolder.mIntroductionTextView = (TextView) view
                    .findViewById(R.id.listitem_pull_to_refresh_view_layout_fans_style_introduction_textview);

            viewHolder.mGenderTextView = (TextView) view
                    .findViewById(R.id.listitem_pull_to_refresh_view_layout_fans_style_gender_textview);

            viewHolder.mDistanceTextView = (TextView) view
                    .findViewById(R.id.listitem_pull_to_refresh_view_layout_fans_style_distance_textview);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String avatarUrl = user.getAvatar();
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Switches the avatar URL to its small variant; String.replace changes every
            // occurrence, e.g. ".../origin/a.jpg" becomes ".../small/a.jpg".
            avatarUrl = avatarUrl.replace("origin",
                    "small");
            AsyncImageLoader.getInstance().load(avatarUrl, ImageSDCard.SMALL,
                    viewHolder.mIcon);
        }

        if (user.isOnline()) {
            viewHolder.mOnlineStatusTextView
                    .setBackgroundResource(R.drawable.ic_online);
        } else {
            viewHolder.mOnlineStatusTextView
                    .setBackgroundResource(R.drawable.ic_offline);
        }

        if (TextUtils.isEmpty(user.getName())) {
            // Falls back to the user id when no name is set.
            viewHolder.mNameTextView.setText(user.getId());
        } else {
            viewHolder.mNameTextView.setText(user.getName());
        }

        if (TextUtils.isEmpty(user.getIntroduction())) {
            // Cleared explicitly so a recycled row does not keep the previous user's introduction.
            viewHolder.mIntroductionTextView.setText("");
        } else {
            viewHolder.mIntroductionTextView.setText(user.getIntroduction());
        }

        String gender = user.getGender();
        // Gender codes "m" and "f" match case-insensitively; any other value gets the mixed icon
        // and the female portrait.
        if (gender.equalsIgnoreCase("m")) {
            viewHolder.mGenderTextView
                    .setBackgroundResource(R.drawable.ic_small_male);
            // The default portrait is set only when there is no avatar URL; otherwise the async
            // loader fills the icon.
            if(TextUtils.isEmpty(avatarUrl)){
                viewHolder.mIcon.setImageResource(R.drawable.ic_middle_portrait_male);
            }
        } else if (gender.equalsIgnoreCase("f")) {
            viewHolder.mGenderTextView
                    .setBackgroundResource(R.drawable.ic_small_female);
            if(TextUtils.isEmpty(avatarUrl)){
                viewHolder.mIcon.setImageResource(R.drawable.ic_middle_portrait_female);
            }
        } else {
            viewHolder.mGenderTextView
                    .setBackgroundResource(R.drawable.ic_small_male_female);
            if(TextUtils.isEmpty(avatarUrl)){
                viewHolder.mIcon.setImageResource(R.drawable.ic_middle_portrait_female);
            }
        }

        // FormatUtil.parseDistance turns the raw distance into display text.
        viewHolder.mDistanceTextView.setText(FormatUtil.parseDistance(user
                .getDistance()));

        return view;
    }

    /**
     * Caches the six child views of one row so reuse skips findViewById.
     */
    class ViewHolder {

        ImageView mIcon;
        TextView mOnlineStatusTextView;
        TextView mNameTextView;
        TextView mIntroductionTextView;
        TextView mGenderTextView;
        TextView mDistanceTextView;

    }
}
