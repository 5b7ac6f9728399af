/*
 * Exercises the cheese, VIP store, payment and web shop screens against the local backend. Users
 * and redeem codes are added straight into the server's store, and the tests check both the
 * screens and the store's records. newUser adds a store user and logs in the same login through
 * AppTest.logIn, so server and app start from the same balance of 50. Each screen is built from
 * the intent its predecessor recorded and checked by next. Toasts or store fields show that a
 * reply was handled. The server is static and shared by the class, so tests that add records give
 * them their own login and code names.
 */
package com.peldario.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coolstudy.app.wxapi.WXPayEntryActivity;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.ui.BannerUrlActivity;
import com.peldario.base.core.ui.CheckinTipActivity;
import com.peldario.base.core.ui.CheeseDescriptionActivity;
import com.peldario.base.core.ui.LoginActivity;
import com.peldario.base.core.ui.MainActivity;
import com.peldario.base.core.ui.MyCheeseActivity;
import com.peldario.base.core.ui.PayActivity;
import com.peldario.base.core.ui.PeldarioStoreActivity;
import com.peldario.server.Store;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** My cheese (check-in, redeem, tiles), the VIP store and paying, the web shop. */
public class CheeseStoreTest extends AppTest {

	/** A user of this test's own, logged in the way the app stores one. */
	private static Store.User newUser(String login) {
		Store.User u = new Store.User();
		// The id is 900 plus the current user count. For example, a store holding 3 users gives id
		// "903", so ids stay distinct while users are only appended.
		u.id = String.valueOf(900 + server.store().users.size());
		u.login_name = login;
		u.nickname = "cheese";
		// 50 is the base the later assertions count from: a check-in of 10 gives 60, a redeem of
		// 30 then gives 90.
		u.balance = 50;
		server.store().users.add(u);
		// logIn looks the user up by login name, so the user must be added to the store first.
		logIn(login);
		return u;
	}

	/** The "me" tab of the main screen, as the splash opens it. */
	private static MainActivity meTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("amount", 0)).setup().get();
		main.findViewById(R.id.user_tab).performClick();
		// settle lets the replies to the user tab's requests arrive before a test taps into it.
		settle();
		return main;
	}

	private static String toast() {
		// Gives "" when no toast has been shown, so callers can use equals and contains without a
		// null check.
		return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
	}

	/**
	 * The same dialog can take several tries, as the second test does with one dialog for three
	 * codes.
	 */
	private static void redeem(Dialog dialog, String code) {
		((EditText) dialog.findViewById(R.id.coupon_code_et)).setText(code);
		dialog.findViewById(R.id.redeem_btn).performClick();
	}

	@Test
	public void myCheeseChecksInRedeemsAndBuysFromATile() throws Exception {
		final Store.User u = newUser("cheese28@example.com");
		server.store().redeem_codes.add(code("CHEESE28", 30));
		MainActivity main = meTab();
		main.findViewById(R.id.earn_cheese_tx).performClick();
		MyCheeseActivity cheese = Robolectric.buildActivity(MyCheeseActivity.class, next(main, MyCheeseActivity.class)).setup().get();
		// Opening my cheese also starts the check-in tip screen, so that intent is consumed here
		// before the later next checks.
		next(cheese, CheckinTipActivity.class);
		final TextView todayGet = (TextView) cheese.findViewById(R.id.todayget_tx);
		waitFor("my cheese", () -> "0".equals(todayGet.getText().toString()));

		cheese.findViewById(R.id.task_checkin_view).performClick();
		// A check-in adds 10 to today's count and to the balance, both in the store (50 to 60) and
		// in the app's user.
		waitFor("check-in", () -> "10".equals(todayGet.getText().toString()));
		assertEquals(60, u.balance);
		assertEquals("60", PeldarioApplication.getInstance().getUser_2().getBalance());
		assertFalse(cheese.findViewById(R.id.task_checkin_view).isEnabled());

		cheese.findViewById(R.id.exchange_view).performClick();
		redeem(ShadowDialog.getLatestDialog(), "CHEESE28");
		// The balance goes from 60 to 90, and today's count below from 10 to 40, so redeemed
		// cheese counts as earned today.
		waitFor("redeem", () -> u.balance == 90 && toast().contains("+30"));
		assertEquals("40", todayGet.getText().toString());

		cheese.findViewById(R.id.cheese_description_view).performClick();
		Intent rules = next(cheese, CheeseDescriptionActivity.class);
		assertTrue(rules.getStringExtra("cheese_description_url").contains("cc_rules"));
		assertFalse(Robolectric.buildActivity(CheeseDescriptionActivity.class, rules).setup().get().isFinishing());

		cheese.findViewById(R.id.cheese2_img).performClick();
		// This tile starts the pay screen. Tapping pay records a pending order for product 502 and
		// answers with the cancelled-payment toast, so the balance stays 90.
		Intent pay = next(cheese, PayActivity.class);
		PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		assertFalse(payActivity.isFinishing());
		payActivity.findViewById(R.id.pay_btn).performClick();
		waitFor("the unpaid answer", () -> toast().equals("您已取消支付"));
		Store.Order order = server.store().orders.get(server.store().orders.size() - 1);
		assertEquals(u.id, order.user_id);
		assertEquals("502", order.product_id);
		assertEquals("pending", order.status);
		assertEquals(90, u.balance);

		// only a paid order comes back RESULT_OK, with the pay screen's message as a String
		shadowOf(cheese).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", "支付成功！"));
		// receiveResult calls onActivityResult directly, and the message from the result intent is
		// what the screen shows as a toast.
		assertEquals("支付成功！", toast());
	}

	@Test
	public void aRedeemCodeMustBeGivenValidAndUnused() throws Exception {
		final Store.User u = newUser("cheese28b@example.com");
		server.store().redeem_codes.add(code("ONCE28", 5));
		MainActivity main = meTab();
		main.findViewById(R.id.earn_cheese_tx).performClick();
		MyCheeseActivity cheese = Robolectric.buildActivity(MyCheeseActivity.class, next(main, MyCheeseActivity.class)).setup().get();
		waitFor("my cheese", () -> "0".equals(((TextView) cheese.findViewById(R.id.todayget_tx)).getText().toString()));
		cheese.findViewById(R.id.exchange_view).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		redeem(dialog, "");
		// No wait here: an empty code is refused before any request is made, so the toast is
		// already shown.
		assertEquals("请输入兑换码", toast());
		redeem(dialog, "NOSUCH28");
		// An unknown code is refused by the server, and the balance stays at 50.
		waitFor("refusal", () -> toast().equals("兑换码无效"));
		redeem(dialog, "ONCE28");
		// The first use of ONCE28 adds 5, taking the balance from 50 to 55.
		waitFor("redeem", () -> u.balance == 55 && toast().contains("+5"));
		// A fresh dialog is opened to send the same code a second time, which the server refuses.
		cheese.findViewById(R.id.exchange_view).performClick();
		redeem(ShadowDialog.getLatestDialog(), "ONCE28");
		waitFor("refusal of a used code", () -> toast().equals("兑换码无效"));
		assertEquals(55, u.balance);
	}

	private static Store.Code code(String text, int amount) {
		Store.Code c = new Store.Code();
		c.code = text;
		c.amount = amount;
		return c;
	}

	@Test
	public void storeSendsEachPayTypeToItsUnpaidStandIn() throws Exception {
		final Store.User u = newUser("cheese29@example.com");
		// Three pay types are offered, one per radio button on the pay screen.
		server.store().pay_types = "1,2,3";
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Registering a package with this name makes the package manager report WeChat as
		// installed.
		shadowOf(PeldarioApplication.getInstance().getPackageManager()).installPackage(wechat);
		MainActivity main = meTab();
		main.findViewById(R.id.peldario_store_item).performClick();
		PeldarioStoreActivity store = Robolectric.buildActivity(PeldarioStoreActivity.class, next(main, PeldarioStoreActivity.class)).setup().get();
		final GridView grid = (GridView) store.findViewById(R.id.cheese_gv);
		final LinearLayout vips = (LinearLayout) store.findViewById(R.id.vip_list_ly);
		// The wait needs three VIP rows, one per VIP product in the store's reply.
		waitFor("the shop", () -> grid.getAdapter() != null && vips.getChildCount() == 3);
		// the intro sounds: a tap plays the clip the label names, which then names the next one
		TextView length = (TextView) store.findViewById(R.id.voice_leng_tx);
		assertEquals("41s", length.getText().toString());
		// ShadowMediaPlayer can only prepare a data source it knows. The clip is given 41000 ms so
		// that idling 42 seconds plays it to completion, after which the label shows the next
		// clip's length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(store, Uri.parse("android.resource://" + store.getPackageName() + "/" + R.raw.peldario1)),
				new ShadowMediaPlayer.MediaInfo(41000, 0));
		store.findViewById(R.id.playing_view).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(42));
		assertEquals("7s", length.getText().toString());

		vips.getChildAt(1).performClick();
		Intent pay = next(store, PayActivity.class);
		// The second VIP row is for product 512.
		assertEquals("512", pay.getStringExtra("productId"));
		PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		int[] radios = { R.id.alipay_radiobtn, R.id.wechat_radiobtn, R.id.unionpay_radiobtn };
		for (int i = 0; i < radios.length; i++) {
			// The order count is taken before each tap, so the new order is the one at that index.
			final int orders = server.store().orders.size();
			payActivity.findViewById(radios[i]).performClick();
			payActivity.findViewById(R.id.pay_btn).performClick();
			waitFor("a sign", () -> server.store().orders.size() == orders + 1);
			// Alipay, WeChat and UnionPay record types 1, 3 and 2, in that order.
			assertEquals(new int[] { 1, 3, 2 }[i], server.store().orders.get(orders).type);
			if (i == 0) {
				waitFor("the unpaid answer", () -> toast().equals("您已取消支付"));
			} else if (i == 1) {
				// The WeChat path ends by sending a PayReq, which WXAPIFactory keeps in sentReq;
				// the UnionPay path is only checked by its new order.
				waitFor("the WeChat request", () -> WXAPIFactory.sentReq instanceof PayReq);
			}
			settle();
		}
		// No payment was completed, so the pay screen stays open and the user is VIP neither in
		// the store nor in the app.
		assertFalse(payActivity.isFinishing());
		assertFalse(server.store().vip(u));
		assertFalse(PeldarioApplication.getInstance().getUser_2().isVip());

		// WeChat answers the pay through WXPayEntryActivity: cancelled, then paid
		Intent answer = new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
		// The answer intent is reused, and each putExtra replaces the error code. Code -2 finishes
		// the entry screen and leaves the pay screen open.
		assertTrue(open(WXPayEntryActivity.class, answer.putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2)).isFinishing());
		settle();
		assertEquals("交易取消", toast());
		assertFalse(payActivity.isFinishing());
		// Code 0 makes the pay screen finish with RESULT_OK and the success message under
		// PAY_RESULT_KEY.
		open(WXPayEntryActivity.class, answer.putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
		settle();
		assertTrue(payActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(payActivity).getResultCode());
		assertEquals("交易成功", shadowOf(payActivity).getResultIntent().getStringExtra(PayActivity.PAY_RESULT_KEY));
	}

	@Test
	public void aGuestIsSentToLoginFromMyCheeseTheStoreAndTheWebShop() throws Exception {
		// No newUser call here, and AppTest.noUser has cleared the user, so every path runs as a
		// guest.
		MainActivity main = meTab();
		main.findViewById(R.id.earn_cheese_tx).performClick();
		next(main, LoginActivity.class);
		main.findViewById(R.id.peldario_store_item).performClick();
		PeldarioStoreActivity store = Robolectric.buildActivity(PeldarioStoreActivity.class, next(main, PeldarioStoreActivity.class)).setup().get();
		final GridView grid = (GridView) store.findViewById(R.id.cheese_gv);
		waitFor("the shop", () -> grid.getAdapter() != null);
		// The grid is never laid out, so the item click is given a row built directly by the
		// adapter for position 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		next(store, LoginActivity.class);
		main.findViewById(R.id.cheese_store_item).performClick();
		next(main, LoginActivity.class);
	}

	@Test
	public void webShopOpensWithTheUserId() throws Exception {
		Store.User u = newUser("cheese30@example.com");
		MainActivity main = meTab();
		main.findViewById(R.id.cheese_store_item).performClick();
		Intent shop = next(main, BannerUrlActivity.class);
		// The trailing "&" checks that the whole id is followed by a further parameter, so an id
		// that only starts with u.id does not pass.
		assertTrue(shop.getStringExtra("cheese_description_url").contains("cheeseshop?userid=" + u.id + "&"));
		assertNotNull(Robolectric.buildActivity(BannerUrlActivity.class, shop).setup().get());
	}
}
