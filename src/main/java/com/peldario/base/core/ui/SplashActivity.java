/*
 * Runs the launch screen: it reconciles stored version flags, sends the appLaunch request, starts
 * a loading animation and, after a fixed 3000 ms delay, calls launchEnd to move on. The appLaunch
 * response, matched by appLaunchRequestKey, only updates preferences, the application's user and
 * validity state, and the splash image. It never triggers navigation, so data that arrives after
 * the delay is not forwarded. Before leaving, launchEnd logs out a logged-in user whose last
 * recorded network success is 48 hours old or older.
 */
package com.peldario.base.core.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.AppLaunchForm;
import com.peldario.base.core.base.network.response.AppLaunchResult;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.SharedPreferencesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 启动页面
 */

public class SplashActivity extends BaseActivity {
	private ImageView imageView;
	private ImageView bottomLogoImg;

	private final String TAG = SplashActivity.class.getSimpleName();
	private final String V1_4_LAUNCHED = "v1_4Launched";
	private final String V2_1_LAUNCHED = "v2_1Launched";
	private final String NOT_FIRST_OPENAPP = "not_firstopenapp";
	private final String V2_0_LAUNCHED = "version_6_first_openapp";
	private final String V2_1_2_LAUNCHED = "version_16_first_openapp";
	private final String V2_1_4_LAUNCHED = "version_18_first_openapp";
	/**
	 * This launch-response amount is passed to MainActivity, and it stays 0 if the response has
	 * not been handled by the time launchEnd runs.
	 */
	private int amount;
	private String balance;
	private ImageView proBar;
	private String mNewVersion;
	/**
	 * appLaunch接口请求相关变量
	 */
	private String appLaunchRequestKey = UUID.randomUUID().toString();

	@Override
	public void handleCommunicationMessage(Message message) {
		String request = message.getData().getString("request_key");
		// Both places that send appLaunch from here use this key, so responses tagged with any
		// other key are ignored.
		if (appLaunchRequestKey.equals(request)) {
			ResponseResult<AppLaunchResult> responseResult = (ResponseResult<AppLaunchResult>) message.obj;
			AppLaunchResult appLaunchResult = responseResult.getData();
			MyImageLoader.getInstance().displayImage(appLaunchResult.getLaunch_image(), imageView, R.drawable.splash,
					MyImageLoader.executorService);
			amount = appLaunchResult.getAmount();
			balance = appLaunchResult.getBalance();
			SharedPreferencesManager spManager = new SharedPreferencesManager(this);
			spManager.saveString("Balance", balance);
			PeldarioApplication.getInstance().setFreePlayCount(appLaunchResult.getFree_count());
			// 登录用户更新余额和VIP状态
			User user = PeldarioApplication.getInstance().getUser_2();
			// Only a logged-in user is updated; with no user the balance is still kept in
			// preferences under Balance.
			if (user != null) {
				user.setBalance(balance);
				user.setIsVip(appLaunchResult.isVip());
				PeldarioApplication.setUser(user);
			}

			spManager.saveBoolean("key_has_new_feedback_reply",
					appLaunchResult.isFeedback_has_new_reply());
			spManager.saveLong("play_video_validity_timestamp",
					appLaunchResult.getValidity_timestamp());
			spManager.saveBoolean("play_video_validity", appLaunchResult.isIs_validty());
			// Validity is stored as 1 when the response reports it valid, otherwise 2.
			PeldarioApplication.validity = appLaunchResult.isIs_validty() ? 1 : 2;

			proBar.clearAnimation();
			proBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void handleCommunicationMessageOfFailure(Message message) {
		// On failure the animation is left running, nothing is stored, and navigation still
		// happens on the delayed message.
		proBar.setVisibility(View.GONE);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		}
		mNewVersion = V2_1_4_LAUNCHED;

		setContentView(R.layout.activity_splash);
		actionbar.hide();

		// 第一次打开不同版本 提供不同功能
		onNewVersionFirstLaunch();

		imageView = (ImageView) findViewById(R.id.img);
		bottomLogoImg = (ImageView) findViewById(R.id.bottom_logo_img);
		int bottomLogoHeight = CoolStudyUtil.getPixbyPercent(0.3, this, 1);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				bottomLogoHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		bottomLogoImg.setLayoutParams(layoutParams);
		getLaunchData();
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.loading);
		proBar = (ImageView)findViewById(R.id.probar);
		proBar.startAnimation(anim1);
		// Message 1 runs launchEnd after 3000 ms whether or not the appLaunch response has
		// arrived.
		mHandler.sendEmptyMessageDelayed(1, 3000);
	}

	/*
	 * 针对新版本第一次启动的情况， 提供不同版本的功能
	 */
	private void onNewVersionFirstLaunch() {
		SharedPreferencesManager sp = new SharedPreferencesManager(this);
		// 2.1
		if (!sp.getBoolean(V2_1_LAUNCHED)) {

			// This check runs only until V2_1_LAUNCHED is stored. If either earlier-version flag
			// exists, the stored preferences are kept. Otherwise everything is cleared once before
			// the flag is written, so the flag itself survives the clear.
			if (sp.getBoolean(V2_0_LAUNCHED)) {
				sp.saveBoolean(V2_1_LAUNCHED, true);
			} else if (sp.getBoolean(V1_4_LAUNCHED)) {
				sp.saveBoolean(V2_1_LAUNCHED, true);
			} else {
				sp.clearAll();
				sp.saveBoolean(V2_1_LAUNCHED, true);
			}
		}

	}

	/**
	 * 获取启动所需数据
	 */
	private void getLaunchData() {
		SharedPreferencesManager spManager = new SharedPreferencesManager(this);
		String feedbackIDListJson = spManager.getString("feedback_list_key");
		ArrayList<String> feedbackIdList = null;
		AppLaunchForm launchForm = new AppLaunchForm();
		Type type = new TypeToken<ArrayList<String>>() {
		}.getType();
		// Feedback ids are stored as a JSON array of strings; with nothing stored, an empty list
		// is sent.
		if (!TextUtils.isEmpty(feedbackIDListJson)) {
			feedbackIdList = gson.fromJson(feedbackIDListJson, type);
			launchForm.setFeedback_ids(feedbackIdList);

		} else {
			launchForm.setFeedback_ids(new ArrayList<String>());
		}
		AppContext.appLaunch(launchForm, this, appLaunchRequestKey);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing queued messages keeps launchEnd from starting the next activity after this one
		// is destroyed.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
		mHandler.removeMessages(3);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SharedPreferencesManager spManager = new SharedPreferencesManager(SplashActivity.this);
			switch (msg.what) {
			case 0:
				// This builds the same request as getLaunchData under the same key, so its
				// response also goes through handleCommunicationMessage.
				String feedbackIDListJson = spManager.getString("feedback_list_key");
				ArrayList<String> feedbackIdList = null;
				AppLaunchForm launchForm = new AppLaunchForm();
				Type type = new TypeToken<ArrayList<String>>() {
				}.getType();
				if (!TextUtils.isEmpty(feedbackIDListJson)) {
					feedbackIdList = gson.fromJson(feedbackIDListJson, type);
					launchForm.setFeedback_ids(feedbackIdList);

				} else {
					launchForm.setFeedback_ids(new ArrayList<String>());
				}
				AppContext.appLaunch(launchForm, SplashActivity.this, appLaunchRequestKey);
				break;

			case 1:
				launchEnd();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 启动结束跳转
	 */
	private void launchEnd() {

		SharedPreferencesManager spManager = new SharedPreferencesManager(this);
		// Logout happens only for a user who was logged in and whose validity check failed.
		if (isLogin()) {
			boolean isValid = verifyLoginValidity();
			if (!isValid) {
				PeldarioApplication.getInstance().logout();
			}
		}

		spManager.saveBoolean(mNewVersion, true);
		Intent intent = new Intent();
		// 每次都直接进入主页面
		if (spManager.getBoolean(mNewVersion)) {
			intent.setClass(SplashActivity.this, MainActivity.class);
			intent.putExtra("amount", amount);
		} else {
			if (PeldarioApplication.getInstance().getUser_2() != null
					&& PeldarioApplication.getInstance().getUser_2().getUserId() != null) {
				intent.putExtra("amount", amount);
			} 

			intent.setClass(SplashActivity.this, GuideActivity.class);
			spManager.saveBoolean(mNewVersion, true);
		}
		// The animation is stopped here too, because the launch response may not have arrived to
		// stop it.
		proBar.clearAnimation();
		proBar.setVisibility(View.GONE);
		startActivity(intent);
		finish();
	}

	// / 判断当前登录用户是否超时48小时
	private boolean verifyLoginValidity() {
		// This reads through mSpManager rather than a fresh SharedPreferencesManager. A stored 0
		// means no timestamp yet, so the current time is saved and the session counts as valid.
		long lastTime = mSpManager.getLong("last_intenet_success");
		if (lastTime == 0) {
			lastTime = System.currentTimeMillis();
			mSpManager.saveLong("last_intenet_success", lastTime);
		}
		long now = System.currentTimeMillis();

		// 2*24*60*60*1000 = 172,800,000 ms fits in an int. For example, a last success 47 hours
		// ago gives true and one 49 hours ago gives false.
		return (now - lastTime) < (2 * 24 * 60 * 60 * 1000);
	}
}
