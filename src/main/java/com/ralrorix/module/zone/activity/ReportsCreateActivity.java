/*
 * Collects a report about the user whose id arrives in the EXTRA_USER_ID extra and sends it with
 * ReportsCreateTask when the title bar send button is tapped. The text watcher disables sending
 * above 140 characters, and a 200 response whose text contains "id" shows a success toast and
 * closes the screen.
 */
package com.ralrorix.module.zone.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.module.zone.task.ReportsCreateTask;

public class ReportsCreateActivity extends CommonActivity implements
TextWatcher, InitData {

    private static final String TAG = ReportsCreateActivity.class
            .getSimpleName();
    
    public static final String EXTRA_USER_ID = "extra_user_id";

    private EditText mTextEditText;

    private String text;
    
    private Button mCommitButton;
    
    private String toUserId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reports_create_layout);
        toUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        // init touches only the title bar, so it can run before getViews looks up the edit text.
        init();
        getViews();
        setListeners();
    }

    @Override
    public void getViews() {
        mTextEditText = (EditText) findViewById(R.id.reports_create_layout_text_edittext);
        mCommitButton = (Button) findViewById(R.id.reports_create_layout_commit_button);
        // The commit button is hidden, which leaves the title bar button as the visible way to
        // send.
        mCommitButton.setVisibility(View.GONE);
    }

    @Override
    public void setListeners() {
        mCommitButton.setOnClickListener(this);
        mTextEditText.addTextChangedListener(this);
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.report_reason));
        mTitlebarRightButton.setVisibility(View.VISIBLE);
        mTitlebarRightButton.setText(R.string.send);
        mTitlebarRightButton.setOnClickListener(this);
    }


    /**
     * The target id comes straight from the intent extra and is null when the extra was not
     * supplied.
     */
    private void doReportsCreateTask(String toUserId , String text) {
        ReportsCreateTask task = new ReportsCreateTask( toUserId , text);
        executeTask(task, this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.reports_create_layout_commit_button:
        case R.id.title_bar_layout_right_button:
            text = mTextEditText.getText().toString();
            // Empty text is refused with a toast and no task starts.
            if (TextUtils.isEmpty(text)) {
                showToast("内容不能为空");
            } else {
                doReportsCreateTask(toUserId , text);
            }
            break;

        default:
            break;
        }
        // The superclass sees every click, including the send clicks handled above.
        super.onClick(v);
    }

    @Override
    public void afterTextChanged(Editable s) {
       
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String mText = mTextEditText.getText().toString();
        // The toast repeats on every change while the text stays over 140 characters. The
        // visible title bar send button is enabled again once the text is short enough.
        mTitlebarRightButton.setEnabled(mText.length() <= 140);
        if (mText.length() > 140) {
            showToast("举报内容不能超过140字");
        }
    }
    
    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        // A null or non-200 response shows nothing and leaves the screen open.
        if (resp != null && resp.getStatusCode() == 200) {
            switch (task.getTaskId()) {
            case 83:
                // Success depends on the response's string form containing "id"; otherwise the
                // failure toast shows and the screen stays open for another try.
                if (resp != null && resp.toString().contains("id")) {
                    showToast(getString(R.string.report_success));
                    finish();
                } else {
                    showToast(getString(R.string.report_send_failed));
                }
            default:
                break;
            }
        }
    }

}
