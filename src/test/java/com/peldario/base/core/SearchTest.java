/*
 * Drives the search screens end to end under Robolectric. A query opens a result screen that
 * groups matches by subject, a row opens its course, and "show all" opens a subject's full list.
 * Each submitted query is stored in a history that the search screen lists and can clear. The
 * second test starts from a course list, so the search carries that category id and its results
 * narrow to it. Each started screen is read back from the shadow activity and then built from that
 * same intent.
 */
package com.peldario.base.core;

import static com.peldario.base.core.BrowseTest.clickRow;
import static com.peldario.base.core.BrowseTest.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.base.config.PeldarioConfig;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.ui.MainActivity;
import com.peldario.base.core.ui.SearchActivity;
import com.peldario.base.core.ui.SearchResultActivity;
import com.peldario.base.core.ui.SearchVideoByResultActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.UnitListActivity;
import com.peldario.base.core.ui.fragment.IndexFragment;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Search from a search box, results by subject, "show all", the history. */
public class SearchTest extends AppTest {

	@Test
	public void aQueryListsItsMatchesBySubjectOpensTheirCoursesAndIsKeptInTheHistory() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.index_tab).performClick();
		// Running queued main-thread work lets the tab switch attach IndexFragment before its view
		// is searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof IndexFragment) {
				f.getView().findViewById(R.id.search_view).performClick();
			}
		}
		// For the home tab's search box only the title extra is checked; the flow then continues
		// from the subjects tab's box.
		assertEquals("酷学习", shadowOf(main).getNextStartedActivity().getStringExtra("title_key"));
		main.findViewById(R.id.nav_tab).performClick();
		main.findViewById(R.id.search_view).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(PeldarioConfig.SEARCH_TITLE, open.getStringExtra("title_key"));
		// With no category id the search covers the whole app; once submitted, the result intent
		// carries an empty string in that extra instead.
		assertNull(open.getStringExtra("categoryId_key"));

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_view).getVisibility());
		Intent query = submit(search, "趣味");
		assertEquals(SearchResultActivity.class.getName(), query.getComponent().getClassName());
		assertEquals("", query.getStringExtra("categoryId_key"));
		// The history is read before the results screen is built, which shows the query is stored
		// on submit.
		assertEquals(Arrays.asList("趣味"), new DataBaseManager(search).getSearchHistory());

		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, query).setup().get();
		LinearLayout subjects = (LinearLayout) results.findViewById(R.id.search_result_view);
		// Results arrive asynchronously, so the test polls until both subject groups exist instead
		// of asserting straight after setup.
		waitFor("the results", () -> subjects.getChildCount() == 2);
		// four matches in maths, three shown with "show all"; two in English, all shown
		assertSubject(subjects.getChildAt(0), "数学", 3, View.VISIBLE);
		assertSubject(subjects.getChildAt(1), "英语", 2, View.GONE);
		View english = subjects.getChildAt(1).findViewById(R.id.sub_search_video_group_view);
		((ViewGroup) english).getChildAt(0).performClick();
		assertEquals("213", shadowOf(results).getNextStartedActivity().getStringExtra("unitId"));

		subjects.getChildAt(0).findViewById(R.id.show_all_video_view).performClick();
		Intent all = shadowOf(results).getNextStartedActivity();
		assertEquals(SearchVideoByResultActivity.class.getName(), all.getComponent().getClassName());
		SearchVideoByResultActivity maths = Robolectric.buildActivity(SearchVideoByResultActivity.class, all).setup().get();
		ListView videos = (ListView) maths.findViewById(R.id.video_lv);
		// clickRow from BrowseTest clicks the row showing that text; the full list holds all four
		// maths matches, not the three the summary showed.
		clickRow(videos, "圆的面积");
		assertEquals(4, videos.getAdapter().getCount());
		Intent course = shadowOf(maths).getNextStartedActivity();
		assertEquals(UnitDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("212", course.getStringExtra("unitId"));
		assertEquals("趣味几何：圆", course.getStringExtra("unitName"));

		// back on the search page: the past query, which can be searched again, and clearing
		search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		ListView words = (ListView) search.findViewById(R.id.video_lv);
		clickRow(words, "趣味");
		assertEquals("趣味", shadowOf(search).getNextStartedActivity().getStringExtra("search_key"));
		// The clear-history entry is itself a row of the same list, found by its text.
		rowWith(words, "清除搜索历史").performClick();
		// A cleared history reads as null, not as an empty list.
		assertNull(new DataBaseManager(search).getSearchHistory());
		assertEquals(View.VISIBLE, search.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void aCourseListSearchesItsCategoryAndEmptyOrUnmatchedQueriesFindNothing() throws Exception {
		// UnitListActivity receives its category under other keys; the asserts below show the id
		// passed on as categoryId_key and the name as title_key.
		Intent units = new Intent().putExtra("CategoryId", "141").putExtra("CategoryName", "趣味几何").putExtra("categoryColor", "F5A623");
		UnitListActivity list = Robolectric.buildActivity(UnitListActivity.class, units).setup().get();
		list.findViewById(R.id.search_view).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("趣味几何", open.getStringExtra("title_key"));
		assertEquals("141", open.getStringExtra("categoryId_key"));

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		// An empty query starts no screen and adds nothing to the history.
		assertNull(submit(search, ""));
		assertNull(new DataBaseManager(search).getSearchHistory());
		Intent query = submit(search, "趣味");
		assertEquals("141", query.getStringExtra("categoryId_key"));
		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, query).setup().get();
		LinearLayout subjects = (LinearLayout) results.findViewById(R.id.search_result_view);
		// only the category's subject, with all its matches
		waitFor("the results", () -> subjects.getChildCount() > 0);
		assertEquals(1, subjects.getChildCount());
		assertSubject(subjects.getChildAt(0), "数学", 4, View.GONE);

		// The results screen has its own search box; an unmatched word there hides the subject
		// list and shows the empty view on that same screen.
		submit(results, "火星");
		waitFor("the empty view", () -> results.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, subjects.getVisibility());
		// The newest query comes first, and both screens write to the same history.
		assertEquals(Arrays.asList("火星", "趣味"), new DataBaseManager(search).getSearchHistory());
	}

	/** Submits a query in the screen's search box; returns the screen it opens, if any. */
	private static Intent submit(Activity activity, String text) throws Exception {
		// the action bar builds its menu on the next frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// With no SearchView in the window yet, the search action is still collapsed, so clicking
		// it expands the box.
		if (find(activity.getWindow().getDecorView()) == null) {
			activity.findViewById(R.id.action_search).performClick();
		}
		SearchView box = find(activity.getWindow().getDecorView());
		box.setQuery(text, false);
		// setQuery is called with submit false, so clicking the go button is the single
		// submission.
		box.findViewById(R.id.search_go_btn).performClick();
		// This is null when the submission started nothing, as for an empty query.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Depth-first walk of the view tree that returns the first SearchView found, or null when
	 * there is none.
	 */
	private static SearchView find(View view) {
		if (view instanceof SearchView) {
			return (SearchView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SearchView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void assertSubject(View subject, String name, int shown, int showAll) {
		assertEquals(name, ((TextView) subject.findViewById(R.id.category_name_tx)).getText().toString());
		// Rows are counted as childCount/2+1, so 5 children count as 3 rows and 1 child counts as
		// 1 row.
		assertEquals(shown, ((ViewGroup) subject.findViewById(R.id.sub_search_video_group_view)).getChildCount() / 2 + 1);
		// showAll is the expected visibility of the "show all" view.
		assertEquals(showAll, subject.findViewById(R.id.show_all_video_view).getVisibility());
	}
}
