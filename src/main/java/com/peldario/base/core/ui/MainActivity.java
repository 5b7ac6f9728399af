/*
 * Hosts the app's bottom-tab screen. A RadioGroup drives choiceItem, which hides every tab
 * fragment created so far and then shows or lazily adds the fragment for the checked id, all in
 * one transaction. onCreate wires the tab bar and hides the download tab when the database holds
 * no downloaded videos. It then opens the download tab when launched with the download-done
 * action, or the navigation tab otherwise. The download fragment calls edit and cancelEdit to swap
 * the tab bar for an edit bar, whose choose-all and delete buttons call back into that fragment.
 */
package com.peldario.base.core.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;
import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.Category;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.base.download.IntentServiceDemo;
import com.peldario.base.core.ui.fragment.BaseFragment;
import com.peldario.base.core.ui.fragment.DownloadFragment;
import com.peldario.base.core.ui.fragment.IndexCategoryListFragment;
import com.peldario.base.core.ui.fragment.IndexFragment;
import com.peldario.base.core.ui.fragment.K12SubjectFragment;
import com.peldario.base.core.ui.fragment.NavFragment;
import com.peldario.base.core.ui.fragment.UserFragment;
import com.peldario.base.core.util.CoolStudyUtil;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

/**
 * Besides tab switching, this activity relays callbacks between the tab fragments: category taps
 * go to the nav tab, list scrolls go to the index tab, and edit-mode changes come from the
 * download tab.
 */
public class MainActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, K12SubjectFragment.OnSubCategoryOnclickListener,
		NavFragment.OnSubCategoryOnclickListener, DownloadFragment.OnEditViewChangeListener,
		IndexCategoryListFragment.OnListViewScrollListener {

	private static final String TAG = "MainActivity";

	private IFlytekUpdate updManager;

	//首页
	private IndexFragment indexFragment;
	//主分类（导航）
	private NavActivity navFragment;

	//下载页
	private DownloadFragment downloadFragment;

	private UserFragment userFragment;

	//切换页面
	private FragmentManager fManager;

	//导航
	private RadioGroup rgs;

	//首页、下载
	private RadioButton indexRadioBtn, downloadRadioBtn;
	/**
	 * Edit bar shown in place of the tab bar while the download list is in edit mode.
	 */
	private View editView;
	private View mChooseAllView;// 全选按钮
	private View mDeleteCollectVideoView;// 删除按钮
	/**
	 * Time of the last back press that showed the exit toast. It is 0 until then, so the first
	 * press always just shows the toast.
	 */
	private long exitTime;

	private boolean isRgsChange = false;


	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Analytics are initialised before the layout is set.
		TCAgent.init(this);
		MobclickAgent.setDebugMode(false);

		setContentView(R.layout.activity_main);
		// This screen has no action bar or top divider. Both fields come from BaseActivity.
		actionbar.hide();
		topDivider.setVisibility(View.GONE);
		// Any exception from the update check is swallowed so startup continues.
		try {
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateCheckConfig(false);
		} catch (Exception e) {
		}

		// A positive "amount" extra shows the launch reward dialog. A missing extra reads as 0, so
		// no dialog appears.
		int luanchReward = getIntent().getIntExtra("amount", 0);
		if (luanchReward > 0) {
			showLuanchRewardDialog(luanchReward);
		}

		fManager = getSupportFragmentManager();
		rgs = (RadioGroup) findViewById(R.id.tabs_rg);
		// Every tab change, whether from a user tap or from setChecked in code, goes through
		// choiceItem.
		rgs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				choiceItem(checkedId);
			}
		});
		indexRadioBtn = (RadioButton) findViewById(R.id.index_tab);
		downloadRadioBtn = (RadioButton) findViewById(R.id.download_tab);

		//判断是否有下载的任务
		DataBaseManager dataBaseManager = new DataBaseManager(this);
		ArrayList<DownLoadVideo> downLoadVideoList;
		// Which download table counts depends on isK12App: subject downloads for K12, unit
		// downloads otherwise.
		if (isK12App()) {
			downLoadVideoList = dataBaseManager.getSubjectDownloadVideoList();//获取K12信息列表
		} else {
			downLoadVideoList = dataBaseManager.getUnitDownloadVideoList(); //获取第三方课程列表
		}

		// A null or empty list hides the download tab button. Checking it in code still switches
		// to that tab, because the group listener fires regardless of visibility.
		if (downLoadVideoList == null || downLoadVideoList.size() == 0) {
			downloadRadioBtn.setVisibility(View.GONE);
		}

		

		CoolStudyUtil.checkNetWork(this);
		String action = getIntent().getStringExtra("action");

		// The edit bar, choose-all and delete views are only used while the download tab is in
		// edit mode.
		editView = findViewById(R.id.edit_view);

		mChooseAllView = findViewById(R.id.choose_all_view);
		mChooseAllView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onChooseAllBtnClick();
			}
		});

		mDeleteCollectVideoView = findViewById(R.id.delete_collect_video_view);
		mDeleteCollectVideoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleMultItem();
			}
		});
		//启动后判断页面跳转，下载或者导航
		if (IntentServiceDemo.ACTION_DOWNLOAD_DONE.equals(action)) {
			// Checking the button fires the group listener, which calls choiceItem with the
			// download tab id.
			downloadRadioBtn.setChecked(true);
		} else {
			// The nav tab is opened by calling choiceItem directly, so no radio button changes its
			// checked state here.
			choiceItem(R.id.nav_tab);
		}

		showUrl();

		// The update check runs 2000 ms after creation, posted on the activity's handler.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				autoUpdateByIFlyte();
			}
		}, 2000L);

	}


	/**
	 * Configures the update client to prompt only on Wi-Fi, without an icon and in dialog style.
	 * The outcome is reported to updateListener.
	 */
	private void autoUpdateByIFlyte() {
		updManager = IFlytekUpdate.getInstance(this);
		updManager.setDebugMode(false);
		//设置在wifi下才提示更新
		updManager.setParameter("update_wifi", "true");
		updManager.setParameter("update_icon", "false");
		updManager.setParameter("update_style", "dialog");
		updManager.autoUpdate(this, updateListener);
	}


	/**
	 * True only when the external storage state equals MEDIA_MOUNTED. A null state gives false.
	 */
	public static boolean hasSDCardMounted() {
		String state = Environment.getExternalStorageState();
		if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}



	/**
	 * Category taps from the nav child fragments are forwarded to navFragment, which starts
	 * NextLevelInfoActivity for that category.
	 */
	@Override
	public void onClick(Category category) {
		//发送子选项
		navFragment.getSubCategory(category);

	}

	/**
	 * Shows the update prompt only when errorcode is 0, result is non-null and its type is not
	 * NoNeed. Every other outcome is ignored.
	 */
	private IFlytekUpdateListener updateListener = new IFlytekUpdateListener() {
		@Override
		public void onResult(int errorcode, UpdateInfo result) {
			if (errorcode == 0) {
				// 如果无需更新，调用更新接口时回调中result可能为空，需要判断
				if (result != null) {
					if (result.getUpdateType() != UpdateType.NoNeed) {
						updManager.showUpdateInfo(MainActivity.this, result);
					}
					return;
				}
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Implements a double press to exit. The first back press shows a toast and records its
		// time; a second press within 2000 ms finishes and kills the process. For example, presses
		// at t=10000 and t=11500 differ by 1500, so the app exits. Returning true keeps the
		// default back handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) //如果两次按键时间间隔大于2000毫秒，则不退出
			{
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();   //更新exitTime
			} else {
				finish();
				System.exit(0);   //否则退出程序


			}
			return true;
		}
		// Keys other than back use the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setActionBarTitle(String title) {

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	/**
	 * An already running instance that receives the download-done action switches to the download
	 * tab. Other actions leave the current tab as it is.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent");
		String action = intent.getStringExtra("action");
		if (IntentServiceDemo.ACTION_DOWNLOAD_DONE.equals(action)) {
			downloadRadioBtn.setChecked(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}


	/**
	 * Stops the download IntentService when this screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		Intent intent = new Intent();
		intent.setClass(MainActivity.this,
				IntentServiceDemo.class);
		stopService(intent);
	}


	/**
	 * 按钮选择时，动态的的改变
	 *
	 * @param checkedId
	 */
	private void choiceItem(int checkedId) {
		// Hiding every created fragment first leaves only the chosen tab visible. Each tab
		// fragment is created and added on its first selection, and afterwards only shown, so it
		// keeps its state.
		FragmentTransaction fragmentTransaction = fManager.beginTransaction();
		hideAllFragment(fragmentTransaction);
		if (checkedId == R.id.nav_tab) {

			//导航
			if (navFragment == null) {
				navFragment = new NavActivity();
				fragmentTransaction.add(R.id.content, navFragment);
			} else {
				showFragment(fragmentTransaction, navFragment);
			}
		} else if (checkedId == R.id.index_tab) {
			//首页
			if (indexFragment == null) {
				indexFragment = IndexFragment.newInstance("", "");
				fragmentTransaction.add(R.id.content, indexFragment);
			} else {
				showFragment(fragmentTransaction, indexFragment);
			}
		} else if (checkedId == R.id.download_tab) {
			//下载
			if (downloadFragment == null) {
				downloadFragment = DownloadFragment.newInstance();
				fragmentTransaction.add(R.id.content, downloadFragment);
			} else {
				showFragment(fragmentTransaction, downloadFragment);
				// onShowed is called only when an existing download fragment becomes visible
				// again. A newly added one does not get this call.
				downloadFragment.onShowed();
			}
		} else if (checkedId == R.id.user_tab) {
			// 个人中心
			if (userFragment == null) {
				userFragment = UserFragment.newInstance();
				fragmentTransaction.add(R.id.content, userFragment);
			} else {
				showFragment(fragmentTransaction, userFragment);
			}
			// me page analytics
			PeldarioApplication.getInstance().getPeldarioAnalytics().showMe();

		}

		// commitAllowingStateLoss lets the tab switch go through even after the activity state was
		// saved. The change may then be missing if that state is restored.
		fragmentTransaction.commitAllowingStateLoss();
	}


	private void showFragment(FragmentTransaction fTransaction,
							  BaseFragment fragment) {
		fTransaction.show(fragment);
	}

	/**
	 * The null checks skip tabs that have never been opened.
	 */
	private void hideAllFragment(FragmentTransaction fTransaction) {
		if (navFragment != null) {
			fTransaction.hide(navFragment);
		}
		if (indexFragment != null) {
			fTransaction.hide(indexFragment);
		}
		if (downloadFragment != null) {
			fTransaction.hide(downloadFragment);
		}
		if (userFragment != null) {
			fTransaction.hide(userFragment);
		}
	}

	@Override
	public void onCategoryListViewScroll(boolean touchMode) {
		// Forwards the category list's touch mode to the index fragment.
		indexFragment.setTouchMode(touchMode);
	}

	/**
	 * 全选按钮事件
	 */
	private void onChooseAllBtnClick() {
		// Selection state lives in the download fragment, so choose-all is handled there.
		downloadFragment.onChooseAllViewClick();
	}


	/**
	 * 删除视频事件
	 */
	private void deleMultItem() {
		// Deleting always goes through a confirmation dialog first.
		createDeleteMultItemDialog();

	}

	/**
	 * Entering edit mode swaps the tab bar for the edit bar and resets the choose-all label.
	 */
	@Override
	public void edit() {
		editView.setVisibility(View.VISIBLE);
		setChooseAllViewText("全选");

		rgs.setVisibility(View.GONE);
	}

	/**
	 * Leaving edit mode restores the tab bar and disables the delete button until it is enabled
	 * again.
	 */
	@Override
	public void cancelEdit() {
		editView.setVisibility(View.GONE);
		rgs.setVisibility(View.VISIBLE);

		setDeleteViewEnabled(false);
	}

	@Override
	public void setChooseAllViewText(String txt) {
		((TextView) mChooseAllView).setText(txt);
	}

	@Override
	public void setDeleteViewEnabled(boolean enabled) {
		mDeleteCollectVideoView.setEnabled(enabled);
	}

	/**
	 * 创建多选删除对话框
	 */
	public void createDeleteMultItemDialog() {
		String message = "确定删除所选视频吗？";
		String posBtnTxt = "确定";
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(message);
		// The negative button only closes the dialog.
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// Confirming asks the download fragment to delete its selected items.
		builder.setPositiveButton(posBtnTxt,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadFragment.deleteMultItem();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 判断登录是否有效,48小时
	 *
	 * @return
	 */
	private boolean verifyLoginValidity() {
		long lastPostTime = mSpManager.getLong("last_intenet_success");
		if (lastPostTime == 0) {
			lastPostTime = System.currentTimeMillis();
			mSpManager.saveLong("last_intenet_success", lastPostTime);
		}
		long intervalTime = System.currentTimeMillis() - lastPostTime;
		if (intervalTime < 172800000) {
			return true;
		}
		return false;
	}

	private void showUrl() {
		String url = "http://api2.sample-host.example/";
		if (!"http://api2.sample-host.example/".equals(url)) {
			displayToast(url);
		}
	}

	/**
	 * The dialog is shown first, then its window is given the reward layout, a zero-alpha
	 * background and a width of 80% of the display. For example, a 1080 px wide display gives 864
	 * px. The message puts the reward amount into the launch_reward_msg string.
	 */
	private void showLuanchRewardDialog(int luanchReward) {
		final Dialog dialog = new Dialog(this);
		// A touch outside does not close the dialog; the continue button dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		Window window = dialog.getWindow();
		// 设置布局
		window.setContentView(R.layout.dialog_luanch_reward);
		window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值

		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		p.alpha = 1.0f; // 设置本身透明度
		window.setAttributes(p); // 设置生效
		window.setGravity(Gravity.CENTER);
		TextView msgTx = (TextView) window.findViewById(R.id.msg_tx);
		msgTx.setText(getResources().getString(R.string.launch_reward_msg,
				luanchReward));
		View continueView = window.findViewById(R.id.continue_btn);
		continueView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
