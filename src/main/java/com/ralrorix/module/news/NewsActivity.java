/*
 * Shows a pull-to-refresh list of news pages and opens a detail screen on tap. Every load goes
 * through doNewsTask, which runs a NewsTask for the page in mPage. onTaskFinished matches task id
 * 71 and either replaces the adapter with page 1 or appends a later page to it. A pull resets
 * mPage to 1 and the footer's "more" text advances it. A failed later page steps mPage back so the
 * same page is asked for again.
 */
package com.ralrorix.module.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class NewsActivity extends BaseActivity implements  InitData, AdapterView.OnItemClickListener, PullToRefreshListView.OnChangeStateListener{ 
    /**
     * Intent extra key under which NewsDetailActivity reads the id of the news to show.
     */
    public static final String NEWS_ID = "newsId";
    private static final String TAG = NewsActivity.class.getSimpleName();
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListview;
    /**
     * Page the most recent request asked for; it starts at 1 and is the base that loadMoreNews
     * increments.
     */
    private int mPage = 1;
    private RelativeLayout mLoading;
    private RelativeLayout         mListFootLayout;
    private TextView               mMore;
    private NewsAdapter mNewsAdapter;
   
    private Button mBackButton;
    private TextView mTitleTextView;      // 标题文本
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_weibo_layout);
        getViews();
        setListeners();
        init();
       
    }
    @Override
    public void getViews() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_view_layout_container);
        mListview = mPullToRefreshListView.getList();
        mBackButton = (Button) findViewById(R.id.title_bar_layout_left_button);
        mTitleTextView = (TextView) findViewById(R.id.title_bar_layout_title_textview);
        
        // The footer holds both the "more" text and a loading layout; loadMoreNews and
        // onTaskFinished switch which of the two is visible while a later page loads.
        mListFootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.listitem_footer_layout, null);
        mMore = (TextView) mListFootLayout.findViewById(R.id.listitem_footer_layout_more_textview);
        mLoading = (RelativeLayout) mListFootLayout.findViewById(R.id.listitem_footer_layout_loading_layout);
        mListview.addFooterView(mListFootLayout);
    }

    @Override
    public void setListeners() {
        mListview.setOnItemClickListener(this);
        mBackButton.setOnClickListener(this);
        mPullToRefreshListView.setOnChangeStateListener(this);
        mMore.setOnClickListener(this);
        
    }

    @Override
    public void init() {
        mTitleTextView.setText(getString(R.string.news));
        doNewsTask();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.listitem_footer_layout_more_textview:
                loadMoreNews();
                break;
            default:
                break;
        }
        // Ids not handled in the switch, such as the back button, still reach BaseActivity.onClick
        // afterwards.
        super.onClick(v);
    }

    
    @Override
    public void onChangeState(PullToRefreshListView container, int state) {
        switch (state) {
            case PullToRefreshListView.STATE_REFRESHING:
                // 刷新
               mPage = 1;
               doNewsTask();
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item, which the list gives for the footer row added in getViews, shows a toast
        // instead of opening details.
        News news = (News)parent.getItemAtPosition(position);
        if(news !=null ) {
           Utility.showNewsDetailActivity(this, news.getId());
        }else {
            showToast(getString(R.string.no_news));
        }
        
    }
    
    public void loadMoreNews() {
        // No first page yet: load it instead.
        if(mNewsAdapter==null){
            mPage=1;
            doNewsTask();
            return;
        }
        // Example: with page 2 shown, mPage becomes 3; the "more" text is hidden and the loading
        // layout shown until onTaskFinished swaps them back.
        mPage++;
        mMore.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        doNewsTask();
    }
    
    public void doNewsTask(){
        NewsTask task=new NewsTask();
        // The page is stored on the task as a string so onTaskFinished can read back which page
        // this response belongs to.
        task.setPage(String.valueOf(mPage));
        executeTask(task, this);
    }
    
    @Override
    public void onTaskFinished(Object object) {
        BaseTask task =(BaseTask) object;
        Response resp =task.getResponse();
        if(resp ==null){
            LogUtil.log(TAG, "response is null");
        }else{
            switch (task.getTaskId()) {
                case 71:
                    // The request's own page tells a "more" from a load of page 1: a pull and a
                    // "more" may both be under way.
                    int page=Integer.parseInt(((NewsTask) task).getPage());
                    if(resp.getStatusCode()==200){
                        if(page>1){
                            mMore.setVisibility(View.VISIBLE);
                            mLoading.setVisibility(View.GONE);
                            // Appends to the existing adapter. A page above 1 is only requested
                            // after a page-1 load has created mNewsAdapter, because loadMoreNews
                            // otherwise loads page 1.
                            mNewsAdapter.addNews(News.constructNews(resp.asJsonObject()));
                            mNewsAdapter.notifyDataSetChanged();
                        }else{
                            mPullToRefreshListView.onRefreshComplete();
                            // Page 1 replaces the whole list with a new adapter rather than
                            // merging, so a pull drops any later pages loaded before it.
                            mNewsAdapter = new NewsAdapter(News.constructNews(resp.asJsonObject()));
                            mListview.setAdapter(mNewsAdapter);
                            
                        }
                    }else{
                        // A failed request ends the pull, and a failed "more" asks for the same page again.
                        mPullToRefreshListView.onRefreshComplete();
                        if(page>1){
                            // Example: a failed page 3 sets mPage to 2, so the next "more" click
                            // asks for page 3 again.
                            mPage=page-1;
                            mMore.setVisibility(View.VISIBLE);
                            mLoading.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
