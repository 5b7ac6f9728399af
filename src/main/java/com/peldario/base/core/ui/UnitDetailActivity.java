/*
 * Displays one course unit, identified by the unitId intent extra. The screen has a header with
 * the unit name and a buy or study button, a two-tab pager for the description and the knowledge
 * list, and a footer for praise, comments, follow, download and share. Each server call stores a
 * fresh UUID in its own request-key field. handleCommunicationMessage matches the response's
 * request_key against those fields to choose a handler, which updates mUnitDetail, refreshes the
 * views and saves the detail through DataBaseManager. The detail is fetched again on every resume
 * and after a successful login return. Each share dialog is shown at most once per calendar day,
 * tracked by timestamps in SharedPreferencesManager.
 */
package com.peldario.base.core.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldario.base.config.PeldarioConfig;
import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.Knowledge;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.bean.ShareContent;
import com.peldario.base.core.base.bean.UnitDetail;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.CollectCategoryForm;
import com.peldario.base.core.base.network.requestForm.GetUnitDetailForm;
import com.peldario.base.core.base.network.requestForm.JoinCourseForm;
import com.peldario.base.core.base.network.requestForm.PraiseCategoryForm;
import com.peldario.base.core.base.network.requestForm.UnCollectCategoryForm;
import com.peldario.base.core.base.network.response.AttentionUnitResult;
import com.peldario.base.core.base.network.response.JoinCoursesResult;
import com.peldario.base.core.base.network.response.PraiseCategoryResult;
import com.peldario.base.core.base.network.response.ShareVideoResult;
import com.peldario.base.core.ui.fragment.UnitDescriptionFragment;
import com.peldario.base.core.ui.fragment.UnitKnowledgeListFragment;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.peldario.base.core.view.KxxDialog;
import com.peldario.base.core.view.KxxDialogBuilder;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * 课表详情、试听详情
 *
 */
public class UnitDetailActivity extends BaseActivity {

	/**
	 * Holders for views that initView looks up once. Every update method reads these fields, so
	 * initView must run before any of them.
	 */
	private HeaderView mHeaderView;
	private FooterView mFooterView;
	private ViewPager viewPager;
	private TabPageIndicator indicator;
	/**
	 * This list is shared with the pager adapter. Index 0 is the description fragment and index 1
	 * is the knowledge-list fragment, which lines up with the CONTENT tab titles.
	 */
	private ArrayList<Fragment> fragments;
	private UnitDescriptionFragment mUnitDescriptionFragment;
	private UnitKnowledgeListFragment mUnitKnowledgeListFragment;

	private String mUnitName;
	private String mUnitId;
	/**
	 * Hex color digits without a leading '#'. onCreate prefixes "#FF", so "3A7BD5" becomes the
	 * opaque color "#FF3A7BD5". Color.parseColor throws IllegalArgumentException if the joined
	 * string is not a valid color.
	 */
	private String mCategoryColor;
	private View notNetworkImg;

	private DataBaseManager mDBManager;
	/**
	 * Stays null until the first successful unit-detail response arrives. Click listeners and
	 * updateUnitDetailView check for null before they read it.
	 */
	private UnitDetail mUnitDetail;
	/**
	 * Each request regenerates its key just before it is sent. Only a response carrying the latest
	 * key for its kind reaches a handler; replies to earlier requests match no branch and are
	 * ignored.
	 */
	private String requestkey_getUnitDetail = UUID.randomUUID().toString();
	private String requestkey_praiseCategory = UUID.randomUUID().toString();
	private String requestkey_collectCategory = UUID.randomUUID().toString();
	private String requestkey_unCollectCategory = UUID.randomUUID().toString();
	private String requestkey_joinCourse = UUID.randomUUID().toString();
	private String shareVideoRequestKey = UUID.randomUUID().toString();

	/**
	 * Request codes passed to startActivityForResult. onActivityResult acts on them only when the
	 * result is RESULT_OK.
	 */
	private final int REQUEST_CODE_ATTENTION = 1;// 关注登录请求标志
	private final int REQUEST_CODE_JOIN_COURSE = 2;
	private final int REQUEST_CODE_DOWNLOAD = 3;
	private final int REQUEST_CODE_GOTO_DOWNLOAD_ACTIVITY = 4;

	/**
	 * Tab titles indexed by pager position, in the same order as the fragments list.
	 */
	private static final String[] CONTENT = new String[] { "课程简介", "课程目录", };

	// 广播action 
	public static final String Action_SHARE = PeldarioConfig.cache_dir + ".share_unit";
	/**
	 * Registered in onCreate and unregistered in onDestroy. Each broadcast with Action_SHARE calls
	 * shareVideo.
	 */
	private MyBroadcastReceiver myBroadcastReceiver;

	/**
	 * Supplies the bracketed item name in the video share title and in the video Weibo
	 * description.
	 */
	public String studyVideoName;

	/**
	 * 是否播放过视频
	 */
	public boolean isPlayed = false;

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_unit_detail);
		mDBManager = new DataBaseManager(this);
		mUnitId = getIntent().getStringExtra("unitId");
		mUnitName = getIntent().getStringExtra("unitName");
		mCategoryColor = getIntent().getStringExtra("categoryColor");
		// FLAG_TRANSLUCENT_STATUS needs API 19 (KITKAT), which is why the method carries the
		// TargetApi annotation.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		}
		// 设置标题及背景色
		if (!TextUtils.isEmpty(mUnitName)) {
			setTitle(mUnitName);
		}

		// The same category color is applied to the action bar, the root view and the content
		// layout, so the whole screen is tinted as one.
		if (!TextUtils.isEmpty(mCategoryColor)) {
			View mContentView = findViewById(R.id.content_ly);
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF" + mCategoryColor)));
			rootView.setBackgroundColor(Color.parseColor("#FF" + mCategoryColor));
			mContentView.setBackgroundColor(Color.parseColor("#FF" + mCategoryColor));
		}
		initView();

		if (mUnitDetail != null) {
			updateUnitDetailView();
		}
		// The receiver must stay registered for the activity's whole life; the matching
		// unregisterReceiver call is in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Action_SHARE);
		myBroadcastReceiver = new MyBroadcastReceiver();
		registerReceiver(myBroadcastReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail is requested on every resume, the first one included. onCreate sends no
		// request itself, so this call also performs the initial load.
		getUnitDetail();
		// 分享弹出框
		if (isPlayed) {

			SharedPreferencesManager manager = new SharedPreferencesManager(this);
			long time = manager.getLong("last_show_study_done_dialog");
			// A stored value of 0 is treated as "never shown", and the dialog opens at once.
			if (time == 0) {
				showShareStudyDoneDialog();
			} else {
				Calendar c1 = Calendar.getInstance();
				c1.setTimeInMillis(time);
				Calendar c2 = Calendar.getInstance();
				// Builds a calendar-day key as year*1000 + day of year. Day 45 of 2015 gives
				// 2015045 and day 46 gives 2015046, so they differ. DAY_OF_YEAR never exceeds 366,
				// so two different days can never produce the same key.
				int d1 = c1.get(Calendar.YEAR) * 1000 + c1.get(Calendar.DAY_OF_YEAR);
				int d2 = c2.get(Calendar.YEAR) * 1000 + c2.get(Calendar.DAY_OF_YEAR);
				if (d1 != d2) {
					showShareStudyDoneDialog();
				}
			}

		}
	}

	/**
	 * updateHeaderView attaches one of these two listeners to the header button, depending on
	 * whether the unit is purchased.
	 */
	OnClickListener startStudyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startStudy();
		}
	};
	OnClickListener buyUnitClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			buyUnit();
		}
	};

	private void initView() {
		// Retry image. handleCommunicationMessageOfFailure shows it, a tap sends the detail
		// request again, and any successful response hides it.
		notNetworkImg = (View) findViewById(R.id.not_network_img);
		notNetworkImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getUnitDetail();
			}
		});
		// 顶部
		mHeaderView = new HeaderView();
		mHeaderView.unitNameTx = (TextView) findViewById(R.id.unit_name_tx);
		mHeaderView.validityTx = (TextView) findViewById(R.id.unit_validity_tx);
		// The button starts hidden; updateHeaderView only sets its text and listener.
		mHeaderView.startOrContinueBtn = (TextView) findViewById(R.id.buy_btn);
		mHeaderView.startOrContinueBtn.setVisibility(View.GONE);
		// 底部
		mFooterView = new FooterView();
		mFooterView.praiseImg = (ImageView) findViewById(R.id.praise_img);
		mFooterView.praiseTotalTx = (TextView) findViewById(R.id.praise_total_tx);
		mFooterView.commentTotalTx = (TextView) findViewById(R.id.comment_total_tx);
		mFooterView.attentionImg = (ImageView) findViewById(R.id.attention_img);
		mFooterView.downloadImg = (ImageView) findViewById(R.id.download_img);

		mFooterView.commentView = (View) findViewById(R.id.comment_view);
		mFooterView.praiseView = (View) findViewById(R.id.praise_view);
		mFooterView.attentionView = (View) findViewById(R.id.attention_view);
		mFooterView.downloadView = (View) findViewById(R.id.download_view);
		mFooterView.shareView = (View) findViewById(R.id.share_view);

		mFooterView.attentionView.setOnClickListener(attentionViewClickListener);
		mFooterView.downloadView.setOnClickListener(downloadViewClickListener);
		mFooterView.shareView.setOnClickListener(shareViewClickListener);

		// The initial praise state comes from the local database, not the server. If the unit is
		// already recorded as praised, the view is disabled and gets no click listener, so no
		// second praise request can be sent.
		int praiseImgResId = getPraiseImgResId();
		mFooterView.praiseImg.setImageResource(praiseImgResId);
		if (praiseImgResId == R.drawable.btn_praised) {
			mFooterView.praiseView.setEnabled(false);
		} else {
			mFooterView.praiseView.setOnClickListener(praiseViewClickListener);
		}
		mFooterView.commentView.setOnClickListener(commentViewClickListener);
		// Fragment
		initViewPager();
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// A limit of 4 is higher than the two pages, so both fragments stay in memory and keep
		// their content when the user switches tabs.
		viewPager.setOffscreenPageLimit(4);
		fragments = new ArrayList<Fragment>();
		// Both fragments are created before any detail has loaded and are filled later by
		// updateViewPager.
		mUnitDescriptionFragment = UnitDescriptionFragment.newInstance("", null);
		ArrayList<Knowledge> knowledgeList = null;
		if (mUnitDetail != null) {
			knowledgeList = mUnitDetail.getKnowledge_list();
		}

		mUnitKnowledgeListFragment = UnitKnowledgeListFragment.newInstance(mUnitDetail);

		fragments.add(mUnitDescriptionFragment);
		fragments.add(mUnitKnowledgeListFragment);

		MainFragmentPagerAdapter adapter = new MainFragmentPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
	}

	private void updateViewPager() {
		try {
			// Any exception thrown while filling the fragments is caught and ignored, so
			// updateUnitDetailView still goes on to update the footer.
			mUnitDescriptionFragment.setUnitInofo(mUnitDetail.getUnit_description(), mUnitDetail.getAuthor());
			mUnitKnowledgeListFragment.setKnowledgeList(mUnitDetail);
			// Switches to index 1, the knowledge-list tab, on every refresh, which includes each
			// resume.
			viewPager.setCurrentItem(1);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// After a login started from the follow or buy button returns, the detail is fetched
			// again so the header and footer show the logged-in state.
			case REQUEST_CODE_ATTENTION:// 登录结束，
				getUnitDetail();
				break;
			case REQUEST_CODE_JOIN_COURSE:
				getUnitDetail();
				break;
			case REQUEST_CODE_DOWNLOAD:
				break;
			case REQUEST_CODE_GOTO_DOWNLOAD_ACTIVITY:
				// Uses the same once-per-day check as onResume, but with its own preference key.
				// The download share dialog and the study-done dialog are therefore limited
				// independently.
				SharedPreferencesManager manager = new SharedPreferencesManager(this);
				long time = manager.getLong("last_show_downed_dialog");
				if (time == 0) {
					showShareDownDialog();
				} else {
					Calendar c1 = Calendar.getInstance();
					c1.setTimeInMillis(time);
					Calendar c2 = Calendar.getInstance();
					int d1 = c1.get(Calendar.YEAR) * 1000 + c1.get(Calendar.DAY_OF_YEAR);
					int d2 = c2.get(Calendar.YEAR) * 1000 + c2.get(Calendar.DAY_OF_YEAR);
					if (d1 != d2) {
						showShareDownDialog();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取课表详情
	 *
	 */
	private void getUnitDetail() {
		GetUnitDetailForm form = new GetUnitDetailForm();
		form.setCategory_id(mUnitId);
		// A new key on every call means a response to an earlier detail request no longer matches
		// and is dropped.
		requestkey_getUnitDetail = UUID.randomUUID().toString();
		AppContext.getUnitDetailByUnitId(form, this, requestkey_getUnitDetail);
	}

	@Override
	public void handleCommunicationMessage(Message msg) {
		super.handleCommunicationMessage(msg);
		// Any successful response, whatever its kind, hides the retry image.
		notNetworkImg.setVisibility(View.GONE);
		Bundle bundle = msg.getData();
		String request = bundle.getString("request_key");
		if (requestkey_getUnitDetail.equals(bundle.getString("request_key"))) {
			@SuppressWarnings("unchecked")
			ResponseResult<UnitDetail> response = (ResponseResult<UnitDetail>) msg.obj;
			// The server's detail replaces the whole local copy, then the title, all three view
			// areas and the database are updated from it.
			mUnitDetail = response.getData();
			setTitle(mUnitDetail.getUnit_name());
			updateUnitDetailView();
			mDBManager.saveUnitDetail(mUnitDetail);
		} else if (requestkey_praiseCategory.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<PraiseCategoryResult> response = (ResponseResult<PraiseCategoryResult>) msg.obj;
			PraiseCategoryResult praiseCategoryResult = response.getData();
			// Praise is marked and the count replaced only when the server reports success; the
			// footer is refreshed and the unit saved either way.
			if (praiseCategoryResult.IsSuccess()) {
				mUnitDetail.setPraise(true);
				mUnitDetail.setPraise_count(praiseCategoryResult.getPraise_count());
			}
			// When the user is not logged in, the praise is also recorded in the local database
			// and the praise view is disabled. getPraiseImgResId reads that record the next time
			// the screen opens.
			if (!isLogin()) {
				praiseVideo();
			}
			updateFooterView();
			mDBManager.saveUnitDetail(mUnitDetail);
		} else if (requestkey_collectCategory.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<AttentionUnitResult> response = (ResponseResult<AttentionUnitResult>) msg.obj;
			AttentionUnitResult attentionUnit = response.getData();
			if (attentionUnit.IsSuccess()) {
				mUnitDetail.setAttention(true);
				displayToast("关注成功");
			}
			updateFooterView();
			mDBManager.saveUnitDetail(mUnitDetail);
		} else if (requestkey_unCollectCategory.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<AttentionUnitResult> response = (ResponseResult<AttentionUnitResult>) msg.obj;
			AttentionUnitResult attentionUnit = response.getData();
			if (attentionUnit.IsSuccess()) {
				mUnitDetail.setAttention(false);
				displayToast("已取消关注");
			}
			updateFooterView();
			mDBManager.saveUnitDetail(mUnitDetail);
		} else if (requestkey_joinCourse.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<JoinCoursesResult> response = (ResponseResult<JoinCoursesResult>) msg.obj;
			JoinCoursesResult joinCoursesResult = response.getData();
			if (joinCoursesResult.IsSuccess()) {
				mUnitDetail.setPurchased(true);
			}
			updateHeaderView();
			mDBManager.saveUnitDetail(mUnitDetail);
		} else if (shareVideoRequestKey.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<ShareVideoResult> response = (ResponseResult<ShareVideoResult>) msg.obj;
			ShareVideoResult shareVideoResult = response.getData();
			int amount = shareVideoResult.getAmount();
			// A positive amount means the share earned credit, so the new balance is saved and the
			// amount is shown. Zero or a negative amount only shows the plain success toast.
			if (amount > 0) {
				saveBalance(shareVideoResult.getBalance());
				displayToast("分享成功 芝士券+ " + amount);
			} else {
				displayToast("分享成功");
			}
		}
	}

	@Override
	public void handleCommunicationMessageOfFailure(Message msg) {
		String request = msg.getData().getString("request_key");
		// The detail request gets special handling only while nothing has been loaded yet. Once a
		// detail is on screen, failures go to the base class as usual.
		if (requestkey_getUnitDetail.equals(request) && mUnitDetail == null) {
			// When msg.what is 2, the retry image is shown instead of the base handler's behavior;
			// any other code falls back to the base class.
			if (msg.what == 2) {
				notNetworkImg.setVisibility(View.VISIBLE);
			} else {
				super.handleCommunicationMessageOfFailure(msg);
			}
		} else {
			super.handleCommunicationMessageOfFailure(msg);
		}
	}

	/**
	 * Refreshes the header, the pager and the footer, in that order. The call is skipped entirely
	 * while no detail has loaded.
	 */
	private void updateUnitDetailView() {
		if (mUnitDetail != null) {
			updateHeaderView();
			updateViewPager();
			updateFooterView();
		}
	}

	private void updateHeaderView() {
		setUnitName(mUnitDetail.getUnit_name());
		// A purchased unit gets the study button: its text comes from getStart_or_continue(), and
		// a value of 1 selects the continue label. An unpurchased unit gets the buy label wired to
		// buyUnit.
		if (mUnitDetail.isPurchased()) {
			mHeaderView.validityTx.setVisibility(View.GONE);
			mHeaderView.validityTx.setText(getUnitValidity());

			String startOrContinueStr = "开始学习";
			if (mUnitDetail.getStart_or_continue() == 1) {
				startOrContinueStr = "继续学习";
			}
			mHeaderView.startOrContinueBtn.setText(startOrContinueStr);
			mHeaderView.startOrContinueBtn.setOnClickListener(startStudyClickListener);
		} else {
			mHeaderView.validityTx.setVisibility(View.GONE);
			mHeaderView.startOrContinueBtn.setText("购买这门课程");
			mHeaderView.startOrContinueBtn.setOnClickListener(buyUnitClickListener);
		}
	}

	private void updateFooterView() {
		// 点赞
		if (mFooterView.praiseView.isEnabled()) {
			if (mUnitDetail.isPraise()) {
				mFooterView.praiseImg.setImageResource(R.drawable.btn_praised);
				mFooterView.praiseView.setEnabled(false);
			} else {
				mFooterView.praiseImg.setImageResource(R.drawable.btn_praise);
				mFooterView.praiseView.setEnabled(true);
			}
		}
		// 点赞数
		if (mUnitDetail != null && mUnitDetail.getPraise_count() > 0) {
			mFooterView.praiseTotalTx.setText(String.valueOf(mUnitDetail.getPraise_count()));
		}
		// 评论数
		if (mUnitDetail != null && mUnitDetail.getComment_count() > 0) {
			mFooterView.commentTotalTx.setText(String.valueOf(mUnitDetail.getComment_count()));
		}
		// 关注
		mFooterView.attentionImg.setImageResource(mUnitDetail.isAttention() ? R.drawable.btn_attentioned : R.drawable.btn_attention);
	}

	private void setUnitName(String unitName) {
		mHeaderView.unitNameTx.setText(unitName);
	}

	/**
	 * Validity of 10 or more days gives the expiry-date text. For example, a validity of 12 uses
	 * getExpired_time(). A value of 3 gives a sentence with the 3 wrapped in a red font tag, which
	 * only renders red if the text is parsed as HTML.
	 */
	private String getUnitValidity() {
		StringBuffer sb = new StringBuffer();
		if (mUnitDetail.getValidity() >= 10) {
			sb.append("有效期至");
			sb.append(mUnitDetail.getExpired_time());
		} else {
			sb.append("还有 ");
			sb.append("<font color=\"red\">");
			sb.append(mUnitDetail.getValidity());
			sb.append("</font>");
			sb.append(" 天到期");
		}
		return sb.toString();
	}

	/**
	 * 购买 加入课表
	 */
	private void buyUnit() {
		// Nothing happens before the detail has loaded. A guest is sent to login with
		// REQUEST_CODE_JOIN_COURSE, and a successful return reloads the detail. A logged-in user
		// sends the join request directly, and its handler marks the unit purchased on success.
		if (mUnitDetail != null) {
			if (!isLogin()) {
				goLoginActivity(REQUEST_CODE_JOIN_COURSE);
			} else {
				JoinCourseForm submitForm = new JoinCourseForm();
				submitForm.setCategory_id(mUnitId);
				requestkey_joinCourse = UUID.randomUUID().toString();
				AppContext.joinCourse(submitForm, this, requestkey_joinCourse);
			}
		}
	}

	/**
	 * 开始学习
	 */
	private void startStudy() {
	}

	private void createNotBuyCoursesDialog() {
		// Shown when a non-VIP user taps download. The right button opens PeldarioStoreActivity
		// and dismisses the dialog; the left button has no listener set here.
		final KxxDialog kxxDialog = new KxxDialogBuilder(this).setTitle("提醒").setMsg("需要升级成VIP才能缓存课件。").setLeftBtnText("再看看").setRightBtnText("升级VIP").build();
		kxxDialog.setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UnitDetailActivity.this, PeldarioStoreActivity.class);
				startActivity(intent);
				kxxDialog.dismiss();
			}
		});
		kxxDialog.show();
	}

	public int getPraiseImgResId() {
		// Queries the local praise record for mUnitId and returns the matching drawable. initView
		// also compares the result with btn_praised to decide whether to disable the praise view.
		DataBaseManager dbManager = new DataBaseManager(this);
		boolean isPraise = dbManager.isUnitPraise(mUnitId);
		return isPraise ? R.drawable.btn_praised : R.drawable.btn_praise;
	}

	private void praiseVideo() {
		// Writes the local praise record under the unit id and name, then disables the praise view
		// so no further praise request can be sent from this screen.
		if (mUnitDetail != null) {
			DataBaseManager dbManager = new DataBaseManager(this);
			String unitName = mUnitDetail.getUnit_name();
			dbManager.praiseUnit(mUnitId, unitName);
			mFooterView.praiseImg.setImageResource(R.drawable.btn_praised);
			mFooterView.praiseView.setEnabled(false);
		}
	}

	/**
	 * Plain holder for the header views. Its fields are assigned in initView.
	 */
	class HeaderView {
		TextView unitNameTx;
		TextView validityTx;
		TextView startOrContinueBtn;
	}

	/**
	 * Plain holder for the footer views. The clickable containers and the icons inside them are
	 * separate fields, so listeners go on the containers and images go on the icons.
	 */
	class FooterView {
		ImageView praiseImg;
		TextView praiseTotalTx;

		TextView commentTotalTx;

		ImageView attentionImg;

		ImageView downloadImg;

		View commentView;
		View praiseView;
		View attentionView;
		View downloadView;
		View shareView;
	}

	/**
	 * Serves fragments straight from the supplied list. The one-argument constructor leaves the
	 * list null, so getItem and getCount would throw if that adapter were used.
	 */
	public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragments;

		public MainFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MainFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The position is reduced modulo the title count, so index 0 maps to the first title
			// and index 1 to the second. toUpperCase has no effect on these characters.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

	}

	private void goLoginActivity(int requestCode) {
		// Login is started for a result so onActivityResult can tell, by request code, which
		// action to resume.
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivityForResult(intent, requestCode);
	}

	OnClickListener commentViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the comment list with the unit id and title. The tap is ignored until the
			// detail has loaded.
			if (mUnitDetail != null) {
				Intent intent = new Intent();
				intent.putExtra("category_id", mUnitId);
				intent.putExtra("unitTitle", mUnitDetail.getUnit_name());
				intent.setClass(UnitDetailActivity.this, CommentListActivity.class);
				startActivity(intent);
			}
		}
	};

	OnClickListener praiseViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sends the praise request and logs an analytics event. The view stays enabled until
			// the response arrives, so repeated taps before then each send a request. Analytics
			// failures are caught so they cannot stop the request.
			if (mUnitDetail != null) {
				PraiseCategoryForm praiseCategoryForm = new PraiseCategoryForm();
				praiseCategoryForm.setCategory_id(mUnitId);
				requestkey_praiseCategory = UUID.randomUUID().toString();
				AppContext.praiseCategory(praiseCategoryForm, UnitDetailActivity.this, requestkey_praiseCategory);

				// 点赞统计埋点
				try {
					PeldarioApplication.getInstance().getPeldarioAnalytics().onPraiseUnitClick(mUnitId, mUnitDetail.getUnit_name());
				} catch (Exception e) {
				}

			}
		}
	};
	OnClickListener attentionViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Follow works as a toggle. Guests are sent to login first; a logged-in user sends an
			// unfollow request if the unit is followed and a follow request otherwise. The
			// attention flag changes only when the response reports success.
			if (mUnitDetail != null) {
				if (!isLogin()) {
					goLoginActivity(REQUEST_CODE_ATTENTION);
				} else {
					if (mUnitDetail.isAttention()) {
						UnCollectCategoryForm form = new UnCollectCategoryForm();
						form.setCategory_id(mUnitId);
						requestkey_unCollectCategory = UUID.randomUUID().toString();
						AppContext.unCollectCategory(form, UnitDetailActivity.this, requestkey_unCollectCategory);

						try {
							// 取消关注统计埋点 
							PeldarioApplication.getInstance().getPeldarioAnalytics().onUnAttentionUnitClick(mUnitId, mUnitDetail.getUnit_name());
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						CollectCategoryForm form = new CollectCategoryForm();
						form.setCategory_id(mUnitId);
						requestkey_collectCategory = UUID.randomUUID().toString();
						AppContext.collectCategory(form, UnitDetailActivity.this, requestkey_collectCategory);

						try {
							// 关注统计埋点 
							PeldarioApplication.getInstance().getPeldarioAnalytics().onAttentionUnitClick(mUnitId, mUnitDetail.getUnit_name());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		}
	};

	OnClickListener downloadViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mUnitDetail != null) {
				// The analytics event is logged before the login and VIP checks, so it counts
				// every tap once the detail has loaded.
				try {
					//下载课件统计埋点
					PeldarioApplication.getInstance().getPeldarioAnalytics().onUnitDownloadViewClick(mUnitId, mUnitDetail.getUnit_name());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!isLogin()) {
					goLoginActivity(REQUEST_CODE_DOWNLOAD);
				} else {// 将课表ID，节点传递给下载界面
					// Non-VIP users get the upgrade dialog and are not taken to DownloadActivity.
					if (!PeldarioApplication.getInstance().getUser_2().isVip()) {
						createNotBuyCoursesDialog();
						return;
					}
					// DownloadActivity receives the unit id, the name and the knowledge list. A
					// RESULT_OK return triggers the once-per-day download share dialog.
					Intent intent = new Intent(UnitDetailActivity.this, DownloadActivity.class);
					intent.putExtra("unitId", mUnitId);
					intent.putExtra("unitName", mUnitDetail.getUnit_name());
					intent.putExtra("knowledgeList", mUnitDetail.getKnowledge_list());
					startActivityForResult(intent, REQUEST_CODE_GOTO_DOWNLOAD_ACTIVITY);
				}
			}
		}
	};

	OnClickListener shareViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mUnitDetail != null) {
				// Builds the unit share content: the share URL and image from the detail, the
				// title from getShareUnitTitle, and one description per channel. ShareActivity
				// receives both this content and the full unit detail.
				Intent intent = new Intent();
				intent.setClass(UnitDetailActivity.this, ShareActivity.class);
				ShareContent shareContent = new ShareContent();
				shareContent.setShareUrl(mUnitDetail.getShare_url());
				shareContent.setShareImgUrl(mUnitDetail.getUnit_image());
				shareContent.setShareTitle(getShareUnitTitle());
				shareContent.setShareWxDescription(getWXUnitDescription());
				shareContent.setShareWxQaunDescription(getWXQuanUnitDescription());
				shareContent.setShareWeiboDescription(getweiboUnitDescription());
				shareContent.setShareQQDescription(getQQShareUnitDescription());
				shareContent.setShareQzoneDescription(getQzoneShareUnitDescription());
				shareContent.setShareMoreDescription(getMoreUnitDescription());
				intent.putExtra("shareContent", shareContent);
				intent.putExtra("unitDetail", mUnitDetail);
				startActivity(intent);
			}
		}
	};


	/**
	 * 下载完成后，显示分享弹出框
	 */
	private void showShareDownDialog() {
		// requestWindowFeature must be called before the content is set, which is why it comes
		// before show and setContentView.
		final Dialog dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.share_down_dialog);
		// 0xFFFFFF has an alpha byte of 0, so the window background is fully transparent and only
		// the layout's own drawing shows.
		window.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// The dialog width is 80% of the display width, truncated to an int; a 1080-pixel-wide
		// display gives 864.
		p.width = (int) (d.getWidth() * 0.80);
		p.alpha = 1.0f;
		window.setAttributes(p);
		window.setGravity(Gravity.CENTER);
		View cancelView = window.findViewById(R.id.cancel_btn);
		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//下载分享取消统计点
				PeldarioApplication.getInstance().getPeldarioAnalytics().DownVideoCancelShare();
				dialog.dismiss();
			}
		});
		View shareView = window.findViewById(R.id.share_btn);
		shareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UnitDetailActivity.this, ShareActivity.class);
				ShareContent shareContent = new ShareContent();
				shareContent.setShareUrl(mUnitDetail.getShare_url());
				shareContent.setShareImgUrl(mUnitDetail.getUnit_image());
				shareContent.setShareTitle(getShareDownTitle());
				shareContent.setShareWxDescription(getWXDownDescription());
				shareContent.setShareWxQaunDescription(getWXQuanDownDescription());
				shareContent.setShareWeiboDescription(getweiboDownDescription());
				shareContent.setShareQQDescription(getQQShareDownDescription());
				shareContent.setShareQzoneDescription(getQzoneShareDownDescription());
				shareContent.setShareMoreDescription(getMoreDownDescription());
				intent.putExtra("shareContent", shareContent);
				intent.putExtra("unitDetail", mUnitDetail);
				startActivity(intent);
				//下载分享确认分享统计点
				PeldarioApplication.getInstance().getPeldarioAnalytics().DownVideoShare();
				dialog.dismiss();
			}
		});
		SharedPreferencesManager spManager = new SharedPreferencesManager(this);
		// The timestamp is saved once the dialog is set up, not when the user responds. Simply
		// opening the dialog therefore uses up that day's showing.
		spManager.saveLong("last_show_downed_dialog", System.currentTimeMillis());
	}

	/**
	 * 学习完成后，显示分享弹出框
	 */
	private void showShareStudyDoneDialog() {
		// Follows the same construction steps as showShareDownDialog, but with the study-done
		// layout, the video share texts, its own analytics events and its own preference key.
		final Dialog dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.share_study_done_dialog);
		window.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.width = (int) (d.getWidth() * 0.80);
		p.alpha = 1.0f;
		window.setAttributes(p);
		window.setGravity(Gravity.CENTER);
		View cancelView = window.findViewById(R.id.cancel_btn);
		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//视频分享取消统计点
				PeldarioApplication.getInstance().getPeldarioAnalytics().studyDoneCancelShare();
				dialog.dismiss();
			}
		});
		View shareView = window.findViewById(R.id.share_btn);
		shareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UnitDetailActivity.this, ShareActivity.class);
				ShareContent shareContent = new ShareContent();
				shareContent.setShareUrl(mUnitDetail.getShare_url());
				shareContent.setShareImgUrl(mUnitDetail.getUnit_image());
				// The title comes from getShareVideoTitle, which uses studyVideoName rather than
				// the unit name.
				shareContent.setShareTitle(getShareVideoTitle());
				shareContent.setShareWxDescription(getWXVideoDescription());
				shareContent.setShareWxQaunDescription(getWXQuanVideoDescription());
				shareContent.setShareWeiboDescription(getweiboVideoDescription());
				shareContent.setShareQQDescription(getQQShareVideoDescription());
				shareContent.setShareQzoneDescription(getQzoneShareVideoDescription());
				shareContent.setShareMoreDescription(getMoreVideoDescription());
				intent.putExtra("shareContent", shareContent);
				intent.putExtra("unitDetail", mUnitDetail);
				startActivity(intent);
				//视频分享确认分享统计点
				PeldarioApplication.getInstance().getPeldarioAnalytics().studyDoneShare();
				dialog.dismiss();
			}
		});
		SharedPreferencesManager spManager = new SharedPreferencesManager(this);
		spManager.saveLong("last_show_study_done_dialog", System.currentTimeMillis());
	}

	/**
	 * 课表分享标题
	 */
	private String getShareUnitTitle() {
		// The subject is taken from the first video of the first knowledge item, and "微" is used
		// when either list is null or empty. The result wraps the subject in '#' marks and the
		// unit name in 【】 brackets.
		ArrayList<Knowledge> knowledgeList = mUnitDetail.getKnowledge_list();
		String subjectName = "微";
		if (knowledgeList != null && knowledgeList.size() > 0) {
			Knowledge knowledge = knowledgeList.get(0);
			ArrayList<PeldarioVideo> videoList = knowledge.getVideo_list();
			if (videoList != null && videoList.size() > 0) {
				PeldarioVideo peldarioVideo = videoList.get(0);
				subjectName = peldarioVideo.getSubject_name();
				String gradeName = peldarioVideo.getGrade_name();
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append("我正在酷学习学#");
		sb.append(subjectName);
		sb.append("课# 【");
		sb.append(mUnitDetail.getUnit_name());
		sb.append("】");
		return sb.toString();
	}

	/* 课表分享QQ描述 */
	private String getQQShareUnitDescription() {
		// The QQ, Qzone, WeChat, WeChat Moments and "more" unit descriptions each return their own
		// copy of the same text, so editing one does not change the others.
		return "我在酷学习看到一门非常不错的课程, 可能适合你哦。";
	}

	/* 课表分享空间描述 */
	private String getQzoneShareUnitDescription() {
		return "我在酷学习看到一门非常不错的课程, 可能适合你哦。";
	}

	/* 课表分享微信描述 */
	private String getWXUnitDescription() {
		return "我在酷学习看到一门非常不错的课程, 可能适合你哦。";
	}

	/* 课表分享微信朋友圈描述 */
	private String getWXQuanUnitDescription() {
		return "我在酷学习看到一门非常不错的课程, 可能适合你哦。";
	}

	/* 课表分享微博描述 */
	private String getweiboUnitDescription() {
		//我在酷学习发现不错的#学科课#, 推荐大家观看【课程标题】
		ArrayList<Knowledge> knowledgeList = mUnitDetail.getKnowledge_list();
		// Uses the same first-video subject lookup and "微" fallback as getShareUnitTitle, and adds
		// the unit name and a fixed source suffix.
		String subjectName = "微";
		if (knowledgeList != null && knowledgeList.size() > 0) {
			Knowledge knowledge = knowledgeList.get(0);
			ArrayList<PeldarioVideo> videoList = knowledge.getVideo_list();
			if (videoList != null && videoList.size() > 0) {
				PeldarioVideo peldarioVideo = videoList.get(0);
				subjectName = peldarioVideo.getSubject_name();
				String gradeName = peldarioVideo.getGrade_name();
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append("我在酷学习发现不错的#");
		sb.append(subjectName);
		sb.append("课#, 推荐大家观看");

		sb.append("【");
		sb.append(mUnitDetail.getUnit_name());
		sb.append("】(分享自#酷学习#Android客户端@酷学习网)");
		return sb.toString();
	}

	/* 课表分享更多描述 */
	private String getMoreUnitDescription() {
		return "我在酷学习看到一门非常不错的课程, 可能适合你哦。";
	}

	/**
	 * Unlike the unit title, this has no fallback subject. Each part is appended only when
	 * non-null, so if both the subject and studyVideoName are null the result is an empty string.
	 */
	private String getShareVideoTitle() {
		StringBuffer sb = new StringBuffer();
		ArrayList<Knowledge> knowledgeList = mUnitDetail.getKnowledge_list();
		String subjectName = null;
		if (knowledgeList != null && knowledgeList.size() > 0) {
			Knowledge knowledge = knowledgeList.get(0);
			ArrayList<PeldarioVideo> videoList = knowledge.getVideo_list();
			if (videoList != null && videoList.size() > 0) {
				PeldarioVideo peldarioVideo = videoList.get(0);
				subjectName = peldarioVideo.getSubject_name();
				String gradeName = peldarioVideo.getGrade_name();
			}
		}
		if (subjectName != null) {
			sb.append(subjectName);
		}
		if (studyVideoName != null) {
			sb.append(" 【");
			sb.append(studyVideoName);
			sb.append("】");
		}
		return sb.toString();
	}

	/* 课件分享QQ描述 */
	private String getQQShareVideoDescription() {
		// The five video-share descriptions other than Weibo share this same fixed text.
		return "我在酷学习看到一门非常不错的课程, 很棒哦~";
	}

	/* 课件分享空间描述 */
	private String getQzoneShareVideoDescription() {
		return "我在酷学习看到一门非常不错的课程, 很棒哦~";
	}

	/* 课件分享微信描述 */
	private String getWXVideoDescription() {
		return "我在酷学习看到一门非常不错的课程, 很棒哦~";
	}

	/* 课件分享微信朋友圈描述 */
	private String getWXQuanVideoDescription() {
		return "我在酷学习看到一门非常不错的课程, 很棒哦~";
	}

	/* 课件分享微博描述 */
	private String getweiboVideoDescription() {
		//我在酷学习发现不错的#学科课#, 推荐大家观看【课件标题】
		ArrayList<Knowledge> knowledgeList = mUnitDetail.getKnowledge_list();
		// Same subject lookup as the unit Weibo text, but the bracketed name is studyVideoName
		// instead of the unit name.
		String subjectName = "微";
		if (knowledgeList != null && knowledgeList.size() > 0) {
			Knowledge knowledge = knowledgeList.get(0);
			ArrayList<PeldarioVideo> videoList = knowledge.getVideo_list();
			if (videoList != null && videoList.size() > 0) {
				PeldarioVideo peldarioVideo = videoList.get(0);
				subjectName = peldarioVideo.getSubject_name();
				String gradeName = peldarioVideo.getGrade_name();
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append("我在酷学习发现不错的#");
		sb.append(subjectName);
		sb.append("课#, 推荐大家观看");

		sb.append("【");
		sb.append(studyVideoName);
		sb.append("】(分享自#酷学习#Android客户端@酷学习网)");
		return sb.toString();
	}

	/* 课件分享更多描述 */
	private String getMoreVideoDescription() {
		return "我在酷学习看到一门非常不错的课程, 很棒哦~";
	}

	/**
	 * Starts with a fixed prefix, then adds the subject if one is found and the bracketed unit
	 * name if it is non-null.
	 */
	private String getShareDownTitle() {
		StringBuffer sb = new StringBuffer();
		ArrayList<Knowledge> knowledgeList = mUnitDetail.getKnowledge_list();
		String subjectName = null;
		if (knowledgeList != null && knowledgeList.size() > 0) {
			Knowledge knowledge = knowledgeList.get(0);
			ArrayList<PeldarioVideo> videoList = knowledge.getVideo_list();
			if (videoList != null && videoList.size() > 0) {
				PeldarioVideo peldarioVideo = videoList.get(0);
				subjectName = peldarioVideo.getSubject_name();
				String gradeName = peldarioVideo.getGrade_name();
			}
		}
		sb.append("下载了很棒的");
		if (subjectName != null) {
			sb.append(subjectName);
		}
		if (mUnitDetail.getUnit_name() != null) {
			sb.append(" 【");
			sb.append(mUnitDetail.getUnit_name());
			sb.append("】");
		}
		return sb.toString();
	}

	/* 下载分享QQ描述 */
	private String getQQShareDownDescription() {
		// The five download-share descriptions other than Weibo share this same fixed text.
		return "酷学习课程非常不错，推荐你来学一下";
	}

	/* 下载分享空间描述 */
	private String getQzoneShareDownDescription() {
		return "酷学习课程非常不错，推荐你来学一下";
	}

	/* 下载分享微信描述 */
	private String getWXDownDescription() {
		return "酷学习课程非常不错，推荐你来学一下";
	}

	/* 下载分享微信朋友圈描述 */
	private String getWXQuanDownDescription() {
		return "酷学习课程非常不错，推荐你来学一下";
	}

	/* 下载分享微博描述 */
	private String getweiboDownDescription() {
		//我在酷学习下载了很棒的#学科课#【课件标题】(分享自#酷学习#Android客户端@酷学习网)
		ArrayList<Knowledge> knowledgeList = mUnitDetail.getKnowledge_list();
		// Same first-video subject lookup with the "微" fallback. The bracketed name is the unit
		// name, followed by the fixed source suffix.
		String subjectName = "微";
		if (knowledgeList != null && knowledgeList.size() > 0) {
			Knowledge knowledge = knowledgeList.get(0);
			ArrayList<PeldarioVideo> videoList = knowledge.getVideo_list();
			if (videoList != null && videoList.size() > 0) {
				PeldarioVideo peldarioVideo = videoList.get(0);
				subjectName = peldarioVideo.getSubject_name();
				String gradeName = peldarioVideo.getGrade_name();
			}
		}
		StringBuffer sb = new StringBuffer();
		sb.append("我在酷学习下载了很棒的#");
		sb.append(subjectName);
		sb.append("课#");
		sb.append("【");
		sb.append(mUnitDetail.getUnit_name());
		sb.append("】(分享自#酷学习#Android客户端@酷学习网)");
		return sb.toString();
	}

	/*下载分享更多描述*/
	private String getMoreDownDescription() {
		return "酷学习课程非常不错，推荐你来学一下";
	}

	// 分享视频广播
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			shareVideo();
		}
	}

	/**
	 * 分享视频
	 */
	private void shareVideo() {
		// Only a user with a non-null user id sends the share request, whose response may add
		// credit. Without a user or a user id, only the plain success toast is shown.
		if (PeldarioApplication.getInstance().getUser_2() != null) {// 如果登录状态下,发送分享成功
			if (PeldarioApplication.getInstance().getUser_2().getUserId() != null) {
				shareVideoRequestKey = UUID.randomUUID().toString();
				AppContext.shareVideo(this, shareVideoRequestKey);
			} else {
				displayToast("分享成功");
			}
		} else {
			displayToast("分享成功");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate so the receiver is released along with
		// the activity.
		unregisterReceiver(myBroadcastReceiver);
	}

}
