/*
 * Lets the user write up to 140 characters about a status and send it as a new comment, as a reply
 * to a comment or, with the checkbox ticked, as a repost. The status id and an optional comment id
 * arrive as intent extras; a non-empty comment id selects the reply path and hides the checkbox.
 * onTextChanged keeps the counter and the send button in step with the text. onTaskFinished closes
 * the wait dialog. On HTTP 200 it returns RESULT_OK and finishes; on any other status it shows a
 * failure toast and leaves the text for another try.
 */
package com.ralrorix.module.officialweibo;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import org.apache.http.HttpStatus;

public class SinaWeiboCommentActivity extends CommonActivity implements InitData, TextWatcher
{
    private final static String TAG = SinaWeiboCommentActivity.class.getSimpleName();

    /**
     * Id of the status being commented on, reposted or replied under; every send task carries it.
     */
    public final static String EXTRA_ID = "extra_id";

    /**
     * Id of the comment being replied to. When it is non-empty, send uses the reply task and the
     * checkbox is hidden.
     */
    public final static String EXTRA_CID = "extra_cid";

    /**
     * This extra only chooses the title; the reply path depends on EXTRA_CID alone.
     */
    public final static String EXTRA_IS_REPLY_COMMENT = "extra_is_reply_comment";

    private EditText mInputEditText;

    private TextView mMaxLengthTextView;

    private CheckBox mWhetherCommentCheckBox;

    private String mId;

    private String mCid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_weibo_repost_layout);

        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews()
    {
        mInputEditText = (EditText) findViewById(R.id.sina_weibo_repost_layout_input_edittext);
        mMaxLengthTextView = (TextView) findViewById(R.id.sina_weibo_repost_layout_max_length_textview);
        mWhetherCommentCheckBox = (CheckBox) findViewById(R.id.sina_weibo_repost_layout_whether_comment_checkbox);
    }

    @Override
    public void setListeners()
    {
        // Each edit reruns onTextChanged, which updates the counter and the send state.
        mInputEditText.addTextChangedListener(this);
    }

    @Override
    public void init()
    {
        mId = getIntent().getStringExtra(EXTRA_ID);
        mCid = getIntent().getStringExtra(EXTRA_CID);

        // Defaults to false, which gives the plain comment title when the extra is missing.
        if (getIntent().getBooleanExtra(EXTRA_IS_REPLY_COMMENT, false))
        {
            initTitlebar(getString(R.string.reply_comment));
        }
        else
        {
            initTitlebar(getString(R.string.comment));
        }

        // The right title-bar button is the send button, and onClick handles it.
        mTitlebarRightButton.setVisibility(View.VISIBLE);
        mTitlebarRightButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(mCid))
        {
            mWhetherCommentCheckBox.setVisibility(View.GONE);
        }

        // The background is set even when the checkbox was just hidden.
        mWhetherCommentCheckBox.setBackgroundResource(R.drawable.selector_repost_to_my_weibo_btn);
        // Send starts disabled; onTextChanged enables it once the text has at least one character.
        mTitlebarRightButton.setEnabled(false);
    }

    private void doSinaCommentsCreateTask(String comment)
    {
        final SinaCommentsCreateTask task = new SinaCommentsCreateTask();
        task.setId(mId);
        task.setComment(comment);
        executeTask(task, this);
    }

    private void doSinaCommentsReplyTask(String comment)
    {
        final SinaCommentsReplyTask task = new SinaCommentsReplyTask();
        task.setCid(mCid);
        task.setId(mId);
        task.setComment(comment);  
        executeTask(task, this);
    }

    private void doSinaStatusesRepostTask(String status)
    {
        final SinaStatusesRepostTask task = new SinaStatusesRepostTask();
        task.setId(mId);
        task.setIsComment("3");
        task.setStatus(status);
        executeTask(task, this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_bar_layout_right_button:
                // The wait dialog is removed when a result for task 21, 23 or 25 arrives.
                showDialog(DIALOG_PLEASE_WAIT);
                // A ticked checkbox wins over the comment id and sends a repost of the status with
                // the text.
                if (mWhetherCommentCheckBox.isChecked())
                {
                    doSinaStatusesRepostTask(mInputEditText.getText().toString());
                }
                else
                {
                    // Without a comment id the text becomes a new comment on mId; with one, it
                    // becomes a reply to that comment.
                    if (TextUtils.isEmpty(mCid))
                    {
                        doSinaCommentsCreateTask(mInputEditText.getText().toString());
                    }
                    else
                    {
                        doSinaCommentsReplyTask(mInputEditText.getText().toString());
                    }
                }
                break;
            default:
                break;
        }

        // Every click, including the send button, is also passed to CommonActivity.onClick.
        super.onClick(v);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The whole field is measured rather than the changed range, in UTF-16 chars as
        // String.length counts them.
        int len = mInputEditText.getText().toString().length();
        int leftLen = -1;
        // Up to 140 characters, the counter shows the characters left in gray and send is
        // enabled from 1 character on; 100 characters show 40. Above 140, it shows the excess in red and send is
        // disabled; 150 characters show 10. The number is positive in both cases, and only the
        // color tells them apart.
        if (len <= 140)
        {
            leftLen = 140 - len;
            mMaxLengthTextView.setTextColor(getResources().getColor(R.color.gray));
            // An empty comment can't be sent.
            mTitlebarRightButton.setEnabled(len > 0);
        }
        else
        {
            leftLen = len - 140;
            mMaxLengthTextView.setTextColor(Color.RED);
            if (mTitlebarRightButton.isEnabled())
            {
                mTitlebarRightButton.setEnabled(false);
            }
        }
        mMaxLengthTextView.setText(String.valueOf(leftLen));
    }

    @Override
    public void afterTextChanged(Editable s)
    {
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
                case 23:
                    // Each outcome closes the dialog that onClick showed; ids 23, 25 and 21 differ
                    // only in their toast text.
                    removeDialog(DIALOG_PLEASE_WAIT);
                    if (resp.getStatusCode() == HttpStatus.SC_OK)
                    {
                        showToast(getString(R.string.comment) + getString(R.string.success));
                        // SinaWeiboCommentListActivity reloads its comments when it gets
                        // RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    else
                    {
                        // On failure the activity stays open with the text kept, so send can be
                        // pressed again.
                        showToast(getString(R.string.comment) + getString(R.string.failure));
                    }
                    break;
                case 25:
                    removeDialog(DIALOG_PLEASE_WAIT);
                    if (resp.getStatusCode() == HttpStatus.SC_OK)
                    {
                        showToast(getString(R.string.reply) + getString(R.string.success));
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    else
                    {
                        showToast(getString(R.string.reply) + getString(R.string.failure));
                    }
                    break;
                case 21:
                    removeDialog(DIALOG_PLEASE_WAIT);
                    if (resp.getStatusCode() == HttpStatus.SC_OK)
                    {
                        showToast(getString(R.string.comment) + getString(R.string.repost) + getString(R.string.success));
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    else
                    {
                        showToast(getString(R.string.comment) + getString(R.string.repost) + getString(R.string.failure));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
