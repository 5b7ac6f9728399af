/*
 * Drives the course page and its discussion through real activities against the test server
 * inherited from AppTest, then checks what the screens show, what reached the server's Store and
 * what the app kept in its local SQLite file. Each test seeds a fresh course with course(), which
 * draws its ids from a static counter, so tests in one run never share a category, unit or video.
 * open() is the common way in: from the category's unit list to the course page, returning only
 * once the course's reply has filled it. follow() turns the intent a screen last started into the
 * next live activity, and every asynchronous result is awaited with waitFor before it is asserted.
 */
package com.peldario.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldario.base.core.ui.AddCommentVideoActivity;
import com.peldario.base.core.ui.AttentionActivity;
import com.peldario.base.core.ui.CommentDetailActivity;
import com.peldario.base.core.ui.CommentListActivity;
import com.peldario.base.core.ui.LoginActivity;
import com.peldario.base.core.ui.MainActivity;
import com.peldario.base.core.ui.ShowBigCommentImageActivity;
import com.peldario.base.core.ui.TestPicActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.UnitListActivity;
import com.peldario.server.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The course page, praise, follow, followed courses and the discussion. */
public class CourseTest extends AppTest {
	/**
	 * Each seeded object takes the next id with a pre-increment, so the first course() call makes
	 * category 901, unit 902 and videos 903 to 905, and the next call goes on from 906; being
	 * static, it keeps counting across tests in the same run.
	 */
	private static int next = 900;

	/** A category of its own holding one course of two chapters. */
	private static Store.Unit course() {
		Store s = server.store();
		// Seeding holds the store's monitor, the same lock every test here takes before changing
		// the Store's lists.
		synchronized (s) {
			Store.Category c = new Store.Category();
			c.id = String.valueOf(++next);
			c.parent_id = "101";
			c.name = "课程" + c.id;
			c.color = "3F8CFF";
			s.categories.add(c);
			Store.Unit u = new Store.Unit();
			u.id = String.valueOf(++next);
			u.name = "测试课程" + u.id;
			u.category_id = c.id;
			u.grade_id = "51";
			u.subject_id = "1";
			u.teacher = "孙老师";
			u.teacher_intro = "讲师" + u.id;
			u.description = "简介" + u.id;
			s.units.add(u);
			// Three videos where i = 0 and 1 fall in the first chapter and i = 2 in the second, so
			// the page must show two chapter groups, which the first test asserts.
			for (int i = 0; i < 3; i++) {
				Store.Video v = new Store.Video();
				v.id = String.valueOf(++next);
				v.unit_id = u.id;
				v.knowledge = i < 2 ? "第一章" : "第二章";
				v.title = "视频" + v.id;
				v.length = 300;
				v.size = 4096;
				s.videos.add(v);
			}
			// Returning from inside the block releases the store's lock.
			return u;
		}
	}

	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Consumes the started intent, so a second call sees the next one; it fails with an
		// assertion when the target class differs, and with a NullPointerException when nothing
		// was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the new activity through create, start, resume and visible with the same
		// intent the app sent.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The category's unit list, then a click on its course, until the course has arrived. */
	private static UnitDetailActivity open(Store.Unit u) throws Exception {
		Intent list = new Intent(RuntimeEnvironment.getApplication(), UnitListActivity.class);
		// Each course sits alone in its category, so position 0 of this list is always the course
		// being opened.
		list.putExtra("CategoryId", u.category_id);
		list.putExtra("CategoryName", "课程");
		list.putExtra("categoryColor", "3F8CFF");
		UnitListActivity a = Robolectric.buildActivity(UnitListActivity.class, list).setup().get();
		ListView units = (ListView) a.findViewById(R.id.unit_listview);
		// The list fills asynchronously, so the click waits until the adapter holds at least one
		// row.
		waitFor("the unit list", () -> units.getAdapter() != null && units.getAdapter().getCount() > 0);
		units.performItemClick(null, 0, 0);
		// the reply arrives before the first frame has made the pages' views
		ActivityController<UnitDetailActivity> c = Robolectric.buildActivity(UnitDetailActivity.class, next(a, UnitDetailActivity.class))
				.create().start().postCreate(null).resume();
		// Only the name is awaited; the other fields are asserted by the tests after this returns.
		waitFor("the course", () -> u.name.equals(text(c.get(), R.id.unit_name_tx)));
		c.visible();
		// Advances the paused main looper clock by 100 ms so work the page posted with a short
		// delay runs before the tests click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return c.get();
	}

	/** The system's media scanner, which the framework asks about a camera's file:// output. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Every call returns a Bundle holding a file Uri for the given path under EXTRA_STREAM;
		 * the data operations below answer nothing, with null or 0.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static View popup(Activity a) {
		// The picture button opens a chooser popup; its content view is where the camera and
		// picker items are found.
		a.findViewById(R.id.comment_img).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static File png(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 64 by 48 ARGB image written as PNG; the stream is closed before returning so
			// the app reads a complete file.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static int rows(String sql, String arg) {
		// Opens the app's own database file with flags 0, which is read-write, and closes it again
		// after each count.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("coolstudy.db").getPath(), null, 0);
		// Takes exactly one bound argument; the cursor is closed before the database in the
		// finally block.
		try (Cursor c = db.rawQuery(sql, new String[] { arg })) {
			return c.getCount();
		} finally {
			db.close();
		}
	}

	@Test
	public void coursePageShowsDescriptionAuthorAndChaptersAndStoresTheCourse() throws Exception {
		Store.Unit u = course();
		UnitDetailActivity d = open(u);
		assertEquals(View.GONE, d.findViewById(R.id.buy_btn).getVisibility());
		assertEquals(u.description, text(d, R.id.unit_description_tx));
		assertEquals(u.teacher, text(d, R.id.teacher_name_tx));
		assertEquals(u.teacher_intro, text(d, R.id.author_description_tx));
		ViewGroup chapters = (ViewGroup) d.findViewById(R.id.knowledge_View);
		assertEquals(2, chapters.getChildCount());
		assertEquals("第一章", ((TextView) chapters.getChildAt(0).findViewById(R.id.knowledge_name_tx)).getText().toString());
		assertEquals(1, rows("select * from Unit_Detail where unit_id = ? and json_detail like '%第二章%'", u.id));
	}

	@Test
	public void aPraiseIsCountedOnce() throws Exception {
		Store.Unit u = course();
		UnitDetailActivity d = open(u);
		d.findViewById(R.id.praise_view).performClick();
		waitFor("the praise", () -> "1".equals(text(d, R.id.praise_total_tx)));
		assertEquals(1, server.store().praises.get("u" + u.id).size());
		assertEquals(1, rows("select * from praiseunit where unit_id = ?", u.id));
		UnitDetailActivity again = open(u);
		assertFalse(again.findViewById(R.id.praise_view).isEnabled());
		assertEquals("1", text(again, R.id.praise_total_tx));
	}

	@Test
	public void guestsAreSentToLoginToFollowOrComment() throws Exception {
		UnitDetailActivity d = open(course());
		d.findViewById(R.id.attention_view).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		d.findViewById(R.id.comment_view).performClick();
		CommentListActivity list = follow(d, CommentListActivity.class);
		shadowOf(list).clickMenuItem(R.id.add_comment);
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void followAndUnfollowACourse() throws Exception {
		Store.Unit u = course();
		logIn("test@example.com");
		Store.User me = server.store().userByLogin("test@example.com");
		UnitDetailActivity d = open(u);
		d.findViewById(R.id.attention_view).performClick();
		waitFor("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(me.follows.contains(u.id));
		d.findViewById(R.id.attention_view).performClick();
		waitFor("the unfollow", () -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(me.follows.contains(u.id));
	}

	@Test
	public void followedCoursesOpenFromTheMeTab() throws Exception {
		Store.Unit u = course();
		logIn("test@example.com");
		server.store().userByLogin("test@example.com").follows.add(u.id);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("amount", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		main.findViewById(R.id.user_tab).performClick();
		// Runs the work queued by the tab switch so the me tab's items exist before one is
		// clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main.findViewById(R.id.attention_item).performClick();
		AttentionActivity list = follow(main, AttentionActivity.class);
		ListView units = (ListView) list.findViewById(R.id.fav_listview);
		waitFor("the followed courses", () -> units.getAdapter() != null && units.getAdapter().getCount() > 0);
		units.performItemClick(null, 0, 0);
		Intent course = shadowOf(list).getNextStartedActivity();
		assertEquals(u.id, course.getStringExtra("unitId"));
		assertEquals(u.name, course.getStringExtra("unitName"));
	}

	@Test
	public void discussionListsPostsRepliesAndShowsPictures() throws Exception {
		Store.Unit u = course();
		Store s = server.store();
		synchronized (s) {
			for (int i = 0; i < 11; i++) {
				Store.Comment c = new Store.Comment();
				c.id = "c" + u.id + "_" + i;
				c.target = u.id;
				c.user_id = "2";
				c.content = "旧评论" + i;
				c.seq = i;
				s.comments.add(c);
			}
		}
		logIn("test@example.com");
		UnitDetailActivity d = open(u);
		d.findViewById(R.id.comment_view).performClick();
		CommentListActivity list = follow(d, CommentListActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
		ListView comments = pull.getRefreshableView();
		waitFor("the first page", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 10);
		// Scrolls to the last loaded row so the pull-up gesture below starts at the end of the
		// list.
		comments.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// A drag with x at 100 and y going 400, 300, 50, 50, that is 350 pixels upward, all
		// stamped with the same time t, sent to the pull-to-refresh container to load the next
		// page.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 50 }, { MotionEvent.ACTION_UP, 50 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		waitFor("the second page", () -> comments.getAdapter().getCount() == 11);
		shadowOf(list).clickMenuItem(R.id.add_comment);
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		// The add screen is built from the intent the menu item started, kept in addIntent so its
		// result can be handed back to the list later.
		AddCommentVideoActivity add = Robolectric.buildActivity(AddCommentVideoActivity.class, addIntent).setup().get();

		// an empty comment is refused
		int stored = s.comments.size();
		shadowOf(add).clickMenuItem(R.id.send_comment);
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());

		// a camera picture, removed again in the viewer
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// The media provider must be registered before the camera item is tapped; the camera
		// intent's EXTRA_OUTPUT then names the file the test writes as the photo.
		popup(add).findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(add).getNextStartedActivity();
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		add.findViewById(R.id.comment_img).performClick();
		ShowBigCommentImageActivity edit = follow(add, ShowBigCommentImageActivity.class);
		shadowOf(edit).clickMenuItem(R.id.action_delete);
		// Hands the viewer's own result code back to the add screen, as the system would after a
		// delete.
		shadowOf(add).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);

		// a picture from the picker
		popup(add).findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent picIntent = shadowOf(add).getNextStartedActivity();
		TestPicActivity pic = Robolectric.buildActivity(TestPicActivity.class, picIntent).setup().get();
		File png = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png"));
		// TestPicActivity starts its own picker; answering that with pick.png, then passing the
		// picker's result on to the add screen, picks one picture.
		shadowOf(pic).receiveResult(shadowOf(pic).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		shadowOf(add).receiveResult(picIntent, shadowOf(pic).getResultCode(), shadowOf(pic).getResultIntent());
		((EditText) add.findViewById(R.id.content_et)).setText("第一条评论");
		shadowOf(add).clickMenuItem(R.id.send_comment);
		// Sending finishes the add screen only after the server has answered, so the new comment
		// is at index stored, just past the ones present before.
		waitFor("the comment", () -> add.isFinishing());
		assertEquals(stored + 1, s.comments.size());
		Store.Comment c = s.comments.get(stored);
		assertEquals(u.id, c.target);
		assertEquals("第一条评论", c.content);
		assertNotNull(c.image);

		// Returning the add screen's result makes the list load its first page again, 10 rows,
		// with the new comment in row 0.
		shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		waitFor("the list again", () -> comments.getAdapter().getCount() == 10);
		comments.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View row = comments.getChildAt(0);
		assertEquals("第一条评论", ((TextView) row.findViewById(R.id.comment_content_tx)).getText().toString());
		row.findViewById(R.id.comment_img).performClick();
		Intent big = shadowOf(list).getNextStartedActivity();
		assertEquals(ShowBigCommentImageActivity.class.getName(), big.getComponent().getClassName());
		// The viewer's URL must end with the image name the server stored for the comment.
		assertTrue(big.getStringExtra("img_url").endsWith(c.image));
		ShowBigCommentImageActivity image = Robolectric.buildActivity(ShowBigCommentImageActivity.class, big).setup().get();
		waitFor("the picture", () -> ((ImageView) image.findViewById(R.id.comment_b_img)).getDrawable() != null);

		// a reply in the thread
		row.findViewById(R.id.replay_view).performClick();
		CommentDetailActivity thread = follow(list, CommentDetailActivity.class);
		waitFor("the thread", () -> "第一条评论".equals(text(thread, R.id.comment_content_tx)));
		((EditText) thread.findViewById(R.id.content_et)).setText("回复");
		thread.findViewById(R.id.send_img_btn).performClick();
		ListView replies = (ListView) thread.findViewById(R.id.comment_list);
		// The reply is the next comment the Store holds and points back to the first comment
		// through parent_id.
		waitFor("the reply", () -> replies.getAdapter().getCount() == 2);
		Store.Comment r = s.comments.get(stored + 1);
		assertEquals(c.id, r.parent_id);
		assertEquals("回复", r.content);
	}
}
