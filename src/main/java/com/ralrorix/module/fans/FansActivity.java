/*
 * Hosts the fans screen: a tab host with three child activities (nearby, following, recommend),
 * switched by three radio buttons, plus a title-bar filter button. On creation it binds views,
 * wires listeners, builds the tabs and starts a background request for page 1 of suggested users.
 * When a finished task reports id 29 with status 200, the first returned user's id is compared
 * with the id saved in app preferences to show or hide a "new recommendation" marker, and that
 * newest id is then saved.
 */
package com.ralrorix.module.fans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonTabActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.ExecuteAsyncTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;

import java.util.ArrayList;

public class FansActivity extends CommonTabActivity implements InitData,
        CompoundButton.OnCheckedChangeListener, ExecuteAsyncTask.TaskListener {

    public static final String TAG = FansActivity.class.getSimpleName();

    private TabHost mTabHost;

    private RadioButton mNearbyRadioButton, mMyFollowingRadioButton,
            mRecommendRadioButton;

    private Intent mNearbyFansIntent, mMyFollowingFansIntent,
            mRecommendFansIntent;

    /**
     * Holds the most recent async task; each executeTask call replaces it, so only the last
     * started task stays referenced here.
     */
    ExecuteAsyncTask mAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getViews, because findViewById only finds views in the
        // inflated content; setListeners then needs those views, and init needs the tab host.
        setContentView(R.layout.fans_layout);
        getViews();
        setListeners();
        init();

        // Started last, after the layout and tabs exist, so the result can update the indicator
        // view.
        doCheckSuggestionUserTask();
    }

    // checkSuggestionUser
    protected void doCheckSuggestionUserTask() {
        // Asks for the first page only; onTaskFinished looks at just the first user of the result.
        SuggestionsUsersTask task = new SuggestionsUsersTask();
        task.setPage("1");
        executeTask(task, this);
    }

    protected void executeTask(BaseTask baseTask, ExecuteAsyncTask.TaskListener taskListener) {
        // Wraps the task in an ExecuteAsyncTask whose listener gets the start and finish
        // callbacks.
        mAsyncTask = new ExecuteAsyncTask(baseTask, taskListener);
        // An array, so that the call is not taken for the static AsyncTask.execute(Runnable).
        mAsyncTask.execute(new BaseTask[] { null });
    }

    /**
     * INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift when it
     * toggles.
     */
    private void updateRecommendNewIndicator(boolean hasNewRecommend) {
        ImageView indicator = (ImageView) findViewById(R.id.fans_recommend_new_indicator);
        if (hasNewRecommend) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void getViews() {
        mNearbyRadioButton = (RadioButton) findViewById(R.id.fans_layout_nearby_radiobutton);
        mMyFollowingRadioButton = (RadioButton) findViewById(R.id.fans_layout_my_following_radiobutton);
        mRecommendRadioButton = (RadioButton) findViewById(R.id.fans_layout_recommend_radiobutton);
    }

    @Override
    public void setListeners() {
        mNearbyRadioButton.setOnCheckedChangeListener(this);
        mMyFollowingRadioButton.setOnCheckedChangeListener(this);
        mRecommendRadioButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.fans));
        // The filter button starts visible because Nearby, the first tab added, is the one shown
        // first.
        mTitlebarRightButton.setVisibility(View.VISIBLE);
        mTitlebarRightButton.setText(getString(R.string.filter));
        mTabHost = getTabHost();
        setupIntent();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_bar_layout_right_button:
            // Filtering is only signalled by a broadcast with the action string action_do_filter,
            // so any receiver must match that string exactly.
            sendBroadcast(new Intent("action_do_filter"));
            break;
        }

        // Passed on so the parent class can handle the click as well.
        super.onClick(view);
    }

    private void setupIntent() {
        mNearbyFansIntent = new Intent(this, NearbyFansActivity.class);
        mMyFollowingFansIntent = new Intent(this, MyFollowingFansActivity.class);
        mRecommendFansIntent = new Intent(this, RecommendFansActivity.class);

        // Tags double as indicator labels and must match the strings used in onCheckedChanged;
        // tabs are added in the order Nearby, MyFollowing, Recommend.
        mTabHost.addTab(buildTabSpec("Nearby",
                mNearbyFansIntent));
        mTabHost.addTab(buildTabSpec("MyFollowing",
                mMyFollowingFansIntent));
        mTabHost.addTab(buildTabSpec("Recommend",
                mRecommendFansIntent));
    }

    private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
        return mTabHost.newTabSpec(tag).setIndicator(tag).setContent(content);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, so only the newly selected button switches the tab.
        if (isChecked) {
            switch (buttonView.getId()) {
            case R.id.fans_layout_nearby_radiobutton:
                mTabHost.setCurrentTabByTag("Nearby");
                // The filter button shows only on the Nearby tab; the other two hide it with GONE.
                mTitlebarRightButton.setVisibility(View.VISIBLE);
                break;
            case R.id.fans_layout_my_following_radiobutton:
                mTabHost.setCurrentTabByTag("MyFollowing");
                mTitlebarRightButton.setVisibility(View.GONE);
                break;
            case R.id.fans_layout_recommend_radiobutton:
                mTabHost.setCurrentTabByTag("Recommend");
                mTitlebarRightButton.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onTaskStart(Object object) {
    	
    }

    @Override
    public void onTaskFinished(Object object) {
    
    	// The cast is unchecked, so any object passed here must be a BaseTask.
    	BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        // A null response ends handling with just a log line.
        if (resp == null) {
            LogUtil.log(TAG, "response is null");
            return;
        }

        switch (task.getTaskId()) {
        // Only task id 29 is handled; any other id does nothing.
        case 29:
            if (resp.getStatusCode() == 200) {
                ArrayList<User> datas = User.constructUsers(resp.asJsonObject());
                // A null or empty list leaves both the indicator and the stored id untouched.
                if (datas == null || datas.size() == 0) {
                    return;
                }
                User latestUser = datas.get(0);
                String lastNewFriend = AppPreference.getInstance().getString(
                        "last_recommend_user_id");
                // Example: stored id "u7" and newest user "U7" match ignoring case, so the marker
                // hides; a newest user "u9" differs, so it shows.
                if (latestUser.getId().equalsIgnoreCase(lastNewFriend)) {
                    updateRecommendNewIndicator(false);
                } else {
                    updateRecommendNewIndicator(true);
                }
                // Saving the newest id after the comparison means the marker stays up only until a
                // later check returns the same first user.
                AppPreference.getInstance().putString(
                        "last_recommend_user_id",
                        latestUser.getId());
            }
            break;
        }
    
    }

}
