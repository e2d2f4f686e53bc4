/*
 * Composes a new comment on a status, or a reply to an existing comment, and sends it as a repost
 * plus a comment with the same typed text. onCreate finds the views, attaches the text watcher and
 * opens the keyboard, then reads the intent extras. onTextChanged keeps the send button enabled
 * only for 1 to 140 characters. A click on that button starts two tasks at once, and
 * onTaskFinished closes the wait dialog, sets RESULT_OK and finishes once the comment or reply
 * task returns 200.
 */
package com.ralrorix.module.buzz;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.module.officalalbum.Comments;
import com.ralrorix.module.officalalbum.CommentsCreateTask;
import com.ralrorix.module.officalalbum.CommentsReplyTask;

public class BuzzCommentActivity extends CommonActivity implements InitData, TextWatcher {
    public static final String EXTRA_STATUS_ID = "extra_status_id";
    public static final String EXTRA_COMMENT = "extra_comment";
    public static final String EXTRA_IS_REPLY_COMMENT = "extra_is_reply_comment";

    private static final String COMMENT_TYPE_STATUS = "1";
    private static final String REPOST_BUZZ = "2";
    private String statusId;
    private String status;
    private Comments comment;
    private boolean isReplyComment;
    private EditText mInputEditText;
    private TextView mMaxLengthTextView;

    private CheckBox mWhetherCommentCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sina_weibo_repost_layout);

        // The order matters: setListeners and init use the views that getViews looks up.
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mInputEditText = (EditText) findViewById(R.id.sina_weibo_repost_layout_input_edittext);
        mMaxLengthTextView = (TextView) findViewById(R.id.sina_weibo_repost_layout_max_length_textview);
        mWhetherCommentCheckBox = (CheckBox) findViewById(R.id.sina_weibo_repost_layout_whether_comment_checkbox);
        // The checkbox in this layout is hidden, so it never affects what gets sent.
        mWhetherCommentCheckBox.setVisibility(View.GONE);
    }

    @Override
    public void setListeners() {
        mInputEditText.addTextChangedListener(this);
        mInputEditText.setFocusable(true);
        mInputEditText.setFocusableInTouchMode(true);
        mInputEditText.requestFocus();

        InputMethodManager inputManager =
                (InputMethodManager) mInputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field takes focus first so that the keyboard opens on it.
        inputManager.showSoftInput(mInputEditText, 0);
    }

    @Override
    public void init() {
        statusId = getIntent().getStringExtra(EXTRA_STATUS_ID);
        // Whether this extra is null picks the path in onClick; isReplyComment only changes the
        // title.
        comment = (Comments) getIntent().getSerializableExtra(EXTRA_COMMENT);
        isReplyComment = getIntent().getBooleanExtra(EXTRA_IS_REPLY_COMMENT, false);

        if (isReplyComment) {
            initTitlebar(getString(R.string.reply) + getString(R.string.comment));
        } else {
            initTitlebar(getString(R.string.buzz) + getString(R.string.comment));
            // Only the new-comment mode relabels the button; reply mode keeps the label it already
            // has.
            mTitlebarRightButton.setText(getString(R.string.comment));
        }
        mTitlebarRightButton.setVisibility(View.VISIBLE);
        mTitlebarRightButton.setOnClickListener(this);
        // The button starts disabled and is enabled by onTextChanged once at least one character
        // is typed.
        mTitlebarRightButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_layout_right_button:
                // The wait dialog stays up until onTaskFinished removes it.
                showDialog(DIALOG_PLEASE_WAIT);

                // The text is read once here, so both tasks started below send the same input.
                status = mInputEditText.getText().toString();
                if (comment == null) {
                    doStatusesPostTask();
                    doCommentsCreateTask();
                } else {
                    doStatusesRepostTask();
                    doCommentsReplyTask();
                }
                break;
        }

        super.onClick(v);
    }

    private void doStatusesPostTask() {
        // A new comment is also reposted with the raw text, using the same task class as the reply
        // path.
        StatusesRepostTask task = new StatusesRepostTask();
        task.setSourceId(statusId);
        task.setText(status);
        task.setType(REPOST_BUZZ);
        executeTask(task, this);
    }

    private void doStatusesRepostTask() {
        StatusesRepostTask task = new StatusesRepostTask();
        task.setSourceId(statusId);

        String str = comment.getUser().getName();
        // An author with no name is shown by id instead, so with an empty name and id 1001 the
        // text uses 1001.
        str = TextUtils.isEmpty(str) ? comment.getUser().getId() : str;
        // The text is the reply string, a space, the format string filled with the author, then
        // the typed text.
        str = getString(R.string.reply) + " " +
                String.format(getString(R.string.buzz_comment_say), str) + status;
        task.setText(str);
        task.setType(REPOST_BUZZ);
        executeTask(task, this);
    }

    private void doCommentsCreateTask() {
        CommentsCreateTask task = new CommentsCreateTask();
        task.setSourceId(statusId);
        task.setText(status);
        task.setType(COMMENT_TYPE_STATUS);
        executeTask(task, this);
    }

    private void doCommentsReplyTask() {
        CommentsReplyTask task = new CommentsReplyTask();
        task.setSourceId(statusId);
        // Besides the status id, the reply carries the id of the comment it answers.
        task.setCommentId(comment.getId());

        String str = comment.getUser().getName();
        str = TextUtils.isEmpty(str) ? comment.getUser().getId() : str;
        str = getString(R.string.reply) + " " +
                String.format(getString(R.string.buzz_comment_say), str) + status;
        task.setText(str);
        task.setType(COMMENT_TYPE_STATUS);
        executeTask(task, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int len = mInputEditText.getText().toString().length();

        // Shows the characters left against a 140 limit. With 120 typed it shows 20 in gray. With
        // 150 typed it shows 10 in red and disables sending. Empty text disables it too.
        if (len <= 140) {
            len = 140 - len;
            mMaxLengthTextView.setTextColor(Color.GRAY);

            // len now holds the characters left, so len < 140 means something was typed.
            // setEnabled is only called when the state actually changes.
            if (mTitlebarRightButton.isEnabled() != (len < 140)) {
                mTitlebarRightButton.setEnabled(len < 140);
            }
        } else {
            len = len - 140;
            mMaxLengthTextView.setTextColor(Color.RED);

            if (mTitlebarRightButton.isEnabled()) {
                mTitlebarRightButton.setEnabled(false);
            }
        }

        // The count shown is never negative: the characters left under the limit, or the overflow
        // beyond it.
        mMaxLengthTextView.setText(String.valueOf(len));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        if(resp == null)
            return;
        // For 65, only a failure is reported here; a success does nothing, and closing the dialog
        // and finishing are left to the 64 and 77 cases.
        switch (task.getTaskId()) {
            case 65:
                if (resp.getStatusCode() != 200) {
                    removeDialog(DIALOG_PLEASE_WAIT);
                    showToast(getString(R.string.comment) + getString(R.string.repost) + getString(R.string.failure));
                }
                break;
            case 64:
                removeDialog(DIALOG_PLEASE_WAIT);
                if (resp.getStatusCode() == 200) {
                    showToast(getString(R.string.comment) + getString(R.string.success));
                    // RESULT_OK tells the list screen that opened this one to reload its comments.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(getString(R.string.comment) + getString(R.string.failure));
                }
                break;
            case 77:
                removeDialog(DIALOG_PLEASE_WAIT);
                if (resp.getStatusCode() == 200) {
                    showToast(getString(R.string.reply) + getString(R.string.success));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(getString(R.string.reply) + getString(R.string.failure));
                }
                break;
        }
    }
}
