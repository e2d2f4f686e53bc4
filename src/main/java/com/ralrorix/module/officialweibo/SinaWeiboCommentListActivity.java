/*
 * Lists the comments on one status and lets the user add a comment, reply to one, or delete one of
 * their own. init requests the list behind a wait dialog, and each list result replaces the
 * adapter, showing the prompt image when the list is empty. The title-bar button and the reply
 * items start the composer for a result, and RESULT_OK reloads the whole list. A long press stores
 * the comment id in mCid and opens a dialog chosen by whether the comment's author id matches the
 * stored "sina_uid".
 */
package com.ralrorix.module.officialweibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.sinamodel.Comment;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;

import org.apache.http.HttpStatus;

import java.util.ArrayList;

public class SinaWeiboCommentListActivity extends CommonActivity implements InitData, AdapterView.OnItemLongClickListener
{
    private final static String TAG = SinaWeiboCommentListActivity.class.getSimpleName();

    /**
     * Dialog ids: 0 offers reply only, and 1 offers reply and delete for the user's own comments.
     */
    private final static int DIALOG_OTHER_COMMENT_OPERAT = 0;
    private final static int DIALOG_SELF_COMMENT_OPERAT = 1;

    public final static String EXTRA_ID = "extra_id";

    private ListView mListView;
    
    /**
     * Null until the first list result; each later result replaces it, and the delete handler uses
     * it.
     */
    private SinaWeiboCommentAdapter mAdapter;
    
    private ImageView promptImageView;
    
    private String mId;
    
    /**
     * mCid is the most recently long-pressed comment. The dialog handlers read it later.
     */
    private String mCid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_weibo_comment_layout);

        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews()
    {
        mListView = (ListView) findViewById(R.id.sina_weibo_comment_layout_listview);
        promptImageView = (ImageView) findViewById(R.id.sina_weibo_comment_layout_prompt_imageview);
    }

    @Override
    public void setListeners()
    {
        mListView.setOnItemLongClickListener(this);
    }

    @Override
    public void init()
    {
        mId = getIntent().getStringExtra(EXTRA_ID);

        initTitlebar(getString(R.string.comment_weibo));
        mTitlebarRightButton.setVisibility(View.VISIBLE);
        // The button reads as comment and opens the composer through onClick.
        mTitlebarRightButton.setText(getString(R.string.comment));
        mTitlebarRightButton.setOnClickListener(this);
        // The wait dialog is removed by the comment-list result. The reload in onActivityResult does
        // not show it.
        showDialog(DIALOG_PLEASE_WAIT);
        doSinaCommentsShowTask();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_bar_layout_right_button:
                // A null comment id and false open the composer for a new comment on mId.
                Utility.showSinaWeiboCommentActivity(this, mId, null, JUMPING_ACTIVITY, false);
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK reloads; a cancelled composer leaves the list as it is.
        if (resultCode == Activity.RESULT_OK)
        {
            doSinaCommentsShowTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        final Comment comment = (Comment) parent.getItemAtPosition(position);
        // mCid must be set before showDialog. The activity caches each dialog after its first
        // onCreateDialog, so the listeners read the field at click time rather than a value
        // captured when they were built.
        mCid = "" + comment.getId();
        
        String uid = comment.getUser().getId();
        // An empty author id, or one that does not match, selects the reply-only dialog.
        if(!TextUtils.isEmpty(uid) && uid.equals(mAppPreference.getString("sina_uid")))
        {
            showDialog(DIALOG_SELF_COMMENT_OPERAT);
        }
        else
        {
            showDialog(DIALOG_OTHER_COMMENT_OPERAT);
        }
        return false;
    }

    private void doSinaCommentsShowTask()
    {
        final SinaCommentsShowTask task = new SinaCommentsShowTask();
        task.setId(mId);
        executeTask(task, this);
    }

    private void doSinaCommentsDestroyTask()
    {
        final SinaCommentsDestroyTask task = new SinaCommentsDestroyTask();
        // Deletes the comment that was last long-pressed; no wait dialog is shown.
        task.setCid(mCid);
        executeTask(task, this);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog;
        switch (id)
        {
            case DIALOG_OTHER_COMMENT_OPERAT:
                // The single item is reply, so which is not checked.
                CharSequence[] items = {getString(R.string.reply)};
                builder.setItems(items, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Utility.showSinaWeiboCommentActivity(SinaWeiboCommentListActivity.this, mId, mCid, JUMPING_ACTIVITY, true); 
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                alertDialog.setTitle(getString(R.string.comment));
                return alertDialog;
            case DIALOG_SELF_COMMENT_OPERAT:
                items = new String[]{getString(R.string.reply), getString(R.string.delete)};
                builder.setItems(items, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Item 0 is reply and item 1 is delete; delete starts at once, without a
                        // confirmation.
                        if(which == 0)
                        {
                            Utility.showSinaWeiboCommentActivity(SinaWeiboCommentListActivity.this, mId, mCid, JUMPING_ACTIVITY, true); 
                        }
                        else
                        {
                            doSinaCommentsDestroyTask();
                        }
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                alertDialog.setTitle(getString(R.string.comment));
                return alertDialog;
            default:
                break;
        }
        // Other ids go to the base class through the one-argument overload, without args.
        return super.onCreateDialog(id);
    }

    @Override
    public void onTaskFinished(Object object)
    {
        final BaseTask task = (BaseTask) object;
        final Response resp = task.getResponse();
        if (resp == null)
        {
            LogUtil.log(TAG, "response is null");
        }
        else
        {
            switch (task.getTaskId())
            {
                case 22:
                    // Closes the dialog from init. A non-200 response keeps the previous adapter
                    // and prompt state.
                    removeDialog(DIALOG_PLEASE_WAIT);
                    if(resp.getStatusCode() == HttpStatus.SC_OK)
                    {
                        final ArrayList<Comment> comments = Comment.constructComments(resp.asJsonObject());
                        // A fresh adapter replaces the list, so each reload shows only the
                        // comments in that result.
                        mAdapter = new SinaWeiboCommentAdapter(comments);
                        mListView.setAdapter(mAdapter);

                        if (comments.size() == 0)
                        {
                            promptImageView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            promptImageView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 24:
                    if(resp.getStatusCode() == HttpStatus.SC_OK)
                    {
                        // The answer is the deleted comment. Its row goes, whichever comment was
                        // long-pressed since.
                        final String cid = new Comment(resp.asJsonObject()).getId();
                        // Walking backwards keeps unvisited indexes valid after a removal:
                        // removing row 3 of 5 leaves rows 0 to 2 where they were.
                        for (int i = mAdapter.getCount() - 1; i >= 0; i--)
                        {
                            if (cid.equals(mAdapter.getItem(i).getId()))
                            {
                                mAdapter.removeItemAtPosition(i);
                            }
                        }
                        // One notify after the loop redraws all the removals.
                        mAdapter.notifyDataSetChanged();
                        showToast(getString(R.string.delete) + getString(R.string.success));
                    }
                    else
                    {
                        // On failure the list is left unchanged.
                        showToast(getString(R.string.delete) + getString(R.string.failure));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
