/*
 * Shows the user's block list in a pull-to-refresh list with a "more" footer. The user can open a
 * listed user's zone, remove one user after a long press, or clear everything from the title bar.
 * Every network call goes through executeTask with this activity as the listener, so
 * onTaskFinished dispatches by task id: 84 applies a loaded page, and 85 and 87 handle the removal
 * replies. mPage and isMore are the shared state that tie what started a load to how its result is
 * applied.
 */
package com.ralrorix.module.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.BaseActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.view.PullToRefreshListView;
import com.ralrorix.module.fans.User;
import com.ralrorix.module.zone.model.BlackUserAdapter;
import com.ralrorix.module.zone.task.BlaskListAllDestroyTask;
import com.ralrorix.module.zone.task.BlaskListDestroyTask;

/**
 * 黑名单
 */
public class BlackListActivity extends BaseActivity implements InitData,
        View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshListView.OnChangeStateListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = BlackListActivity.class.getSimpleName();

    private PullToRefreshListView mPullToRefreshListView;

    /**
     * Created in getViews before it is set on the list. init reads its count to choose between the
     * empty text and the clear button.
     */
    private BlackUserAdapter mAdapter;

    private ListView mListview;

    private Button mBackButton;

    private TextView mTvEmpty;

    /**
     * Page sent to BlackListTask. It is reset to 1 on pull-to-refresh and after each successful
     * removal, and raised by one for each "more" request (lowered again if that request fails).
     */
    private int mPage = 1;

    private RelativeLayout mListFootLayout;

    private TextView mMore;

    private RelativeLayout mLoading;

    /**
     * True while a "more" request is in flight. onTaskFinished reads it to append rather than
     * replace and to restore the footer.
     */
    private boolean isMore;

    /**
     * Lets onTaskStart show the wait dialog only for the first task of this activity. Later loads
     * show the refresh header or the footer spinner instead.
     */
    private boolean mFirstTimeShowDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.sina_weibo_layout);
        getViews();
        setListeners();
        init();
        // The first load runs with mPage at 1 and isMore false, so its result replaces the list.
        doGetBlackListTask();
    }

    @Override
    public void getViews() {
        mAdapter = new BlackUserAdapter();
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_view_layout_container);
        mBackButton = (Button) findViewById(R.id.title_bar_layout_left_button);

        mListview = mPullToRefreshListView.getList();
        mListview.setAdapter(mAdapter);

        mTvEmpty = (TextView) findViewById(R.id.pull_to_refresh_view_layout_list_empty);
        mTvEmpty.setText(getString(R.string.black_list_label_empty));

        mListFootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.listitem_footer_layout, null);
        mMore = (TextView) mListFootLayout.findViewById(
                R.id.listitem_footer_layout_more_textview);
        mLoading = (RelativeLayout) mListFootLayout.findViewById(
                R.id.listitem_footer_layout_loading_layout);

        // The footer adds a row after the users, and getItemAtPosition returns null for it, which
        // the item click handlers check.
        mListview.addFooterView(mListFootLayout);
    }

    @Override
    public void setListeners() {
        mBackButton.setOnClickListener(this);
        mPullToRefreshListView.setOnChangeStateListener(this);
        mListview.setOnItemClickListener(this);
        mMore.setOnClickListener(this);
        mListview.setOnItemLongClickListener(this);
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.black_list));

        // init runs again after each successful load, so the clear button and empty text follow
        // the adapter: zero users hides the button and shows the text.
        if (mAdapter.getCount() == 0) {
            mTitlebarRightButton.setVisibility(View.INVISIBLE);
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mTitlebarRightButton.setVisibility(View.VISIBLE);
            // The clear listener is attached only once the list has users.
            mTitlebarRightButton.setOnClickListener(this);
            mTitlebarRightButton.setText(R.string.clear);
            mTvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.listitem_footer_layout_more_textview:
                onLoadingMore();
                break;
            case R.id.title_bar_layout_right_button:
                showBlackListAllDestroyDialog();
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Null for the footer row, which is then ignored.
        User user = (User) parent.getItemAtPosition(position);
        if (user != null) {
            Utility.showZoneActivity(this, user.getId());
        }
    }

    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        // Removed for every finished task, even though onTaskStart shows it only once.
        removeDialog(DIALOG_PLEASE_WAIT);
        if (resp == null) {
            LogUtil.log(TAG, "response is null");
        } else {
            switch (task.getTaskId()) {
                case 84:
                    // Only status 200 counts as success. Any other code goes to the failure
                    // branches below.
                    if (resp.getStatusCode() == 200) {
                        // A "more" load gives the footer back its text. Any other load was started
                        // by refresh or creation and ends the pull-to-refresh state. A "more" page
                        // is appended; any other load replaces the list.
                        if (isMore) {
                            isMore = false;
                            mMore.setVisibility(View.VISIBLE);
                            mLoading.setVisibility(View.GONE);
                            mAdapter.addUsers(User.constructUsers(resp.asJsonObject()));
                        } else {
                            mPullToRefreshListView.onRefreshComplete();
                            mAdapter.reloadUsers(User.constructUsers(resp.asJsonObject()));
                        }
                        mAdapter.notifyDataSetChanged();
                        init();
                    } else if (isMore) {
                        // A failed "more" load gives the footer back and takes back its page.
                        isMore = false;
                        mPage--;
                        mMore.setVisibility(View.VISIBLE);
                        mLoading.setVisibility(View.GONE);
                    } else {
                        mPullToRefreshListView.onRefreshComplete();
                    }
                    break;
                case 85:
                    // Success needs both status 200 and the substring "ok" anywhere in the reply
                    // text. The list then reloads from page 1, so the removed user drops out.
                    if (resp.getStatusCode() == 200 && resp.toString().contains("ok")) {
                        showToast(getString(R.string.black_list_destroy_success));
                        mPage = 1;
                        doGetBlackListTask();
                    } else {
                        showToast(getString(R.string.black_list_destroy_failed));
                    }
                    break;
                    
                case 87:
                    // Uses the same test as a single removal. The page-1 reload lets init show the
                    // empty text if no users remain.
                    if (resp.getStatusCode() == 200 && resp.toString().contains("ok")) {
                        showToast(getString(R.string.black_list_all_destroy_success));
                        mPage = 1;
                        doGetBlackListTask();
                    } else {
                        showToast(getString(R.string.black_list_destroy_failed));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onTaskStart(Object object) {
        if (!mFirstTimeShowDialog) {
            showDialog(DIALOG_PLEASE_WAIT);
            mFirstTimeShowDialog = true;
        }
        super.onTaskStart(object);
    }

    @Override
    public void onChangeState(PullToRefreshListView container, int state) {
        switch (state) {
            // Only the refreshing state starts a load, from page 1. All other states are ignored.
            case PullToRefreshListView.STATE_REFRESHING:
                mPage = 1;
                doGetBlackListTask();
                break;

            default:
                break;
        }

    }

    /**
     * Example: with two pages loaded, mPage is 2, so this sends page 3, and a failed reply brings
     * it back to 2.
     */
    public void onLoadingMore() {
        isMore = true;
        // The page number goes up before the request is sent. The footer shows the loading view
        // until onTaskFinished gets the result.
        mPage++;
        mMore.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        doGetBlackListTask();
    }

    /**
     * Sends whatever mPage holds at call time, so callers set or change it first. The page size
     * stays at the task's default of 20.
     */
    public void doGetBlackListTask() {
        BlackListTask task = new BlackListTask();
        task.setPage(mPage);
        executeTask(task, this);
    }

    /**
     * 黑名单全部删除
     */
    private void doBlackListALLDestroyTask() {
        BlaskListAllDestroyTask task = new BlaskListAllDestroyTask();
        executeTask(task, this);
    }

    /**
     * 黑名单删除
     * 
     * @param userId
     */
    private void doBlackListDestroyTask(String userId) {
        BlaskListDestroyTask task = new BlaskListDestroyTask();
        task.setUserId(userId);
        executeTask(task, this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header rows; the footer has no user.
        User user = (User) parent.getItemAtPosition(position);
        if (user == null) {
            return false;
        }
        // Final so the OK listener of the dialog can capture it.
        final String userId = user.getId();
        showBlackListDestroyDialog(userId);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    private void showBlackListDestroyDialog(final String userId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.black_list_destroy_title);
        builder.setMessage(R.string.black_list_destroy_tips);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                doBlackListDestroyTask(userId);
            }
        });
        // Cancel does nothing beyond closing the dialog, which the AlertDialog buttons do by
        // default.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * 显示黑名单全部删除对话框
     */
    private void showBlackListAllDestroyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.black_list_destroy_title);
        builder.setMessage(R.string.black_list_destroy_all_tips);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing starts only after OK, and its result comes back through onTaskFinished.
                doBlackListALLDestroyTask();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

}
