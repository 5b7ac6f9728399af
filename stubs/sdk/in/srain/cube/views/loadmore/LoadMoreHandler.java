// Stand-in for cube-sdk load-more (in.srain.cube.views.loadmore), written for this build.
package in.srain.cube.views.loadmore;

/**
 * Called when the list reaches its end and more items may exist.
 */
public interface LoadMoreHandler {

	void onLoadMore(LoadMoreContainer loadMoreContainer);
}
