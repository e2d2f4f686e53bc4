/*
 * Reposts a status with text typed by the user. The status id comes in as an intent extra; typing
 * updates a remaining-characters counter and enables or disables the title-bar send button. A send
 * click shows a wait dialog, stores the text and runs a repost task. onTaskFinished routes results
 * by task id: on success it shows a toast and closes, in one branch after first sending a comment
 * with the same text to the same id; on failure it shows a toast and stays open.
 */
package com.ralrorix.module.buzz;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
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
import com.ralrorix.module.officalalbum.CommentsCreateTask;

/**
 * 新浪微博转发页面
 */
public class BuzzRepostActivity extends CommonActivity implements InitData, TextWatcher {
    /**
     * Intent extra key for the id of the status to repost; the repost and the comment are both
     * sent against it.
     */
    public static final String EXTRA_ID = "extra_id";

    /**
     * 微博内容输入
     */
    private EditText mInputEditText;

    /**
     * 微博内容输入字数统计
     */
    private TextView mMaxLengthTextView;

    /**
     * 同时评论的CheckBox
     */
    private CheckBox mWhetherCommentCheckBox;

    /**
     * 被转发微博的ID
     */
    private String mId;

    /**
     * 转发类型
     */
    private static final String REPOST_BUZZ = "2";

    /**
     * 对 status 评论
     */
    private static final String COMMENT_TYPE_STATUS = "1";

    /**
     * Text captured when send is clicked, shared by the repost task and the follow-up comment
     * task.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sina_weibo_repost_layout);
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mInputEditText = (EditText) findViewById(R.id.sina_weibo_repost_layout_input_edittext);
        mMaxLengthTextView = (TextView) findViewById(R.id.sina_weibo_repost_layout_max_length_textview);
        mWhetherCommentCheckBox = (CheckBox) findViewById(R.id.sina_weibo_repost_layout_whether_comment_checkbox);
        // The "also comment" checkbox from the layout is always hidden.
        mWhetherCommentCheckBox.setVisibility(View.GONE);
    }

    @Override
    public void setListeners() {
        mInputEditText.addTextChangedListener(this);
    }

    @Override
    public void init() {
        mId = getIntent().getStringExtra(EXTRA_ID);
        initTitlebar(getString(R.string.repost) + getString(R.string.buzz));

        mTitlebarRightButton.setVisibility(View.VISIBLE);
        mTitlebarRightButton.setOnClickListener(this);
        // Send starts disabled and is enabled only by onTextChanged once between 1 and 140
        // characters are typed.
        mTitlebarRightButton.setEnabled(false);
    }

    /**
     * 微博转发
     */
    private void doStatusesRepostTask() {
        // Type "2" marks the request as a repost of the status mId.
        final StatusesRepostTask task = new StatusesRepostTask();
        task.setSourceId(mId);
        task.setText(status);
        task.setType(REPOST_BUZZ);
        executeTask(task, this);
    }

    /**
     * 微博评论
     */
    private void doCommentsCreateTask() {
        // Comments on the same status with the same text as the repost, using type "1" for a
        // status target.
        final CommentsCreateTask task = new CommentsCreateTask();
        task.setSourceId(mId);
        task.setText(status);
        task.setType(COMMENT_TYPE_STATUS);
        executeTask(task, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_bar_layout_right_button:
            // The wait dialog shown here is removed only in the result branches, so a null
            // response leaves it showing.
            showDialog(DIALOG_PLEASE_WAIT);
            // The text is stored before the task starts because both task builders read the field,
            // not the input box.
            status = mInputEditText.getText().toString();
            doStatusesRepostTask();
            break;
        default:
            break;
        }
        super.onClick(v);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Shows the characters left, or how many are over, against a 140 limit. For example, 100
     * characters shows 40 in gray with send enabled, while 150 shows 10 in red with send disabled.
     * Exactly 140 still counts as allowed; an empty field disables send too.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int len = mInputEditText.getText().toString().length();
        if (len <= 140) {
            len = 140 - len;
            mMaxLengthTextView.setTextColor(Color.GRAY);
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
        mMaxLengthTextView.setText(String.valueOf(len));
    }

    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onTaskFinished(Object object) {
        final BaseTask task = (BaseTask) object;
        final Response resp = task.getResponse();
        if (resp != null) {
            switch (task.getTaskId()) {
            case 65:
                if (resp.getStatusCode() == 200) {
                    // The comment is started and the screen finishes at once, without waiting for
                    // the comment task's own result.
                    doCommentsCreateTask();
                    removeDialog(DIALOG_PLEASE_WAIT);
                    showToast(getString(R.string.repost) + getString(R.string.success));
                    finish();
                } else {
                    // On failure the screen stays open with the typed text kept in the input box.
                    removeDialog(DIALOG_PLEASE_WAIT);
                    showToast(getString(R.string.repost) + getString(R.string.failure));
                }
                break;
            case 64:
                if (resp.getStatusCode() == 200) {
                    removeDialog(DIALOG_PLEASE_WAIT);
                    showToast(getString(R.string.repost) + getString(R.string.success));
                    finish();
                } else {
                    removeDialog(DIALOG_PLEASE_WAIT);
                    showToast(getString(R.string.repost) + getString(R.string.failure));
                }
                break;
            }
        }
    }
}
