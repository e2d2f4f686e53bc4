/*
 * Shows an official Weibo account's timeline in a pull-to-refresh list with a "more" footer,
 * loading pages through a timeline task and refreshing comment and repost counts through a count
 * task. init shows locally cached statuses if any exist; otherwise it fetches the first page
 * behind a wait dialog. A pull sets mSinceId from the newest row to fetch newer statuses, and the
 * footer sets mMaxId from the oldest row to fetch older ones. isMore tells onTaskFinished whether
 * to append or prepend the result. onDestroy rewrites the local cache from the adapter on a
 * background thread.
 */
package com.ralrorix.module.officialweibo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.BaseActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.AppPreference;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.provider.SinaWeiboStatusManager;
import com.ralrorix.framework.sinamodel.Count;
import com.ralrorix.framework.sinamodel.Status;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.LogUtil;
import com.ralrorix.framework.utils.Utility;
import com.ralrorix.framework.view.PullToRefreshListView;
import com.ralrorix.framework.view.ToastAndDialog;

import org.apache.http.HttpStatus;

import java.util.ArrayList;
import java.util.HashMap;

public class SinaWeiboActivity extends BaseActivity implements InitData, View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnChangeStateListener
{
    private final static String TAG = SinaWeiboActivity.class.getSimpleName();

    private PullToRefreshListView mPullToRefreshListView;

    private TextView mLastRefreshTime;

    private Button mBackButton;

    private ListView mListview;

    private TextView mTitleTextView;
    /**
     * Reused for several lists: the cache loaded in init, each fetched page, and the adapter's
     * list.
     */
    private ArrayList<Status> mStatus;
    private SinaStatusesAdapter mSinaStatusesAdapter;

    private RelativeLayout mListFootLayout; //List add footer layout.
    private RelativeLayout mLoading;
    private TextView mMore;

    /**
     * Upper bound for the next timeline request: the oldest shown status id during a load-more. It
     * is cleared by a pull that finds a newest status and by a load-more on an empty list.
     */
    private String mMaxId;
    /**
     * Set by refreshLatestData from the first row and cleared by LoadingMoreWeibo, so a load-more
     * never carries the pull's lower bound.
     */
    private String mSinceId;  //Load latest data.

    /**
     * Marks an outstanding load-more request. onTaskFinished reads it to choose between appending
     * (after dropping the repeated status) and prepending, and it is false after every non-null
     * timeline response.
     */
    private boolean isMore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sina_weibo_layout);

        getViews();
        setListeners();
        // getViews must run first, because setListeners and init use the views it finds.
        init();
    }

    @Override
    public void getViews()
    {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_view_layout_container);
        mLastRefreshTime = (TextView) findViewById(R.id.pull_to_refresh_view_layout_time);

        mListview = mPullToRefreshListView.getList();
        mBackButton = (Button) findViewById(R.id.title_bar_layout_left_button);
        mTitleTextView = (TextView) findViewById(R.id.title_bar_layout_title_textview);
        
        mListFootLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.listitem_footer_layout, null);
        mMore = (TextView) mListFootLayout.findViewById(R.id.listitem_footer_layout_more_textview);
        mLoading = (RelativeLayout) mListFootLayout.findViewById(R.id.listitem_footer_layout_loading_layout);
        
        // The footer is attached before init calls setAdapter, an order that older Android
        // versions require for list footers.
        mListview.addFooterView(mListFootLayout);
    }

    @Override
    public void setListeners()
    {
        mListview.setOnItemClickListener(this);
        mBackButton.setOnClickListener(this);
        mPullToRefreshListView.setOnChangeStateListener(this);
        mMore.setOnClickListener(this);
    }

    @Override
    public void init()
    {
        mTitleTextView.setText(getString(R.string.official_weibo));

        mStatus = new ArrayList<Status>();
        mSinaStatusesAdapter = new SinaStatusesAdapter(mStatus);
        mListview.setAdapter(mSinaStatusesAdapter);

        refreshLastTime();

        // isLocalExistStatuses reassigns mStatus to the cached statuses, and that list is the one
        // added to the adapter below. The cached path sends no count request, so cached counts
        // stay until the next pull.
        if (isLocalExistStatuses())
        {
            mSinaStatusesAdapter.addStatuses(mStatus);
            mSinaStatusesAdapter.notifyDataSetChanged();
        }
        else
        {
            // The wait dialog stays up until a timeline response removes it.
            showDialog(DIALOG_PLEASE_WAIT);
            doSinaStatusesUserTimelineTask();
        }
    }

    public void LoadingMoreWeibo()
    {
        isMore = true;
        // The spinner replaces the "more" text until task 20's result, which swaps them back.
        mMore.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        // A load-more carries only max_id, or no bound at all when the list is empty.
        mSinceId = null;
        // The oldest shown status becomes max_id. The result handler drops the first returned
        // status as a repeat of this one. With no status shown, the first page is asked for.
        if (mSinaStatusesAdapter.getCount() == 0)
        {
            // With isMore false the result is treated as a fresh page: nothing is dropped, it goes
            // to the top and the refresh time is saved.
            isMore = false;
            mMaxId = null;
            doSinaStatusesUserTimelineTask();
            return;
        }
        // The last row is the oldest, since pulls prepend and load-mores append; with 3 rows,
        // index 2 supplies max_id.
        mMaxId = mSinaStatusesAdapter.getStatuses().get(mSinaStatusesAdapter.getCount()-1).getId();
        doSinaStatusesUserTimelineTask();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.listitem_footer_layout_more_textview:
                LoadingMoreWeibo();
                break;
            default:
                break;
        }
        // Every click also reaches BaseActivity.onClick, including the back button, which has no
        // case here.
        super.onClick(v);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cache at most the first 20 statuses locally.
        new Thread() {
            public void run() 
            {
                final int NUM = 20;
                SinaWeiboStatusManager.getInstance().deleteAllStatuses();
                ArrayList<Status> statuses = mSinaStatusesAdapter.getStatuses();
                for (int i = 0, size = statuses.size() > NUM ? NUM : statuses.size(); i < size; ++i)
                {
                    SinaWeiboStatusManager.getInstance().addStatus(statuses.get(i));
                }
            }
        }.start();
    }
    /**
     * Loads the local cache into mStatus as a side effect and reports whether it held any status.
     */
    private boolean isLocalExistStatuses()
    {
        mStatus = SinaWeiboStatusManager.getInstance().getStatuses();
        return mStatus.size() == 0 ? false : true;
    }

    /**
     * Joins every shown id with a trailing comma and sends one count request; rows 11 and 12 give
     * "11,12,". With no rows the string is empty and no request is made.
     */
    private void refreshCount()
    {
        mStatus = mSinaStatusesAdapter.getStatuses();
        final StringBuilder sb = new StringBuilder();
        for (Status status : mStatus)
        {
            sb.append(status.getId() + ",");
        }
        final String ids = sb.toString();
        if (!TextUtils.isEmpty(ids))
        {
            doSinaStatusesCountTask(ids);
        }
    }

    private void doSinaStatusesUserTimelineTask()
    {
        final SinaStatusesUserTimelineTask task = new SinaStatusesUserTimelineTask();
        final String officialWeibo = AppPreference.getInstance().getString("official_weibo");
        task.setScreenName(officialWeibo);
        // Used only while no official name is stored yet.
        task.setUid(FansbookApp.SINA_UID);
        // A bound is set on the task only when it is non-empty, so a first load or an empty-list
        // load-more sends neither bound.
        if (!TextUtils.isEmpty(mSinceId))
        {
            task.setSinceId(mSinceId);
        }
        if (!TextUtils.isEmpty(mMaxId))
        {
            task.setMaxId(mMaxId);
        }
        executeTask(task, this);
    }

    private void doSinaStatusesCountTask(final String ids)
    {
        final SinaStatusesCountTask task = new SinaStatusesCountTask();
        task.setIds(ids);
        executeTask(task, this);
    }

    @Override
    public void onChangeState(PullToRefreshListView container, int state)
    {
        // Only the refreshing state starts a request; other pull states are ignored.
        switch (state)
        {
            case PullToRefreshListView.STATE_REFRESHING:
                refreshLatestData();
                break;
            default:
                break;
        }
    }

    private void refreshLastTime()
    {
        final long time = mAppPreference.getLong("sina_weibo_last_refresh_time");
        // 0 means no refresh time was ever saved, and the label is then left as it is.
        if (time != 0)
        {
            mLastRefreshTime.setText(getString(R.string.updated_at) + FormatUtil.parseRefreshTime(time));
        }
    }

    private void refreshLatestData()
    {
        ArrayList<Status> statuses = mSinaStatusesAdapter.getStatuses();
        // Row 0 is the newest status, so its id becomes since_id. With no rows, both bounds keep
        // their earlier values.
        Status status = statuses.isEmpty() ? null : statuses.get(0);
        if (status != null)
        {
            mSinceId = status.getId();
            mMaxId = null;
        }
        doSinaStatusesUserTimelineTask();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        final Status status = (Status) parent.getItemAtPosition(position);
        // The footer row has no status.
        if (status != null)
        {
            Utility.showSinaWeiboDetailActivity(this, status);
        }
    }

    @Override
    public void onTaskFinished(Object object)
    {
        final BaseTask task = (BaseTask) object;
        final Response resp = task.getResponse();
        // A null response is only logged; the dialog, footer and pull views are left unchanged.
        if (resp == null)
        {
            LogUtil.log(TAG, "response is null");
        }
        else
        {
            switch (task.getTaskId())
            {
                case 20:
                    // The footer is restored for every task-20 response before the outcome is
                    // checked; an empty load-more hides it again below.
                    mMore.setVisibility(View.VISIBLE);
                    mLoading.setVisibility(View.GONE);
                    if(resp.getStatusCode() == HttpStatus.SC_OK)
                    {
                        mStatus = Status.constructStatuses(resp.asJsonObject());
                        if (mStatus != null && mStatus.size() > 0)
                        {
                            // The count is taken before remove(0), so a load-more page of 21
                            // statuses reports 21 although 20 are appended.
                            ToastAndDialog.Toast(SinaWeiboActivity.this, getString(R.string.loaded_for_you) + mStatus.size() + getString(R.string.num_of_new_data), 3000);
                            if (isMore)
                            {
                                // A page holding only the repeated status leaves an empty list, so
                                // nothing is appended while the footer stays visible.
                                mStatus.remove(0);
                                mSinaStatusesAdapter.addStatuses(mStatus);
                                isMore = false;
                            }
                            else
                            {
                                mPullToRefreshListView.onRefreshComplete();
                                mAppPreference.putLong("sina_weibo_last_refresh_time", System.currentTimeMillis());
                                refreshLastTime();
                                // The new page goes above the existing rows: [A, B] plus [X, Y]
                                // gives [X, Y, A, B].
                                mSinaStatusesAdapter.addStatuses(0, mStatus);
    
                                // After a pull or first load, counts are fetched again for every
                                // row, old ones included.
                                refreshCount();
                            }
                            mSinaStatusesAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            if (isMore)
                            {
                                // An empty load-more hides both footer views, so the footer offers
                                // nothing more until a later timeline result shows the text again.
                                mMore.setVisibility(View.GONE);
                                mLoading.setVisibility(View.GONE);
                                isMore = false;
                            }
                            else
                            {
                                mAppPreference.putLong("sina_weibo_last_refresh_time", System.currentTimeMillis());
                                mPullToRefreshListView.onRefreshComplete();
                                refreshLastTime();
    
                                ToastAndDialog.Toast(SinaWeiboActivity.this, getString(R.string.please_waiting_again), 3000);
    
                                refreshCount();
                            }
                        }
                        // Reached for both outcomes of a 200 response, so it also closes a
                        // first-load dialog whose page was empty.
                        removeDialog(DIALOG_PLEASE_WAIT);
                    }
                    else
                    {
                        // A failed request ends the wait, the pull and the "more" state.
                        removeDialog(DIALOG_PLEASE_WAIT);
                        mPullToRefreshListView.onRefreshComplete();
                        isMore = false;
                    }
                    break;
                case 26:
                    if (resp.getStatusCode() == HttpStatus.SC_OK)
                    {
                        final HashMap<String, Count> counts = Count.constructCounts(resp.getResponseStr());
                        final ArrayList<Status> statuses = new ArrayList<Status>();

                        // Statuses with no entry in the count map keep their counts. parseInt
                        // throws NumberFormatException on a non-numeric count.
                        for (Status status : mSinaStatusesAdapter.getStatuses())
                        {
                            final Count count = counts.get(status.getId());
                            if (count != null)
                            {
                                status.setCommentsCount(Integer.parseInt(count.getComments()));
                                status.setRepostsCount(Integer.parseInt(count.getReposts()));
                            }
                            statuses.add(status);
                        }
                        // The same status objects are set back in their original order, with their
                        // counts updated in place.
                        mSinaStatusesAdapter.setStatuses(statuses);
                        mSinaStatusesAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
