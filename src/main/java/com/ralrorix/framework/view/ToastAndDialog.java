/*
 * Shows a banner message by adding a white-text TextView to an Activity's content view. The view
 * slides down by its own height while fading from half to full opacity over 500 ms. From 1500 ms
 * it slides back up and fades to half opacity over another 500 ms.
 */
package com.ralrorix.framework.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;

public class ToastAndDialog {
	/**
	 * context must be an Activity, or the cast below throws ClassCastException. The banner stays
	 * attached to the content view, and fill-after leaves it moved up out of its slot.
	 */
	public static void Toast (Context context,String message,int duration){
		
		TextView mContentV = new TextView(context);
	    mContentV.setText(message);
	    mContentV.setBackgroundResource(R.drawable.ic_tipline);
	    mContentV.setGravity(Gravity.CENTER_HORIZONTAL);
	    mContentV.setPadding(0,8,0,0);
	    mContentV.setTextSize(18);
	    mContentV.setTextColor(Color.parseColor("#ffffff"));
	    
	    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    ((Activity) context).addContentView(mContentV, mLayoutParams);
	    // Measuring with unspecified specs gives the text's natural height, which sets the slide
	    // distance for both translations.
	    mContentV.measure(0, 0);
	    
	    TranslateAnimation ta = new TranslateAnimation(0, 0, -mContentV.getMeasuredHeight(), 0);
		ta.setDuration(500);
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1f);
		aa.setDuration(500);
		
	 	
		TranslateAnimation slideOut = new TranslateAnimation(0, 0, 0, -mContentV.getMeasuredHeight());
		slideOut.setDuration(500);
		slideOut.setStartOffset(1500);
		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0.5f);
		fadeOut.setDuration(500);
		fadeOut.setStartOffset(1500);
		
	    
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(slideOut);
		as.addAnimation(fadeOut);
		as.addAnimation(ta);
		as.addAnimation(aa);
		as.setFillAfter(true);
		
		mContentV.startAnimation(as);
	}
}
