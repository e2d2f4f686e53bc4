/*
 * Switches a two-page ViewFlipper on horizontal flings and updates a page indicator to match. Only
 * onFling acts; the other gesture callbacks do nothing. isFirstPage records which page is shown,
 * so the flipper must start on its first page and must not be flipped by other code, or the flag
 * and the indicator drift out of step.
 */
package com.ralrorix.module.main.model;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralrorix.chuangyipz.FansbookApp;
import com.ralrorix.chuangyipz.R;

public class CustomGestureListener implements GestureDetector.OnGestureListener {

	private ViewFlipper mViewFlipper;
	private TextView mPageIndicator;
	private Context mContext;
	/**
	 * True while the first page shows; it decides which fling direction is acted on.
	 */
	private boolean isFirstPage = true;

	public CustomGestureListener(ViewFlipper vf, TextView pi) {
		mViewFlipper = vf;
		mPageIndicator = pi;
		mContext = FansbookApp.getContext();
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// A fling counts only when the finger travels more than 100 pixels the right way. For
		// example, x=400 to x=250 gives 400 > 350, so the left swipe moves to page two, while a
		// right swipe on page one is ignored.
		if (isFirstPage) {
			// Flip to second page
			if (e1.getX() > e2.getX() + 100) {
				isFirstPage = false;
				mPageIndicator.setBackgroundResource(R.drawable.ic_second_page_indicator);

				mViewFlipper.setInAnimation(mContext, R.anim.push_left_in_anim);
				mViewFlipper.setOutAnimation(mContext, R.anim.push_left_out_anim);
				mViewFlipper.showNext();
			}
		} else {
			// Flip to first page
			if (e1.getX() < e2.getX() - 100) {
				isFirstPage = true;
				mPageIndicator.setBackgroundResource(R.drawable.ic_first_page_indicator);
				
				mViewFlipper.setInAnimation(mContext, R.anim.push_right_in_anim);
				mViewFlipper.setOutAnimation(mContext, R.anim.push_right_out_anim);
				mViewFlipper.showPrevious();
			}
		}
		
		// Returns false in every case, so the fling is never reported as consumed.
		return false;
	}
}
