/*
 * Turns a list of chat messages into rows for a ListView, sorted ascending by AscComparator. The
 * row's side and layout depend on whether the current user sent the message and on its type: "3"
 * picks the gift layouts, "2" shows a fixed phrase naming the other party, and any other type
 * shows the text through the smiley converter. getView inflates a new row on each call, ignoring
 * convertView, and getViewHolder fills in the avatar and the time.
 */
package com.ralrorix.module.chatting;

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
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.chatting.smiley.InputHelper;

import java.util.ArrayList;
import java.util.Collections;

public class SubChattingListAdapter extends BaseAdapter
{
    /**
     * Starts as the first non-null list passed in and keeps that identity after that. getList
     * hands out this same object, so callers that clear it empty the adapter.
     */
    private ArrayList<Message> list;

    /**
     * The application-wide context from FansbookApp, used only to inflate rows.
     */
    private Context context = FansbookApp.getContext();

    public SubChattingListAdapter(ArrayList<Message> list)
    {
        reloadMessage(list);
    }

    public ArrayList<Message> getList()
    {
		return list;
	}

    /**
     * A null list is ignored and the previous contents stay. The caller's list is sorted in place.
     * The first call keeps the caller's object itself, and later calls copy into it, so anyone
     * holding getList() sees the new rows; a call with that same object keeps it.
     */
    public void reloadMessage(ArrayList<Message> list)
    {
        if(list != null)
        {
            // Sorting here changes the order of the caller's own list as well.
            Collections.sort(list, new AscComparator());
            if (this.list != null && this.list != list)
            {
                this.list.clear();
                this.list.addAll(list);
            }
            else
            {
                this.list = list;
            }
        }
    }

    @Override
    public int getCount()
    {
        // A null list, for example when the constructor got null, counts as zero rows, so the
        // ListView shows nothing instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Message getItem(int position)
    {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, which hasStableIds makes clear.
        return 0;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = null;
        final Message message = getItem(position);

        // Messages sent by the current user use the right-side layouts and all others the
        // left-side ones. Inside each side, type "3" picks the gift variant.
        if (Utility.isCurrentUser(message.getSenderId()))
        {
            if(message.getType().equals("3"))
            {
                v = LayoutInflater.from(context).inflate(R.layout.listitem_sub_chatting_layout_right_gift, null);
            }else
            {
                v = LayoutInflater.from(context).inflate(R.layout.listitem_sub_chatting_layout_right, null);
            }
        }
        else
        {
            if(message.getType().equals("3"))
            {
                v = LayoutInflater.from(context).inflate(R.layout.listitem_sub_chatting_layout_left_gift, null);
            }else
            {
                v = LayoutInflater.from(context).inflate(R.layout.listitem_sub_chatting_layout_left, null);
            }
        }

        // The holder is built fresh for each new row and only used within this call.
        ViewHolder viewHolder = getViewHolder(v, message);

        // For type "2" the text comes from the other party: the receiver when the current user
        // sent it, otherwise the sender. An empty name falls back to that party's id.
        if(message.getType().equals("2"))
        {
            if (Utility.isCurrentUser(message.getSenderId()))
            {
                String name = message.getReceiverName();
                if(TextUtils.isEmpty(name))
                {
                	 viewHolder.mMessageTextView.setText("我动了 " + message.getReceiverId() + " 一下");
                }else
                {
                	 viewHolder.mMessageTextView.setText("我动了 " + name + " 一下");
                }
               
            }
            else
            {
            	String name = message.getSenderName();
                if(TextUtils.isEmpty(name))
                {
                	 viewHolder.mMessageTextView.setText(message.getSenderId() + " 动了你一下");
                }else
                {
                	 viewHolder.mMessageTextView.setText(name + " 动了你一下");
                }
            	
            }
        }else if(message.getType().equals("3"))
        {
            // Gift rows hide the sender avatar that getViewHolder just set, and show the gift
            // image in its place.
            viewHolder.mUserIcon.setVisibility(View.GONE);
            viewHolder.mMessageIcon.setVisibility(View.VISIBLE);
            // The gift image is loaded at ImageSDCard.ORIGIN size from the message's source URL.
            String url = message.getSourceUrl();
           
            url = url.replace("origin", "origin");
            AsyncImageLoader.getInstance().load(url, ImageSDCard.ORIGIN, viewHolder.mMessageIcon);
            
            if (Utility.isCurrentUser(message.getSenderId()))
            {
            	String name = message.getReceiverName();
            	if(TextUtils.isEmpty(name))
                {
                    viewHolder.mMessageTextView.setText("我送给 " + message.getReceiverId() + " 一件礼物");
                }else
                {
                	viewHolder.mMessageTextView.setText("我送给 " + name + " 一件礼物");
                }
                
            }else
            {
            	String name = message.getSenderName();
                if(TextUtils.isEmpty(name))
                {
                    viewHolder.mMessageTextView.setText(message.getSenderId() + " 送给你一件礼物");
                }else
                {
                	viewHolder.mMessageTextView.setText(message.getSenderName() + " 送给你一件礼物");
                }
            	
            }
        }else
        {
            // Plain text is padded with one space on each side before going through smielyString,
            // so the converter also sees the first and last characters with a space next to them.
            viewHolder.mMessageTextView.setText(InputHelper.getInstance().smielyString(" "+message.getText()+" "));
        }

        return v;
    }

    private ViewHolder getViewHolder(View v, Message message)
    {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.mUserIcon = (ImageView) v.findViewById(R.id.listitem_sub_chatting_layout_icon_imageview);
        viewHolder.mTimeTextView = (TextView) v.findViewById(R.id.listitem_sub_chatting_layout_time_textview);
        viewHolder.mMessageIcon = (ImageView) v.findViewById(R.id.listitem_sub_chatting_layout_message_imageview);
        viewHolder.mMessageTextView = (TextView) v.findViewById(R.id.listitem_sub_chatting_layout_message_textview);

        String imageUrl = message.getSenderAvatar();

        // Without an avatar URL the icon falls back to a portrait picked by gender. Only "m", in
        // any case, gives the male one, and every other value, including null, gives the female
        // one.
        if (TextUtils.isEmpty(imageUrl))
        {
            String gender = message.getSenderGender();
            if ("m".equalsIgnoreCase(gender))
            {
                viewHolder.mUserIcon.setImageResource(R.drawable.ic_middle_portrait_male);
            }
            else
            {
                viewHolder.mUserIcon.setImageResource(R.drawable.ic_middle_portrait_female);
            }
        }
        else
        {
            AsyncImageLoader.getInstance().load(imageUrl, ImageSDCard.SMALL, viewHolder.mUserIcon);
        }

        // Every row, gift rows included, shows the send time formatted by
        // FormatUtil.parseDateTime.
        viewHolder.mTimeTextView.setText(FormatUtil.parseDateTime(message.getSendedAt()));
        
        return viewHolder;
    }

    class ViewHolder
    {
        ImageView mUserIcon;
        TextView mTimeTextView;
        ImageView mMessageIcon;
        TextView mMessageTextView;
    }
}
