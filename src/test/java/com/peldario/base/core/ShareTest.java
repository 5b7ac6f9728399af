/*
 * Clicks each target on the share screens for a course, a web page and the app, and checks what
 * reaches the WeChat, QQ and Weibo SDK classes, which keep the last request, parameters or
 * listener in static fields. A QQ answer comes back through onActivityResult, and WeChat and Weibo
 * answers come back through their entry activities. A finished share is posted to the test server,
 * so its shares list grows by one. A completed Qzone share also raises the user's balance by the
 * server's share reward. Two more tests check that QQ and WeChat sign-in answers reach the
 * register screen.
 */
package com.peldario.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.view.menu.MenuBuilder;

import com.coolstudy.app.wxapi.WXEntryActivity;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.Banner;
import com.peldario.base.core.ui.BannerUrlActivity;
import com.peldario.base.core.ui.LoginActivity;
import com.peldario.base.core.ui.RegisterActivity;
import com.peldario.base.core.ui.SettingsActivity;
import com.peldario.base.core.ui.ShareActivity;
import com.peldario.base.core.ui.ShareAppActivity;
import com.peldario.base.core.ui.ShareWebActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.WeiboEntryActivity;
import com.peldario.base.core.ui.fragment.RegisterFragment;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Sharing a course, a web page and the app through the WeChat, QQ and Weibo stand-ins; the share reward. */
public class ShareTest extends AppTest {

	/**
	 * Request code under which a QQ share answer is delivered to a share screen's
	 * onActivityResult.
	 */
	private static final int QQ_REQUEST = 10103;

	private static Tencent qq() {
		// The tests rely on this call returning the instance the screen used, so that getParams
		// and getListener show that screen's last share.
		return Tencent.createInstance(null, null);
	}

	/**
	 * Registers the WeChat package with the shadow package manager before the course and web-page
	 * shares.
	 */
	private static void installWeChat() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		shadowOf(PeldarioApplication.getInstance().getPackageManager()).installPackage(info);
	}

	/** Opens Weibo from a share screen and returns the text the Weibo stand-in got; the share is posted to the server. */
	private static String weibo(Activity share, int type) throws Exception {
		// The count is read before the click, so the wait below can tell this share's post from
		// earlier ones.
		int shares = server.store().shares.size();
		share.findViewById(R.id.sinaweiboLy).performClick();
		Intent intent = next(share, WeiboEntryActivity.class);
		// The tests expect 1 for a course, 2 for a web page and 3 for the app.
		assertEquals(type, intent.getIntExtra("share_type", 0));
		open(WeiboEntryActivity.class, intent);
		waitFor("the share posted", () -> server.store().shares.size() == shares + 1);
		// This is the text of the last request sent to Weibo, which callers check against the
		// shared link.
		return WeiboShareSDK.sentRequest.multiMessage.textObject.text;
	}

	@Test
	public void aCourseIsSharedFromTheCoursePageAndRewarded() throws Exception {
		logIn("test@example.com");
		installWeChat();
		final UnitDetailActivity unit = open(UnitDetailActivity.class,
				new Intent().putExtra("unitId", "201").putExtra("unitName", "一元一次方程"));
		final Intent[] share = new Intent[1];
		// The share button is clicked on each poll until a screen starts, because the course page
		// loads asynchronously; the one-slot array lets the lambda hand the intent out.
		waitFor("the course", () -> {
			unit.findViewById(R.id.share_view).performClick();
			return (share[0] = shadowOf(unit).getNextStartedActivity()) != null;
		});
		String url = server.baseUrl() + "page/share?unitId=201";

		// QQ: its answer comes back through onActivityResult
		ShareActivity screen = open(ShareActivity.class, share[0]);
		screen.findViewById(R.id.qqLy).performClick();
		assertEquals(url, qq().getParams().getString("targetUrl"));
		assertEquals(0, qq().getParams().getInt("cflag"));
		// A cancelled QQ answer shows a toast and finishes the share screen.
		shadowOf(screen).callOnActivityResult(QQ_REQUEST, Activity.RESULT_CANCELED, null);
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		// Qzone: a finished share makes the course page ask for the reward
		screen = open(ShareActivity.class, share[0]);
		// Each share opens a new ShareActivity from the same intent, because every answer finishes
		// the screen.
		screen.findViewById(R.id.qzoneLy).performClick();
		assertEquals(url, qq().getParams().getString("targetUrl"));
		assertEquals(server.baseUrl() + "img/u201.png", qq().getParams().getStringArrayList("imageUrl").get(0));
		// The balance is read before completion, so a balance of 10 and a share reward of 5 give
		// the expected text "15".
		int balance = server.store().userByLogin("test@example.com").balance;
		// A call to onComplete on the stored listener is the success path that makes the course
		// page ask for the reward.
		qq().getListener().onComplete(null);
		String reward = String.valueOf(balance + server.store().rewards.share);
		// The application's user keeps the balance as a String, so the value is compared as text
		// once the reward reply has come back.
		waitFor("the reward", () -> reward.equals(PeldarioApplication.getInstance().getUser_2().getBalance()));
		assertEquals(reward, String.valueOf(server.store().userByLogin("test@example.com").balance));
		assertEquals("分享成功 芝士券+ " + server.store().rewards.share, ShadowToast.getTextOfLatestToast());

		// WeChat friends and timeline
		int[] rows = { R.id.wechatLy, R.id.quanLy };
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		for (int i = 0; i < rows.length; i++) {
			// This is cleared each round so the wait below sees this screen's request and not the
			// previous one.
			WXAPIFactory.sentReq = null;
			screen = open(ShareActivity.class, share[0]);
			screen.findViewById(rows[i]).performClick();
			waitFor("the WeChat request", () -> WXAPIFactory.sentReq != null);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReq;
			// The clicked row decides the scene, friends or timeline; both send the course link
			// and a non-empty thumbnail.
			assertEquals(scenes[i], req.scene);
			assertEquals(url, req.message.mediaObject.webpageUrl);
			assertTrue(req.message.thumbData.length > 0);
			int shares = server.store().shares.size();
			// Opening WXEntryActivity with the send-message type and the request's transaction
			// delivers WeChat's answer, after which the share is posted.
			open(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
					.putExtra(WXAPIFactory.EXTRA_TRANSACTION, req.transaction));
			waitFor("the share posted", () -> server.store().shares.size() == shares + 1);
		}

		// Weibo, through WeiboEntryActivity
		assertTrue(weibo(open(ShareActivity.class, share[0]), 1).endsWith(url));

		// the system chooser
		screen = open(ShareActivity.class, share[0]);
		screen.findViewById(R.id.moreLy).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT, and the text of that intent names the
		// course.
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("一元一次方程"));
	}

	@Test
	public void aWebPageIsSharedFromItsMenu() throws Exception {
		logIn("test@example.com");
		installWeChat();
		String url = server.baseUrl() + "page/daily_activity?id=1";
		Banner banner = new Banner();
		banner.setIsActivity(true);
		banner.setActivityUrl(url);
		banner.setVideo_title("每日活动");
		banner.setVideo_desc("签到领芝士券");
		BannerUrlActivity page = open(BannerUrlActivity.class, new Intent().putExtra("banner", banner)
				.putExtra("cheese_description_url", url).putExtra("title", "每日活动"));
		// The options menu is built into a MenuBuilder by hand, and the share entry is the first
		// item of its first submenu.
		MenuBuilder menu = new MenuBuilder(page);
		page.onCreateOptionsMenu(menu);
		MenuBuilder sub = (MenuBuilder) menu.getItem(0).getSubMenu();
		assertEquals("分享", sub.getItem(0).getTitle());
		sub.performItemAction(sub.getItem(0), 0);
		Intent share = next(page, ShareWebActivity.class);

		ShareWebActivity screen = open(ShareWebActivity.class, share);
		screen.findViewById(R.id.quanLy).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(url, req.message.mediaObject.webpageUrl);

		screen = open(ShareWebActivity.class, share);
		screen.findViewById(R.id.qqLy).performClick();
		assertEquals(url, qq().getParams().getString("targetUrl"));
		// RESULT_OK with no data intent is reported as a failed share.
		shadowOf(screen).callOnActivityResult(QQ_REQUEST, Activity.RESULT_OK, null);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		assertTrue(weibo(open(ShareWebActivity.class, share), 2).endsWith(url));

		screen = open(ShareWebActivity.class, share);
		screen.findViewById(R.id.openintbrowser_ly).performClick();
		// Opening in a browser starts ACTION_VIEW on the page link, and the next screen copies
		// that link to the clipboard.
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());

		screen = open(ShareWebActivity.class, share);
		screen.findViewById(R.id.copyurl_ly).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getText().toString());
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAppIsSharedFromSettings() throws Exception {
		logIn("test@example.com");
		SettingsActivity settings = open(SettingsActivity.class, new Intent());
		settings.findViewById(R.id.share_app_item).performClick();
		Intent share = next(settings, ShareAppActivity.class);
		String link = "http://a.app.qq.com/o/simple.jsp?pkgname=com.coolstudy.app";

		ShareAppActivity screen = open(ShareAppActivity.class, share);
		screen.findViewById(R.id.qqLy).performClick();
		assertEquals(link, qq().getParams().getString("targetUrl"));
		shadowOf(screen).callOnActivityResult(QQ_REQUEST, Activity.RESULT_CANCELED, null);
		assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());

		// Here contains is used, not endsWith, so the app link may sit anywhere in the Weibo text.
		assertTrue(weibo(open(ShareAppActivity.class, share), 3).contains(link));
	}

	@Test
	public void aQqLoginAnswerReachesTheRegisterScreen() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.register_tx).performClick();
		RegisterActivity register = open(RegisterActivity.class, next(login, RegisterActivity.class));
		register.findViewById(R.id.login_qq_view).performClick();
		RegisterFragment fragment = (RegisterFragment) register.getSupportFragmentManager().findFragmentById(R.id.register_fragment);
		fragment.onActivityResult(11101, Activity.RESULT_OK, null);
		// A QQ-login answer with no data ends in a failure toast on the register screen.
		assertEquals("QQ登录失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWeChatSignInAnswerReachesTheRegisterScreen() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.findViewById(R.id.register_tx).performClick();
		RegisterActivity register = open(RegisterActivity.class, next(login, RegisterActivity.class));
		register.findViewById(R.id.login_wechat_view).performClick();
		assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.sentReq).scope);
		// the screen's receiver asks WeChat's sign-in service for a token only with a code
		List<Runnable> tokenRequests = new ArrayList<>();
		// Async tasks are queued in the list instead of run, so the test counts token requests
		// without touching the network.
		ShadowPausedAsyncTask.overrideExecutor(tokenRequests::add);
		Intent answer = new Intent().putExtra(WXAPIFactory.EXTRA_TYPE, ConstantsAPI.COMMAND_SENDAUTH);
		// An answer with error code -2 and no code queues no token request.
		open(WXEntryActivity.class, answer.putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2));
		settle();
		assertEquals(0, tokenRequests.size());
		// The same intent is reused, now with error code 0 and a code, and it queues exactly one
		// token request.
		open(WXEntryActivity.class, answer.putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0).putExtra(WXAPIFactory.EXTRA_CODE, "wx-code-1"));
		settle();
		assertEquals(1, tokenRequests.size());
	}
}
