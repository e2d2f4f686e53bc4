/*
 * Coordinates a header view above a list, so that pulling down at the top of the list triggers a
 * refresh. onInterceptTouchEvent takes the gesture from the list once the finger moves down past
 * the touch slop while the first row is fully shown. onTouchEvent then maps half the pull distance
 * to a state and to header padding through setState, which is the only place mState changes. While
 * refreshing, touches are left to the list until onRefreshComplete restores the normal state.
 */
package com.ralrorix.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrorix.chuangyipz.R;

/**
 * Vertical container of a refresh header (pull_to_refresh_view_layout_refresh_view) and a list
 * (pull_to_refresh_view_layout_list), declared in XML. Pulling the list down while it shows its
 * first row moves through the states below; letting go at STATE_RELEASE_TO_REFRESH enters
 * STATE_REFRESHING, which lasts until onRefreshComplete. Every state change is reported to the
 * OnChangeStateListener.
 */
public class PullToRefreshListView extends LinearLayout {

	public interface OnChangeStateListener {
		void onChangeState(PullToRefreshListView container, int state);
	}

	public static final int STATE_NORMAL = 0;
	public static final int STATE_PULL_TO_REFRESH = 1;
	public static final int STATE_RELEASE_TO_REFRESH = 2;
	public static final int STATE_REFRESHING = 3;

	private View mHeader;
	private ImageView mArrow;
	private ProgressBar mProgress;
	private TextView mText;
	private ListView mList;

	private OnChangeStateListener mListener;
	private int mState = STATE_NORMAL;
	private boolean mDragging;
	private float mStartY;
	private final int mTouchSlop;
	private final int mReleaseDistance;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The pull needed to release is 60 dp at the halved rate; at density 2 this is 120 pixels,
		// which is 240 pixels of finger travel.
		mReleaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeader = findViewById(R.id.pull_to_refresh_view_layout_refresh_view);
		mArrow = (ImageView) findViewById(R.id.pull_to_refresh_view_layout_image);
		mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_view_layout_progress);
		mText = (TextView) findViewById(R.id.pull_to_refresh_view_layout_text);
		mList = (ListView) findViewById(R.id.pull_to_refresh_view_layout_list);
		// The header stays hidden until a pull begins.
		mHeader.setVisibility(View.GONE);
	}

	public ListView getList() {
		return mList;
	}

	public void setOnChangeStateListener(OnChangeStateListener listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		setState(STATE_NORMAL, 0);
	}

	private boolean isListAtTop() {
		// A hidden or empty list counts as being at its top, so a pull is possible there.
		if (mList.getVisibility() != View.VISIBLE || mList.getChildCount() == 0) {
			return true;
		}
		// The first row must be position 0 and must not be scrolled under the top padding.
		return mList.getFirstVisiblePosition() == 0
				&& mList.getChildAt(0).getTop() >= mList.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh the list gets every touch, and the header cannot be pulled again.
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - mStartY > mTouchSlop && isListAtTop()) {
				mDragging = true;
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			// Claims the gesture from its start, so later moves arrive here when no child took the
			// down event.
			return true;
		case MotionEvent.ACTION_MOVE:
			int distance = (int) (ev.getY() - mStartY);
			if (!mDragging && distance > mTouchSlop && isListAtTop()) {
				mDragging = true;
			}
			if (mDragging) {
				// Example with a release distance of 120 pixels: 300 pixels of travel give a pull
				// of 150 and so STATE_RELEASE_TO_REFRESH, 100 pixels give 50 and so
				// STATE_PULL_TO_REFRESH, and moving back above the start gives STATE_NORMAL.
				setState(distance / 2 >= mReleaseDistance ? STATE_RELEASE_TO_REFRESH
						: distance > 0 ? STATE_PULL_TO_REFRESH : STATE_NORMAL, distance / 2);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// Only a release in STATE_RELEASE_TO_REFRESH starts a refresh; any other release, or a
			// cancel, hides the header.
			setState(mState == STATE_RELEASE_TO_REFRESH ? STATE_REFRESHING : STATE_NORMAL, 0);
			return true;
		}
		return false;
	}

	/**
	 * Shows the header for the state, pulled down by pull pixels, and reports a state change.
	 */
	private void setState(int state, int pull) {
		// Visibility and padding are applied on every call, even without a state change, so the
		// header follows the finger.
		mHeader.setVisibility(state == STATE_NORMAL ? View.GONE : View.VISIBLE);
		// Top padding grows only past the release distance: with 120, a pull of 150 gives 30 and a
		// pull of 50 gives 0. Refreshing always uses 0.
		mHeader.setPadding(mHeader.getPaddingLeft(),
				state == STATE_REFRESHING ? 0 : Math.max(0, pull - mReleaseDistance),
				mHeader.getPaddingRight(), mHeader.getPaddingBottom());
		// Text, indicators and the listener change only when the state does, so the listener hears
		// of each state change once.
		if (state == mState) {
			return;
		}
		mState = state;
		mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		mArrow.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
		// No text is set for STATE_NORMAL, because the header is hidden then.
		switch (state) {
		case STATE_PULL_TO_REFRESH:
			mText.setText(R.string.continue_pull_to_refresh);
			break;
		case STATE_RELEASE_TO_REFRESH:
			mText.setText(R.string.release_to_refresh);
			break;
		case STATE_REFRESHING:
			mText.setText(R.string.loading);
			break;
		}
		if (mListener != null) {
			mListener.onChangeState(this, state);
		}
	}
}
