package com.ralrorix.module.main.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.BaseActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.provider.MessageManager;
import com.ralrorix.framework.provider.SinaWeiboStatusManager;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.URLUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.utils.ViewUtil;
import com.ralrorix.framework.view.PagedView;
import com.ralrorix.framework.xmpp.XmppManager;
import com.ralrorix.framework.xmpp.XmppService;
import com.ralrorix.module.chatting.Message;
import com.ralrorix.module.chatting.MessagesUnreadTask;
import com.ralrorix.module.main.model.AppVersion;
import com.ralrorix.module.main.model.CustomGestureListener;
import com.ralrorix.module.main.model.GridViewAdapter;
import com.ralrorix.module.main.model.GridViewItem;
import com.ralrorix.module.main.task.CheckVersionTask;
import com.ralrorix.module.main.task.GpsTask;
import com.ralrorix.module.main.task.UsersUpdateLocationTask;
import com.ralrorix.module.notification.Notification;
import com.ralrorix.module.notification.NotificationsUnreadTask;
import com.ralrorix.module.officialweibo.ApiGetOfficialWeiboAccountTask;
import com.ralrorix.module.officialweibo.OfficialWeibo;
import com.ralrorix.module.zone.activity.ZoneActivity;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements InitData, View.OnTouchListener, AdapterView.OnItemClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private ViewFlipper mViewFlipper;

    private PagedView mPagedView;

    private GridView mFirstPageGridView;

    private GridView mSecondPageGridView;

    private TextView mPageIndicator;

    private Button mNotifyButton;

    private GestureDetector mGestureDetector;

    private LocationManager mLocationManager;

    private LocationListener mLocationListener;

    private Button mWriteHelperButton;

    private Button mUploadHelperButton;
    
    public static final int OFFICIAL_WEIBO = 0;

    public static final int ALBUM = 1;

    public static final int FANS = 2;

    public static final int BUZZ = 3;

    public static final int CHATTING = 4;

    public static final int ZONE = 5;

    public static final int RANK_LIST = 6;

    public static final int GOLD_COIN = 7;

    public static final int SHOWS = 8;

    public static final int NEWS = 9;

    public static final int SETTINGS = 10;

    public static final int FIRST_PAGE = 0;

    public static final int SECOND_PAGE = 1;

    public static final int JUMPING_ACTIVITY = 0;

    private ArrayList<Notification> mUnreadedNotification;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Must run before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.main_layout );
        // Views are looked up first, since setListeners and init use these fields.
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {

        mViewFlipper = (ViewFlipper) findViewById( R.id.main_layout_details );
        mPagedView = (PagedView) findViewById( R.id.main_layout_paged_view );
        mFirstPageGridView = (GridView) findViewById( R.id.main_layout_first_page);
        mSecondPageGridView = (GridView) findViewById( R.id.main_layout_second_page);
        mPageIndicator = (TextView) findViewById( R.id.main_layout_page_indicator );
        mNotifyButton = (Button) findViewById( R.id.main_layout_notify_btn );
        mWriteHelperButton = (Button) findViewById( R.id.main_layout_write_helper_button );
        mUploadHelperButton = (Button) findViewById( R.id.main_layout_upload_helper_button );
    }

    @Override
    public void setListeners() {
        // The page indicator starts hidden. The gesture listener is given it together with the
        // flipper.
        mPageIndicator.setVisibility( TextView.INVISIBLE );
        mFirstPageGridView.setOnItemClickListener( this );
        // Both page grids feed touches to the gesture detector, so either page can be swiped.
        mFirstPageGridView.setOnTouchListener( this );
        mSecondPageGridView.setOnTouchListener( this );
        mSecondPageGridView.setOnItemClickListener( this );
        mNotifyButton.setOnClickListener( this );
        mWriteHelperButton.setOnClickListener( this );
        mUploadHelperButton.setOnClickListener( this );
    }

    @Override
    public void init() {

        CustomGestureListener cgl = new CustomGestureListener( mViewFlipper, mPageIndicator );
        mGestureDetector = new GestureDetector( cgl );
        mUnreadedNotification = new ArrayList<Notification>();

        // Shows a zero count until the notifications task returns and updates the button.
        mNotifyButton.setText( "0" + getString( R.string.new_notification_num ) );

        ViewUtil.initPageView( mPagedView );
        ViewUtil.initPageGridView( FIRST_PAGE, mFirstPageGridView );
        ViewUtil.initPageGridView( SECOND_PAGE, mSecondPageGridView );

        // ChatService is stopped while this screen is alive and started again in onDestroy, so it
        // never runs alongside the XMPP service started here.
        stopChatService();
        startXmppService();
        doLocationTask();
        doNotificationsUnreadTask();
        doMessagesUnreadTask();

        doCheckVersionTask();
        doGetOfficialWeiboAccountTask();
    }

    private void doNotificationsUnreadTask() {
        NotificationsUnreadTask task = new NotificationsUnreadTask();
        executeTask( task, this );
    }

    private void doUsersUpdateLocationTask( String lat, String lng ) {
        UsersUpdateLocationTask task = new UsersUpdateLocationTask();
        task.setLat( lat );
        task.setLng( lng );
        executeTask( task, this );
    }

    private void doMessagesUnreadTask() {
        MessagesUnreadTask task = new MessagesUnreadTask();
        executeTask( task, this );
    }

    private void doCheckVersionTask() {
        CheckVersionTask task = new CheckVersionTask();
        executeTask( task, this );
    }

    private void startChatService() {
        Intent intent = new Intent( this, ChatService.class );
        startService( intent );
    }

    private void stopChatService() {
        Intent intent = new Intent( this, ChatService.class );
        stopService( intent );
    }

    private void startXmppService() {
        Intent intent = new Intent( this, XmppService.class );
        startService( intent );
    }

    private void stopXmppService() {
        Intent intent = new Intent( this, XmppService.class );
        stopService( intent );
        // Stopping the service alone does not close the shared connection, so it is also
        // disconnected here, when one was opened.
        if ( XmppManager.getConnection() != null ) {
            XmppManager.getConnection().disconnect();
        }
    }

    private void doLocationTask() {
        GpsTask gts = new GpsTask( new GpsTask.GpsTaskCallBack() {

            @Override
            public void gpsInit(LocationManager locationManager, LocationListener locationListener) {
                mLocationManager = locationManager;
                mLocationListener = locationListener;
            }

            @Override
            public void gpsSuccess( GpsTask.GpsData gpsData ) {
                String lat;
                String lng;
                // Both branches report the position, so cached and fresh fixes are both sent to
                // the server.
                if ( gpsData.isNewData() ) {
                    lat = String.valueOf( gpsData.getLat() );
                    lng = String.valueOf( gpsData.getLon() );
                    doUsersUpdateLocationTask( lat, lng );
                } else {
                    lat = String.valueOf( gpsData.getLat() );
                    lng = String.valueOf( gpsData.getLon() );
                    doUsersUpdateLocationTask( lat, lng );
                }
                LogUtil.log( TAG, "GpsSuccess--latitude:" + lat + "," + "longitude:" + lng );
            }

            @Override
            public void gpsTimeOut() {
                LogUtil.log( TAG, "GPS time out" );
            }
        } );
        gts.execute();
    }

    /**
     * singleTask: a sign-in brings this screen back with a new intent, maybe for another account. The
     * old user's chat connection is closed and the new user's start work is done as in init.
     */
    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );
        stopXmppService();
        startXmppService();
        doNotificationsUnreadTask();
        doMessagesUnreadTask();
        doGetOfficialWeiboAccountTask();
    }

    /**
     * Undoes init: ChatService is started again and the XMPP service is stopped, the reverse of
     * what init does.
     */
    @Override
    protected void onDestroy() {
        // The listener is set only once gpsInit has run. It arrives together with the manager, so
        // the manager can be used whenever the listener is non-null.
        if ( mLocationListener != null ) {
            mLocationManager.removeUpdates( mLocationListener );
        }
        startChatService();
        stopXmppService();
        super.onDestroy();
    }

    @Override
    public void onClick( View v ) {
        super.onClick( v );
        switch (v.getId()) {
        case R.id.main_layout_write_helper_button:
            // The write and upload buttons open the same publish screen with different arguments.
            Utility.showPublishStatusActivity( this, ZoneActivity.SAY_SAY );
            break;
        case R.id.main_layout_upload_helper_button:
            Utility.showPublishStatusActivity( this, ZoneActivity.UPLOAD_PHOTO );
            break;
        case R.id.main_layout_notify_btn:
            // Uses JUMPING_ACTIVITY as the request code so onActivityResult refreshes the counts
            // on return.
            Utility.showNotificationActivity( this, mUnreadedNotification, JUMPING_ACTIVITY );
            break;

        default:
            break;
        }
    }

    private void doItemClick( GridViewItem item ) {
        int id = item.getItemId();
        // Item ids match the constants declared above. Any other id falls through with no action.
        switch (id) {
        case OFFICIAL_WEIBO:
            // Without a valid Sina token, the OAuth2 login page opens in a web view instead of the
            // Weibo screen.
            if ( mSinaAccessToken.isAccessTokenValid() ) {
                Utility.showSinaWeiboActivity( this );
            } else {
                Utility.showWebViewActivity( this, URLUtil.createSinaOauth2Url(), WebViewActivity.AUTHORIZE_INTO_SINA );
            }
            break;
        case ALBUM:
            Utility.showOfficalAlbumActivity( this );
            break;
        case FANS:
            Utility.showFansActivity( this );
            break;
        case BUZZ:
            Utility.showBuzzActivity( this );
            break;
        case CHATTING:
            Utility.showMainChattingActivity( this, 0 );
            break;
        case ZONE:
            Utility.showZoneActivity( this, getCurrentUserId() );
            break;
        case RANK_LIST:
            Utility.showRankListActivity( this );
            break;
        case GOLD_COIN:
            Utility.showGoldCoinActivity( this );
            break;
        case SHOWS:
            Utility.showShowsActivity( this );
            break;
        case NEWS:
            Utility.showNewsActivity( this );
            break;
        case SETTINGS:
            Utility.showSettingsActivity( this );
            break;
        } // switch
    }

    @Override
    public void onItemClick( AdapterView<?> adapter, View view, int position, long id ) {
        // Every item in both grids must be a GridViewItem for this cast to hold.
        GridViewItem item = (GridViewItem) adapter.getItemAtPosition( position );
        doItemClick( item );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        boolean isHandled = true;
        switch (keyCode) {
        // Back does not finish the activity. It opens dialog 1001 and is reported as handled.
        case KeyEvent.KEYCODE_BACK:
            showDialog( DIALOG_SHOW_EXIST_CONFIRM );
            break;
        default:
            isHandled = super.onKeyDown( keyCode, event );
            break;
        }
        return isHandled;
    }

    @Override
    protected void onIMChange( String msgId ) {

        // Recomputes the unread count from MessageManager and redraws the first page so its badge
        // stays current.
        int num = MessageManager.getInstance().checkoutUnreadCount();

        GridViewAdapter adapter = (GridViewAdapter) mFirstPageGridView.getAdapter();
        adapter.setmUnreadMessageCount( num );
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

        switch (requestCode) {

        // Returning from the notification screen refreshes both the notification and the message
        // counts.
        case JUMPING_ACTIVITY:
            doNotificationsUnreadTask();
            doMessagesUnreadTask();
            break;
        default:
            break;
        }
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public boolean onTouch( View v, MotionEvent event ) {
        // The detector's result is returned, so touches it does not consume still reach the grid.
        return mGestureDetector.onTouchEvent( event );
    }

    @Override
    public void onTaskFinished( Object object ) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();

        // With no response, dialog 1000 is removed and no task-specific handling runs.
        if ( resp == null ) {
            LogUtil.log( TAG, "response is null" );
            removeDialog( DIALOG_PLEASE_WAIT );
        } else {
            // Only the task ids below are handled. Any other id is ignored, and every case acts
            // only on status 200.
            switch (task.getTaskId()) {
            case 17:
                if ( resp.getStatusCode() == 200 ) {
                    mUnreadedNotification = ViewUtil.refreshNotifyButton( mNotifyButton, getCurrentUserId(),
                            Notification.constructNotifications( resp.asJsonObject() ) );
                }
                break;
            case 19:
                if ( resp.getStatusCode() == 200 ) {
                }
                break;
            case 55:
                if ( resp.getStatusCode() == 200 ) {
                    ArrayList<Message> list = Message.constructMessages( resp.asJsonObject() );
                    // Each received message goes into the shared MessageManager before the unread
                    // count is re-read from it.
                    if ( list.size() > 0 ) {
                        for ( Message m : list ) {
                            MessageManager.getInstance().addMessage( m );
                        }
                    }
                    int num = MessageManager.getInstance().checkoutUnreadCount();

                    // Requires the first page's adapter to be a GridViewAdapter, because the
                    // unread badge lives there.
                    GridViewAdapter adapter = (GridViewAdapter) mFirstPageGridView.getAdapter();
                    adapter.setmUnreadMessageCount( num );
                    adapter.notifyDataSetChanged();
                }
                break;
                case 75:
                    if ( resp.getStatusCode() == 200 ) {
                        AppVersion appVersion = new AppVersion( resp.asJsonObject() );
                        // The revision is compared part by part (see versionValue), so "1.10" is
                        // above "1.9.1".
                        int latestVersion = versionValue( appVersion.getRevision() );
                        // Used as the installed version only when the package lookup below fails.
                        int currentVersion = versionValue( "1.0.0" );
                        try {
                            PackageManager pm = getPackageManager();
                            PackageInfo pi = pm.getPackageInfo( getPackageName(), 0 );
                            // The installed versionName is turned into a number the same way as the
                            // revision, so both sides compare on the same scale.
                            currentVersion  = versionValue( pi.versionName );
                        } catch ( PackageManager.NameNotFoundException e ) {
                            LogUtil.error( TAG, "NameNotFoundException", e );
                        }
                        // The update dialog needs both a higher revision and a non-empty download
                        // URL.
                        if ( latestVersion > currentVersion && !TextUtils.isEmpty( appVersion.getDownloadUrl() ) ) {
                            UpdateManager manager = new UpdateManager( this );
                            manager.showNoticeDialog( appVersion );
                        }
                    }
                    break;
                    
                case 81:
                    if ( resp.getStatusCode() == 200 ) {
                        OfficialWeibo officialWeibo = new OfficialWeibo( resp.asJsonObject() );
                        // Cached statuses are cleared only while no official account name is
                        // stored, so this happens once, before the first name is saved.
                        if ( TextUtils.isEmpty( AppPreference.getInstance().getString( "official_weibo" ) )  ) {
                            SinaWeiboStatusManager.getInstance().deleteAllStatuses();
                        }
                        AppPreference.getInstance().putString( "official_weibo", officialWeibo.getName() );
                    }
                    break;
            } // switch
        }
    }

    /**
     * "x.y.z" as one number, x * 1000000 + y * 1000 + z, each part read up to its first non-digit
     * and capped at 999; a missing part counts as 0.
     */
    private static int versionValue( String version ) {
        String[] parts = version == null ? new String[0] : version.split( "\\." );
        int value = 0;
        for ( int i = 0; i < 3; i++ ) {
            String digits = i < parts.length ? parts[i].trim().replaceAll( "\\D.*", "" ) : "";
            int part = digits.isEmpty() ? 0 : digits.length() > 3 ? 999 : Integer.parseInt( digits );
            value = value * 1000 + part;
        }
        return value;
    }

    private void doGetOfficialWeiboAccountTask () {
        ApiGetOfficialWeiboAccountTask task = new ApiGetOfficialWeiboAccountTask();
        executeTask( task, this );
    }
}
