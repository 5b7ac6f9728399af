/*
 * Covers MainActivity's home tab: the banner pager, the row of subscribed category pages and the
 * paging of a page's list, the web pages opened from banners and news, the JavaScript bridge used
 * to buy VIP, and the subscription manager. Tests first add banners, news or grades to the
 * server's Store under its lock, then open the tab with home(), drive the screens, and read
 * orders, news view counts and subscriptions back from the Store. click() builds a real row view
 * so item clicks work on rows not laid out, and bridge() finds the object a banner's WebView
 * exposes to its scripts.
 */
package com.peldario.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.base.core.base.bean.Banner;
import com.peldario.base.core.ui.BannerUrlActivity;
import com.peldario.base.core.ui.LoginActivity;
import com.peldario.base.core.ui.MainActivity;
import com.peldario.base.core.ui.PayActivity;
import com.peldario.base.core.ui.PeldarioStoreActivity;
import com.peldario.base.core.ui.ShareWebActivity;
import com.peldario.base.core.ui.SubscriptionManagerActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.YouzanWebActivity;
import com.peldario.server.Store;

import java.util.Arrays;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The home tab: banners, subscribed category pages, their web pages and subscriptions. */
public class HomeTest extends AppTest {

	/** The main tabs as the splash opens them, switched to the home tab once its row has loaded. */
	private static MainActivity home() throws Exception {
		// The amount extra of 0 mirrors what the splash sends; the tab switch happens before the
		// category row is awaited.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("amount", 0)).setup().get();
		main.findViewById(R.id.index_tab).performClick();
		waitFor("the category row", () -> row(main) != null && row(main).getChildCount() > 0);
		return main;
	}

	private static ViewGroup row(Activity main) {
		return (ViewGroup) main.findViewById(R.id.category_rg);
	}

	private static String rowText(Activity main, int i) {
		return ((TextView) row(main).getChildAt(i).findViewById(R.id.category_tx)).getText().toString();
	}

	private static String bannerTitle(ViewPager banners) {
		return ((TextView) banners.getChildAt(0).findViewById(R.id.title_tx)).getText().toString();
	}

	private static void click(ListView list, int position) {
		// getView with no recycled view builds a fresh row, so the listener gets a real view even
		// for rows off screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static Store.Banner banner(String title, String url) {
		Store.Banner b = new Store.Banner();
		b.title = title;
		b.activity_url = url;
		b.desc = title;
		synchronized (server.store()) {
			// Inserted at index 0 so the new banner is the one the tests expect in the pager's
			// first child.
			server.store().banners.add(0, b);
		}
		return b;
	}

	private static Object bridge(View v) {
		// Depth-first search of the view tree: the first WebView found answers with whatever it
		// registered under "peldario", null if nothing.
		if (v instanceof android.webkit.WebView) {
			return shadowOf((android.webkit.WebView) v).getJavascriptInterface("peldario");
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Object found = bridge(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void homeShowsBannersAndCategoryPagesThatPageRefreshAndOpenCoursesAndNews() throws Exception {
		banner("我的横幅", "page/mine_banner");
		synchronized (server.store()) {
			for (int i = 0; i < 10; i++) {
				Store.News n = new Store.News();
				n.id = "90" + i;
				n.grade_id = "51";
				n.title = "我的新闻" + i;
				n.link = i == 0 ? "page/koudaitong?id=900" : "page/news?id=90" + i;
				n.desc = n.title;
				server.store().news.add(n);
			}
		}
		MainActivity main = home();
		// Three subscribed pages plus the add-subscription entry as the last child.
		assertEquals(4, row(main).getChildCount());
		assertEquals("七年级数学", rowText(main, 0));
		assertEquals("添加订阅", rowText(main, 3));
		ViewPager banners = (ViewPager) main.findViewById(R.id.recommend_header_viewpager);
		waitFor("the banners", () -> banners.getAdapter() != null);
		assertEquals("我的横幅", bannerTitle(banners));

		// page of grade 51: the seed news and mine (11) then its 5 videos, 10 a page
		ListView list = (ListView) main.findViewById(R.id.category_listview);
		waitFor("the first page", () -> list.getAdapter() != null);
		// The adapter holds one item beyond the rows, so 10 rows are the first page.
		assertEquals(10, list.getAdapter().getCount() - 1);
		// Selecting the last row of a page loads the next one; 16 rows are all there is, and
		// selecting the last of them only brings the toast that nothing more exists.
		list.setSelection(9);
		waitFor("the second page", () -> list.getAdapter().getCount() - 1 == 16);
		list.setSelection(15);
		waitFor("the end of the list", () -> ShadowToast.showedToast("没有更多的课程了"));

		// Position 11 is the first course after the 11 news rows.
		click(list, 11);
		Intent unit = next(main, UnitDetailActivity.class);
		assertEquals("201", unit.getStringExtra("unitId"));
		assertEquals("一元一次方程", unit.getStringExtra("unitName"));
		// Positions 1 and 2 hold the first two news added here: 900, whose link goes to
		// YouzanWebActivity, and 901, which opens in BannerUrlActivity with the link joined to the
		// server's base URL.
		click(list, 2);
		Intent page = next(main, BannerUrlActivity.class);
		assertEquals("我的新闻1", page.getStringExtra("title"));
		assertEquals(server.baseUrl() + "page/news?id=901", page.getStringExtra("cheese_description_url"));
		click(list, 1);
		assertEquals(server.baseUrl() + "page/koudaitong?id=900", next(main, YouzanWebActivity.class).getStringExtra("cheese_description_url"));
		// Each opened news must be counted exactly once on the server.
		waitFor("the news views logged", () -> server.store().news_views.getOrDefault("901", 0) == 1
				&& server.store().news_views.getOrDefault("900", 0) == 1);

		banner("新横幅", "page/new_banner");
		PtrFrameLayout ptr = (PtrFrameLayout) main.findViewById(R.id.material_style_ptr_frame);
		// no header animation: a paused clock would never end it
		ptr.setDurationToClose(0);
		ptr.setDurationToCloseHeader(0);
		// The refresh reloads the banners, so the one added just before must become the first
		// page.
		ptr.autoRefresh();
		waitFor("the refreshed banners", () -> "新横幅".equals(bannerTitle(banners)));
	}

	@Test
	public void aBannerPageBuysOrJumpsToVipThroughItsBridgeAndShares() throws Exception {
		banner("我的活动", "page/my_activity?id=7");
		MainActivity main = home();
		ViewPager banners = (ViewPager) main.findViewById(R.id.recommend_header_viewpager);
		waitFor("the banners", () -> banners.getAdapter() != null);
		banners.getChildAt(0).performClick();
		Intent intent = next(main, BannerUrlActivity.class);
		BannerUrlActivity web = Robolectric.buildActivity(BannerUrlActivity.class, intent).setup().get();
		assertEquals("我的活动", web.getTitle().toString());
		// The page's own activity is the object the WebView exposes, so its methods can be called
		// as a script would.
		BannerUrlActivity js = (BannerUrlActivity) bridge(web.getWindow().getDecorView());
		String product = "{\"activity_id\":\"77\",\"name\":\"VIP月卡\",\"price\":\"30\"}";

		js.buy_vip(product);
		// A guest is sent to login with a from value of 6.
		assertEquals(6, next(web, LoginActivity.class).getIntExtra("from", 0));
		logIn("test@example.com");
		// an activity the server doesn't hold is refused; a known one is ordered at its product's price
		int orders = server.store().orders.size();
		js.buy_vip(product);
		Intent pay = next(web, PayActivity.class);
		assertEquals("77", pay.getStringExtra("activityId"));
		open(PayActivity.class, pay).findViewById(R.id.pay_btn).performClick();
		waitFor("the refusal", () -> "活动不存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(orders, server.store().orders.size());
		js.buy_vip("{\"activity_id\":\"1\",\"name\":\"VIP月卡\",\"price\":\"30\"}");
		open(PayActivity.class, next(web, PayActivity.class)).findViewById(R.id.pay_btn).performClick();
		waitFor("the order", () -> server.store().orders.size() == orders + 1);
		// The order's amount comes from the server's first VIP product, not from the price the
		// page passed in.
		assertEquals(server.store().vip_products.get(0).price, server.store().orders.get(orders).amount);

		MenuBuilder menu = (MenuBuilder) shadowOf(web).getOptionsMenu();
		// Share is the first item of the submenu under the first menu item.
		MenuItem share = menu.getItem(0).getSubMenu().getItem(0);
		assertEquals("分享", share.getTitle());
		menu.performItemAction(share, 0);
		assertEquals("我的活动", ((Banner) next(web, ShareWebActivity.class).getSerializableExtra("banner")).getVideo_title());

		// Jumping to VIP opens the store and closes the banner page.
		js.jump_vip("{}");
		next(web, PeldarioStoreActivity.class);
		assertTrue(web.isFinishing());
	}

	@Test
	public void chosenSubscriptionsAreSavedAndBecomeTheHomePages() throws Exception {
		Store.Grade mine = new Store.Grade();
		mine.id = "91";
		mine.subject_id = "2";
		mine.name = "九年级";
		synchronized (server.store()) {
			server.store().grades.add(mine);
		}
		logIn("test@example.com");
		MainActivity main = home();
		// The last child of the row is the add-subscription entry.
		row(main).getChildAt(row(main).getChildCount() - 1).performClick();
		SubscriptionManagerActivity sub = Robolectric.buildActivity(SubscriptionManagerActivity.class,
				next(main, SubscriptionManagerActivity.class)).setup().get();
		ListView subjects = (ListView) sub.findViewById(R.id.subject_lv);
		ListView grades = (ListView) sub.findViewById(R.id.grade_lv);
		waitFor("the grades", () -> grades.getAdapter() != null);
		click(subjects, 1);
		// The second subject lists three grades, including the grade 91 added above.
		assertEquals(3, grades.getAdapter().getCount());
		// Taps the third grade, then the first; the Store then holds 91 before 53, and the home
		// row shows the two pages in that order.
		click(grades, 2);
		click(grades, 0);
		shadowOf(sub).clickMenuItem(R.id.subscription_numbers);
		waitFor("the saved choice", () -> ShadowToast.showedToast("订阅成功"));
		assertEquals(Arrays.asList("91", "53"), server.store().userByLogin("test@example.com").subscriptions);
		// Saving replaces the home pages: two subscriptions plus the add entry make three
		// children.
		waitFor("the new home pages", () -> row(main).getChildCount() == 3);
		assertEquals("九年级英语", rowText(main, 0));
		assertEquals("七年级英语", rowText(main, 1));
	}

	@Test
	public void subscriptionsNeedALoginAndStopAtSix() throws Exception {
		MainActivity guest = home();
		// A guest's tap on the add entry leads to login instead of the manager.
		row(guest).getChildAt(row(guest).getChildCount() - 1).performClick();
		next(guest, LoginActivity.class);

		Store.Grade mine = new Store.Grade();
		mine.id = "92";
		mine.subject_id = "3";
		mine.name = "高二";
		synchronized (server.store()) {
			server.store().grades.add(mine);
		}
		logIn("vip@example.com");
		SubscriptionManagerActivity sub = Robolectric.buildActivity(SubscriptionManagerActivity.class,
				new Intent(guest, SubscriptionManagerActivity.class)).setup().get();
		ListView subjects = (ListView) sub.findViewById(R.id.subject_lv);
		ListView grades = (ListView) sub.findViewById(R.id.grade_lv);
		waitFor("the grades", () -> grades.getAdapter() != null);
		// more than 6 grades: the seed's and mine
		for (int s = 0; s < subjects.getAdapter().getCount(); s++) {
			click(subjects, s);
			for (int g = 0; g < grades.getAdapter().getCount(); g++) {
				click(grades, g);
			}
		}
		// Taps beyond the sixth are refused with the limit toast, and saving keeps exactly six
		// subscriptions.
		assertEquals("已到达订阅上限", ShadowToast.getTextOfLatestToast());
		shadowOf(sub).clickMenuItem(R.id.subscription_numbers);
		waitFor("the saved choice", () -> ShadowToast.showedToast("订阅成功"));
		assertEquals(6, server.store().userByLogin("vip@example.com").subscriptions.size());
	}
}
