/*
 * Tests video downloading: queueing a unit's videos from DownloadActivity, running
 * IntentServiceDemo, the downloading queue, the offline library tab and the choice of download
 * folder. Robolectric only records started services, so deliver() hands every recorded start
 * intent, in order, to one ServiceController, built on the first intent and destroyed after each
 * test. Results are read back through DataBaseManager's download table and from the files written,
 * and assertDownloaded checks the file layout. Tests holding the store's lock or pointing the API
 * address at a closed port make the backend silent or unreachable to reach the pause and error
 * paths.
 */
package com.peldario.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.ListView;

import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.base.download.DownloadDir;
import com.peldario.base.core.base.download.FileUtils;
import com.peldario.base.core.base.download.IntentServiceDemo;
import com.peldario.base.core.ui.DownloadActivity;
import com.peldario.base.core.ui.DownloadIngActivity;
import com.peldario.base.core.ui.DownloadUnitListActivity;
import com.peldario.base.core.ui.DownloadVideoListActivity;
import com.peldario.base.core.ui.LocVieoPlayerActivity;
import com.peldario.base.core.ui.LoginActivity;
import com.peldario.base.core.ui.MainActivity;
import com.peldario.base.core.ui.PeldarioStoreActivity;
import com.peldario.base.core.ui.SetDownloadDirActivity;
import com.peldario.base.core.ui.SettingsActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.peldario.base.core.view.KxxDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Download videos of a unit, manage the queue and the offline library, choose the folder. */
public class DownloadTest extends AppTest {
	/**
	 * Built lazily by deliver() so that every intent in one test reaches the same service
	 * instance.
	 */
	private ServiceController<IntentServiceDemo> service;
	/**
	 * JUnit makes a new instance for each test, so start ids begin again at 1 in every test.
	 */
	private int startId;

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Hands the intents the app started to one IntentServiceDemo, in order, as the system would. */
	private void deliver() {
		// Drains the recorded starts until none is left; a start recorded later, after a pause tap
		// for example, needs another call.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			if (service == null) {
				service = Robolectric.buildService(IntentServiceDemo.class, i).create();
			}
			// Each intent gets a new start id, as the system gives to repeated starts of a running
			// service.
			service.get().onStartCommand(i, 0, ++startId);
		}
	}

	/** Opens unit 201 as its list does and taps the download icon; returns the screen it opened, if any. */
	private static Intent tapDownloadOnUnit() throws Exception {
		Intent open = new Intent(app(), UnitDetailActivity.class).putExtra("unitId", "201").putExtra("unitName", "一元一次方程");
		UnitDetailActivity unit = Robolectric.buildActivity(UnitDetailActivity.class, open).setup().get();
		// The click is repeated inside the condition until it has an effect, either a started
		// activity or a KxxDialog becoming the latest dialog.
		waitFor("the unit", () -> {
			unit.findViewById(R.id.download_view).performClick();
			return shadowOf(unit).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() instanceof KxxDialog;
		});
		// Null when the tap only showed the dialog, as for a logged-in user without VIP.
		return shadowOf(unit).getNextStartedActivity();
	}

	/** The VIP ticks all videos of unit 201 on DownloadActivity and starts, then the service gets them. */
	private void queueUnit201() throws Exception {
		logIn("vip@example.com");
		Intent next = tapDownloadOnUnit();
		assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
		DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, next).setup().get();
		download.findViewById(R.id.choose_all_view).performClick();
		// Starting finishes the screen at once; the service intents it sent stay recorded until
		// deliver() runs.
		download.findViewById(R.id.start_download_video_view).performClick();
		assertTrue(download.isFinishing());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static DownLoadVideo row(String videoId) {
		// Null when no row exists for the id, which the tests assert for deleted videos.
		return new DataBaseManager(app()).getDownVideoByID(videoId);
	}

	private static int done(String unitId) {
		ArrayList<DownLoadVideo> l = new DataBaseManager(app()).getDoneDownVideoList(unitId);
		// A null list is counted as 0 finished videos.
		return l == null ? 0 : l.size();
	}

	private static void assertDownloaded(String videoId) throws Exception {
		DownLoadVideo v = row(videoId);
		// The row must be in state 103, the state of every row in done().
		assertEquals(103, v.getState());
		byte[] file = Files.readAllBytes(new File(v.getPath()).toPath());
		// The file is a 13-byte prefix followed by the video's bytes, so a video of size 4096 must
		// give a 4109-byte file.
		assertEquals(13 + server.store().video(videoId).size, file.length);
		// The prefix must be 13 ASCII digits, and the video must begin with an MP4 box whose type
		// "ftyp" follows its 4-byte size field, hence offset 17.
		assertTrue(new String(file, 0, 13, "US-ASCII").matches("\\d{13}"));
		assertEquals("ftyp", new String(file, 13 + 4, 4, "US-ASCII"));
	}

	private static View child(ListView list, int position) {
		// Measuring and laying out at 720 by 4000 exactly makes the list create its row views;
		// without it getChildAt returns null. The height leaves room for every row of these short
		// lists, so a position equals the child index.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		return list.getChildAt(position);
	}

	private static int indexOf(ListView list, String videoId) {
		int i = 0;
		// A linear search over the adapter's items with no bound: an id that is absent runs past
		// the end and throws.
		while (!videoId.equals(((DownLoadVideo) list.getAdapter().getItem(i)).getVideoId())) {
			i++;
		}
		return i;
	}

	private static DownLoadVideo item(ListView list, String videoId) {
		return (DownLoadVideo) list.getAdapter().getItem(indexOf(list, videoId));
	}

	private static View childOf(ListView list, String videoId) {
		return child(list, indexOf(list, videoId));
	}

	@Test
	public void aVipDownloadsTheChosenVideosOfAUnit() throws Exception {
		// All three videos of unit 201 must be done and the notification must show its final text;
		// each file is then checked and each row must carry subject 1.
		queueUnit201();
		deliver();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the downloads", () -> done("201") == 3
				&& "缓存成功".equals(shadowOf(shadowOf(nm).getNotification(IntentServiceDemo.NOTIFICATION_ID)).getContentText()));
		for (String id : new String[] { "3001", "3002", "3003" }) {
			assertDownloaded(id);
			assertEquals("1", row(id).getSubject_id());
		}
	}

	@Test
	public void guestsGoToLoginAndNonVipsGetTheUpgradeDialog() throws Exception {
		// A guest's tap starts LoginActivity; a logged-in non-VIP user starts nothing but gets a
		// KxxDialog whose right button opens the store.
		assertEquals(LoginActivity.class.getName(), tapDownloadOnUnit().getComponent().getClassName());

		logIn("test@example.com");
		assertNull(tapDownloadOnUnit());
		KxxDialog dialog = (KxxDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.right_btn).performClick();
		assertEquals(PeldarioStoreActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDownloadingListPausesResumesAndCancels() throws Exception {
		queueUnit201();
		Intent tab = new Intent(app(), MainActivity.class).putExtra("action", IntentServiceDemo.ACTION_DOWNLOAD_DONE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
		main.findViewById(R.id.downloading_ly).performClick();
		DownloadIngActivity ing = Robolectric.buildActivity(DownloadIngActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = ing.findViewById(R.id.download_lv);
		assertEquals(3, list.getAdapter().getCount());
		// Read before the row is deleted, so the file's removal can be checked at the end.
		String deleted = row("3003").getPath();
		synchronized (server.store()) { // the backend answers nothing here: the first download waits for its address
			deliver();
			// Inside the lock the backend gives no answer, so 3001 stays in state 101 while 3002
			// and 3003 still wait.
			waitFor("the first download", () -> item(list, "3001").getState() == 101);
			childOf(list, "3002").performClick(); // waiting: cancelled and paused
			childOf(list, "3003").performLongClick(); // waiting: deleted
			confirm();
			childOf(list, "3001").performClick(); // running: paused
			// The taps above recorded new service starts, which must be delivered while 3001 is
			// still blocked.
			deliver();
		}
		// Once the lock is released, both paused videos end in state 105 and the deleted one has
		// left the list.
		waitFor("the pause", () -> item(list, "3001").getState() == 105);
		assertEquals(105, row("3002").getState());
		assertEquals(2, list.getAdapter().getCount());

		childOf(list, "3001").performClick(); // resumed
		childOf(list, "3002").performClick();
		deliver();
		// The screen finishes once nothing is left in its queue.
		waitFor("the rest", () -> done("201") == 2 && ing.isFinishing());
		assertDownloaded("3001");
		assertDownloaded("3002");
		assertNull(row("3003"));
		assertFalse(new File(deleted).exists());
	}

	@Test
	public void aDownloadWhoseAddressCantBeFetchedEndsInError() throws Exception {
		queueUnit201();
		String api = System.getProperty("app.api.url");
		// Binding port 0 takes a free port and closing it leaves nothing listening there, so every
		// request to that address fails.
		ServerSocket gone = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		gone.close();
		System.setProperty("app.api.url", "http://127.0.0.1:" + gone.getLocalPort() + "/"); // the backend can't be reached
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			deliver();
			// All three videos must end in state 105 and the notification must show the error
			// text.
			waitFor("the errors", () -> row("3001").getState() == 105 && row("3002").getState() == 105 && row("3003").getState() == 105
					&& "缓存出错".equals(shadowOf(shadowOf(nm).getNotification(IntentServiceDemo.NOTIFICATION_ID)).getContentText()));
		} finally {
			// Restored in finally so later tests reach the backend again.
			System.setProperty("app.api.url", api);
		}
	}

	@Test
	public void theDownloadsTabSortsBrowsesPlaysAndDeletes() throws Exception {
		logIn("vip@example.com");
		// The download tab is hidden while no download has finished.
		assertEquals(View.GONE, Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.download_tab).getVisibility());
		queueUnit201();
		deliver();
		waitFor("the downloads", () -> done("201") == 3);
		// Row 3008 has no subject and no unit, and its path is not a file on disk.
		DownLoadVideo old = new DownLoadVideo(); // left by a version without subjects
		old.setVideoId("3008");
		old.setVideo_title("旧课件");
		old.setPath(row("3001").getPath() + ".old");
		old.setState(103);
		new DataBaseManager(app()).insertDownLoadVideo(old);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.download_tab).getVisibility());
		main.findViewById(R.id.download_tab).performClick();
		idle();
		// Opening the tab shows a dialog; confirming it fills in the missing subject 2 and unit
		// 204 of 3008.
		confirm();
		waitFor("the sort", () -> "2".equals(row("3008").getSubject_id()));
		assertEquals("204", row("3008").getUnit_id());
		// Leaving the tab and coming back makes the app send its courses, so the server's list of
		// the user's courses gains 204 and holds 201.
		main.findViewById(R.id.nav_tab).performClick();
		main.findViewById(R.id.download_tab).performClick();
		idle();
		waitFor("the course sync", () -> server.store().userByLogin("vip@example.com").courses.contains("204"));
		assertTrue(server.store().userByLogin("vip@example.com").courses.contains("201"));

		ListView subjects = main.findViewById(R.id.download_lv);
		// Two subjects: 1 from unit 201 and 2 from the row filled in above.
		assertEquals(2, subjects.getAdapter().getCount());
		subjects.performItemClick(child(subjects, 0), 0, 0);
		DownloadUnitListActivity units = Robolectric.buildActivity(DownloadUnitListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView unitList = units.findViewById(R.id.unit_listview);
		unitList.performItemClick(child(unitList, 0), 0, 0);
		DownloadVideoListActivity videos = Robolectric.buildActivity(DownloadVideoListActivity.class, shadowOf(units).getNextStartedActivity()).setup().get();
		ListView videoList = videos.findViewById(R.id.unit_listview);
		// The adapter holds one item more than the three finished videos.
		assertEquals(3, videoList.getAdapter().getCount() - 1);
		DownLoadVideo first = (DownLoadVideo) videoList.getAdapter().getItem(0);
		videoList.performItemClick(child(videoList, 0), 0, 0);
		Intent play = shadowOf(videos).getNextStartedActivity();
		assertEquals(LocVieoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(first.getPath(), play.getStringExtra("path"));
		LocVieoPlayerActivity player = Robolectric.buildActivity(LocVieoPlayerActivity.class, play).setup().get();
		assertFalse(player.isFinishing()); // plays the file without its validity header
		// Playing writes a _temp copy exactly the video's size, the file without its 13-byte
		// prefix.
		assertEquals(server.store().video(first.getVideoId()).size, new File(first.getPath() + "_temp").length());

		DownLoadVideo second = (DownLoadVideo) videoList.getAdapter().getItem(1);
		// A long click on row 0 starts selection with the first video; a click on row 1 adds the
		// second before deleting both.
		videoList.getOnItemLongClickListener().onItemLongClick(videoList, child(videoList, 0), 0, 0);
		videoList.performItemClick(child(videoList, 1), 1, 1);
		videos.findViewById(R.id.delete_collect_video_view).performClick();
		confirm();
		// One finished video is left, so the list holds it plus its extra item.
		waitFor("the deletion", () -> done("201") == 1 && videoList.getAdapter().getCount() == 2);
		assertNull(row(first.getVideoId()));
		assertFalse(new File(first.getPath()).exists());
		assertFalse(new File(second.getPath()).exists());
	}

	@Test
	public void theServiceDownloadsToTheChosenFolder() throws Exception {
		File phone = Environment.getExternalStorageDirectory();
		File card = new File(phone.getParentFile(), "sdcard1");
		card.mkdirs();
		StorageManager sm = (StorageManager) app().getSystemService(Context.STORAGE_SERVICE);
		// Registers the emulated external directory and a sibling sdcard1 as mounted volumes, each
		// reported with 1000 blocks, 500 free and 500 available.
		for (File volume : new File[] { phone, card }) {
			shadowOf(sm).addStorageVolume(new StorageVolumeBuilder(volume.getName(), volume, volume.getName(), Process.myUserHandle(), "mounted").build());
			ShadowStatFs.registerStats(volume, 1000, 500, 500);
		}
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.download_dir_item).performClick();
		SetDownloadDirActivity dirs = Robolectric.buildActivity(SetDownloadDirActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView list = dirs.findViewById(R.id.sd_lv);
		// Two volume rows plus one extra item; row 1 is the card.
		assertEquals(2, list.getAdapter().getCount() - 1);
		DownloadDir volume = (DownloadDir) list.getAdapter().getItem(1);
		assertEquals(card.getPath(), volume.getPath());
		// Tapping a volume saves its path as download_dir at once, before any download starts.
		list.performItemClick(child(list, 1), 1, 1);
		assertEquals(volume.getPath(), new SharedPreferencesManager(app()).getString("download_dir"));
		queueUnit201();
		deliver();
		waitFor("the downloads", () -> done("201") == 3);
		// The downloaded file must lie directly under the chosen volume's path.
		assertTrue(row("3001").getPath().startsWith(volume.getPath() + "/"));
		assertDownloaded("3001");
	}

	@Test
	public void aFolderPickedInTheSystemPickerBecomesTheDownloadFolder() throws Exception {
		// The Movies folder must exist under FileUtils.DEFAULT_DIR, the path the picked tree is
		// expected to turn into.
		File movies = new File(FileUtils.DEFAULT_DIR, "Movies");
		movies.mkdirs();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.download_dir_item).performClick();
		SetDownloadDirActivity dirs = Robolectric.buildActivity(SetDownloadDirActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		dirs.findViewById(R.id.choose_bower).performClick();
		Intent picker = shadowOf(dirs).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
		// Answers the picker with the tree URI of primary:Movies; the screen must store it as the
		// path of DEFAULT_DIR's Movies folder.
		shadowOf(dirs).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies")));
		assertEquals(movies.getPath(), new SharedPreferencesManager(app()).getString("download_dir"));
	}
}
