/*
 * Shows one news item in full. init reads the id from the NewsActivity.NEWS_ID extra and runs a
 * NewsShowTask. onTaskFinished matches task id 72 and, on status 200, fills the title, formatted
 * time, photo, body text and comment count from the returned JSON. Any other status or a null
 * response leaves the screen as laid out.
 */
package com.ralrorix.module.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.CommonActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.BaseTask;
import com.ralrorix.framework.core.ImageSDCard;
import com.ralrorix.framework.core.Response;
import com.ralrorix.framework.utils.FormatUtil;
import com.ralrorix.framework.utils.LogUtil;

public class NewsDetailActivity extends CommonActivity implements InitData  {
    private static final String TAG = NewsDetailActivity.class.getSimpleName();
    private TextView newsTitle;
    private TextView newsText;
    private TextView newsCreatedTime;
    private ImageView  newsPhoto;
    private String newsId;
    private TextView comment_count;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_layout);
        // init runs before getViews, so it must not touch the view fields; here it only sets the
        // title bar and starts the request, whose result fills the views in onTaskFinished.
        init();
        getViews();
        setListeners();
    }

    @Override
    public void getViews() {
        newsTitle=(TextView) findViewById(R.id.news_detail_layout_title_textview);
        newsText=(TextView) findViewById(R.id.news_detail_layout_content_textview);
        newsPhoto=(ImageView)findViewById(R.id.news_detail_layout_photo_imageview);
        newsCreatedTime=(TextView) findViewById(R.id.news_detail_layout_time_textview);
        comment_count=(TextView) findViewById(R.id.news_detail_layout_comments_count_textview);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void init() {
       super.initTitlebar(getString(R.string.news_detail));
       // A missing extra leaves newsId null, and NewsShowTask then sends no id parameter.
       newsId=getIntent().getStringExtra(NewsActivity.NEWS_ID);
       doNewsShowTask();
    }
    
    @Override
    public void onClick(View v) {
      super.onClick(v);
    }
    
    public void doNewsShowTask(){
       NewsShowTask task =new NewsShowTask();
        task.setId(newsId);
        executeTask(task,this);
    }
    @Override
    public void onTaskFinished(Object object) {
        BaseTask task =(BaseTask) object;
        Response resp =task.getResponse();
        if(resp ==null){
            LogUtil.log(TAG, "response is null");
        }else{
            switch (task.getTaskId()) {
                case 72:
                    if(resp.getStatusCode()==200){
                        News news=new News(resp.asJsonObject());
                        newsTitle.setText(news.getTitle());
                        newsCreatedTime.setText(FormatUtil.parseDateTime(news.getCreatedAt()));
                        if(!TextUtils.isEmpty(news.getPhotoUrl())){
                            // Every "origin" in the photo URL is replaced with "middle" before the
                            // image is loaded into newsPhoto; an empty photo URL leaves the image
                            // view as laid out.
                            AsyncImageLoader.getInstance().load(news.getPhotoUrl().replace("origin", "middle"), ImageSDCard.SMALL, newsPhoto);
                        }
                        // Eight leading spaces indent the first line of the body text.
                        newsText.setText("        "+news.getText());
                        String comments=news.getCommentsCount();
                        // A count of "0" leaves the comment count view showing its layout text.
                        if(!comments.equals("0")){
                           comment_count.setText(comments);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
