/*
 * Robolectric tests for playing videos, the video detail page, favourites and the study history,
 * run against the test server's store and the app's local database (DataBaseManager). Playback
 * tests open a unit's course page, find the video row by its visible title, click it, and then
 * build the player or web screen from the intent the page started. List tests reach their screens
 * from the "me" tab, drive rows through row(), clickRow() and longClickRow(), and accept dialogs
 * with confirm(). Each result is checked both on screen and in the store's user records, so a
 * screen change and its server call are verified together.
 */
package com.peldario.base.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.bean.ShareContent;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.ui.AddCommentVideoActivity;
import com.peldario.base.core.ui.CommentListActivity;
import com.peldario.base.core.ui.FavorActivity;
import com.peldario.base.core.ui.HistoryActivity;
import com.peldario.base.core.ui.LocVieoPlayerActivity;
import com.peldario.base.core.ui.LoginActivity;
import com.peldario.base.core.ui.MainActivity;
import com.peldario.base.core.ui.PeldarioStoreActivity;
import com.peldario.base.core.ui.RelatedVideoActivity;
import com.peldario.base.core.ui.ShareActivity;
import com.peldario.base.core.ui.SplashActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.VideoDetailsActivity;
import com.peldario.base.core.ui.VideoErrorActivity;
import com.peldario.base.core.ui.WebViewPlayVideoActivity;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.peldario.server.Store;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Play a video, the video page, favourites, study history. */
public class VideoStudyTest extends AppTest {
	private static final String PAID = "一元一次方程的解法"; // video 3002 of unit 201

	/**
	 * Depth-first and pre-order: the view itself is tested before its children, the first match
	 * wins, and null means nothing in the subtree matched.
	 */
	private static View find(View v, Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		// The instanceof test is part of the loop condition, so a leaf view skips the loop and
		// falls through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), p);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View text(Activity a, String s) {
		// Matches the whole text exactly, so a title that is only part of a longer label is not
		// found.
		return find(a.getWindow().getDecorView(), v -> v instanceof TextView && s.equals(((TextView) v).getText().toString()));
	}

	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Intent next(Activity a) {
		// Each call consumes the intent, so a second call on the same activity gets the next
		// started screen, or fails the assert.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** The course page of unit 201 with its chapters, and a click on the paid video. */
	private static UnitDetailActivity clickPaidVideo() throws Exception {
		return clickVideo("201", PAID);
	}

	/** The course page of a unit with its chapters, and a click on the video of that title. */
	private static UnitDetailActivity clickVideo(String unitId, String title) throws Exception {
		Intent intent = new Intent(PeldarioApplication.getInstance(), UnitDetailActivity.class);
		intent.putExtra("unitId", unitId);
		final UnitDetailActivity page = Robolectric.buildActivity(UnitDetailActivity.class, intent).setup().get();
		// Pages are made on the first frame, so looper time has to pass before any title can
		// appear.
		idle(100); // the first frame makes the pages
		waitFor("the course", () -> text(page, title) != null);
		View v = text(page, title);
		// The title's text view has no listener of its own, so the walk climbs to the nearest
		// ancestor that has one; an ancestor with a listener is required.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		return page;
	}

	private static VideoView player(Intent intent) {
		LocVieoPlayerActivity player = Robolectric.buildActivity(LocVieoPlayerActivity.class, intent).setup().get();
		assertFalse(player.isFinishing());
		return (VideoView) ((ViewGroup) player.findViewById(R.id.view_super_player)).getChildAt(0);
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work the button click posted has run before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aVipPlaysAPaidVideoOnlineAndItIsRecorded() throws Exception {
		logIn("vip@example.com");
		final UnitDetailActivity page = clickPaidVideo();
		confirm(); // not on Wi-Fi: the mobile-data warning comes first
		// Peeking does not consume the intent, so next(page) below still gets it.
		waitFor("the play reply", () -> shadowOf(page).peekNextStartedActivity() != null);
		// Online playback streams from the server: the path is baseUrl + "video/3002.mp4".
		assertEquals(server.baseUrl() + "video/3002.mp4", shadowOf(player(next(page))).getVideoPath());
		// The play is recorded twice, in the local play history and in the user's history on the
		// server.
		assertEquals("3002", new DataBaseManager(page).getPlayHistory().get(0).getVideoId());
		assertTrue(server.store().userByLogin("vip@example.com").history.containsKey("3002"));
	}

	@Test
	public void aPaidVideoSendsAGuestToLoginAndANonVipToTheStore() throws Exception {
		// A guest is sent straight to login without any dialog.
		assertEquals(LoginActivity.class.getName(), next(clickPaidVideo()).getComponent().getClassName());
		logIn("test@example.com");
		UnitDetailActivity page = clickPaidVideo();
		// A logged-in user without VIP gets a dialog first, and its right button leads to the
		// store.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		assertEquals(PeldarioStoreActivity.class.getName(), next(page).getComponent().getClassName());
		// History stays empty because the video never played.
		assertTrue(server.store().userByLogin("test@example.com").history.isEmpty());
	}

	@Test
	public void aWebPlayerVideoOpensItsPage() throws Exception {
		final UnitDetailActivity page = clickVideo("205", "静夜思赏析");
		confirm();
		waitFor("the play reply", () -> shadowOf(page).peekNextStartedActivity() != null);
		Intent web = next(page);
		assertEquals(WebViewPlayVideoActivity.class.getName(), web.getComponent().getClassName());
		// A video of this kind is opened by a page URL instead of a video file path.
		assertEquals(server.baseUrl() + "page/player?id=3010", web.getStringExtra("url"));
	}

	@Test
	public void aDownloadedVideoPlaysAfterAVipsLaunchWithItsStampRenewedAndNotAfterANonVips() throws Exception {
		logIn("vip@example.com");
		File file = new File(PeldarioApplication.getInstance().getFilesDir(), "3002");
		Files.write(file.toPath(), "1435708800000video bytes".getBytes());
		DownLoadVideo down = new DownLoadVideo();
		down.setVideoId("3002");
		down.setUnit_id("201");
		down.setState(103);
		down.setPath(file.getPath());
		new DataBaseManager(PeldarioApplication.getInstance()).insertDownLoadVideo(down);
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor("the VIP's launch", () -> PeldarioApplication.validity == 1);
		long stamp = new SharedPreferencesManager(PeldarioApplication.getInstance()).getLong("play_video_validity_timestamp");
		// The launch renews the stamp to a point in the future.
		assertTrue(stamp > System.currentTimeMillis());

		Intent intent = next(clickPaidVideo());
		// Type 1 marks local playback, so the player is given the file instead of a URL.
		assertEquals(1, intent.getIntExtra("type", 0));
		// The player plays a "_temp" copy that holds only the bytes after the 13-digit prefix.
		assertEquals(file.getPath() + "_temp", shadowOf(player(intent)).getVideoPath());
		assertArrayEquals("video bytes".getBytes(), Files.readAllBytes(new File(file.getPath() + "_temp").toPath()));
		// The prefix of the original file is rewritten with the renewed stamp, as 13 characters.
		assertEquals(String.valueOf(stamp), new String(Files.readAllBytes(file.toPath()), 0, 13));

		logIn("test@example.com");
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor("the launch without VIP", () -> PeldarioApplication.validity == 2);
		// The same local-play intent is refused after a launch without VIP: the player finishes at
		// once.
		assertTrue(Robolectric.buildActivity(LocVieoPlayerActivity.class, intent).setup().get().isFinishing());
	}

	/** Opens an item of the "me" tab and builds the screen it starts. */
	private static <T extends Activity> T meItem(int item, Class<T> screen) throws Exception {
		// Builds MainActivity directly instead of through the splash, so no launch-time sync runs
		// first.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.user_tab).performClick();
		idle(100);
		main.findViewById(item).performClick();
		return Robolectric.buildActivity(screen, next(main)).setup().get();
	}

	/** The laid-out row at position of a list. */
	private static View row(ListView list, int position) {
		idle(100);
		// Child views are counted from the first visible position; for example, with rows 2 to 6
		// on screen, position 3 is child 1. A position off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, 0);
	}

	private static void longClickRow(ListView list, int position) {
		// The listener is called directly, so the list must have a long-click listener set.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
	}

	private static void playedLocally(String videoId) {
		PeldarioVideo played = new PeldarioVideo();
		played.setVideoId(videoId);
		played.setVideo_title("played " + videoId);
		// The unit id comes from the server's record of the video, so opening the entry leads to
		// that video's course.
		played.setUnit_id(server.store().video(videoId).unit_id);
		new DataBaseManager(PeldarioApplication.getInstance()).savePlayHistory(played);
	}

	@Test
	public void theStudyHistoryIsSyncedListedClearedAndOpensTheCourse() throws Exception {
		logIn("test@example.com");
		playedLocally("3004");
		HistoryActivity history = meItem(R.id.study_history_item, HistoryActivity.class);
		final ListView list = history.findViewById(R.id.history_listview);
		// Once the user is logged in, the local entry is uploaded and the list shows the server's
		// copy.
		waitFor("the synced history", () -> list.getAdapter() != null && list.getCount() == 1);
		final Store.User user = server.store().userByLogin("test@example.com");
		assertTrue(user.history.containsKey("3004"));
		// After the sync the local play history is emptied.
		assertTrue(new DataBaseManager(history).getPlayHistory().isEmpty());
		clickRow(list, 0);
		assertEquals("202", next(history).getStringExtra("unitId"));
		longClickRow(list, 0);
		confirm();
		// Clearing empties the server history and hides the list.
		waitFor("the clear reply", () -> user.history.isEmpty() && list.getVisibility() == View.GONE);
	}

	@Test
	public void aGuestSeesAndClearsTheLocalHistory() throws Exception {
		playedLocally("3004");
		HistoryActivity history = meItem(R.id.study_history_item, HistoryActivity.class);
		ListView list = history.findViewById(R.id.history_listview);
		// Read without waiting, since a guest's list comes from the local database.
		assertEquals("played 3004", ((PeldarioVideo) list.getAdapter().getItem(0)).getVideo_title());
		clickRow(list, 0);
		assertEquals(server.store().video("3004").unit_id, next(history).getStringExtra("unitId"));
		longClickRow(list, 0);
		confirm();
		assertTrue(new DataBaseManager(history).getPlayHistory().isEmpty());
	}

	@Test
	public void favouritesAreListedDeletedTogetherAndOpenTheCourse() throws Exception {
		logIn("test@example.com");
		final Store.User user = server.store().userByLogin("test@example.com");
		user.favourites.put("3001", 1L);
		user.favourites.put("3004", 2L);
		user.favourites.put("3006", 3L);
		FavorActivity favor = meItem(R.id.my_favorites_item, FavorActivity.class);
		final ListView list = favor.findViewById(R.id.fav_listview);
		// The list carries footer views, so they are subtracted to count the favourites.
		waitFor("the favourites", () -> list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() == 3);
		// The long click starts selection with row 0, and the click on row 1 adds that row; 3001
		// is what remains, so rows 0 and 1 are 3004 and 3006.
		longClickRow(list, 0);
		clickRow(list, 1);
		favor.findViewById(R.id.delete_collect_video_view).performClick();
		confirm();
		// One of three is left on the server and on screen.
		waitFor("the delete reply", () -> user.favourites.size() == 1 && list.getCount() - list.getFooterViewsCount() == 1);
		assertTrue(user.favourites.containsKey("3001"));
		clickRow(list, 0);
		assertEquals("201", next(favor).getStringExtra("unitId"));
	}

	private static VideoDetailsActivity videoPage(String videoId) throws Exception {
		Intent intent = new Intent(PeldarioApplication.getInstance(), VideoDetailsActivity.class);
		intent.putExtra("videoId", videoId);
		// download tapped before: the tip's layout listener relayouts on every pass and never idles here
		new SharedPreferencesManager(PeldarioApplication.getInstance()).saveBoolean("key_download_view_clicked", true);
		final VideoDetailsActivity page = Robolectric.buildActivity(VideoDetailsActivity.class, intent).setup().get();
		// favorite_view becomes enabled once the video has loaded, so callers can click at once.
		waitFor("the video", () -> page.findViewById(R.id.favorite_view).isEnabled());
		return page;
	}

	@Test
	public void theVideoPageFavouritesAndPraisesTheVideo() throws Exception {
		logIn("test@example.com");
		final Store.User user = server.store().userByLogin("test@example.com");
		final VideoDetailsActivity page = videoPage("3002");
		final TextView favourite = page.findViewById(R.id.favorite_tx);
		page.findViewById(R.id.favorite_view).performClick();
		// Each click toggles the favourite on the server and switches the label between "已收藏" and
		// "收藏".
		waitFor("the favourite", () -> user.favourites.containsKey("3002") && "已收藏".equals(favourite.getText().toString()));
		page.findViewById(R.id.favorite_view).performClick();
		waitFor("the unfavourite", () -> !user.favourites.containsKey("3002") && "收藏".equals(favourite.getText().toString()));
		final TextView praise = page.findViewById(R.id.praise_total_tx);
		page.findViewById(R.id.praise_img).performClick();
		waitFor("the praise", () -> "1".equals(praise.getText().toString()));
		// A fresh page for the same video shows the praise button disabled, so a user can praise a
		// video only once.
		assertFalse(videoPage("3002").findViewById(R.id.praise_img).isEnabled());
	}

	private static void comment(String id, String videoId, String content) {
		Store.Comment c = new Store.Comment();
		c.id = id;
		c.target = videoId;
		c.user_id = "2";
		c.content = content;
		// The add holds the store's monitor, so it cannot interleave with code that also
		// synchronizes on the store.
		synchronized (server.store()) {
			server.store().comments.add(c);
		}
	}

	@Test
	public void aGuestWhoLogsInToDownloadSeesTheCommentsOnce() throws Exception {
		comment("dl1", "3003", "下载前的评论");
		final VideoDetailsActivity page = videoPage("3003");
		ViewGroup comments = page.findViewById(R.id.comment_view);
		int shown = comments.getChildCount();
		page.findViewById(R.id.download_view).performClick();
		Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The second comment is added while the guest is away at login, so it can appear only
		// through the reload.
		comment("dl2", "3003", "登录时的评论");
		logIn("test@example.com");
		shadowOf(page).receiveResult(login, Activity.RESULT_OK, new Intent());
		waitFor("the reload", () -> text(page, "登录时的评论") != null);
		// Only the comment added during login adds children, so the reload replaces the earlier
		// rows rather than appending them again.
		assertEquals(shown + 2, comments.getChildCount()); // a divider and a row each
	}

	@Test
	public void theVideoPageHandsItsVideoToItsScreens() throws Exception {
		logIn("test@example.com");
		final VideoDetailsActivity page = videoPage("3002");
		page.findViewById(R.id.add_comment_view).performClick();
		final AddCommentVideoActivity add = Robolectric.buildActivity(AddCommentVideoActivity.class, next(page)).setup().get();
		((EditText) add.findViewById(R.id.content_et)).setText("讲得清楚");
		shadowOf(add).clickMenuItem(R.id.send_comment);
		waitFor("the comment", () -> add.isFinishing());
		assertEquals("3002", server.store().comments.get(server.store().comments.size() - 1).target);
		page.findViewById(R.id.all_comment_view).performClick();
		final CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, next(page)).setup().get();
		waitFor("the comments", () -> text(comments, "讲得清楚") != null);

		page.findViewById(R.id.share_view).performClick();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next(page)).setup().get();
		share.findViewById(R.id.sinaweiboLy).performClick();
		ShareContent content = (ShareContent) next(share).getSerializableExtra("shareContent");
		// The share URL is built from the base URL and the video id.
		assertEquals(server.baseUrl() + "page/share?videoId=3002", content.getShareUrl());

		page.findViewById(R.id.recovery_img).performClick();
		final VideoErrorActivity error = Robolectric.buildActivity(VideoErrorActivity.class, next(page)).setup().get();
		shadowOf(error).setCurrentFocus(error.findViewById(R.id.error_content_et));
		error.findViewById(R.id.error_type_tx).performClick();
		ListView types = shadowOf(PeldarioApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.error_type_listview);
		// Position 1 is reported as type "2", the list position plus one.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 0);
		shadowOf(error).clickMenuItem(R.id.send);
		waitFor("the report", () -> error.isFinishing());
		Store.Report report = server.store().reports.get(server.store().reports.size() - 1);
		// The video id and type are joined so that one assert checks both.
		assertEquals("3002 2", report.video_id + " " + report.type);

		page.findViewById(R.id.more_related_view).performClick();
		Intent related = shadowOf(page).getNextStartedActivityForResult().intent;
		RelatedVideoActivity list = Robolectric.buildActivity(RelatedVideoActivity.class, related).setup().get();
		final ListView videos = (ListView) find(list.getWindow().getDecorView(), v -> v instanceof ListView);
		waitFor("the related videos", () -> videos.getAdapter() != null && videos.getCount() > 3);
		// The item is read before the click, because the click ends the list screen with its
		// result.
		final PeldarioVideo chosen = (PeldarioVideo) videos.getAdapter().getItem(3);
		clickRow(videos, 3);
		// Passing the list's result intent back as the page's result makes the page load the
		// chosen video.
		shadowOf(page).receiveResult(related, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		final TextView title = page.findViewById(R.id.video_title_tx);
		waitFor("the chosen video", () -> page.findViewById(R.id.favorite_view).isEnabled() && chosen.getVideo_title().equals(title.getText().toString()));
	}
}
