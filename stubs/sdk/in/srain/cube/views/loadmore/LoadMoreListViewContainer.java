// Stand-in for cube-sdk load-more (in.srain.cube.views.loadmore), written for this build.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Wraps the ListView given as its first child. When the list shows its last row, has data and
 * may have more, the handler is asked once for the next page until loadMoreFinish or
 * loadMoreError is called.
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

	private ListView mListView;
	private TextView mFooter;
	private AbsListView.OnScrollListener mOnScrollListener;
	private LoadMoreHandler mLoadMoreHandler;
	private boolean mLoading;
	private boolean mHasMore = true;

	public LoadMoreListViewContainer(Context context) {
		super(context);
	}

	public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mListView = (ListView) getChildAt(0);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
				int rows = totalItemCount - mListView.getHeaderViewsCount()
						- mListView.getFooterViewsCount();
				if (rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					tryLoadMore();
				}
			}
		});
	}

	/**
	 * Adds a text footer showing the load state; tapping it retries.
	 */
	public void useDefaultFooter() {
		int pad = (int) (getResources().getDisplayMetrics().density * 12);
		mFooter = new TextView(getContext());
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(pad, pad, pad, pad);
		mFooter.setText("上拉加载更多");
		mFooter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tryLoadMore();
			}
		});
		// Not selectable, so the list's item click listener never sees it.
		mListView.addFooterView(mFooter, null, false);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setLoadMoreHandler(LoadMoreHandler handler) {
		mLoadMoreHandler = handler;
	}

	public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
		mLoading = false;
		mHasMore = hasMore;
		setFooterText(hasMore ? "上拉加载更多" : "没有更多了");
	}

	public void loadMoreError(int errorCode, String errorMessage) {
		mLoading = false;
		setFooterText("加载失败，点击重试");
	}

	private void tryLoadMore() {
		if (mLoading || !mHasMore || mLoadMoreHandler == null) {
			return;
		}
		mLoading = true;
		setFooterText("加载中…");
		mLoadMoreHandler.onLoadMore(this);
	}

	private void setFooterText(String text) {
		if (mFooter != null) {
			mFooter.setText(text);
		}
	}
}
