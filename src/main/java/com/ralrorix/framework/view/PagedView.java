/*
 * Lays adapter views side by side, each exactly the pager's size, and shows one at a time by
 * scrolling the pager itself horizontally. fillPages builds the pages; it runs at setAdapter and
 * on every data change through mObserver. onInterceptTouchEvent decides when a horizontal drag
 * belongs to the pager, and onTouchEvent follows the finger. On release a page is picked by fling
 * speed or by nearest position, and snapToPage animates there with mScroller, whose steps
 * computeScroll applies.
 */
package com.ralrorix.framework.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Scroller;

/**
 * Horizontal pager declared in XML: one full-size page per adapter item, changed by a swipe or by
 * scrollToPage. Children may carry any LayoutParams; each page is given the pager's full size.
 */
public class PagedView extends ViewGroup {

	public interface OnPagedViewChangeListener {
		void onPageChanged(PagedView pagedView, int previousPage, int newPage);

		void onStartTracking(PagedView pagedView);

		void onStopTracking(PagedView pagedView);
	}

	/**
	 * Fling speed, in pixels per second, above which a release moves one page whatever the
	 * position.
	 */
	private static final int MIN_FLING_VELOCITY = 500;

	private BaseAdapter mAdapter;
	private OnPagedViewChangeListener mListener;
	/**
	 * Index of the page shown, or the target of a running snap; it is reported to the listener as
	 * soon as it changes.
	 */
	private int mCurrentPage;
	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mTracking;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillPages();
		}

		@Override
		public void onInvalidated() {
			fillPages();
		}
	};

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter is detached first, so its later changes no longer rebuild this
			// pager.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// All children are dropped, so no view of the old adapter is offered to the new one for
		// reuse.
		removeAllViews();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mCurrentPage = 0;
		fillPages();
		scrollTo(0, 0);
	}

	public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Builds one child per item, handing the existing child of that position back to the adapter.
	 */
	private void fillPages() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		while (getChildCount() > count) {
			removeViewAt(getChildCount() - 1);
		}
		for (int i = 0; i < count; i++) {
			View old = i < getChildCount() ? getChildAt(i) : null;
			// The child already at this position is passed as the reuse view; if the adapter
			// returns that same view, nothing is re-added.
			View page = mAdapter.getView(i, old, this);
			if (page != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(page, i);
			}
		}
		// Example: the pager showed page 4 and the adapter now has 3 items, so it jumps to page 2
		// at scrollX 2 * width; with 0 items it goes to page 0.
		if (mCurrentPage >= count) {
			mCurrentPage = Math.max(0, count - 1);
			scrollTo(mCurrentPage * getWidth(), 0);
		}
		requestLayout();
	}

	public void scrollToPage(int page) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		// Example: with 3 pages, page 7 becomes 2 and -1 becomes 0. The jump is immediate, and any
		// running snap is cancelled first.
		page = Math.max(0, Math.min(page, count - 1));
		int previous = mCurrentPage;
		mCurrentPage = page;
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		scrollTo(page * getWidth(), 0);
		if (previous != page && mListener != null) {
			mListener.onPageChanged(this, previous, page);
		}
	}

	private void snapToPage(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int previous = mCurrentPage;
		mCurrentPage = page;
		int dx = page * getWidth() - getScrollX();
		// The duration is 2 ms per pixel, capped at 400 ms: 150 pixels take 300 ms, and 480 pixels
		// take 400 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 400));
		invalidate();
		// The listener hears of the change when the animation starts, not when it ends.
		if (previous != page && mListener != null) {
			mListener.onPageChanged(this, previous, page);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame moves to the scroller's position and requests another frame until
			// computeScrollOffset reports the end.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (mScroller.isFinished()) {
			// Keeps the current page aligned after a size change: width 720 on page 2 gives
			// scrollX 1440. It is skipped during a snap so the animation is not cut short.
			scrollTo(mCurrentPage * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mTracking = false;
			if (!mScroller.isFinished()) {
				// A touch during a running snap is claimed at once, which stops the pages where
				// they are.
				startTracking(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal movement beyond the touch slop claims the gesture; until then the
			// children get the events.
			if (!mTracking && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startTracking(ev);
			}
			break;
		}
		return mTracking;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startTracking(ev);
			}
			if (mTracking) {
				int max = (getChildCount() - 1) * getWidth();
				// The pager moves opposite to the finger: going from mLastX 300 to 280 scrolls 20
				// pixels further right, clamped between the first and last page.
				int x = getScrollX() + (int) (mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(x, max)), 0);
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTracking) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				int page;
				// Positive velocity means the finger moved right, which goes back a page.
				// snapToPage clamps a page of -1, or one past the end.
				if (velocity > MIN_FLING_VELOCITY) {
					page = mCurrentPage - 1;
				} else if (velocity < -MIN_FLING_VELOCITY) {
					page = mCurrentPage + 1;
				} else {
					int width = Math.max(1, getWidth());
					// Nearest page: width 720 and scrollX 1000 give (1000 + 360) / 720 = 1. The
					// width is at least 1, so there is no division by zero before layout.
					page = (getScrollX() + width / 2) / width;
				}
				mTracking = false;
				if (mListener != null) {
					mListener.onStopTracking(this);
				}
				snapToPage(page);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	private void startTracking(MotionEvent ev) {
		mTracking = true;
		// mLastX restarts at the claiming event, so the first drag step does not jump by the slop
		// distance.
		mLastX = ev.getX();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (mListener != null) {
			mListener.onStartTracking(this);
		}
	}
}
