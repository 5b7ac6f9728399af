/*
 * Sets up Umeng analytics and push when the process starts, and sends push-notification clicks to
 * a screen chosen by the message's m_type. It also acts as a process-wide store: the logged-in
 * user, the VIP validity flag and a base request form are static, while the user and the free-play
 * count are cached in memory and mirrored to SharedPreferences. Static helpers such as setUser
 * reach preferences through application, which onCreate assigns, so they work only after the
 * application has been created. setRequestForm copies the lazily built device and app fields, the
 * saved push token and the current user ID into each outgoing request form.
 */
package com.peldario.base.core.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.peldario.base.core.analytics.PeldarioAnalytics;
import com.peldario.base.core.base.bean.Banner;
import com.peldario.base.core.base.bean.Feedback;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.network.requestForm.RequestFormBase;
import com.peldario.base.core.ui.BannerUrlActivity;
import com.peldario.base.core.ui.FeedbackDetailActivity;
import com.peldario.base.core.ui.FeedbackListActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

public class PeldarioApplication extends MultiDexApplication {
	public static final String TAG = "PeldarioApplication"; // 采用当前类名做TAG
	/**
	 * 快学习SharedPreferences关键字
	 */
	public static final String SHARED_PREFERENCES_NAME = "COOLSTUDY_PREFERENCES";

	/**
	 * 登录事件执行的来源
	 */
	public static final String TRANSACTION_LOGIN_FROM_REGISTER_FRAGMENT = "login_from_register_fragment";
	public static final String TRANSACTION_LOGIN_FROM_LOGIN_ACTIVITY = "login_from_login_activity";

	/**
	 * 最长离线时间（两天）
	 */
	public static final long MAX_OFF_LINE_TIME = 24 * 60 * 60 * 1000 * 2;
	/**
	 * Mogo 的 media Id
	 */
	public static final String MOGOID = "MOGO_MEDIA_ID_PLACEHOLDER";
	/**
	 * User对象
	 */
	public static User user;
	/**
	 * 该KuxuexiApplication的实例
	 */
	public static PeldarioApplication application;
	/**
	 * 用户VIP权限，-1是未验证
	 */
	public static int validity = -1;

	/**
	 * 发送给服务器的基本用户信息，在初始化的时候！
	 * */
	public static RequestFormBase mRequestFormBase;

	/**
	 * 友盟推送
	 */
	private PushAgent mPushAgent;

	/**
	 * 免费视频观看次数
	 */
	private int freePlayCount = -1;

	/**
	 * Created on the first getPeldarioAnalytics call and reused afterwards.
	 */
	private PeldarioAnalytics mPeldarioAnalytics;

	/**
	 * Interface version that initRequestFormBase puts into the base request form, and so into
	 * every form filled by setRequestForm.
	 */
	private final String INTER_VERSION = "2.3.1";

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getInstance and the static preference helpers have an instance as soon
		// as onCreate runs.
		application = this;

		// Any exception during Umeng setup is swallowed; if it is thrown before mPushAgent is
		// assigned, the field stays null and the null check below skips installing the click
		// handler.
		try {
			UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE,"UMENG_APP_KEY_PLACEHOLDER");
			MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
			mPushAgent = PushAgent.getInstance(this);
			mPushAgent.setDebugMode(false);
			mPushAgent.enable();
			mPushAgent.onAppStart();
			// saveDeviceToken ignores a null ID, so a token saved on an earlier launch is kept.
			String device_token = UmengRegistrar.getRegistrationId(this);
			Log.e(TAG, "device_token:" + device_token);
			saveDeviceToken(device_token);
		} catch (Exception e) {
		}

		// Handles custom notification clicks: extra m_type picks the screen and m_package carries
		// a JSON payload that Gson parses into the bean that screen expects.
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {

				SharedPreferencesManager spManager = new SharedPreferencesManager(getApplicationContext());
				String custom = msg.custom;

				// For example, m_type "2" with Feedback JSON in m_package opens
				// FeedbackDetailActivity with that Feedback as the "feedback" extra.
				int mType = Integer.valueOf(msg.extra.get("m_type"));
				String content = msg.extra.get("m_package");
				Gson gson = new Gson();
				Intent intent = new Intent();

				switch (mType) {
					// m_package_url 活动页
					case 0:
						Banner banner = gson.fromJson(content, Banner.class);
						intent.putExtra("banner", banner);
						intent.putExtra("cheese_description_url", banner.getActivityUrl());
						intent.putExtra("title", banner.getVideo_title());
						intent.setClass(PeldarioApplication.this, BannerUrlActivity.class);
						break;
					//反馈 我的反馈页
					case 1:
						// Marks that a new reply is waiting before opening the feedback list.
						spManager.saveBoolean("key_has_new_feedback_reply", true);
						intent.setClass(PeldarioApplication.this, FeedbackListActivity.class);
						break;
					//反馈回复 反馈详情页
					case 2:
						Feedback feedback = gson.fromJson(content, Feedback.class);
						intent.setClass(PeldarioApplication.this, FeedbackDetailActivity.class);
						intent.putExtra("feedback", feedback);
						break;
					//专题页
					case 3:
						PeldarioVideo video = gson.fromJson(content, PeldarioVideo.class);
						intent.setClass(PeldarioApplication.this, UnitDetailActivity.class);
						intent.putExtra("unitId", video.getUnit_id());
						intent.putExtra("unitName", video.getUnit_name());
						intent.putExtra("categoryColor", video.getSubject_color());
						break;
				}

				// The activity is started from the application context rather than from an
				// activity, which requires FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		};
		// 使用自定义的NotificationHandler
		if (mPushAgent != null) {
			mPushAgent.setNotificationClickHandler(notificationClickHandler);
		}
		// Resets VIP validity to -1, the unverified state.
		validity = -1;
	}

	public static PeldarioApplication getInstance() {
		return application;
	}

	/**
	 * Prefers the telephony device ID and falls back to Settings.Secure.ANDROID_ID when that is
	 * null or empty.
	 */
	public String getDeviceId_2() {
		String srcId;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		srcId = tm.getDeviceId();
		if (srcId == null || srcId.length() == 0) {
			srcId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return srcId;
	}

	/**
	 * Returns the installed versionName, or an empty string when the package lookup throws
	 * NameNotFoundException.
	 */
	public String getVersionName() {
		String pkName = this.getPackageName();
		String versionName = "";
		PackageManager packageManager = this.getPackageManager();
		try {
			versionName = packageManager.getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取用户信息。
	 */
	public User getUser_2() {

		// Restores the user from preferences only on the first call; when no UserId is stored the
		// result stays null, so callers must handle null.
		if (user == null) {
			SharedPreferences preferences = getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			String userId = preferences.getString("UserId", "");
			if (!TextUtils.isEmpty(userId)) {
				user = new User();
				user.setUserId(userId);
				user.setAvatar(preferences.getString("avatar", null));
				user.setNickname(preferences.getString("NickName", null));
				user.setBalance(preferences.getString("Balance", null));
				user.setStudent_id(preferences.getString("studentId", null));
				user.setLevel(preferences.getInt("level", 0));
				user.setIsVip(preferences.getBoolean("isVip", false));
			}
		}

		return user;
	}

	/**
	 * 保存用户信息
	 * 
	 * @param user
	 */
	public static void setUser(User user) {
		// Updates the in-memory copy first, then stores each field under the same keys getUser_2
		// reads back.
		PeldarioApplication.user = user;

		SharedPreferences preferences = PeldarioApplication.getInstance().getSharedPreferences(
				PeldarioApplication.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("UserId", user.getUserId());
		editor.putString("avatar", user.getAvatar());
		editor.putString("NickName", user.getNickname());
		editor.putString("Balance", user.getBalance());
		editor.putInt("level", user.getLevel());
		editor.putBoolean("isVip", user.isVip());
		editor.putString("studentId", user.getStudent_id());

		// commit writes synchronously, so the values are on disk by the time setUser returns.
		editor.commit();
	}

	/**
	 * 退出！
	 */
	public void logout() {
		// Clearing both the cached user and the stored UserId makes the next getUser_2 call return
		// null until setUser runs again.
		user = null;
		SharedPreferences preferences = PeldarioApplication.getInstance().getSharedPreferences(SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("UserId", null);
		editor.putString("avatar", null);
		editor.putString("LoginName", null);
		editor.putString("NickName", null);
		editor.putString("Balance", null);
		editor.putString("Sex", null);
		editor.putBoolean("isVip", false);
		editor.commit();
	}

	public void setRequestForm(RequestFormBase requestFormBase) {
		// Builds the shared device and app fields once, on first use.
		if (mRequestFormBase == null) {
			initRequestFormBase();
		}
		requestFormBase.setAppChannel(mRequestFormBase.getAppChannel());
		requestFormBase.setAppVersion(mRequestFormBase.getAppVersion());
		requestFormBase.setDeviceId(mRequestFormBase.getDeviceId());
		requestFormBase.setDeviceInfo(mRequestFormBase.getDeviceInfo());
		requestFormBase.setDeviceSystem(mRequestFormBase.getDeviceSystem());
		requestFormBase.setDeviceVersion(mRequestFormBase.getDeviceVersion());
		requestFormBase.setUserId(mRequestFormBase.getUserId());
		requestFormBase.setInterVersion(mRequestFormBase.getInterVersion());
		// The push token is read from preferences on every call, so a token saved after the base
		// form was built is still sent.
		requestFormBase.setNotificationId(getUMPushDeviceToken());

		// A logged-in user's ID replaces the empty userId copied from the base form.
		if (getUser_2() != null) {
			requestFormBase.setUserId(getUser_2().getUserId() + "");
		}
	}

	/**
	 * Captures values fixed for the life of the process (app version, device ID, manufacturer and
	 * model, OS release, INTER_VERSION); userId starts empty for setRequestForm to fill per
	 * request.
	 */
	private void initRequestFormBase() {
		mRequestFormBase = new RequestFormBase();

		mRequestFormBase.setAppChannel("android");
		mRequestFormBase.setAppVersion(getVersionName());
		mRequestFormBase.setDeviceId(getDeviceId_2());
		mRequestFormBase.setDeviceInfo(Build.MANUFACTURER + " " + Build.MODEL);
		mRequestFormBase.setDeviceSystem("android");
		mRequestFormBase.setDeviceVersion(Build.VERSION.RELEASE);
		mRequestFormBase.setUserId("");
		mRequestFormBase.setInterVersion(INTER_VERSION);
		mRequestFormBase.setNotificationId(getUMPushDeviceToken());
	}

	/**
	 * 获取保存的友盟推送token
	 * 
	 * @return
	 */
	private String getUMPushDeviceToken() {
		// Reads the token stored by saveDeviceToken under the "device_token" key.
		SharedPreferencesManager spManager = new SharedPreferencesManager(this);
		return spManager.getString("device_token");
	}

	/**
	 * 获取免费观看剩余的次数
	 * @return
	 */
	public int getFreePlayCount(){
		// -1 means not yet loaded, so preferences are read only on the first call and the cached
		// value is returned after that.
		if(freePlayCount == -1){
			//从保存的数据中获取
			SharedPreferencesManager spManager = new SharedPreferencesManager(this);
			freePlayCount = spManager.getInt("free_play_count_key");
		}
		return freePlayCount;
	}

	/**
	 * 设置免费观看剩余的次数
	 * @param freePlayCount
	 */
	public void setFreePlayCount(int freePlayCount){
		// Updates the cache and the stored value together so later getFreePlayCount calls agree
		// with what is saved.
		this.freePlayCount = freePlayCount;
		//保存freePlayCount
		SharedPreferencesManager spManager = new SharedPreferencesManager(this);
		spManager.saveInt("free_play_count_key", freePlayCount);
	}

	public PeldarioAnalytics getPeldarioAnalytics(){
		if(mPeldarioAnalytics == null){
			mPeldarioAnalytics = new PeldarioAnalytics(this);
		}
		return mPeldarioAnalytics;
	}

	/**
	 * 保存友盟推送token
	 * @param token
	 */
	private void saveDeviceToken(String token){
		// A null token is skipped so that it does not overwrite a token saved earlier.
		if(token != null){
			SharedPreferencesManager spManager = new SharedPreferencesManager(this);
			spManager.saveString("device_token", token);
		}
	}
}
