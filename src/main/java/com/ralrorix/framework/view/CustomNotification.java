/*
 * Posts chat message notifications through one lazily created instance bound to the application
 * context. When a chat screen is already in front, it plays an alert sound instead.
 * updateNotification first cancels any notification with the same id, then either builds one for
 * SHOW_MESSAGE or calls playAlertSound. Both paths share mLastNotificationTime, so at most one
 * sound starts in any 60-second window, whichever path it comes from.
 */
package com.ralrorix.framework.view;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.module.chatting.MainChattingActivity;
import com.ralrorix.module.chatting.SubChattingActivity;

import java.util.List;

/**
 * Notification Management
 */
public class CustomNotification {

    /**
     * This is the only id updateNotification builds a notification for; other ids just cancel the
     * existing one and return null.
     */
    public static final int SHOW_MESSAGE = 0;
    private static CustomNotification mInstance;
    /**
     * Time in milliseconds of the last alert that was allowed to sound. It starts at 0, so the
     * first alert passes the one-minute check.
     */
    private long mLastNotificationTime = 0;
    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private static final long MAX_NOTIFY_ALERT_TIME = 1000 * 60;
    private static final String TAG = CustomNotification.class.getSimpleName();
    private static final String CHANNEL_ID = "messages";

    private CustomNotification() {
        if (mContext == null) {
            mContext = FansbookApp.getContext();
        }
    }

    /**
     * The instance is created on the first call and reused afterwards, so every caller shares the
     * throttle time and context.
     */
    public static CustomNotification getInstance() {
        if (mInstance == null) {
            mInstance = new CustomNotification();
        }
        return mInstance;
    }

    public Notification updateNotification(int id, String title, String notification) {
        NotificationManager nm = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        dismissNotification(id);
        android.app.Notification noticed = null;

        switch (id) {
            case SHOW_MESSAGE:
                // When a SubChattingActivity is on top of a running task, no notification is built
                // and null is returned; only the throttled sound plays.
                if(!checkIfChattingIsRunning()){
                    Intent intent = new Intent(mContext, MainChattingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // SINGLE_TOP reuses MainChattingActivity when it is already on top.
                    // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent that uses request
                    // code 0.
                    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // The channel is created on every call. Android treats creating an existing
                    // channel id as an update rather than an error, and posting with CHANNEL_ID
                    // needs that channel to exist.
                    nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                    noticed = new Notification.Builder(mContext, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_launcher).setTicker(notification)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle(mContext.getString(R.string.app_name))
                            .setContentText(notification).setContentIntent(contentIntent).build();
                }else {
                    playAlertSound();
                }
                break;
            default:
                break;
        }

        if (noticed != null) {
            // Assigning flags replaces any the builder set. AUTO_CANCEL removes the entry when it
            // is tapped.
            noticed.flags = android.app.Notification.FLAG_SHOW_LIGHTS | android.app.Notification.FLAG_AUTO_CANCEL;

            long currentTime = System.currentTimeMillis();
            // Example: a notification at 0 s sounds and records the time, one at 30 s is silent,
            // and one at 70 s sounds again.
            if ((currentTime - mLastNotificationTime) < MAX_NOTIFY_ALERT_TIME) {
                noticed.sound = null;
            } else {
                noticed.defaults |= Notification.DEFAULT_SOUND;
                mLastNotificationTime = currentTime;
            }

            nm.notify(id, noticed);
        }

        return noticed;
    }

    /**
     * 播放消息提示音
     */
    private void playAlertSound() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mLastNotificationTime) < MAX_NOTIFY_ALERT_TIME) {
            return;
        }

        // The time is recorded before the player is set up, so a failed setup still keeps sounds
        // quiet for the next minute.
        mLastNotificationTime = currentTime;
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (uri == null) {
            // Falls back to the default ringtone when no default notification sound is set.
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }

        mMediaPlayer = new MediaPlayer();
        try {
			mMediaPlayer.setDataSource(mContext, uri);
		} catch (Exception e) {
		  LogUtil.log(TAG,e.toString());
		  mMediaPlayer.release();
		  return;
		}

        final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // Plays on the alarm stream, and only when that stream's volume is non-zero. Every path
        // releases the player: on a setup failure, on a muted stream, or in the completion
        // listener after playback.
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            try {
                mMediaPlayer.prepare();
            } catch (Exception e) {
                  LogUtil.log(TAG,e.toString());
                  mMediaPlayer.release();
                  return;
            }

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mMediaPlayer.start();
        } else {
            mMediaPlayer.release();
        }
    }

    /**
     * 取消通知消息提示
     */
    private void dismissNotification(int notificationId) {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    private boolean checkIfChattingIsRunning(){
        return checkIfActivityIsRunning(SubChattingActivity.class.getSimpleName());
    }

    /**
     * Checks the top activity of up to 10 running tasks and matches by substring of the class
     * name, so any class whose name contains activityName counts.
     */
    private boolean checkIfActivityIsRunning(String activityName){
        boolean isActivityRunning = false;
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // get the info from the currently running task
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(10);
        ComponentName componentInfo;String name;
        for(ActivityManager.RunningTaskInfo info:taskInfo){
            componentInfo =  info.topActivity;
            name = componentInfo.getClassName();
            if(name.contains(activityName)){
                isActivityRunning = true;
                break;
            }
        }
        return isActivityRunning;
    }

}
