// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), written for this build.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list inside PullToRefreshListView; its headers may hold a ViewPager.
 */
public class ContainViewPagerHeaderListView extends ListView {

	public ContainViewPagerHeaderListView(Context context) {
		super(context);
	}

	public ContainViewPagerHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
