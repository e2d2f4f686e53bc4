/*
 * Shows an image full screen in a popup over parent. The layout is inflated, the image is
 * requested from AsyncImageLoader at the MIDDLE size, and the popup opens centred with its own
 * animation style.
 */
package com.ralrorix.framework.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;
import com.ralrorix.framework.core.AsyncImageLoader;
import com.ralrorix.framework.core.ImageSDCard;

public class PopImageView {
    public static void show(View parent,String imageUrl){
        final RelativeLayout layout = (RelativeLayout) LayoutInflater
        .from(FansbookApp.getContext())
                .inflate(R.layout.pop_imageview_layout, null);
        ImageView imageView = (ImageView) layout
                .findViewById(R.id.pop_imageview_layout_photo_imageview);
        AsyncImageLoader.getInstance().load(
                imageUrl,
                ImageSDCard.MIDDLE,
                imageView);

        // The popup covers the whole screen and is focusable. A tap anywhere on its layout
        // dismisses it through the click listener set below.
        final PopupWindow popupWindow = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(
               R.style.PopwindowAnimStyle);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
}
