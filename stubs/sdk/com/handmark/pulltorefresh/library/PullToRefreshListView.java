// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), written for this build.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh around a ContainViewPagerHeaderListView; list calls go to that list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ContainViewPagerHeaderListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ContainViewPagerHeaderListView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes (divider, selector...) style the list; its id must differ from ours.
		ContainViewPagerHeaderListView list = new ContainViewPagerHeaderListView(context, attrs);
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ContainViewPagerHeaderListView list = getRefreshableView();
		// An empty list counts as ready by child count here; the library instead treats a null or
		// empty adapter as ready.
		if (list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ContainViewPagerHeaderListView list = getRefreshableView();
		int count = list.getChildCount();
		if (count == 0) {
			return true;
		}
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
