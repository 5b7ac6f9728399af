/*
 * Robolectric tests that drive the "me" tab's support screens end to end against the test server,
 * whose in-memory store (server.store()) both seeds the data the app downloads and records what
 * the app sends back. Each test either launches through the splash with meTab() or builds one
 * screen directly, clicks real views, then uses waitFor to poll until an adapter fills, a toast
 * appears or a screen finishes. Assertions check three places: the UI, the store, and the app's
 * shared preferences read through prefs(). Started screens are read from shadows and built in
 * turn, so each step's intent feeds the next screen.
 */
package com.peldario.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.ui.FeedBackActivity;
import com.peldario.base.core.ui.FeedbackDetailActivity;
import com.peldario.base.core.ui.FeedbackListActivity;
import com.peldario.base.core.ui.GuideActivity;
import com.peldario.base.core.ui.JoinQQGroupActivity;
import com.peldario.base.core.ui.MainActivity;
import com.peldario.base.core.ui.PeldarioAppActivity;
import com.peldario.base.core.ui.SettingsActivity;
import com.peldario.base.core.ui.SplashActivity;
import com.peldario.base.core.ui.BannerUrlActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.base.bean.Feedback;
import com.peldario.base.core.base.bean.Banner;
import com.peldario.server.Store;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab's support screens: feedback, recommended apps, QQ groups, settings and updates; push and guide. */
public class SupportTest extends AppTest {

	/** The tabs as the splash opens them, on the "me" tab. */
	private static MainActivity meTab() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs three seconds of virtual main-looper time so any delayed post from the splash has
		// fired before next() looks for the MainActivity it started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity main = open(MainActivity.class, next(splash, MainActivity.class));
		// Callers click items such as feedback_item that live on this tab, so the tab must be
		// selected before they run.
		main.findViewById(R.id.user_tab).performClick();
		settle();
		return main;
	}

	private static String prefs(String key) {
		// String.valueOf turns every stored type into text and a missing key into "null", so
		// callers compare strings; for example, a stored boolean true reads as "true".
		return String.valueOf(PeldarioApplication.getInstance().getSharedPreferences(PeldarioApplication.SHARED_PREFERENCES_NAME, 0).getAll().get(key));
	}

	@Test
	public void feedbackIsSentListedAnsweredAndReplied() throws Exception {
		MainActivity main = meTab();
		main.findViewById(R.id.feedback_item).performClick();
		FeedbackListActivity list = open(FeedbackListActivity.class, next(main, FeedbackListActivity.class));
		list.findViewById(R.id.add_feedback_btn).performClick();
		final FeedBackActivity form = open(FeedBackActivity.class, next(list, FeedBackActivity.class));
		shadowOf(form).setCurrentFocus(form.findViewById(R.id.error_content_et));
		form.findViewById(R.id.error_type_tx).performClick();
		// The popup is taken as the latest window shown anywhere in the application, so this
		// relies on the click on error_type_tx having just opened it.
		PopupWindow popup = shadowOf(PeldarioApplication.getInstance()).getLatestPopupWindow();
		ListView types = (ListView) popup.getContentView().findViewById(R.id.error_type_listview);
		shadowOf(types).performItemClick(2);
		shadowOf(form).clickMenuItem(R.id.send);
		// The first send has an empty description, so it only shows this toast and sends nothing;
		// the form stays open for the second try.
		assertEquals("请对问题进行详细描述, 方便我们尽快的解决问题", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.error_content_et)).setText("视频没有声音");
		shadowOf(form).clickMenuItem(R.id.send);
		// The form finishing is the sign that the send completed, so the store can be read right
		// after.
		waitFor("the feedback sent", form::isFinishing);
		// The last entry in the store's feedback list is the one just sent.
		Store.Feedback sent = server.store().feedbacks.get(server.store().feedbacks.size() - 1);
		assertEquals("视频没有声音", sent.content);
		assertEquals("3", sent.type);
		// The app keeps the ids of sent feedback as a JSON array string; after this single send it
		// is ["<sent.id>"].
		assertEquals("[\"" + sent.id + "\"]", prefs("feedback_list_key"));

		// staff answer: the next launch reply flags it on the "me" tab
		server.store().staffReply(sent.id, "请检查静音开关");
		// A second meTab() is a fresh launch through the splash, which is when the reply is picked
		// up and the tip view on the tab is shown.
		main = meTab();
		assertEquals(View.VISIBLE, main.findViewById(R.id.feedback_tip_view).getVisibility());
		main.findViewById(R.id.feedback_item).performClick();
		list = open(FeedbackListActivity.class, next(main, FeedbackListActivity.class));
		final ListView rows = (ListView) list.findViewById(R.id.feedback_listview);
		waitFor("the thread listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		assertEquals(sent.id, ((Feedback) rows.getAdapter().getItem(0)).getFeedback_id());
		shadowOf(rows).performItemClick(0);
		final FeedbackDetailActivity detail = open(FeedbackDetailActivity.class, next(list, FeedbackDetailActivity.class));
		final ListView chats = (ListView) detail.findViewById(R.id.feedback_listview);
		waitFor("the staff reply", () -> chats.getAdapter() != null && chats.getAdapter().getCount() == 2);
		((EditText) detail.findViewById(R.id.content_et)).setText("好了，谢谢");
		detail.findViewById(R.id.send_img_btn).performClick();
		waitFor("the reply shown", () -> chats.getAdapter().getCount() == 3);
		// In the store, the staff answer is index 0 of chats, so the user's reply is index 1.
		assertEquals("好了，谢谢", sent.chats.get(1).content);
	}

	@Test
	public void recommendedAppsOpenTheirDownloadPageOrTheInstalledApp() throws Exception {
		Store.App mine = new Store.App();
		mine.name = "我的测试应用";
		mine.package_name = "com.example.mine";
		mine.download_url = "page/app?id=9";
		server.store().apps.add(mine);
		// The first app the store already lists is made to look installed, while the added app
		// stays uninstalled.
		String installed = server.store().apps.get(0).package_name;
		PackageInfo info = new PackageInfo();
		info.packageName = installed;
		shadowOf(PeldarioApplication.getInstance().getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(installed, installed + ".Main");
		// Without a MAIN/LAUNCHER filter the package manager cannot resolve a launch intent for
		// the package, and the row would not offer to open it.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(PeldarioApplication.getInstance().getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(PeldarioApplication.getInstance().getPackageManager()).addIntentFilterForActivity(launcher, filter);

		MainActivity main = meTab();
		main.findViewById(R.id.kuxuexiapp_item).performClick();
		PeldarioAppActivity apps = open(PeldarioAppActivity.class, next(main, PeldarioAppActivity.class));
		final ListView rows = (ListView) apps.findViewById(R.id.app_listview);
		waitFor("the apps", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == server.store().apps.size());
		// getView with a null convertView inflates a fresh row, so the last row can be checked
		// whether or not it is laid out on screen.
		View last = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
		assertEquals("我的测试应用", ((TextView) last.findViewById(R.id.appname_tx)).getText().toString());
		last.findViewById(R.id.app_btn).performClick();
		Intent download = shadowOf(apps).getNextStartedActivity();
		// The relative download_url is resolved against the server's base URL: "page/app?id=9"
		// becomes baseUrl + "page/app?id=9".
		assertEquals(server.baseUrl() + "page/app?id=9", download.getDataString());
		// Row 0 is the installed package, so its button reads "打开" and launches the registered
		// launcher component instead of a download page.
		Button open = (Button) rows.getAdapter().getView(0, null, rows).findViewById(R.id.app_btn);
		assertEquals("打开", open.getText().toString());
		open.performClick();
		assertEquals(launcher, shadowOf(apps).getNextStartedActivity().getComponent());
	}

	@Test
	public void settingsJoinAQqGroupAndCheckForUpdates() throws Exception {
		Store.QQGroup group = new Store.QQGroup();
		group.name = "测试交流群";
		group.code = "123456789";
		group.key_android = "myAndroidKey";
		server.store().qq_groups.add(0, group);

		MainActivity main = meTab();
		// the automatic update check, 2 s after the start, goes through the update stand-ins
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		main.findViewById(R.id.setting_btn).performClick();
		SettingsActivity settings = open(SettingsActivity.class, next(main, SettingsActivity.class));
		settings.findViewById(R.id.check_update_item).performClick();
		// With the store's latest_version untouched, the check answers "已是最新版本"; raising it to
		// "2.10" makes the next check answer "发现新版本".
		waitFor("the update reply", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		server.store().latest_version = "2.10";
		settings.findViewById(R.id.check_update_item).performClick();
		waitFor("the update reply", () -> "发现新版本".equals(ShadowToast.getTextOfLatestToast()));

		settings.findViewById(R.id.join_qqgroup_item).performClick();
		JoinQQGroupActivity groups = open(JoinQQGroupActivity.class, next(settings, JoinQQGroupActivity.class));
		final ListView rows = (ListView) groups.findViewById(R.id.qqgroup_listview);
		waitFor("the groups", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == server.store().qq_groups.size());
		shadowOf(rows).performItemClick(0);
		// The key sits URL-encoded in the started intent's data, where "%26k%3D" is "&k=", so the
		// group's key_android is passed as the k parameter.
		assertTrue(shadowOf(groups).getNextStartedActivity().getDataString().endsWith("%26k%3DmyAndroidKey"));
	}

	@Test
	public void aPushNotificationOpensItsScreen() {
		PeldarioApplication app = PeldarioApplication.getInstance();
		String[] payloads = { "{\"is_activity\":true,\"activity_url\":\"" + server.baseUrl() + "page/mine\",\"video_title\":\"我的活动\"}",
				"", "{\"feedback_id\":\"4242\",\"feedback_content\":\"我的反馈\"}",
				"{\"unit_id\":\"202\",\"unit_name\":\"二元一次方程组\",\"subject_color\":\"3F8CFF\"}" };
		Class<?>[] screens = { BannerUrlActivity.class, FeedbackListActivity.class, FeedbackDetailActivity.class, UnitDetailActivity.class };
		// Started intents are kept so their extras can be checked after the loop.
		Intent[] opened = new Intent[4];
		for (int type = 0; type < 4; type++) {
			UMessage message = new UMessage();
			message.extra = new HashMap<>();
			// m_type picks the target screen: the same index in screens is the activity expected,
			// and the same index in payloads is its m_package.
			message.extra.put("m_type", String.valueOf(type));
			message.extra.put("m_package", payloads[type]);
			PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, message);
			// getNextStartedActivity consumes the intent, so each pass reads only what its own
			// click started.
			opened[type] = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[type].getName(), opened[type].getComponent().getClassName());
		}
		assertEquals(server.baseUrl() + "page/mine", opened[0].getStringExtra("cheese_description_url"));
		assertEquals("我的活动", ((Banner) opened[0].getSerializableExtra("banner")).getVideo_title());
		// The flag is checked after the loop, so this asserts only that one of the four clicks
		// stored it.
		assertEquals("true", prefs("key_has_new_feedback_reply"));
		assertEquals("4242", ((Feedback) opened[2].getSerializableExtra("feedback")).getFeedback_id());
		assertEquals("202", opened[3].getStringExtra("unitId"));
		assertEquals("二元一次方程组", opened[3].getStringExtra("unitName"));
	}

	@Test
	public void theGuideShowsItsPagesAndGoesOnToTheTabs() {
		// With amount 5 the pager has five pages, and start_btn shows only on the last one, index
		// 4.
		GuideActivity guide = open(GuideActivity.class, new Intent().putExtra("amount", 5));
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		assertEquals(5, pages.getAdapter().getCount());
		assertEquals(View.GONE, guide.findViewById(R.id.start_btn).getVisibility());
		pages.setCurrentItem(4);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.start_btn).getVisibility());
		guide.findViewById(R.id.start_btn).performClick();
		// The amount given to the guide is passed on to MainActivity.
		assertEquals(5, next(guide, MainActivity.class).getIntExtra("amount", 0));
		assertTrue(guide.isFinishing());
	}
}
