/*
 * onCreate runs getViews, setListeners and init in that order, because the listener and init need
 * the views found first. init takes the list from the intent extra and shows either the prompt
 * image or the list. It then marks every shown notification read through NotificationManager, all
 * with one timestamp. The adapter and the click handler both index mNotifications by position, so
 * the list must not change after the adapter is set.
 */
package com.ralrorix.module.notification;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.chuangyipz.Globals;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.provider.NotificationManager;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The unread notifications handed over by the dashboard. Showing them marks them read, so the
 * dashboard's count drops when it refreshes on return. A row opens what it is about.
 */
public class NotificationActivity extends CommonActivity implements InitData, AdapterView.OnItemClickListener {

    private static final String TAG = NotificationActivity.class.getSimpleName();

    private ListView mListView;

    private ImageView mPromptImageView;

    /**
     * Never null after init, because an absent extra becomes an empty list.
     */
    private ArrayList<Notification> mNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mListView = (ListView) findViewById(R.id.notification_layout_notifications_listview);
        mPromptImageView = (ImageView) findViewById(R.id.notification_layout_prompt_imageview);
    }

    @Override
    public void setListeners() {
        mListView.setOnItemClickListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void init() {
        initTitlebar(getString(R.string.notification));
        // The cast checks only that the extra is an ArrayList; an element of another type fails
        // only when it is read.
        mNotifications = (ArrayList<Notification>) getIntent().getSerializableExtra("extra_unreaded_notifications");
        if (mNotifications == null) {
            mNotifications = new ArrayList<Notification>();
        }
        // With nothing to show, the list is hidden, the prompt image is shown, and nothing is
        // marked read.
        if (mNotifications.isEmpty()) {
            mListView.setVisibility(View.GONE);
            mPromptImageView.setVisibility(View.VISIBLE);
        } else {
            mPromptImageView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(new NotificationAdapter());
            // Formatted once, so every notification gets the same read time, in device local time.
            // Locale.US keeps the pattern's digits ASCII whatever the device language.
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            for (Notification notification : mNotifications) {
                // Notifications are marked as soon as the list is shown, not when a row is opened.
                NotificationManager.getInstance().setReaded(notification.getId(), now);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Notification notification = mNotifications.get(position);
        // A photo notification opens the photo's comments by source id, with an empty second
        // argument. Any other type with a user id opens that user's fans zone, and one without a
        // user id does nothing.
        if (String.valueOf(Globals.NOTIFICATION_TYPE_PHOTO).equals(notification.getType())) {
            Utility.showPhotoCommentActivityFromNotification(this, notification.getSourceId(), "",
                    notification.getType());
        } else if (!TextUtils.isEmpty(notification.getUserId())) {
            Utility.showFansZoneActivity(this, notification.getUserId());
        }
    }

    /**
     * Compares the type string with String.valueOf of each constant. Photo and status share the
     * comment icon, and an empty or unknown type gets the speaker icon.
     */
    private static int getIconResId(String type) {
        if (String.valueOf(Globals.NOTIFICATION_TYPE_FANS).equals(type)) {
            return R.drawable.ic_followed_notify;
        } else if (String.valueOf(Globals.NOTIFICATION_TYPE_PHOTO).equals(type)
                || String.valueOf(Globals.NOTIFICATION_TYPE_STATUS).equals(type)) {
            return R.drawable.ic_comment_notify;
        } else if (String.valueOf(Globals.NOTIFICATION_TYPE_POINTS).equals(type)) {
            return R.drawable.ic_gold_coin_notify;
        }
        return R.drawable.ic_notify_speaker;
    }

    private class NotificationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mNotifications.size();
        }

        @Override
        public Notification getItem(int position) {
            return mNotifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a row is inflated only when there is none to reuse, and every
            // field is set again below, so no old content is left.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_notification_layout, parent, false);
            }
            Notification notification = getItem(position);
            ((ImageView) convertView.findViewById(R.id.listitem_notification_layout_icon_imageview))
                    .setImageResource(getIconResId(notification.getType()));
            ((TextView) convertView.findViewById(R.id.listitem_notification_layout_text_textview))
                    .setText(notification.getText());
            ((TextView) convertView.findViewById(R.id.listitem_notification_layout_time_textview))
                    .setText(FormatUtil.parseDateTime(notification.getSendedAt()));
            return convertView;
        }
    }
}
