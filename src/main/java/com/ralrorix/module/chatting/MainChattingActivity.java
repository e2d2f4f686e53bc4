/*
 * Rebuilds the conversation list from the local message store on every resume and on every change
 * to the chat store. It first collects the distinct friends from sender/receiver pairs. For each
 * friend it loads the messages, takes the latest one and counts the unread ones that friend sent.
 * It sorts the conversations newest first and hands them to the adapter. A click marks the
 * friend's messages read and then opens the chat screen.
 */
package com.ralrorix.module.chatting;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.framework.provider.MessageManager;
import com.ralrorix.framework.provider.MetaData;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * Conversation list: one row per friend found in the local message store, newest conversation
 * first, with the last message and the number of unread messages from that friend. A row opens
 * the chat with that friend and marks the friend's messages read.
 */
public class MainChattingActivity extends CommonActivity implements InitData, AdapterView.OnItemClickListener
{
    /**
     * Shown only when there is no conversation to list.
     */
    private ImageView mPromptImageView;
    private ListView mListView;
    private ConversationAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_chatting_layout);

        getViews();

        setListeners();

        init();
    }

    @Override
    public void getViews()
    {
        mPromptImageView = (ImageView) findViewById(R.id.main_chatting_layout_prompt_imageview);
        mListView = (ListView) findViewById(R.id.main_chatting_layout_listview);
    }

    @Override
    public void setListeners()
    {
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void init()
    {
        initTitlebar(getString(R.string.chatting));
        mAdapter = new ConversationAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading on resume shows messages that arrived while another screen was in front, and
        // counts that changed there.
        loadConversations();
    }

    @Override
    protected void onIMChange(String msgId)
    {
        // Called when the chat store changes; the whole list is rebuilt, not just the row for
        // msgId.
        loadConversations();
    }

    private void loadConversations()
    {
        // every sender/receiver pair once, reduced to the other party's id
        LinkedHashSet<String> friendIds = new LinkedHashSet<String>();
        Cursor cursor = getContentResolver().query(MetaData.CONTENT_URI_MESSAGE,
                new String[] { "sender_id", "receiver_id" }, " GROUPBY sender_id, receiver_id", null, null);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                String senderId = cursor.getString(0);
                // When the current user sent the message the other party is the receiver, else the
                // sender; the LinkedHashSet keeps each friend once even when both directions
                // appear.
                friendIds.add(isCurrentUser(senderId) ? cursor.getString(1) : senderId);
            }
            cursor.close();
        }

        ArrayList<Conversation> conversations = new ArrayList<Conversation>();
        for (String friendId : friendIds)
        {
            // A friend whose message list comes back null or empty gets no row.
            ArrayList<Message> messages = MessageManager.getInstance().getFriendMessages(friendId, null);
            if (messages == null || messages.isEmpty())
            {
                continue;
            }
            // Sorted oldest first, so the last element is the newest message.
            Collections.sort(messages, new AscComparator());
            Conversation conversation = new Conversation();
            conversation.friendId = friendId;
            conversation.last = messages.get(messages.size() - 1);
            // Ids are collected in a set, so a message that appears twice is counted once.
            HashSet<String> unreadIds = new HashSet<String>();
            for (Message message : messages)
            {
                // Only messages sent by the friend count as unread; the user's own messages never
                // do.
                if (!isCurrentUser(message.getSenderId()) && isUnread(message))
                {
                    unreadIds.add(message.getId());
                }
            }
            conversation.unreadCount = unreadIds.size();
            conversations.add(conversation);
        }
        Collections.sort(conversations, new Comparator<Conversation>()
        {
            @Override
            public int compare(Conversation lhs, Conversation rhs)
            {
                // The arguments are swapped, so the newest last message comes first.
                return new AscComparator().compare(rhs.last, lhs.last);
            }
        });

        mAdapter.list = conversations;
        mAdapter.notifyDataSetChanged();
        mPromptImageView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static boolean isUnread(Message message)
    {
        // Both "true" and "1" count as read; any other value, "" included, counts as unread.
        return !"true".equalsIgnoreCase(message.getReaded()) && !"1".equals(message.getReaded());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Conversation conversation = mAdapter.list.get(position);
        ContentValues values = new ContentValues();
        values.put("readed", "true");
        // Marks only rows whose sender is the friend, the same messages the unread count is built
        // from.
        getContentResolver().update(MetaData.CONTENT_URI_MESSAGE, values, "sender_id=?",
                new String[] { conversation.friendId });
        Utility.showSubChattingActivity(this, conversation.friendId, conversation.getFriendName());
    }

    private class Conversation
    {
        String friendId;
        Message last;
        int unreadCount;

        boolean isFriendSender()
        {
            // The sender of the last message decides which side of it carries the friend's name,
            // avatar and gender.
            return !isCurrentUser(last.getSenderId());
        }

        String getFriendName()
        {
            // If the friend sent the last message the name comes from the sender fields, otherwise
            // from the receiver fields.
            return isFriendSender() ? last.getSenderName() : last.getReceiverName();
        }
    }

    private class ConversationAdapter extends BaseAdapter
    {
        ArrayList<Conversation> list = new ArrayList<Conversation>();

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused; its views are all set again below, so nothing from the
            // earlier row shows through.
            View v = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.listitem_main_chatting_layout, parent, false);
            ImageView iconImageView = (ImageView) v.findViewById(R.id.listitem_main_chatting_layout_icon_imageview);
            TextView countTextView = (TextView) v.findViewById(R.id.listitem_main_chatting_layout_count_textview);
            TextView usernameTextView = (TextView) v.findViewById(R.id.listitem_main_chatting_layout_username_textview);
            TextView detailsTextView = (TextView) v.findViewById(R.id.listitem_main_chatting_layout_details_textview);

            Conversation conversation = list.get(position);
            Message last = conversation.last;
            boolean friendSender = conversation.isFriendSender();

            String name = conversation.getFriendName();
            // An empty name falls back to the friend's id.
            usernameTextView.setText(TextUtils.isEmpty(name) ? conversation.friendId : name);

            String avatar = friendSender ? last.getSenderAvatar() : last.getReceiverAvatar();
            String gender = friendSender ? last.getSenderGender() : last.getReceiverGender();
            if (TextUtils.isEmpty(avatar))
            {
                // With no avatar, gender "m" in any case picks the male portrait; any other value,
                // empty included, gives the female one.
                iconImageView.setImageResource("m".equalsIgnoreCase(gender) ? R.drawable.ic_middle_portrait_male
                        : R.drawable.ic_middle_portrait_female);
            }
            else
            {
                AsyncImageLoader.getInstance().load(avatar, ImageSDCard.SMALL, iconImageView);
            }

            String details;
            // Winks and gifts have no text, so a fixed string is shown, chosen by whether the
            // friend or the user sent it.
            if ("2".equals(last.getType()))
            {
                details = getString(friendSender ? R.string.action_touch_me : R.string.action_touch_other);
            }
            else if ("3".equals(last.getType()))
            {
                details = getString(friendSender ? R.string.action_gift_me : R.string.action_gift_other);
            }
            else
            {
                details = last.getText();
            }
            // The formatted send time and the detail text are joined by two spaces.
            detailsTextView.setText(FormatUtil.parseDateTime(last.getSendedAt()) + "  " + details);

            // The count badge is hidden when the count is 0, so a recycled row never shows an old
            // number.
            if (conversation.unreadCount > 0)
            {
                countTextView.setVisibility(View.VISIBLE);
                countTextView.setText(String.valueOf(conversation.unreadCount));
            }
            else
            {
                countTextView.setVisibility(View.GONE);
            }
            return v;
        }
    }
}
