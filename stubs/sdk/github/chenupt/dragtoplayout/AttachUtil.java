// Stand-in for DragTopLayout (github.chenupt.dragtoplayout), written for this build.
package github.chenupt.dragtoplayout;

import android.widget.AbsListView;

/**
 * Tells whether a list sits at its very top.
 */
public final class AttachUtil {

	private AttachUtil() {
	}

	public static boolean isAdapterViewAttach(AbsListView view) {
		if (view == null || view.getChildCount() == 0) {
			return true;
		}
		return view.getFirstVisiblePosition() == 0
				&& view.getChildAt(0).getTop() >= view.getPaddingTop();
	}
}
