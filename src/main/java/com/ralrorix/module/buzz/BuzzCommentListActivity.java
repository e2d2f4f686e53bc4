/*
 * Shows the comments on one status, taken from the EXTRA_ID intent extra, and lets the user reply
 * to them or delete their own. init loads the list behind a wait dialog, and onTaskFinished fills
 * a new adapter from the JSON response. A long click remembers the comment and its row in fields;
 * the dialogs built in onCreateDialog then read those fields to open the composer or start a
 * delete. When the composer returns RESULT_OK, the whole list is reloaded.
 */
package com.ralrorix.module.buzz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.module.officalalbum.Comments;
import com.ralrorix.module.officalalbum.CommentsDestroyTask;
import com.ralrorix.module.officalalbum.CommentsTask;
import com.ralrorix.module.officalalbum.PhotoCommentAdapter;

import java.util.ArrayList;

public class BuzzCommentListActivity extends CommonActivity implements InitData,
        AdapterView.OnItemLongClickListener {
    public static final String EXTRA_ID = "extra_id";
    private static final String COMMENT_TYPE_STATUS = "1";
    /**
     * The dialog ids below are passed to showDialog and handled in onCreateDialog.
     */
    private static final int DIALOG_OTHER_COMMENT_OPERAT = 0;
    private static final int DIALOG_SELF_COMMENT_OPERAT = 1;

    private ListView mListView;
    private String statusId;
    private Comments comment;
    /**
     * This is the row of the long-clicked comment, used to remove that row once a delete succeeds.
     */
    private int mPosition;
    private PhotoCommentAdapter mAdapter;
    private ImageView promptImageView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sina_weibo_comment_layout);

        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mListView = (ListView) findViewById(R.id.sina_weibo_comment_layout_listview);
        promptImageView = (ImageView) findViewById(R.id.sina_weibo_comment_layout_prompt_imageview);
    }

    @Override
    public void setListeners() {
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    public void init() {
        statusId = getIntent().getStringExtra(EXTRA_ID);

        initTitlebar(getString(R.string.buzz) + getString(R.string.comment));
        mTitlebarRightButton.setVisibility(View.VISIBLE);
        mTitlebarRightButton.setText(getString(R.string.comment));
        mTitlebarRightButton.setOnClickListener(this);

        // The wait dialog is removed when result 63 arrives.
        showDialog(DIALOG_PLEASE_WAIT);

        /* 获取评论列表 */
        doCommentsTask();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.title_bar_layout_right_button:
                // The composer opens with no comment and the reply flag off, so it posts a new
                // comment on this status.
                Utility.showBuzzCommentActivity(this, statusId, null, JUMPING_ACTIVITY, false);
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The composer sets RESULT_OK only after a successful send, so only then is the list
        // fetched again.
        if (resultCode == RESULT_OK) {
            doCommentsTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Both fields are kept because the dialog listeners and the delete result read them later.
        comment = (Comments) parent.getItemAtPosition(position);
        mPosition = position;

        String uid = comment.getUser().getId();
        // Only the author of a comment gets the delete option.
        if (isCurrentUser(uid)) {
            showDialog(DIALOG_SELF_COMMENT_OPERAT);
        } else {
            showDialog(DIALOG_OTHER_COMMENT_OPERAT);
        }

        // Returning false leaves the long click unconsumed.
        return false;
    }

    /**
     * 获取评论列表
     */
    private void doCommentsTask() {
        // This fetches every comment on the status; the type "1" is the same value the composer
        // sends when it creates comments.
        CommentsTask task = new CommentsTask();
        task.setSourceId(statusId);
        task.setType(COMMENT_TYPE_STATUS);
        executeTask(task, this);
    }

    private void doCommentsDestroyTask() {
        CommentsDestroyTask task = new CommentsDestroyTask();
        // The delete uses the comment stored by the last long click.
        task.setId(comment.getId());
        executeTask(task, this);
    }

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        Dialog dialog;
        AlertDialog.Builder builder;

        switch (id) {
            case DIALOG_OTHER_COMMENT_OPERAT:
                builder = new AlertDialog.Builder(this);

                String[] items = new String[]{
                        getString(R.string.reply)};
                // The listener reads the comment field when it is clicked, not when it is created.
                // That matters because Android reuses a dialog made for a showDialog id, so this
                // listener still acts on the newest long-clicked comment.
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        Utility.showBuzzCommentActivity(BuzzCommentListActivity.this, statusId, comment, JUMPING_ACTIVITY, true);
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                ((AlertDialog) dialog).setTitle(getString(R.string.comment));
                break;
            case DIALOG_SELF_COMMENT_OPERAT:
                builder = new AlertDialog.Builder(this);

                String[] items2 = new String[]{
                        getString(R.string.reply),
                        getString(R.string.delete)};
                builder.setItems(items2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The items are indexed in order, so 0 is reply and 1 is delete.
                        if (which == 0) {
                            Utility.showBuzzCommentActivity(BuzzCommentListActivity.this, statusId, comment, JUMPING_ACTIVITY, true);
                        } else {
                            doCommentsDestroyTask();
                        }
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                ((AlertDialog) dialog).setTitle(getString(R.string.comment));
                break;
            default:
                // Other ids, such as the wait dialog, are built by the base class.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onTaskFinished(final Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        if (resp == null)
            return;
        ArrayList<Comments> list;

        switch (task.getTaskId()) {
            case 63:
                removeDialog(DIALOG_PLEASE_WAIT);

                if (resp.getStatusCode() == 200) {
                    // Each load replaces the adapter with a new one built from the response,
                    // rather than adding to the old list.
                    list = Comments.constructComments(resp.asJsonObject());

                    mAdapter = new PhotoCommentAdapter(list);
                    mListView.setAdapter(mAdapter);

                    // An empty list shows the prompt image in place of rows.
                    if (list.size() == 0) {
                        promptImageView.setVisibility(View.VISIBLE);
                    } else {
                        promptImageView.setVisibility(View.GONE);
                    }
                }
                break;
            case 76:
                if (resp.getStatusCode() == 200) {
                    // This removes the row locally instead of fetching the list again, using the
                    // position saved at the long click.
                    mAdapter.removeItemAtPosition(mPosition);
                    mAdapter.notifyDataSetChanged();
                    // Deleting the last comment shows the empty prompt again.
                    if (mAdapter.getCount() == 0) {
                        promptImageView.setVisibility(View.VISIBLE);
                    }
                    showToast(getString(R.string.delete) + getString(R.string.success));
                } else {
                    showToast(getString(R.string.delete) + getString(R.string.failure));
                }
                break;
        }
    }
}
