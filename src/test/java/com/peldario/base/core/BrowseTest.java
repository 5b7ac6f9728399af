/*
 * Drives the subject browsing screens against the local backend. openSubject taps a subject in the
 * main screen's navigation list and builds the next-level screen from the intent that tap
 * recorded. The tests then tap rows by their visible text. clickRow waits through AppTest.waitFor
 * until a reply has filled the list, then clicks and idles the main looper so the tap's effects
 * land. level, top and videoList look up the fragment added last, so they follow the screen as
 * levels stack.
 */
package com.peldario.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.base.core.base.bean.Unit;
import com.peldario.base.core.base.cache.MemoryCache;
import com.peldario.base.core.ui.MainActivity;
import com.peldario.base.core.ui.NextLevelInfoActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.UnitListActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The subjects tab, its levels, a course list and the videos of a last level. */
public class BrowseTest extends AppTest {

	@Test
	public void subjectsTabLeadsThroughTheLevelsToTheVideosOfALastLevelAndToACourse() throws Exception {
		NextLevelInfoActivity next = openSubject("小学");
		assertEquals("小学", next.getSupportActionBar().getTitle());
		// a deeper level stacks in the same screen; a last level lists its videos, which open their course
		clickRow(level(next), "小学英语");
		clickRow(level(next), "自然拼读");
		// videoList waits until a last level has put a different view first in the level list's
		// parent, which is where the video list appears.
		ListView videos = videoList(next);
		// One video row showing means the reply has filled the list, so the tapped row can be
		// looked up by its own text without a second wait.
		waitFor("the videos", () -> rowWith(videos, "辅音字母") != null);
		rowWith(videos, "元音字母").performClick();
		Intent detail = shadowOf(next).getNextStartedActivity();
		assertEquals(UnitDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("213", detail.getStringExtra("unitId"));

		// Two back presses pop the two stacked levels. The looper idle lets the fragment
		// transactions finish before the back stack is counted, so zero means the subject's first
		// level is on top again.
		next.onBackPressed();
		next.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, next.getSupportFragmentManager().getBackStackEntryCount());
		// a category of courses expands to its groups; a group opens the list of its courses
		clickRow(level(next), "小学数学");
		clickRow(level(next), "趣味几何");
		Intent units = shadowOf(next).getNextStartedActivity();
		assertEquals(UnitListActivity.class.getName(), units.getComponent().getClassName());
		// The course list below is built from this very intent, so these extras are what it
		// receives.
		assertEquals("141", units.getStringExtra("CategoryId"));
		assertEquals("趣味几何", units.getStringExtra("CategoryName"));
		assertEquals("F5A623", units.getStringExtra("categoryColor"));

		// setup runs create, start and resume, so the list's request is already sent when clickRow
		// starts waiting.
		UnitListActivity list = Robolectric.buildActivity(UnitListActivity.class, units).setup().get();
		clickRow((ListView) list.findViewById(R.id.unit_listview), "趣味几何：圆");
		Intent course = shadowOf(list).getNextStartedActivity();
		assertEquals(UnitDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("212", course.getStringExtra("unitId"));
		assertEquals("趣味几何：圆", course.getStringExtra("unitName"));
		// The colour the category passed to the course list is passed on again to the course.
		assertEquals("F5A623", course.getStringExtra("categoryColor"));
	}

	@Test
	public void aFailedRequestOffersARetryAndAnEmptyCategoryListsNothing() throws Exception {
		NextLevelInfoActivity next = openSubject("小学");
		// The test expects this address on local port 1 to make the next request fail. The finally
		// block restores the backend URL before the retry, so the retry reaches the server; this
		// relies on the URL being read when each request is made.
		System.setProperty("app.api.url", "http://127.0.0.1:1/");
		try {
			clickRow(level(next), "小学科学");
		} finally {
			System.setProperty("app.api.url", server.baseUrl());
		}
		// top(next) is the fragment added for the tapped category, whose own error layout is
		// watched.
		View error = top(next).findViewById(R.id.connect_error_layout);
		waitFor("the retry view", () -> error.getVisibility() == View.VISIBLE);
		error.performClick();
		// Going back to GONE is taken as the sign that the retry's reply was handled.
		waitFor("the reply to the retry", () -> error.getVisibility() == View.GONE);
		// no videos: no list is set and none added
		assertNull(level(next).getAdapter());
		// Two children means nothing was added to the level list's parent, unlike a last level
		// whose video list goes in at position 0.
		assertEquals(2, ((ViewGroup) level(next).getParent()).getChildCount());
	}

	@Test
	public void aCourseRowReusedForAnotherCourseShowsThatCoursesPicture() throws Exception {
		// Builds the course list straight from an intent with only the category id and colour,
		// skipping the browsing screens.
		Intent units = new Intent(RuntimeEnvironment.getApplication(), UnitListActivity.class)
				.putExtra("CategoryId", "141").putExtra("categoryColor", "F5A623");
		ListView list = (ListView) Robolectric.buildActivity(UnitListActivity.class, units).setup().get().findViewById(R.id.unit_listview);
		// More than one course is needed so that the view of row 0 can be rebound to row 1.
		waitFor("the courses", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Emptying the memory cache forces both pictures to be fetched, not shown from the cache.
		MemoryCache.clear();
		// the list hands the first course's row to the second while the first picture still loads
		View row = list.getAdapter().getView(0, null, list);
		// Passing row as convertView rebinds the same view to course 1, as ListView does when it
		// recycles a row.
		list.getAdapter().getView(1, row, list);
		ImageView picture = (ImageView) row.findViewById(R.id.unit_image);
		String url = ((Unit) list.getAdapter().getItem(1)).getUnit_image();
		// Bitmaps are compared by identity, so only the very bitmap cached for course 1's URL
		// counts; course 0's picture left in the reused row keeps the condition false.
		waitFor("the second course's picture", () -> MemoryCache.get(url) != null
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap() == MemoryCache.get(url));
	}

	/** Opens the subjects tab and the subject's next level, as a tap on it does. */
	static NextLevelInfoActivity openSubject(String name) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tap only records the started intent, because Robolectric does not start activities
		// itself; the next screen is then built from that intent.
		clickRow((ListView) main.findViewById(R.id.nav_listview), name);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(NextLevelInfoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NextLevelInfoActivity.class, intent).setup().get();
	}

	private static View top(NextLevelInfoActivity activity) {
		List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
		// The last fragment in the list is taken as the level on top, the one added most recently.
		return fragments.get(fragments.size() - 1).getView();
	}

	/** The category list of the level on top. */
	private static ListView level(NextLevelInfoActivity activity) {
		return (ListView) top(activity).findViewById(R.id.nextleveinfo_lv);
	}

	private static ListView videoList(NextLevelInfoActivity activity) throws Exception {
		// The views are compared by identity: the wait ends once child 0 of the level list's
		// parent is no longer the level list itself.
		waitFor("the video list", () -> ((ViewGroup) level(activity).getParent()).getChildAt(0) != level(activity));
		return (ListView) ((ViewGroup) level(activity).getParent()).getChildAt(0);
	}

	/** Taps the row of the list that shows text, once the reply has filled it. */
	static void clickRow(ListView list, String text) throws Exception {
		waitFor("a row " + text, () -> rowWith(list, text) != null);
		// The row is looked up again because the wait's condition does not keep the view it found.
		View row = rowWith(list, text);
		// The position comes from the row itself, so the click reports the adapter item that row
		// shows.
		list.performItemClick(row, list.getPositionForView(row), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View rowWith(ListView list, String text) {
		// Measuring and laying out at a fixed 720 by 1280 makes the ListView create its rows;
		// without layout getChildCount stays 0. Only rows that fit this area are created, so a row
		// further down is never found.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Depth-first search: a TextView matches only when its whole text equals the given text, a
	 * ViewGroup matches when any descendant does, and any other view never matches.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return text.equals(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
