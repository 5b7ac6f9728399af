/*
 * Drives the account screens end to end under Robolectric. Each test seeds users in the server
 * store, opens screens by following the intents the app starts, types into fields, clicks, and
 * then checks both the screens and the store. Screens are chained with openNext, which saves the
 * start intent in request, and back, which hands a finished child's result to its parent with that
 * intent; order matters because every openNext replaces request. Steps that reach the server are
 * awaited through waitFor on a visible effect.
 */
package com.peldario.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.ui.*;
import com.peldario.base.core.util.MD5Util;
import com.peldario.base.core.view.KxxDialog;
import com.peldario.server.Store;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Log in, register, forgot password, profile, change password, log out. */
public class AccountTest extends AppTest {
	/**
	 * Intent of the most recent openNext; tests copy it before opening another screen when they
	 * need it later.
	 */
	private Intent request;

	/** A user of this test's own on the server, password "123456". */
	private static Store.User user(String login) {
		// Locks the store so the id scan and the add happen together. Ids must parse as integers,
		// and the new id is the largest plus one, so existing ids 1, 2 and 5 give 6.
		synchronized (server.store()) {
			Store.User u = new Store.User();
			int max = 0;
			for (Store.User o : server.store().users) {
				max = Math.max(max, Integer.parseInt(o.id));
			}
			u.id = String.valueOf(max + 1);
			u.login_name = login;
			// The store keeps the MD5 hex of the password, as the register and password tests also
			// check.
			u.password = MD5Util.GetMD5Code("123456");
			u.nickname = "nick";
			server.store().users.add(u);
			return u;
		}
	}

	private static String prefUserId() {
		// Mode 0 is MODE_PRIVATE; a missing UserId gives null, which the logout test expects.
		return PeldarioApplication.getInstance().getSharedPreferences(PeldarioApplication.SHARED_PREFERENCES_NAME, 0).getString("UserId", null);
	}

	/** Follows the screen's last start (kept in request) and builds the started screen. */
	private <T extends Activity> T openNext(Activity from, Class<T> cls) {
		// Takes the next started intent, which also removes it from the shadow's queue.
		request = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), request.getComponent().getClassName());
		// setup runs create, start and resume, so the screen is showing before the test touches
		// it.
		return Robolectric.buildActivity(cls, request).setup().get();
	}

	/** Hands the finished child's result to the parent that started it with request. */
	private static void back(Activity parent, Intent request, Activity child) {
		assertTrue(child.isFinishing());
		// receiveResult finds the request code by this intent, so it must be the one the parent
		// started the child with.
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The main tabs on "me", with the item clicked. */
	private static MainActivity me(int item) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.user_tab).performClick();
		// Idling the main looper lets the tab switch finish before the item inside it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(item).performClick();
		return main;
	}

	private UserInfoActivity profile(String login) throws Exception {
		logIn(login);
		final UserInfoActivity info = openNext(me(R.id.favor_header_view), UserInfoActivity.class);
		// The email field filling in marks that the user's details are shown.
		waitFor("the details", () -> text(info, R.id.email_tx).endsWith("@example.com"));
		return info;
	}

	private static String started(Activity from) {
		// Reads and consumes the next started intent and returns only its class name.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	private static boolean broadcast(String action) {
		// Checks every broadcast the application has sent, not only the latest.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void guestLogsInFromTheMeTabAndGoesOnToFavourites() throws Exception {
		Store.User u = user("login@example.com");
		MainActivity main = me(R.id.my_favorites_item);
		final LoginActivity login = openNext(main, LoginActivity.class);
		// Saved for back, which hands the login result to main.
		Intent toLogin = request;
		type(login, R.id.et_email, "login@example.com");
		type(login, R.id.et_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the login", login::isFinishing);
		assertEquals(u.id, prefUserId());
		assertTrue(broadcast(LoginActivity.LOGIN_SUCCESS_ACTION));
		// Once the login result reaches main, the favourites item that opened the login starts
		// FavorActivity.
		back(main, toLogin, login);
		assertEquals(FavorActivity.class.getName(), started(main));
	}

	@Test
	public void registerFromTheLoginScreenLogsTheNewUserIn() throws Exception {
		LoginActivity login = openNext(me(R.id.favor_header_view), LoginActivity.class);
		login.findViewById(R.id.register_tx).performClick();
		final RegisterActivity reg = openNext(login, RegisterActivity.class);
		Intent toRegister = request;
		reg.findViewById(R.id.userlisence_tx).performClick();
		// The licence link opens PrivacyPolicyActivity; started consumes that intent so it does
		// not sit in the queue.
		assertEquals(PrivacyPolicyActivity.class.getName(), started(reg));
		type(reg, R.id.et_email, "new@example.com");
		type(reg, R.id.et_pwd, "abcdef");
		reg.findViewById(R.id.btn_register).performClick();
		waitFor("the registration", reg::isFinishing);
		Store.User u = server.store().userByLogin("new@example.com");
		assertEquals(MD5Util.GetMD5Code("abcdef"), u.password);
		assertEquals(u.id, prefUserId());
		// The registration result makes the login screen finish with RESULT_OK as well.
		back(login, toRegister, reg);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(broadcast(LoginActivity.LOGIN_SUCCESS_ACTION));
	}

	@Test
	public void aFullWidthAtSignRegistersTheAddress() throws Exception {
		LoginActivity login = openNext(me(R.id.favor_header_view), LoginActivity.class);
		login.findViewById(R.id.register_tx).performClick();
		final RegisterActivity reg = openNext(login, RegisterActivity.class);
		// The address uses the full-width at sign U+FF20, and the account is stored under the
		// ASCII form.
		type(reg, R.id.et_email, "wide＠example.com");
		type(reg, R.id.et_pwd, "abcdef");
		reg.findViewById(R.id.btn_register).performClick();
		waitFor("the registration", reg::isFinishing);
		assertEquals(server.store().userByLogin("wide@example.com").id, prefUserId());
	}

	@Test
	public void forgotPasswordSendsTheMailAndCanSendAgain() throws Exception {
		user("forgot@example.com");
		LoginActivity login = openNext(me(R.id.favor_header_view), LoginActivity.class);
		type(login, R.id.et_email, "forgot@example.com");
		login.findViewById(R.id.forgot_pwd_tx).performClick();
		final ForgotActivity forgot = openNext(login, ForgotActivity.class);
		forgot.findViewById(R.id.nexstep_btn).performClick();
		waitFor("the mail", forgot::isFinishing);
		assertEquals(1, server.store().resets.size());
		final SendEmailActivity sent = openNext(forgot, SendEmailActivity.class);
		assertFalse(sent.findViewById(R.id.resend_btn).isEnabled());
		// Setting the countdown to one second shortens the wait for the resend button to enable.
		sent.secondsLeft = 1;
		waitFor("the countdown", () -> sent.findViewById(R.id.resend_btn).isEnabled());
		sent.findViewById(R.id.resend_btn).performClick();
		waitFor("the second mail", () -> server.store().resets.size() == 2);
		// The timer is cancelled so it stops running after the test.
		sent.mTimer.cancel();
	}

	@Test
	public void profileFieldsChangeOnTheServerAndShow() throws Exception {
		Store.User u = user("profile@example.com");
		final UserInfoActivity info = profile("profile@example.com");
		Intent toInfo = request;

		info.findViewById(R.id.nickname_item).performClick();
		final UpdateNickNameActivity nick = openNext(info, UpdateNickNameActivity.class);
		// The editor opens with the current nickname that user() seeded.
		assertEquals("nick", text(nick, R.id.nickname_et));
		type(nick, R.id.nickname_et, "Neo");
		shadowOf(nick).clickMenuItem(R.id.update);
		waitFor("the nickname", nick::isFinishing);
		back(info, request, nick);
		assertEquals("Neo", text(info, R.id.nickname_tx));

		info.findViewById(R.id.sex_item).performClick();
		final UpdateSexActivity sex = openNext(info, UpdateSexActivity.class);
		sex.findViewById(R.id.male_radiobtn).performClick();
		waitFor("the sex", sex::isFinishing);
		back(info, request, sex);
		assertEquals("男", text(info, R.id.sex_tx));

		// The school, specialty and profession editors share the nickname_et field and the update
		// menu item, and each one writes v0, v1 and v2 in turn.
		int[] items = { R.id.school_item, R.id.specialty_item, R.id.profession_item };
		int[] shown = { R.id.school_tx, R.id.specialty_tx, R.id.profession_tx };
		Class<?>[] editors = { UpdateSchoolActivity.class, UpdateSpecialtyActivity.class, UpdateProfessionActivity.class };
		for (int i = 0; i < items.length; i++) {
			info.findViewById(items[i]).performClick();
			// The unchecked cast is needed because editors is typed Class<?>.
			final Activity edit = openNext(info, (Class<? extends Activity>) editors[i]);
			type(edit, R.id.nickname_et, "v" + i);
			shadowOf(edit).clickMenuItem(R.id.update);
			waitFor("the field", edit::isFinishing);
			back(info, request, edit);
			assertEquals("v" + i, text(info, shown[i]));
		}

		info.findViewById(R.id.region_item).performClick();
		final ProvinceListActivity province = openNext(info, ProvinceListActivity.class);
		Intent toProvince = request;
		((ListView) province.contentView.getChildAt(0)).performItemClick(null, 2, 2);
		// Position 2 in the province list opened the city list; its first city gives 广东 广州 with
		// the region data the app loads.
		CityListActivity city = openNext(province, CityListActivity.class);
		((ListView) city.contentView.getChildAt(0)).performItemClick(null, 0, 0);
		// The city result goes to the province screen, which then finishes and returns the region
		// to the profile through toProvince.
		back(province, request, city);
		waitFor("the region", province::isFinishing);
		back(info, toProvince, province);
		assertEquals("广东 广州", text(info, R.id.region_tx));

		info.findViewById(R.id.age_item).performClick();
		// Robolectric's showDialog calls only onCreateDialog(int), Android the (int, Bundle) one overridden here
		DatePickerDialog date = ReflectionHelpers.callInstanceMethod(info, "onCreateDialog", from(int.class, 1), from(Bundle.class, null));
		date.show();
		// Month 0 is January; a birth date in 2000 is sent as birth_year 2000 and shown as an age
		// in 岁.
		date.updateDate(2000, 0, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the age", () -> text(info, R.id.age_tx).endsWith("岁"));
		assertEquals(2000, u.birth_year);

		// avatar from the album: TestPicActivity copies the picture, the crop returns a bitmap
		info.findViewById(R.id.avatar_item).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		final TestPicActivity pic = openNext(info, TestPicActivity.class);
		Intent toPic = request;
		Uri picked = Uri.parse("content://media/external/images/1");
		// Three bytes are enough, since TestPicActivity only copies the stream to a file.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		// Delivers the picker's result to TestPicActivity, which copies the picture and finishes
		// with its path.
		shadowOf(pic).receiveResult(shadowOf(pic).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
		back(info, toPic, pic);
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request points at the copied file.
		assertEquals(shadowOf(pic).getResultIntent().getStringExtra("path"), crop.getData().getPath());
		Bitmap cropped = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The avatar is done when the success toast shows and the local user's avatar equals the
		// server base URL plus the stored path.
		waitFor("the avatar", () -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast())
				&& (server.baseUrl() + u.avatar).equals(PeldarioApplication.getInstance().getUser_2().getAvatar()));

		// opened again, the profile shows what the server stored
		final UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class, toInfo).setup().get();
		// A fresh screen built from the original intent loads again, so its fields show what the
		// server stored.
		waitFor("the stored details", () -> "Neo".equals(text(again, R.id.nickname_tx)));
		assertEquals("男/广东 广州/v0/v1/v2", text(again, R.id.sex_tx) + "/" + text(again, R.id.region_tx) + "/" + text(again, R.id.school_tx)
				+ "/" + text(again, R.id.specialty_tx) + "/" + text(again, R.id.profession_tx));
	}

	@Test
	public void changedPasswordLogsOutAndOpensTheLogin() throws Exception {
		Store.User u = user("pwd@example.com");
		UserInfoActivity info = profile("pwd@example.com");
		info.findViewById(R.id.update_pwd_item).performClick();
		final UpdatePwdActivity pwd = openNext(info, UpdatePwdActivity.class);
		type(pwd, R.id.oldpwd_et, "123456");
		type(pwd, R.id.newpwd_et, "abcdef");
		pwd.findViewById(R.id.updatepwd_btn).performClick();
		waitFor("the change", pwd::isFinishing);
		assertEquals(MD5Util.GetMD5Code("abcdef"), u.password);
		back(info, request, pwd);
		// After the password change result, the profile clears the user, finishes and opens the
		// login screen.
		assertNull(PeldarioApplication.getInstance().getUser_2());
		assertTrue(info.isFinishing());
		assertEquals(LoginActivity.class.getName(), started(info));
	}

	@Test
	public void logoutCancelsUnfinishedDownloadsAndClearsTheUser() throws Exception {
		user("out@example.com");
		UserInfoActivity info = profile("out@example.com");
		DownLoadVideo video = new DownLoadVideo();
		video.setVideoId("v-out");
		// Stores a download row with state 101 before logging out.
		video.setState(101);
		new DataBaseManager(info).insertDownLoadVideo(video);
		info.findViewById(R.id.logout_item).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("删除并退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted after the confirm click run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(PeldarioApplication.getInstance().getUser_2());
		assertNull(prefUserId());
		assertTrue(new DataBaseManager(info).getUndoneDownVideoList().isEmpty());
		assertTrue(broadcast(UserInfoActivity.LOGOUT_ACTION));
		assertTrue(info.isFinishing());
	}

	@Test
	public void wrongOrEmptyInputIsRefused() throws Exception {
		user("refuse@example.com");
		final LoginActivity login = openNext(me(R.id.favor_header_view), LoginActivity.class);
		// With both fields empty the email is checked first, then the password, and then the
		// server refuses 654321.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("邮箱地址不能为空!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_email, "refuse@example.com");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_pwd, "654321");
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(PeldarioApplication.getInstance().getUser_2());
		assertFalse(login.isFinishing());

		// an unknown address in forgot password is offered for registration
		type(login, R.id.et_email, "nobody@example.com");
		login.findViewById(R.id.forgot_pwd_tx).performClick();
		final ForgotActivity forgot = openNext(login, ForgotActivity.class);
		forgot.findViewById(R.id.nexstep_btn).performClick();
		waitFor("the dialog", () -> ShadowDialog.getLatestDialog() instanceof KxxDialog);
		((KxxDialog) ShadowDialog.getLatestDialog()).rightView.performClick();
		// The dialog's right button finishes ForgotActivity, and its result makes the login screen
		// open registration with the address filled in.
		back(login, request, forgot);
		RegisterActivity reg = openNext(login, RegisterActivity.class);
		assertEquals("nobody@example.com", text(reg, R.id.et_email));

		// a wrong old password keeps the user logged in
		UserInfoActivity info = profile("refuse@example.com");
		info.findViewById(R.id.update_pwd_item).performClick();
		final UpdatePwdActivity pwd = openNext(info, UpdatePwdActivity.class);
		type(pwd, R.id.oldpwd_et, "000000");
		type(pwd, R.id.newpwd_et, "abcdef");
		pwd.findViewById(R.id.updatepwd_btn).performClick();
		// A refused change still finishes the password screen, with a failure toast.
		waitFor("the refusal", pwd::isFinishing);
		assertEquals("修改密码失败", ShadowToast.getTextOfLatestToast());
		back(info, request, pwd);
		assertNotNull(PeldarioApplication.getInstance().getUser_2());
		assertFalse(info.isFinishing());
	}
}
