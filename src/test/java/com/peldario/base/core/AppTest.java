package com.peldario.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.http.AsyncHttpClient;
import com.peldario.server.BackendServer;
import com.peldario.server.Store;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the job tests: the backend replacement on 127.0.0.1, the app pointed at it through
 * app.api.url, and a wait that runs the main looper until the app's replies have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BackendServer server;

	@BeforeClass
	public static void startServer() {
		server = BackendServer.start();
		System.setProperty("app.api.url", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void noUser() {
		PeldarioApplication.user = null;
	}

	/** Replies to a finished test's requests must not reach the next test's screens. */
	@After
	public void dropPendingReplies() throws Exception {
		Field client = AppContext.class.getDeclaredField("client");
		client.setAccessible(true);
		((AsyncHttpClient) client.get(null)).cancelAllRequests(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 15 seconds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper for a while, so replies already under way arrive. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The intent the screen sent last, checked to open the expected screen. */
	protected static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs a seed user in the way the app stores one (PeldarioApplication.setUser). */
	protected static User logIn(String loginName) {
		Store.User seed = server.store().userByLogin(loginName);
		User user = new User();
		user.setUserId(seed.id);
		user.setNickname(seed.nickname);
		user.setBalance(String.valueOf(seed.balance));
		user.setIsVip(seed.is_vip);
		PeldarioApplication.setUser(user);
		return user;
	}
}
