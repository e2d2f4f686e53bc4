/*
 * Shows a user's profile page for the user id passed in the launching intent, with an owner layout
 * or a visitor layout depending on whether that id is the current user. onCreate reads the id,
 * finds views, wires clicks and starts network tasks. Every task reports back through
 * onTaskFinished, which switches on the task id and updates shared fields such as mUser,
 * photosNum, mArrayList, isFollowedByMe and isBlockedByMe. The user detail response chains into
 * the photo request, so photos load only after mUser is set. Clicks are ignored until mUser
 * exists, and results from launched screens trigger targeted reloads in onActivityResult.
 */
package com.ralrorix.module.zone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.provider.MessageManager;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.utils.ViewUtil;
import com.ralrorix.framework.xmpp.XmppManager;
import com.ralrorix.module.buzz.StatusesUserTimeline;
import com.ralrorix.module.chatting.Message;
import com.ralrorix.module.fans.Status;
import com.ralrorix.module.fans.User;
import com.ralrorix.module.zone.model.FriendshipShowResponse;
import com.ralrorix.module.zone.model.Gift;
import com.ralrorix.module.zone.model.GiftAdapter;
import com.ralrorix.module.zone.model.UserDetailInfoAdapter;
import com.ralrorix.module.zone.model.UserGifts;
import com.ralrorix.module.zone.model.UserInfosAdapter;
import com.ralrorix.module.zone.task.BlaskListAddTask;
import com.ralrorix.module.zone.task.BlaskListDestroyTask;
import com.ralrorix.module.zone.task.FriendshipsCreateTask;
import com.ralrorix.module.zone.task.FriendshipsDestroyTask;
import com.ralrorix.module.zone.task.FriendshipsShowTask;
import com.ralrorix.module.zone.task.GiftsUserGiftsTask;
import com.ralrorix.module.zone.task.MessagesSendWinkTask;
import com.ralrorix.module.zone.task.StatusesUserTimelineTask;
import com.ralrorix.module.zone.task.UsersShowTask;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.json.JSONException;

/**
 * Acts as its own click listener and task callback: every executeTask call passes this, so all
 * responses arrive in onTaskFinished.
 */
public class ZoneActivity extends CommonActivity implements InitData {

    private static final String TAG = ZoneActivity.class.getSimpleName();
    
    public static final String EXTRA_USER = "extra_user";
    /**
     * Read once in onCreate into mUserId; every task and owner check in this screen uses that
     * value.
     */
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_USER_NAME = "extra_user_name";
    
    /**
     * Request codes passed to launched screens are matched against their result codes in
     * onActivityResult; a request is only acted on when its paired result code, such as
     * GIFT_CATEGORIES with GIFT_CATEGORIES_FINISH, comes back.
     */
    public static final int ACCOUNT_EDIT = 1;
    public static final int ACCOUNT_EDIT_FINISH = 2;
    public static final int JUMP_ACTIVITY = 3;
    public static final int ACTIVITY_FINISH = 4;
    public static final int SAY_SAY = 5;
    public static final int UPLOAD_PHOTO = 6;
    public static final int GIFT_CATEGORIES = 7;
    public static final int GIFT_CATEGORIES_FINISH = 8;
    public static final int USER_ALBUM_DETAIL = 9;
    public static final int USER_ALBUM_DETAIL_FINISH = 10;
    public static final int BUZZ_LIST = 11;
    public static final String EXTRA_PHOTO_POSITION = "extra_photo_position";
    
    /**
     * Ids for showDialog and onCreateDialog, a namespace separate from the request codes above
     * even though the values overlap.
     */
    public static final int DIALOG_BLACKLIST_ADD = 1;
    public static final int DIALOG_BLACKLIST_REMOVE = 2;

    /**
     * Null until the first successful user detail response; onClick returns early while it is
     * null, so click branches can use it freely.
     */
    private User mUser;
    private ImageView mBigPhotoImageView;
    private ImageView mSmallPhoto1;
    private ImageView mSmallPhoto2;
    private ImageView mSmallPhoto3;
    private ImageView mSmallPhoto4;
    private ListView mLeftTopListView;
    private TextView mTopLatestBuzzTextView;
    private ListView mPersonInfoListView;
    private TextView mFansCountTextView;
    private TextView mIntroduceTextView;
    private LinearLayout mSeeMoreTextView;
    private TextView mNoGiftTextView;
    private Gallery mGiftGallery;
    private String mUserId;
    private Button mBtnMyProfile;
    private Button mBtnMyCamera;
    private Button mBtnMyBuzz;
    private Button mBtnOtherPlay;
    private Button mBtnOtherChat;
    private Button mBtnOtherGift;
    private Button mBtnOtherFollow;
    private Button mBtnOtherMore;
    private ImageView mFansItemArrowImageView;
    private View mFansItemView;
    private TextView mBuzzItemCountView;
    private View mBuzzItemView;
    
    /**
     * Lets the title be set only on the first user detail load, not again when later reloads
     * rebuild mUser.
     */
    private boolean isFirst = true;
    /**
     * Both flags start false and are set only by the relationship response; isFollowedByMe picks
     * follow or unfollow on tap, isBlockedByMe picks the blacklist menu label and dialog.
     */
    private boolean isFollowedByMe;
    private boolean isBlockedByMe;
    /**
     * Total photo count reported by the timeline response, which can be larger than the items in
     * mArrayList; photo clicks compare against it.
     */
    private int photosNum;
    /**
     * Photo items from the timeline request, which asks for 4, one per thumbnail slot.
     */
    private ArrayList<StatusesUserTimeline> mArrayList;
    
    /**
     * Kept in fields after a wink notification is sent; each send replaces them.
     */
    private ChatManager chatManager;
    private Chat chat;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_layout);
        // in zone activity, mUser maybe is null, need to get user id data
        mUserId = getIntent().getStringExtra(EXTRA_USER_ID);

        // mUserId must be read before this, since getViews and setListeners call
        // isCurrentUser(mUserId).
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mBigPhotoImageView = (ImageView) findViewById(R.id.zone_layout_photo_content_big_photo_imageview);
        mLeftTopListView = (ListView) findViewById(R.id.zone_layout_left_top_listview);
        mSmallPhoto1 = (ImageView) findViewById(R.id.zone_layout_photo_content_photos_list_photo1_imageview);
        mSmallPhoto2 = (ImageView) findViewById(R.id.zone_layout_photo_content_photos_list_photo2_imageview);
        mSmallPhoto3 = (ImageView) findViewById(R.id.zone_layout_photo_content_photos_list_photo3_imageview);
        mSmallPhoto4 = (ImageView) findViewById(R.id.zone_layout_photo_content_photos_list_photo4_imageview);
        mTopLatestBuzzTextView = (TextView) findViewById(R.id.zone_layout_top_latest_buzz_textview);
        mPersonInfoListView = (ListView) findViewById(R.id.zone_layout_person_info_listview);
        mFansCountTextView = (TextView) findViewById(R.id.zone_layout_fans_count_textview);
        mIntroduceTextView = (TextView) findViewById(R.id.zone_layout_personal_introduction_textview);
        mSeeMoreTextView = (LinearLayout) findViewById(R.id.zone_layout_see_more_layout);
        mNoGiftTextView = (TextView) findViewById(R.id.zone_layout_no_gift_textview);
        mGiftGallery = (Gallery) findViewById(R.id.zone_layout_user_gifts_gallery);
        // bottom menu
        mBtnMyProfile = (Button) findViewById(R.id.zone_layout_menu_myprofile);
        mBtnMyCamera = (Button) findViewById(R.id.zone_layout_menu_mycamera);
        mBtnMyBuzz = (Button) findViewById(R.id.zone_layout_menu_mybuzz);
        mBtnOtherPlay = (Button) findViewById(R.id.zone_layout_menu_other_play);
        mBtnOtherChat = (Button) findViewById(R.id.zone_layout_menu_other_chat);
        mBtnOtherGift= (Button) findViewById(R.id.zone_layout_menu_other_gift);
        mBtnOtherFollow = (Button) findViewById(R.id.zone_layout_menu_other_follow);
        mBtnOtherMore= (Button) findViewById(R.id.zone_layout_menu_other_more);
        mFansItemArrowImageView = (ImageView)findViewById(R.id.zone_layout_fans_arrow_textview);
        // The fans arrow shows only for the owner, matching setListeners, which makes the fans row
        // clickable only then; INVISIBLE keeps its space in the layout.
        if (isCurrentUser(mUserId)) {
            mFansItemArrowImageView.setVisibility(View.VISIBLE);
        } else {
            mFansItemArrowImageView.setVisibility(View.INVISIBLE);
        }
        mFansItemView = findViewById(R.id.zone_layout_fans_item_view);
        mBuzzItemCountView = (TextView) findViewById(R.id.zone_layout_buzz_count_textview);
        mBuzzItemView = findViewById(R.id.zone_layout_buzz_item_view);
    }

    @Override
    public void setListeners() {
        // photos
        mBigPhotoImageView.setOnClickListener(this);
        mSmallPhoto1.setOnClickListener(this);
        mSmallPhoto2.setOnClickListener(this);
        mSmallPhoto3.setOnClickListener(this);
        mSmallPhoto4.setOnClickListener(this);

        mSeeMoreTextView.setOnClickListener(this);
        // bottom menu
        mBtnMyProfile.setOnClickListener(this);
        mBtnMyCamera.setOnClickListener(this);
        mBtnMyBuzz.setOnClickListener(this);
        mBtnOtherPlay.setOnClickListener(this);
        mBtnOtherChat.setOnClickListener(this);
        mBtnOtherGift.setOnClickListener(this);
        mBtnOtherFollow.setOnClickListener(this);
        mBtnOtherMore.setOnClickListener(this);
        // Visitors see the fans count but cannot open the fans list.
        if (isCurrentUser(mUserId)) {
            mFansItemView.setOnClickListener(this);
        }
        mBuzzItemView.setOnClickListener(this);
    }

    @Override
    public void init() {
        initBottomMenu();
        // Relationship state only matters on someone else's page, so the owner skips this request
        // and both flags stay false.
        if (!isCurrentUser(mUserId)) {
            doFriendshipsShowTask();
        }
        // User detail and gifts are requested together; the photo request is not started here but
        // from the user detail response.
        doUsersShowTask();
        doGiftsUserGiftsTask();
    }
    
    /**
     * Needs mUser for visitors, so it is only called from the user detail response branch; a
     * visitor with an empty name is titled by id.
     */
    private void initTitle() {
        if (isCurrentUser(mUserId)) {
            initTitlebar(getString(R.string.personal_zone));
        } else {
            if (!TextUtils.isEmpty(mUser.getName())) {
                initTitlebar(mUser.getName());
            } else {
                initTitlebar(mUser.getId());
            }
        }
        
    }
    
    /**
     * GONE rather than INVISIBLE so the hidden menu takes no room; exactly one of the two menus is
     * visible.
     */
    private void initBottomMenu() {
        View myselfView = findViewById(R.id.zone_layout_bottom_menu_myself);
        View otherView = findViewById(R.id.zone_layout_bottom_menu_other);
        if (isCurrentUser(mUserId)) {
            myselfView.setVisibility(View.VISIBLE);
            otherView.setVisibility(View.GONE);
        } else {
            myselfView.setVisibility(View.GONE);
            otherView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the big photo and up to four thumbnails from the timeline items; items beyond index 3
     * are ignored.
     */
    private void initPhoto(ArrayList<StatusesUserTimeline> statuses) {
        int arrayListSize = statuses.size();
        // set big photo and small photo list
        if (arrayListSize == 0) {
            if(mUser != null && TextUtils.isEmpty(mUser.getAvatar())) {
                if ("m".equalsIgnoreCase(mUser.getGender())) {
                    mBigPhotoImageView.setImageResource(R.drawable.ic_big_portrait_male);
                } else {
                    mBigPhotoImageView.setImageResource(R.drawable.ic_big_portrait_female);
                }
                
            }
        } else {
            for (int i = 0; i < arrayListSize; i++) {
                if (i == 0) {
                    // A set avatar keeps the big photo, since the user detail branch already
                    // loaded it; otherwise the first photo fills it at middle size.
                    if (mUser == null || TextUtils.isEmpty(mUser.getAvatar())) {
                        AsyncImageLoader.getInstance().load(statuses.get(i).getSourceUrl(),
                                ImageSDCard.MIDDLE, mBigPhotoImageView);
                    }
                    // Thumbnails use the URL with every "origin" replaced by "small", e.g.
                    // ".../origin/a.jpg" becomes ".../small/a.jpg".
                    AsyncImageLoader.getInstance().load(statuses.get(i).getSourceUrl()
                            .replace("origin", "small"), ImageSDCard.SMALL, mSmallPhoto1);
                } else if (1 == i) {
                    AsyncImageLoader.getInstance().load(statuses.get(i).getSourceUrl()
                            .replace("origin", "small"), ImageSDCard.SMALL, mSmallPhoto2);
                } else if (2 == i) {
                    AsyncImageLoader.getInstance().load(statuses.get(i).getSourceUrl()
                            .replace("origin", "small"), ImageSDCard.SMALL, mSmallPhoto3);
                } else if (3 == i) {
                    AsyncImageLoader.getInstance().load(statuses.get(i).getSourceUrl()
                            .replace("origin", "small"), ImageSDCard.SMALL, mSmallPhoto4);
                }
            }
        }
    }

    private void doUsersShowTask() {
        UsersShowTask task = new UsersShowTask();
        task.setUserId(mUserId);
        executeTask(task, this);
    }
    

    /**
     * Photos come from the user timeline filtered to photos, so a reload of photos always means a
     * new timeline request.
     */
    private void doPhotosTask() {
        doStatusesUserTimelineTask();
    }

    private void doGiftsUserGiftsTask() {
        GiftsUserGiftsTask task = new GiftsUserGiftsTask();
        task.setUserId(mUserId);
        executeTask(task, this);
    }
    
    private void doStatusesUserTimelineTask() {
        StatusesUserTimelineTask task = new StatusesUserTimelineTask();
        task.setUserId(mUserId);
        task.setType(StatusesUserTimelineTask.TYPE_PHOTO);
        // 4 matches the four thumbnail slots in initPhoto.
        task.setCount(4);
        executeTask(task, this);
    }
    
    /**
     * Sends a wink to the viewed user; its response stores the message and may notify the receiver
     * over XMPP.
     */
    private void doMessagesSendWinkTask() {
        MessagesSendWinkTask task = new MessagesSendWinkTask();
        task.setReceiverId(mUserId);
        executeTask(task, this);
    }
    
    private void doFriendshipsCreateTask() {
        FriendshipsCreateTask task = new FriendshipsCreateTask();
        task.setUserId(mUserId);
        executeTask(task, this);
    }
    
    private void doFriendshipsShowTask() {
        FriendshipsShowTask task = new FriendshipsShowTask();
        // The relationship is asked from getCurrentUserId() to the viewed user. Its response sets
        // isFollowedByMe and isBlockedByMe.
        task.setFromUserId(getCurrentUserId());
        task.setToUserId(mUserId);
        executeTask(task, this);
    }
    
    /**
     * Its response decrements the local follower count and flips the follow button back.
     */
    private void doFriendshipsDestroyTask() {
        FriendshipsDestroyTask task = new FriendshipsDestroyTask();
        task.setUserId(mUserId);
        executeTask(task, this);
    }
    
    @Override
    public void onClick(View v) {
        // Until user detail arrives every click, including ones the base class would handle, is
        // dropped.
        if (mUser == null) {
            return;
        }
        
        switch (v.getId()) {
        // ///////////////////////photo content //////////////////////////
        case R.id.zone_layout_photo_content_big_photo_imageview:
            // Album positions are 1-based while mArrayList is 0-based: the big photo and the first
            // thumbnail both open position 1 with item 0, and each thumbnail only opens when
            // photosNum reaches its slot.
            if (photosNum > 0) {
                Utility.showAlbumDetailActivity(this, mUserId,
                        TextUtils.isEmpty(mUser.getName()) ? mUserId : mUser.getName(),
                        photosNum, 1, mArrayList.get(0), USER_ALBUM_DETAIL);
            }
            break;
        case R.id.zone_layout_photo_content_photos_list_photo1_imageview:
            if (photosNum > 0) {
                Utility.showAlbumDetailActivity(this, mUserId,
                        TextUtils.isEmpty(mUser.getName()) ? mUserId : mUser.getName(),
                        photosNum, 1, mArrayList.get(0), USER_ALBUM_DETAIL);
            }
            break;
        case R.id.zone_layout_photo_content_photos_list_photo2_imageview:
            if (photosNum > 1) {
                Utility.showAlbumDetailActivity(this, mUserId,
                        TextUtils.isEmpty(mUser.getName()) ? mUserId : mUser.getName(),
                        photosNum, 2, mArrayList.get(1), USER_ALBUM_DETAIL);
            }
            break;
        case R.id.zone_layout_photo_content_photos_list_photo3_imageview:
            if (photosNum > 2) {
                Utility.showAlbumDetailActivity(this, mUserId,
                        TextUtils.isEmpty(mUser.getName()) ? mUserId : mUser.getName(),
                        photosNum, 3, mArrayList.get(2), USER_ALBUM_DETAIL);
            }
            break;
        case R.id.zone_layout_photo_content_photos_list_photo4_imageview:
            if (photosNum > 3) {
                Utility.showAlbumDetailActivity(this, mUserId,
                        TextUtils.isEmpty(mUser.getName()) ? mUserId : mUser.getName(),
                        photosNum, 4, mArrayList.get(3), USER_ALBUM_DETAIL);
            }
            break;
        case R.id.zone_layout_fans_item_view:
            // In Zone of MYSELF
            if (!(mUser.getFollowersCount().equals("0"))) {
                Utility.showMyFansActivity(this, mUserId, mUser.getName());
            } else {
                showToast(getString(R.string.no_fans));
            }
            break;
        case R.id.zone_layout_buzz_item_view:
            Utility.showPersonalBuzzActivity(this, mUser);
            break;
        case R.id.zone_layout_see_more_layout:
            Utility.showPersonalBuzzActivity(this, mUser);
            break;
        // ////////////////////////// bottom menu ////////////////////////////////////
        case R.id.zone_layout_menu_myprofile:
            Utility.showAccountEditActivity(this, mUser);
            break;
        case R.id.zone_layout_menu_mybuzz:
            Utility.showPublishStatusActivity(this, SAY_SAY);
            break;
        case R.id.zone_layout_menu_mycamera:
            Utility.showPublishStatusActivity(this, UPLOAD_PHOTO);
            break;
        case R.id.zone_layout_menu_other_play:
            doMessagesSendWinkTask();
            break;
        case R.id.zone_layout_menu_other_chat:
            Utility.showSubChattingActivity(this, mUserId, mUser.getName());
            break;
        case R.id.zone_layout_menu_other_follow:
            // The flag changes only in the follow and unfollow response branches, so each tap
            // picks from the last known server state.
            if (isFollowedByMe) {
                doFriendshipsDestroyTask();
            } else {
                doFriendshipsCreateTask();
            }
            break;
        case R.id.zone_layout_menu_other_more:
            showMoreDialog();
            break;
        case R.id.zone_layout_menu_other_gift:
            Utility.showGiftCategoryActivity(this, mUserId, GIFT_CATEGORIES);
            break;
        // Ids not handled here go to the base class.
        default:
            super.onClick(v);
            break;
        }
    }
    
    /**
     * Managed dialogs built once per id by the activity; each confirm button starts its blacklist
     * task, whose response re-queries the relationship so the flag and menu label follow.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_BLACKLIST_ADD: {
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.black_list)
                    .setMessage(R.string.black_list_dialog_add_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doBlackListAddTask();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
                break;
            }
            case DIALOG_BLACKLIST_REMOVE: {
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.black_list)
                    .setMessage(R.string.black_list_dialog_remove_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doBlackListRemoveTask();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
                break;
            }
            default:
                break;
        }
        
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called for every returning screen; unmatched request codes fall through to super without
        // changes here.
        switch (requestCode) {
            case ACCOUNT_EDIT:
                if (resultCode == ACCOUNT_EDIT_FINISH) {
                    // The edited user replaces mUser wholesale and the detail views are redrawn
                    // from it without a network call; data must carry EXTRA_USER when this result
                    // code is returned.
                    mUser = (User) data.getSerializableExtra(EXTRA_USER);
                    refreshUserDetail(mUser);
                }
                break;
            case SAY_SAY:
                if (resultCode == ACTIVITY_FINISH) {
                    // Reloading the user detail also reloads the photos, because that response
                    // starts the photo request.
                    doUsersShowTask();
                }
                break;
            case UPLOAD_PHOTO:
                if (resultCode == ACTIVITY_FINISH) {
                    doUsersShowTask();
                }
                break;
            case GIFT_CATEGORIES:
                if (resultCode == GIFT_CATEGORIES_FINISH) {
                    doGiftsUserGiftsTask();
                }
                break;
            case USER_ALBUM_DETAIL:
                // Runs for any result of the album screen: the avatar saved by the user detail
                // branch is compared with mUser, and a changed one is loaded into the big photo.
                if (isCurrentUser(mUserId)) {
                    // we need to change current avatar when profile avatar has been changed
                    String avatar = mAppPreference.getString("user_avatar");
                    if (!TextUtils.isEmpty(avatar) && !avatar.equals(mUser.getAvatar())) {
                        mUser.setAvatar(avatar);
                        AsyncImageLoader.getInstance().load(mUser.getAvatar(), ImageSDCard.MIDDLE, mBigPhotoImageView);
                    }
                }
                if (resultCode == USER_ALBUM_DETAIL_FINISH) {
                    // Thumbnails are reset to a plain background before reloading, so slots for
                    // photos that no longer exist do not keep old images.
                    mSmallPhoto1.setImageResource(R.drawable.bkg_btn_listitem_down);
                    mSmallPhoto2.setImageResource(R.drawable.bkg_btn_listitem_down);
                    mSmallPhoto3.setImageResource(R.drawable.bkg_btn_listitem_down);
                    mSmallPhoto4.setImageResource(R.drawable.bkg_btn_listitem_down);
                    doPhotosTask();
                }                
                break;
        }
        // Called after the local handling for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Redraws the fans count, buzz count, detail list and introduction; an empty introduction
     * shows the default introduction string instead.
     */
    private void refreshUserDetail(User user) {
        mFansCountTextView.setText(mUser.getFollowersCount());
        mBuzzItemCountView.setText(mUser.getStatusesCount());
        mPersonInfoListView.setAdapter(new UserDetailInfoAdapter(user));
        ViewUtil.setListViewHeightBasedOnChildren(mPersonInfoListView);
        if (TextUtils.isEmpty(user.getIntroduction())) {
            mIntroduceTextView.setText(getString(R.string.personal_introduction));
        } else {
            mIntroduceTextView.setText(user.getIntroduction());
        }
    }

    @Override
    public void onTaskFinished(Object object) {
        // Every task in this screen reports here; a null response is only logged and no state
        // changes.
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        if (resp == null) {
            LogUtil.log(TAG, "response is null");
            return;
        }
        switch (task.getTaskId()) {
        case 42:
        	// The wait dialog is removed whatever the status code, so a failed load does not leave
        	// it on screen.
        	removeDialog(DIALOG_PLEASE_WAIT);
            if (resp.getStatusCode() == 200) {
                // Builds a new User from the response, replacing any earlier one, then redraws the
                // top info list.
                mUser = new User(resp.asJsonObject());
                mLeftTopListView.setAdapter(new UserInfosAdapter(mUser));
                if (isFirst) {
                    initTitle();
                    isFirst = false;
                }
                // we set the top latest buzz
                Status status = mUser.getStatus();
                // The latest buzz view is only made visible here, never hidden again, so a later
                // reload with no status keeps the old text.
                if (status != null) {
                    mTopLatestBuzzTextView.setVisibility(View.VISIBLE);
                    mTopLatestBuzzTextView.setText(status.getText());
                }
                if (mUser != null && !TextUtils.isEmpty(mUser.getAvatar())) {
                    if (isCurrentUser(mUserId)) {
                        // For the owner the avatar is saved to preferences so the album result can
                        // detect a change made there.
                        mAppPreference.putString("user_avatar", mUser.getAvatar());
                    }
                    AsyncImageLoader.getInstance().load(mUser.getAvatar(), ImageSDCard.MIDDLE, mBigPhotoImageView);
                }
                refreshUserDetail(mUser);
                // Starts the photo request only after mUser is set, since initPhoto checks the
                // avatar.
                doPhotosTask();
            }
            break;
        case 45:
            if (resp.getStatusCode() == 200) {
                // photosNum keeps the server total while mArrayList holds the returned items, at
                // most what the request asked for.
                photosNum = StatusesUserTimeline.getCount(resp.asJsonObject());
                mArrayList = StatusesUserTimeline.constructStatuses(resp.asJsonObject());
                initPhoto(mArrayList);
            }
            break;
        case 46:
            if (resp.getStatusCode() == 200) {
                ArrayList<UserGifts> listGifts = Gift.constructUserGifts(resp.asJsonObject());
                mGiftGallery.setAdapter(new GiftAdapter(listGifts));
                // An empty list shows the no gift text and hides the gallery. Otherwise the
                // gallery shows and opens on the middle item, e.g. 5 gifts selects index 2.
                if (listGifts.size() <= 0) {
                    mNoGiftTextView.setVisibility(View.VISIBLE);
                    mGiftGallery.setVisibility(View.GONE);
                } else {
                    mNoGiftTextView.setVisibility(View.GONE);
                    mGiftGallery.setVisibility(View.VISIBLE);
                    mGiftGallery.setSelection(listGifts.size() / 2);
                }
            }
            break;
        case 52:
            if (resp.getStatusCode() == 200) {
                try {
                    // if succeed send wink
                    if (!TextUtils.isEmpty(resp.asJsonObject().getString("id"))) {
                        showToast(getString(R.string.wink_success));
                        // save message to database
                        Message message = new Message(resp.asJsonObject());
                        MessageManager.getInstance().addMessage(message);
                        // notify receiver to update received message
                        if (!"true".equals(message.getBlocked())) {
                            try {
                                // address format: appid_receiverid@host, sent over XMPP
                                String messageBody = Base64.encodeToString(resp
                                        .getResponseStr().getBytes(), Base64.DEFAULT);
                                String mucAddress = message.getAppId() + "_" + message.getReceiverId()
                                        + "@" + FansbookApp.XMPP_HOST;
                                chatManager = XmppManager.getConnection().getChatManager();
                                chat = chatManager.createChat(mucAddress, null);
                                chat.sendMessage(messageBody); // one-to-one message
                            } catch (Exception e) {
                                // Any failure while sending is shown as a toast; the message is
                                // already stored either way.
                                showToast(e.getMessage());
                            }
                        }
                    } else {
                        showToast(getString(R.string.wink_failure));
                    }
                } catch (JSONException e) {
                    LogUtil.log(TAG, e.toString());
                }
            }
            break;
        case 58:
            // Success needs status 200 and the text "id" in the response; only then the button
            // flips to unfollow and the flag is set.
            if (resp.getStatusCode() == 200
                    && resp.toString().contains("id")) {
                showToast(getString(R.string.following_success));
                mBtnOtherFollow.setText(R.string.unfollow);
                mBtnOtherFollow.setBackgroundResource(R.drawable.selector_zone_unfollow_btn);
                isFollowedByMe = true;
                // The count string is parsed as an int and bumped locally, e.g. "12" becomes "13",
                // without reloading the user.
                mUser.setFollowersCount(String.valueOf(Integer.parseInt(mUser.getFollowersCount()) + 1));
                mFansCountTextView.setText(mUser.getFollowersCount());
                mLeftTopListView.setAdapter(new UserInfosAdapter(mUser));
            } else {
                showToast(getString(R.string.following_failure));
            }
            break;
        case 59:
            if (resp.getStatusCode() == 200) {
                FriendshipShowResponse fsp = new FriendshipShowResponse(resp.asJsonObject());
                // When the response is not OK both flags and the button keep their previous
                // values.
                if (fsp.isOK) {
                    // The button follows the server: unfollow look when followed, follow look
                    // otherwise. isBlockedByMe then picks the More menu label and which
                    // confirm dialog opens.
                    isFollowedByMe = fsp.mToUser.followedBy;
                    if (isFollowedByMe) {
                        mBtnOtherFollow.setBackgroundResource(R.drawable.selector_zone_unfollow_btn);
                        mBtnOtherFollow.setText(R.string.unfollow);
                    } else {
                        mBtnOtherFollow.setBackgroundResource(R.drawable.selector_zone_follow_btn);
                        mBtnOtherFollow.setText(R.string.follow);
                    }
                    isBlockedByMe = fsp.mToUser.blockedBy;
                }
            }
            break;
        case 60:
            if (resp.getStatusCode() == 200) {
                showToast(getString(R.string.unfollowing_success));
                mBtnOtherFollow.setText(R.string.follow);
                mBtnOtherFollow.setBackgroundResource(R.drawable.selector_zone_follow_btn);
                isFollowedByMe = false;
                // Mirror of the follow branch, e.g. "13" becomes "12", then the detail views, fans
                // count and top list are redrawn.
                mUser.setFollowersCount(String.valueOf(Integer.parseInt(mUser.getFollowersCount()) - 1));
                refreshUserDetail(mUser);
                mFansCountTextView.setText(mUser.getFollowersCount());
                mLeftTopListView.setAdapter(new UserInfosAdapter(mUser));
            } else {
                showToast(getString(R.string.unfollowing_failure));
            }
            break;
        // Blacklist add and remove both re-query the relationship on success, so isBlockedByMe and
        // the More menu label follow the server.
        case 86:
            if (resp.getStatusCode() == 200) {
                doFriendshipsShowTask();
                showToast(getString(R.string.black_list_add_success));
            } else {
                showToast(getString(R.string.black_list_add_failed));
            }
            break;
        case 85:
            if (resp.getStatusCode() == 200) {
                doFriendshipsShowTask();
                showToast(getString(R.string.black_list_destroy_success));
            } else {
                showToast(getString(R.string.black_list_destroy_failed));
            }
            break;
        }
    }
    /**
     * Built fresh on each tap, unlike the managed dialogs, so the blacklist label always reflects
     * the current isBlockedByMe.
     */
    private void showMoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.more);
        int blockResId;
        if (isBlockedByMe) {
            blockResId = R.string.zone_more_remove_blacklist;
        } else {
            blockResId = R.string.zone_more_add_blacklist;
        }
        String blackIt = getString(blockResId);
        String report = getString(R.string.zone_more_report);
        String[] items = new String[] {report, blackIt};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Item 0 is the report entry and item 1 the blacklist entry, matching the order of
                // the items array.
                if (which == 0) {
                    Utility.showReportsCreateActivity(ZoneActivity.this, mUserId);
                } else if (which == 1) {
                    // Opens a confirm dialog instead of acting at once; the task starts only from
                    // that dialog's OK button.
                    if (isBlockedByMe) {
                        showDialog(DIALOG_BLACKLIST_REMOVE);
                    } else {
                        showDialog(DIALOG_BLACKLIST_ADD);
                    }
                }
            }
        });
        builder.create().show();
    }
    
    /**
     * Its response is handled by the blacklist add branch, which re-queries the relationship.
     */
    private void doBlackListAddTask() {
        BlaskListAddTask task = new BlaskListAddTask();
        task.setUserId(mUserId);
        executeTask(task, this);
    }
    
    /**
     * Its response is handled by the blacklist remove branch, which re-queries the relationship.
     */
    private void doBlackListRemoveTask() {
        BlaskListDestroyTask task = new BlaskListDestroyTask();
        task.setUserId(mUserId);
        executeTask(task, this);
    }
}
