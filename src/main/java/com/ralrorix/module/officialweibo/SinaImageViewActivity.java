/*
 * Shows a single image whose URL arrives in the starting intent under EXTRA_URL. onCreate inflates
 * the layout, then looks up views, attaches listeners and loads the image, in that order, because
 * setListeners and init use the fields that getViews fills. The back button closes the activity.
 * The save button only shows a toast, and other clicks fall through to the base activity's
 * handler.
 */
package com.ralrorix.module.officialweibo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.activity.BaseActivity;
import com.ralrorix.framework.activity.InitData;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.ImageSDCard;

public class SinaImageViewActivity extends BaseActivity implements InitData {
    /**
     * Intent extra key holding the URL of the image to display.
     */
    public static final String EXTRA_URL = "extra_url";
    
    private ImageView imageView;
    private Button back;
    private Button save;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_image_view_layout);
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        imageView = (ImageView) findViewById(R.id.sina_image_view_layout_imageview);
        back = (Button) findViewById(R.id.sina_image_view_layout_back_button);
        save = (Button) findViewById(R.id.sina_image_view_layout_save_button);
    }

    @Override
    public void setListeners() {
        back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sina_image_view_layout_back_button:
                finish();
                break;
            case R.id.sina_image_view_layout_save_button:
                // Nothing is written here; the toast only displays ImageSDCard.IMAGE_PATH after
                // its label.
                showToast("文件路径：" + ImageSDCard.IMAGE_PATH);
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void init() {
        // A missing extra yields a null url, which is passed to the loader unchanged.
        String url = getIntent().getStringExtra(EXTRA_URL);
        AsyncImageLoader.getInstance().load(url, ImageSDCard.ORIGIN, imageView);
    }

}
