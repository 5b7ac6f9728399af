// Stand-in for cube-sdk load-more (in.srain.cube.views.loadmore), written for this build.
package in.srain.cube.views.loadmore;

/**
 * What a load-more handler can report back to.
 */
public interface LoadMoreContainer {

	void loadMoreFinish(boolean emptyResult, boolean hasMore);

	void loadMoreError(int errorCode, String errorMessage);
}
