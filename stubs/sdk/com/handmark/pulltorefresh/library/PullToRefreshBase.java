// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), written for this build.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout of [start indicator, refreshable view, end indicator]. A vertical pull past
 * the start or end of the refreshable view (as the mode allows) shows the indicator; released far
 * enough it starts refreshing and calls the listener, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * This stub has only three modes; the library's Mode also has DISABLED and
	 * MANUAL_REFRESH_ONLY, so here no mode turns pulling off.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final TextView mStartIndicator;
	private final TextView mEndIndicator;
	private final int mTouchSlop;
	private final int mPullThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private float mDownX;
	private float mDownY;
	// The indicator being pulled, or null when not pulling.
	private TextView mPulling;
	private int mPullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullThreshold = (int) (getResources().getDisplayMetrics().density * 64);
		mStartIndicator = createIndicator(context);
		mEndIndicator = createIndicator(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mStartIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mEndIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/**
	 * Ends the refreshing state; harmless when not refreshing.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mPulling = null;
		mStartIndicator.setVisibility(GONE);
		mEndIndicator.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A down reaching here was not taken by the child, so keep the gesture.
		return handleTouch(event) || event.getAction() == MotionEvent.ACTION_DOWN;
	}

	/**
	 * Returns true while a pull is in progress.
	 */
	private boolean handleTouch(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = null;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (mPulling == null) {
				if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) {
					return false;
				}
				if (dy > 0 && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
					mPulling = mStartIndicator;
				} else if (dy < 0 && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
					mPulling = mEndIndicator;
				} else {
					return false;
				}
				mPulling.setVisibility(VISIBLE);
			}
			mPullDistance = (int) Math.max(0, (mPulling == mStartIndicator ? dy : -dy) / 2);
			boolean ready = mPullDistance >= mPullThreshold;
			if (mPulling == mStartIndicator) {
				mPulling.setText(ready ? "松开刷新" : "下拉刷新");
			} else {
				mPulling.setText(ready ? "松开加载" : "上拉加载更多");
			}
			setIndicatorPadding(mPulling, mPullDistance);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling == null) {
				return false;
			}
			TextView pulled = mPulling;
			mPulling = null;
			setIndicatorPadding(pulled, 0);
			if (mPullDistance >= mPullThreshold && ev.getAction() == MotionEvent.ACTION_UP) {
				startRefresh(pulled == mStartIndicator);
			} else {
				pulled.setVisibility(GONE);
			}
			return true;
		default:
			return mPulling != null;
		}
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		(fromStart ? mStartIndicator : mEndIndicator).setText("正在加载…");
		if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		} else if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private void setIndicatorPadding(TextView indicator, int pull) {
		int pad = mPullThreshold / 4;
		if (indicator == mStartIndicator) {
			indicator.setPadding(0, pad + pull, 0, pad);
		} else {
			indicator.setPadding(0, pad, 0, pad + pull);
		}
	}

	/**
	 * The indicators here are bare centred TextViews with fixed Chinese labels set in handleTouch,
	 * unlike the library's loading layouts with icons, animation and resource strings.
	 */
	private TextView createIndicator(Context context) {
		TextView indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		indicator.setVisibility(GONE);
		return indicator;
	}
}
