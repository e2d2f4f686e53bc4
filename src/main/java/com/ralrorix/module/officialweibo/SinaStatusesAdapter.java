/*
 * Binds a list of Sina Weibo statuses to list rows. The list given to the constructor is held, not
 * copied, and the add and set methods change it in place. None of them notifies the view, so a
 * caller must call notifyDataSetChanged to refresh it. getView reuses rows through a WeiboItem
 * holder kept as the view tag, then fills the avatar, verified badge, name, time, text, thumbnail,
 * an optional retweet block, source and counts. Tapping a thumbnail pops up the status's bmiddle
 * picture over the parent list.
 */
package com.ralrorix.module.officialweibo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.framework.sinamodel.Status;
import com.ralrorix.framework.sinamodel.User;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.view.PopImageView;

import java.util.ArrayList;

public class SinaStatusesAdapter extends BaseAdapter {
    /**
     * Application context taken from FansbookApp, used only to obtain a LayoutInflater.
     */
    private Context mContext;
    /**
     * getCount and getItem tolerate null here, but the add and set methods require a non-null
     * list.
     */
    private ArrayList<Status> mStatuses;

    public SinaStatusesAdapter(ArrayList<Status> statuses) {
        this.mStatuses = statuses;
        mContext = FansbookApp.getContext();
    }

    /**
     * Returns the live backing list, so edits made through it change the adapter's data directly.
     */
    public ArrayList<Status> getStatuses() {
        return mStatuses;
    }

    public void addStatuses(ArrayList<Status> statuses) {
        this.mStatuses.addAll(statuses);
    }

    /**
     * Inserts at position, so position 0 puts the new statuses ahead of the existing ones.
     * ArrayList.addAll requires position to be between 0 and the current size.
     */
    public void addStatuses(int position, ArrayList<Status> statuses) {
        this.mStatuses.addAll(position, statuses);
    }

    /**
     * Clears and refills the same list object rather than swapping the reference, so anyone
     * holding it sees the new contents. Passing that same list in would empty it before copying,
     * leaving it empty.
     */
    public void setStatuses(ArrayList<Status> statuses) {
        this.mStatuses.clear();
        this.mStatuses.addAll(statuses);
    }

    @Override
    public int getCount() {
        return mStatuses == null ? 0 : mStatuses.size();
    }

    @Override
    public Status getItem(int position) {
        return mStatuses == null ? null : mStatuses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // getItem returns null only when the list is null, but getCount is then 0, so no row is
        // requested.
        final Status status = getItem(position);

        WeiboItem item;
        // A fresh row is inflated and its child views are looked up once, then cached in a
        // WeiboItem tag. Recycled rows skip the lookups and read the holder back.
        if (convertView == null) {
            item = new WeiboItem();
            // Inflated with a null parent, so the row root's XML layout params are not resolved
            // against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_sina_weibo_layout, null);
            item.portrait = (ImageView) convertView.findViewById(R.id.listitem_sina_weibo_layout_portrait_imageview);
            item.v = (ImageView) convertView.findViewById(R.id.listitem_sina_weibo_layout_v_imageview);
            item.name = (TextView) convertView.findViewById(R.id.listitem_sina_weibo_layout_name_textview);
            item.pic = (ImageView) convertView.findViewById(R.id.listitem_sina_weibo_layout_pic_imageview);
            item.createTime = (TextView) convertView.findViewById(R.id.listitem_sina_weibo_layout_createtime_textview);
            item.content = (TextView) convertView.findViewById(R.id.listitem_sina_weibo_layout_content_textview);
            item.contentPic = (ImageView) convertView.findViewById(R.id.listitem_sina_weibo_layout_content_pic_imageview);
            item.sub = (LinearLayout) convertView.findViewById(R.id.listitem_sina_weibo_layout_sub_linearlayout);
            item.subContent = (TextView) convertView.findViewById(R.id.listitem_sina_weibo_layout_subcontent_textview);
            item.subPic = (ImageView) convertView.findViewById(R.id.listitem_sina_weibo_layout_subpic_imageview);
            item.source = (TextView) convertView.findViewById(R.id.listitem_sina_weibo_layout_source_textview);
            item.repostNum = (TextView) convertView.findViewById(R.id.listitem_sina_weibo_layout_repostnum_textview);
            item.commentNum = (TextView) convertView.findViewById(R.id.listitem_sina_weibo_layout_commentnum_textview);
            convertView.setTag(item);
        } else {
            item = (WeiboItem) convertView.getTag();
        }
        
        // 图像
        AsyncImageLoader.getInstance().load(status.getUser().getProfileImageUrl(), ImageSDCard.SMALL, item.portrait);
        // 认证
        if (status.getUser().isVerified()) {
            // Visibility is set on both branches because a recycled row keeps whatever the
            // previous status left.
            item.v.setVisibility(View.VISIBLE);
        } else {
            item.v.setVisibility(View.GONE);
        }
        // 昵称
        item.name.setText(status.getUser().getScreenName());
        // 创建时间
        item.createTime.setText(FormatUtil.parseStatusTime(status.getCreatedAt()));
        // 微博内容
        item.content.setText(status.getText());
        // An empty thumbnail hides the view, so a recycled row does not keep showing another
        // status's image.
        String contentPic = status.getThumbnailPic();
        if (!TextUtils.isEmpty(contentPic)) {
            AsyncImageLoader.getInstance().load(contentPic, ImageSDCard.SMALL, item.contentPic);
            item.contentPic.setVisibility(View.VISIBLE);
        } else {
            item.contentPic.setVisibility(View.GONE);
        }
        // Starts empty so that, for a status with no retweet, the check below depends on
        // contentPic alone.
        String subContentPic = "";
        // 微博内容的来源
        if (status.getRetweetedStatus() != null) {
        // A retweet whose user is null shows as ":text", because userName stays empty.
        String userName = "";
            User user = status.getRetweetedStatus().getUser();
            if (user != null) {
                userName = status.getRetweetedStatus().getUser().getScreenName();
            }
            item.sub.setVisibility(View.VISIBLE);
            String subContent = userName + ":" + status.getRetweetedStatus().getText();
            item.subContent.setText(subContent);
            subContentPic = status.getRetweetedStatus().getThumbnailPic();
            if (!TextUtils.isEmpty(subContentPic)) {
                AsyncImageLoader.getInstance().load(subContentPic, ImageSDCard.SMALL, item.subPic);
                item.subPic.setVisibility(View.VISIBLE);
            } else {
                item.subPic.setVisibility(View.GONE);
            }
        } else {
            item.sub.setVisibility(View.GONE);
        }
        // pic shows when either thumbnail exists. For example, a status with no image of its own
        // but an image in its retweet still shows it.
        if (TextUtils.isEmpty(subContentPic) && TextUtils.isEmpty(contentPic)) {
            item.pic.setVisibility(View.GONE);
        } else {
            item.pic.setVisibility(View.VISIBLE);
        }
        // 点评来源
        item.source.setText("来自" + status.getSource().getName());
        // 点击图片事件
        item.contentPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new listener is bound on every getView call, so a recycled row opens the
                // current status's picture, not the one from its earlier use.
                PopImageView.show(parent, status.getBmiddlePic());
            }
        });
        // subPic is visible only when a retweet exists and has a thumbnail, so this click path
        // only runs with a non-null retweeted status.
        item.subPic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopImageView.show(parent, status.getRetweetedStatus().getBmiddlePic());
            }
        });
        // The counts are concatenated with "" to make a String, because setText with a bare int
        // would treat it as a resource id.
        item.repostNum.setText("" + status.getRepostsCount());
        item.commentNum.setText("" + status.getCommentsCount());
        
        return convertView;
    }

    /**
     * Holder that caches a row's child views so recycled rows avoid repeated findViewById calls.
     */
    class WeiboItem {
        ImageView portrait;
        ImageView v;
        TextView name;
        ImageView pic;
        TextView createTime;
        TextView content;
        ImageView contentPic;
        LinearLayout sub;
        TextView subContent;
        ImageView subPic;
        TextView source;
        TextView repostNum;
        TextView commentNum;
    }

}
