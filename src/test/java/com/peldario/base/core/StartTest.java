/*
 * Runs the launch under Robolectric with native graphics at a fixed phone size, so screens draw
 * into real bitmaps. runSplash builds SplashActivity, can wait for the launch reply and take a
 * screenshot, then advances the looper three seconds and returns the screen it opened. One test
 * follows the server's launch reward into preferences, the application's user and the main
 * screen's dialog, then saves each tab. The other moves the last-reply time to either side of 48
 * hours with the server unreachable.
 */
package com.peldario.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.ui.MainActivity;
import com.peldario.base.core.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The start: launcher to the main tabs, with a screenshot of each screen under target/screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTest {

	private static SharedPreferences prefs() {
		// This is the app's own preferences file, written to set up launch state and read to check
		// it.
		return PeldarioApplication.getInstance().getSharedPreferences(PeldarioApplication.SHARED_PREFERENCES_NAME, 0);
	}

	/** Runs the splash until it opens the next screen, and returns that intent. */
	private static Intent runSplash(String screenshot) throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		if (screenshot != null) {
			// A Balance key in preferences is taken as the sign that the launch reply is stored.
			waitFor("the launch reply", () -> prefs().contains("Balance"));
			save(splash, screenshot);
		}
		// Three seconds of looper time runs the splash's delayed work, and the assert requires it
		// to be done by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void launcherOpensTheTabsWithTheLaunchReplyApplied() throws Exception {
		logIn("test@example.com");
		int balance = server.store().userByLogin("test@example.com").balance;
		Intent next = runSplash("splash");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The reward is the server balance change caused by the launch: 20 before and 25 after
		// gives 5, which must equal the amount extra.
		int reward = server.store().userByLogin("test@example.com").balance - balance;
		assertTrue(reward > 0);
		assertEquals(reward, next.getIntExtra("amount", 0));
		assertEquals(String.valueOf(balance + reward), prefs().getString("Balance", null));
		assertEquals(String.valueOf(balance + reward), PeldarioApplication.getInstance().getUser_2().getBalance());
		assertEquals(2, PeldarioApplication.validity); // no VIP: no offline play

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Dialog reward_dialog = null;
		// The reward dialog is the shown dialog that has a msg_tx view; when several do, the last
		// one wins.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.msg_tx) != null) {
				reward_dialog = dialog;
			}
		}
		assertTrue(((TextView) reward_dialog.findViewById(R.id.msg_tx)).getText().toString().contains(String.valueOf(reward)));
		reward_dialog.findViewById(R.id.continue_btn).performClick();
		int[] tabs = { R.id.nav_tab, R.id.index_tab, R.id.download_tab, R.id.user_tab };
		String[] names = { "tab_subjects", "tab_home", "tab_downloads", "tab_me" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Fifty rounds of idling with short sleeps give background loads time to post back
			// before the screenshot.
			for (int j = 0; j < 50; j++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			save(main, names[i]);
		}
	}

	@Test
	public void aLoginOlderThan48HoursIsLoggedOutAtLaunch() throws Exception {
		logIn("test@example.com");
		// offline: the launch request fails, so only the stored time of the last reply counts
		System.setProperty("app.api.url", "http://127.0.0.1:1/");
		try {
			// At 47 hours the login is kept and at 49 it is dropped, which puts the limit between
			// the two.
			prefs().edit().putLong("last_intenet_success", System.currentTimeMillis() - 47 * 3600 * 1000L).commit();
			runSplash(null);
			assertNotNull(PeldarioApplication.getInstance().getUser_2());

			prefs().edit().putLong("last_intenet_success", System.currentTimeMillis() - 49 * 3600 * 1000L).commit();
			runSplash(null);
			assertNull(PeldarioApplication.getInstance().getUser_2());
		} finally {
			// This is restored in finally so that later tests reach the test server again.
			System.setProperty("app.api.url", server.baseUrl());
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view's size comes from the Config qualifiers: 360 by 640 dp at xhdpi is 720 by
		// 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
