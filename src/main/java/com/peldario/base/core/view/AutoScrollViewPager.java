/*
 * Advances the pager one page per interval through a self-reposting Runnable on the view's message
 * queue. isAutoScroll says whether scrolling is wanted and survives detaching. isStopByTouch
 * records that a touch, not code, paused the scrolling, so only that kind of pause resumes when
 * the finger is lifted.
 */
package com.peldario.base.core.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 每隔interval毫秒自动翻到下一页，最后一页之后回到第一页。
 * 手指按下时暂停，抬起后继续；离开窗口时暂停，回到窗口后继续。
 */
public class AutoScrollViewPager extends ViewPager {

	private long interval = 3000;
	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			// The task reposts itself only while scrolling is wanted, so stopAutoScroll ends the
			// chain.
			if (isAutoScroll) {
				postDelayed(this, interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 自动翻页的间隔，毫秒
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * 开始自动翻页，第一次翻页在interval之后；重复调用只会重新计时
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing the pending task first keeps at most one task in the queue.
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		removeCallbacks(scrollTask);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// With 3 pages, page 2 gives next 3, which is not below 3, so the pager wraps to page 0
		// with a smooth scroll.
		setCurrentItem(next < adapter.getCount() ? next : 0, true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			isStopByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& isStopByTouch) {
			isStopByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// 保留isAutoScroll，回到窗口后继续
		removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
