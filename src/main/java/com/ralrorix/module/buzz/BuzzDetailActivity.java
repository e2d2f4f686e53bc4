/*
 * Shows one status in detail (author, text, an optional photo or reposted status, distance and
 * time) with its comment list, and lets the user comment, reply to or delete comments, or delete
 * the status. onCreate looks up the views, attaches listeners and calls init, which reads the
 * status from the intent, fills the header and starts the comment load. Clicks, list taps and
 * managed dialogs start tasks through executeTask, and onTaskFinished takes their results to
 * refresh the list, count and empty view or to close the screen. The tapped comment and its row
 * position stay in fields from the list tap until the delete result arrives.
 */
package com.ralrorix.module.buzz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.utils.ViewUtil;
import com.ralrorix.framework.view.PopImageView;
import com.ralrorix.module.fans.User;
import com.ralrorix.module.officalalbum.BuzzDestroyTask;
import com.ralrorix.module.officalalbum.Comments;
import com.ralrorix.module.officalalbum.CommentsDestroyTask;
import com.ralrorix.module.officalalbum.CommentsTask;
import com.ralrorix.module.officalalbum.PhotoCommentAdapter;

import java.util.ArrayList;

/**
 * 新浪微博详情页面
 */
public class BuzzDetailActivity extends CommonActivity implements InitData, AdapterView.OnItemClickListener
{
    /**
     * Intent extra key under which the caller must put the serialized StatusesUserTimeline; init
     * casts and dereferences it with no null check, so a missing extra fails on the first use.
     */
    public static final String EXTRA_BUZZ = "extra_buzz";

    public static final int REQUEST_CODE_BUZZ = 2;

    public static final int REQUEST_CODE_ZONE = 1;
    
    public static final int REQUEST_CODE_NOTIFICATION = 3;

    /**
     * 头像
     */
    private ImageView portraitImageview;

    /**
     * 昵称
     */
    private TextView nickNameTextView;

    /**
     * 微博类型
     */
    private TextView typeTextView;

    /**
     * 微博内容容器
     */
    private LinearLayout statusTextLayout;

    /**
     * 微博内容
     */
    private TextView contentTextview;

    /**
     * 微博内容的图片
     */
    private ImageView photoImageview;

    /**
     * 转发微博容器
     */
    private LinearLayout repostedStatusLayout;

    /**
     * 转发微博的昵称
     */
    private TextView repostedStatusNicknameTextview;

    /**
     * 转发微博的类型
     */
    private TextView repostedStatusTypeTextview;

    /**
     * 转发微博的内容容器
     */
    private LinearLayout repostedStatusTextLayout;

    /**
     * 转发微博的内容
     */
    private TextView repostedStatusContentTextview;

    /**
     * 转发微博内容的图片
     */
    private ImageView repostedStatusPhotoImageview;

    /**
     * 距离时间
     */
    private TextView distanceTimeTextView;

    /**
     * 删除按钮
     */
    private Button deleteButton;

    /**
     * 评论按钮
     */
    private Button commentButton;

    /**
     * 评论个数
     */
    private TextView mCommentsCntView;

    /**
     * 列表
     */
    private ListView mListView;
    
    /**
     * 工具条
     */
    private LinearLayout mToolbarLayout;

    /**
     * 列表空布局
     */
    private TextView mCommentsEmptyView;

    /**
     * 适配器
     */
    private PhotoCommentAdapter mAdapter;

    /**
     * 微博
     */
    private StatusesUserTimeline status;

    /**
     * 评论
     */
    private Comments mComments;

    /**
     * 评论列表选中位置
     */
    private int mPosition;

    /**
     * 微博类型－原创
     */
    private static final int STATUS_TEXT = 1;

    /**
     * 微博类型－转发（文字）
     */
    private static final int STATUS_REPOST_STATUS = 2;

    /**
     * 微博类型－转发（评论）
     */
    private static final int STATUS_REPOST_COMMENT = 3;

    /**
     * 微博类型－原创（图片）
     */
    private static final int STATUS_PHOTO = 4;

    /**
     * 微博类型－收到礼物
     */
    private static final int STATUS_RECEIVE_GIFT = 7;

    /**
     * 对 status 评论
     */
    private static final String COMMENT_TYPE_STATUS = "1";

    /**
     * Dialog id for a tapped comment written by another user; it offers only a reply.
     */
    private static final int DIALOG_OTHER_COMMENT_OPERAT = 0;

    /**
     * Dialog id for a tapped comment written by the current user; it offers reply and delete, in
     * that order.
     */
    private static final int DIALOG_SELF_COMMENT_OPERAT = 1;

    /**
     * Dialog id for the yes/no confirmation shown before the whole status is deleted.
     */
    private static final int DIALOG_BUZZ_DETAIL_DELETE = 2;

    /**
     * The order matters: views must be found before listeners are attached to them, and init fills
     * those views and starts the network load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.buzz_detail_layout);
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        portraitImageview = (ImageView) findViewById(R.id.buzz_detail_layout_portrait_imageview);
        nickNameTextView = (TextView) findViewById(R.id.buzz_detail_layout_nickname_textview);
        typeTextView = (TextView) findViewById(R.id.buzz_detail_layout_type_textview);
        statusTextLayout = (LinearLayout) findViewById(R.id.buzz_detail_layout_status_text_layout);
        contentTextview = (TextView) findViewById(R.id.buzz_detail_layout_content_textview);
        photoImageview = (ImageView) findViewById(R.id.buzz_detail_layout_photo_imageview);
        repostedStatusLayout = (LinearLayout) findViewById(R.id.buzz_detail_layout_reposted_status_layout);
        repostedStatusNicknameTextview = (TextView) findViewById(R.id.buzz_detail_layout_reposted_status_nickname_textview);
        repostedStatusTypeTextview = (TextView) findViewById(R.id.buzz_detail_layout_reposted_status_type_textview);
        repostedStatusTextLayout = (LinearLayout) findViewById(R.id.buzz_detail_layout_reposted_status_text_layout);
        repostedStatusContentTextview = (TextView) findViewById(R.id.buzz_detail_layout_reposted_status_content_textview);
        repostedStatusPhotoImageview = (ImageView) findViewById(R.id.buzz_detail_layout_reposted_status_photo_imageview);
        distanceTimeTextView = (TextView) findViewById(R.id.buzz_detail_layout_distance_time_textview);
        mToolbarLayout = (LinearLayout) findViewById(R.id.buzz_detail_comment_toolbar);
        deleteButton = (Button) findViewById(R.id.buzz_detail_delete_button);
        commentButton = (Button) findViewById(R.id.buzz_detail_comment_button);
        mCommentsCntView = (TextView) findViewById(R.id.buzz_detail_comment_cnt);
        mListView = (ListView) findViewById(R.id.sina_weibo_comment_layout_listview);
        mCommentsEmptyView = (TextView) findViewById(R.id.buzz_comments_empty);
    }

    /**
     * Delete and comment clicks go to the overridden onClick below, which first passes them to the
     * superclass; list taps go to onItemClick.
     */
    @Override
    public void setListeners() {
        deleteButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void init() {
        // The status read here is the one every later task uses for its id and author.
        status = (StatusesUserTimeline) getIntent().getSerializableExtra(EXTRA_BUZZ);
        initTitlebar(getString(R.string.buzz_detail));

        // The title-bar right button is reused as a link to the author's zone; onClick handles it
        // by its id.
        mTitlebarRightButton.setVisibility(View.VISIBLE);
        mTitlebarRightButton.setOnClickListener(this);
        mTitlebarRightButton.setText(getString(R.string.zone));

        final User user = status.getUser();

        String portrait = user.getAvatar();
        if (!TextUtils.isEmpty(portrait)) {
            // Every occurrence of "origin" in the avatar URL becomes "small", so the smaller
            // variant is fetched and cached under ImageSDCard.SMALL.
            portrait = portrait.replace("origin", "small");
            AsyncImageLoader.getInstance().load(portrait, ImageSDCard.SMALL, portraitImageview);
        } else if ("m".equals(user.getGender())) {
            portraitImageview.setImageResource(R.drawable.ic_middle_portrait_male);
        } else {
            portraitImageview.setImageResource(R.drawable.ic_middle_portrait_female);
        }

        portraitImageview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utility.showFansZoneActivity(BuzzDetailActivity.this, user.getId());
            }
        });

        String name = user.getName();
        if (TextUtils.isEmpty(name)) {
            // An empty name falls back to the status's user id, not the user object's id.
            nickNameTextView.setText(status.getUserId());
        } else {
            nickNameTextView.setText(FormatUtil.parseTitle(name));
        }
        setStatusViews(status, typeTextView, statusTextLayout, contentTextview, photoImageview,
                status.getText(), status.getSourceUrl());
        final String distance = FormatUtil.parseDistance(status.getDistance());
        final String time = FormatUtil.parseStatusTime(status.getCreatedAt());
        distanceTimeTextView.setText(distance + " | " + time);
        // This first count comes from the status itself; it is replaced by the adapter's real
        // count once the comments load.
        mCommentsCntView.setText(String.format(getString(R.string.buzz_comment_count),
                status.getCommentsCount()));
        doCommentsTask();
        // The delete button stays visible only when the status author is the current user.
        if (!isCurrentUser(user.getId())) {
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * 图片显示
     * 
     * @param contentTextview
     * @param photoImageview
     * @param text
     * @param url
     */
    private void setViews(TextView contentTextview, ImageView photoImageview, final String text,
            final String url) {
        // url must not be null here, since replace is called on it at once; the view loads the
        // "middle" variant while the tag keeps the URL as passed in.
        contentTextview.setText(text);
        AsyncImageLoader.getInstance().load(url.replace("origin", "middle"), ImageSDCard.MIDDLE,
                photoImageview);
        photoImageview.setTag(url);
        photoImageview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The URL is read back from the tag rather than captured, and any "middle" in it
                // becomes "origin" for the full-size popup; the popup is always passed the
                // activity's statusTextLayout field, not the layout given to setStatusViews.
                String url = (String) v.getTag();
                url = url.replace("middle", "origin");
                PopImageView.show(statusTextLayout, url);
            }
        });
    }

    /**
     * 微博类型显示
     * 
     * @param status
     * @param typeTextView
     * @param statusTextLayout
     * @param contentTextview
     * @param photoImageview
     * @param text
     * @param url
     */
    private void setStatusViews(StatusesUserTimeline status, TextView typeTextView,
            ViewGroup statusTextLayout, TextView contentTextview, ImageView photoImageview,
            String text, String url) {
        // A null or non-numeric type throws NumberFormatException here; a number not matched by
        // any case leaves the views as the layout defines them.
        int type = Integer.parseInt(status.getType());
        switch (type) {
        case STATUS_TEXT:
            typeTextView.setText(getString(R.string.publish_buzz));
            contentTextview.setText(text);
            photoImageview.setVisibility(View.GONE);
            break;
        case STATUS_REPOST_STATUS:
            typeTextView.setText(getString(R.string.repost_buzz));
            contentTextview.setText(text);
            photoImageview.setVisibility(View.GONE);

            // A repost is drawn in two parts: its own text in the main views, then the reposted
            // status in the repost views through a recursive call to this same method.
            final StatusesUserTimeline repostedStatus = status.getRepostedStatus();
            if (repostedStatus != null) {
                repostedStatusLayout.setVisibility(View.VISIBLE);
                // Unlike the header name, this name is shown without FormatUtil.parseTitle, and an
                // empty name falls back to the user id.
                if (TextUtils.isEmpty(repostedStatus.getUser().getName())) {
                    repostedStatusNicknameTextview.setText(repostedStatus.getUser().getId());
                } else {
                    repostedStatusNicknameTextview.setText(repostedStatus.getUser().getName());
                }

                setStatusViews(repostedStatus, repostedStatusTypeTextview,
                        repostedStatusTextLayout, repostedStatusContentTextview,
                        repostedStatusPhotoImageview, repostedStatus.getText(),
                        repostedStatus.getSourceUrl());
            }
            break;
        case STATUS_PHOTO:
            typeTextView.setText(getString(R.string.publish_buzz));
            setViews(contentTextview, photoImageview, text, url);
            break;
        // Type 3 is drawn the same way as a photo status, text plus clickable image, but with the
        // comment-photo label.
        case STATUS_REPOST_COMMENT:
            typeTextView.setText(getString(R.string.comment_photo));
            setViews(contentTextview, photoImageview, text, url);
            break;
        case STATUS_RECEIVE_GIFT:
            typeTextView.setText(getString(R.string.receive_gift));
            // A gift hides the text block and loads the URL as given, without the "middle" rewrite
            // and without a click handler.
            statusTextLayout.setVisibility(View.GONE);
            AsyncImageLoader.getInstance().load(url, ImageSDCard.MIDDLE, photoImageview);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.buzz_detail_delete_button:
            showDialog(DIALOG_BUZZ_DETAIL_DELETE);
            break;
        case R.id.buzz_detail_comment_button:
            // A comment opened here passes null as the comment and false, while a reply from
            // gotoBuzzComment passes the chosen comment and true.
            Utility
                    .showBuzzCommentActivity(this, status.getId(), null, JUMPING_ACTIVITY, false);
            break;
        case R.id.title_bar_layout_right_button:
            Utility.showZoneActivity(this, status.getUserId());
            break;
        default:
            break;
        }
    }

    /**
     * 删除微博
     */
    private  void doBuzzDestroyTask() {
        final BuzzDestroyTask task = new BuzzDestroyTask();
        task.setId(status.getId());
        executeTask(task, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both fields outlive this call: doCommentsDestroyTask reads the comment's id, and the
        // delete result removes the row at mPosition.
        mComments = (Comments) parent.getItemAtPosition(position);
        mPosition = position;
        final String uid = mComments.getUser().getId();
        if (isCurrentUser(uid)) {
            // 自己所写评论
            showDialog(DIALOG_SELF_COMMENT_OPERAT);
        } else {
            // 别人所写评论
            showDialog(DIALOG_OTHER_COMMENT_OPERAT);
        }
    }

    /**
     * Any RESULT_OK, whatever the request code, reloads the comment list so that replies made on
     * another screen appear.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            doCommentsTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取微博评论
     */
    private  void doCommentsTask() {
        // Type "1" asks for comments on a status, keyed by this status's id.
        final CommentsTask task = new CommentsTask();
        task.setSourceId(status.getId());
        task.setType(COMMENT_TYPE_STATUS);
        executeTask(task, this);
    }

    /**
     * 删除微博评论
     */
    private  void doCommentsDestroyTask() {
        final CommentsDestroyTask task = new CommentsDestroyTask();
        task.setId(mComments.getId());
        executeTask(task, this);
    }

    /**
     * This replaces the comment that later reply and delete actions act on.
     */
    public void setComments(Comments comment) {
        this.mComments = comment;
    }

    /**
     * 进入微博评论回复页面
     */
    public void gotoBuzzComment() {
        Utility.showBuzzCommentActivity(this, status.getId(), mComments, JUMPING_ACTIVITY, true);
    }

    /**
     * Managed dialogs are created once per id and reused by showDialog; the click handlers read
     * mComments when they run, so a reused dialog still acts on the latest tapped comment.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
        case DIALOG_OTHER_COMMENT_OPERAT:
            final CharSequence[] items = { getString(R.string.reply) };
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    gotoBuzzComment();
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.setTitle(getString(R.string.comment));
            break;
        case DIALOG_SELF_COMMENT_OPERAT:
            final CharSequence[] items1 = { getString(R.string.reply), getString(R.string.delete) };
            builder.setItems(items1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Index 0 is reply and any other index is delete, matching the order of
                    // items1.
                    if (item == 0) {
                        gotoBuzzComment();
                    } else {
                        doCommentsDestroyTask();
                    }
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.setTitle(getString(R.string.comment));
            break;
        case DIALOG_BUZZ_DETAIL_DELETE:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.buzz_delete_dialog_title)
                    .setMessage(R.string.buzz_delete_dialog_content).setPositiveButton(
                            R.string.buzz_delete_dialog_button_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    doBuzzDestroyTask();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.buzz_delete_dialog_button_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
            break;
        default:
            // Ids not handled above go to the superclass's one-argument onCreateDialog.
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * A null response is ignored, so no branch runs and any wait dialog stays up; otherwise the
     * task id picks the branch.
     */
    public void onTaskFinished(Object object) {
        
        final BaseTask task = (BaseTask) object;
        final Response resp = task.getResponse();
        if (resp != null) {
            switch (task.getTaskId()) {
            case 63:
                // The wait dialog is dismissed whether or not the load succeeded.
                removeDialog(DIALOG_PLEASE_WAIT);
                if (resp.getStatusCode() == 200) {
                    final ArrayList<Comments> comments = Comments.constructComments(resp
                            .asJsonObject());
                    // Each load builds a new adapter instead of updating the old one, so the
                    // delete branch works on whatever list was last loaded.
                    mAdapter = new PhotoCommentAdapter(this, comments);
                    mListView.setAdapter(mAdapter);
                    // The list height is recomputed from its rows and the toolbar height after
                    // every change to its content.
                    ViewUtil.setListViewHeightBasedOnChildren(mListView, mToolbarLayout.getHeight());
                    mCommentsCntView.setText(String.format(
                            getString(R.string.buzz_comment_count), mAdapter.getCount()));
                    if (mAdapter.getCount() == 0) {
                        mCommentsEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mCommentsEmptyView.setVisibility(View.GONE);
                    }
                }
                break;
            case 76:
                if (resp.getStatusCode() == 200) {
                    // The row is removed locally at the stored position without reloading; for
                    // example, deleting row 2 of 5 leaves 4 rows, and the count and empty view
                    // follow the adapter.
                    mAdapter.removeItemAtPosition(mPosition);
                    mAdapter.notifyDataSetChanged();
                    ViewUtil.setListViewHeightBasedOnChildren(mListView, mToolbarLayout.getHeight());
                    mCommentsCntView.setText(String.format(
                            getString(R.string.buzz_comment_count), mAdapter.getCount()));
                    if (mAdapter.getCount() == 0) {
                        mCommentsEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mCommentsEmptyView.setVisibility(View.GONE);
                    }
                    showToast(getString(R.string.delete) + getString(R.string.success));
                } else {
                    showToast(getString(R.string.delete) + getString(R.string.failure));
                }
                break;
            case 88:
                if (resp.getStatusCode() == 200) {
                    showToast(getString(R.string.delete) + getString(R.string.success));
                    // REQUEST_CODE_ZONE is set as the result code so the opening screen can see in
                    // onActivityResult that the status was deleted, then this screen closes.
                    setResult(REQUEST_CODE_ZONE);
                    finish();
                } else {
                    showToast(getString(R.string.delete) + getString(R.string.failure));
                }
                break;
            }
        }
    }
}
