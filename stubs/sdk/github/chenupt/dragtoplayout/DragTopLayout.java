// Stand-in for DragTopLayout (github.chenupt.dragtoplayout), written for this build.
package github.chenupt.dragtoplayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Child 0 is the top view, child 1 the content laid out below it. In touch mode the content can
 * be dragged up over the top view (collapsed, content top 0) and back down (expanded, content top
 * = top view height); on release it settles to the nearer end.
 */
public class DragTopLayout extends FrameLayout {

	private final ViewDragHelper mDragHelper;
	private View mTopView;
	private View mContentView;
	private int mContentTop;
	private boolean mExpanded = true;
	private boolean mOverDrag = true;
	private boolean mTouchMode = true;

	public DragTopLayout(Context context) {
		this(context, null);
	}

	public DragTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() < 2) {
			throw new IllegalStateException("DragTopLayout needs a top view and a content view");
		}
		mTopView = getChildAt(0);
		mContentView = getChildAt(1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int topHeight = mTopView.getMeasuredHeight();
		if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
			mContentTop = mExpanded ? topHeight : 0;
		}
		int width = right - left;
		int topViewTop = Math.min(0, mContentTop - topHeight);
		mTopView.layout(0, topViewTop, width, topViewTop + topHeight);
		mContentView.layout(0, mContentTop, width,
				mContentTop + mContentView.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	public void computeScroll() {
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Whether the content may be dragged below the expanded position (it springs back).
	 */
	public void setOverDrag(boolean overDrag) {
		mOverDrag = overDrag;
	}

	/**
	 * True lets this layout take vertical drags; false leaves them to the content.
	 */
	public void setTouchMode(boolean touchMode) {
		mTouchMode = touchMode;
	}

	public int getContentTop() {
		return mContentTop;
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return mTouchMode && child == mContentView;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return mTopView.getHeight();
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			int max = mOverDrag ? getHeight() : mTopView.getHeight();
			return Math.max(0, Math.min(top, max));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mContentTop = top;
			int topViewTop = Math.min(0, top - mTopView.getHeight());
			mTopView.offsetTopAndBottom(topViewTop - mTopView.getTop());
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int topHeight = mTopView.getHeight();
			int minFling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
			mExpanded = Math.abs(yvel) > minFling ? yvel > 0 : mContentTop > topHeight / 2;
			mDragHelper.settleCapturedViewAt(0, mExpanded ? topHeight : 0);
			invalidate();
		}
	}
}
