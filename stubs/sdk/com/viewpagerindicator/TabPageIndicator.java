// Stand-in for ViewPagerIndicator (com.viewpagerindicator), written for this build.
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of the bound ViewPager, titled by the adapter's page titles. Tapping a tab
 * selects its page; the selected tab is highlighted and underlined.
 */
public class TabPageIndicator extends HorizontalScrollView {

	private static final int SELECTED_COLOR = 0xFF333333;

	private final LinearLayout mTabLayout;
	private final Paint mUnderline = new Paint();
	private ViewPager mViewPager;
	private int mSelectedIndex;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setCurrentTab(position);
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mUnderline.setColor(SELECTED_COLOR);
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		mViewPager = view;
		// The library makes itself the pager's single listener through setOnPageChangeListener,
		// which replaces any earlier one; this stub adds its listener alongside the others.
		mViewPager.addOnPageChangeListener(mPageListener);
		mTabLayout.removeAllViews();
		// A pager without an adapter gives zero tabs in this stub, but the library's setViewPager
		// throws IllegalStateException and returns at once when handed the pager it already holds.
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		int pad = (int) (getResources().getDisplayMetrics().density * 12);
		ColorStateList colors = new ColorStateList(new int[][] {
				{ android.R.attr.state_selected }, {} }, new int[] { SELECTED_COLOR, 0xFF999999 });
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, pad, pad, pad);
			tab.setTextColor(colors);
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		setCurrentTab(mViewPager.getCurrentItem());
	}

	private void setCurrentTab(int index) {
		mSelectedIndex = index;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			mTabLayout.getChildAt(i).setSelected(i == index);
		}
		View tab = mTabLayout.getChildAt(index);
		if (tab != null) {
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = mTabLayout.getChildAt(mSelectedIndex);
		if (tab != null) {
			float thickness = 2 * getResources().getDisplayMetrics().density;
			int left = mTabLayout.getLeft() + tab.getLeft();
			canvas.drawRect(left, getHeight() - thickness, left + tab.getWidth(), getHeight(), mUnderline);
		}
	}
}
