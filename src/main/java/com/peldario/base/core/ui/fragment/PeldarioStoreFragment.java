/*
 * Runs a store screen that loads shop products, banner activities and the member's account state,
 * and plays a short voice clip on tap. Each request goes through AppContext with its own UUID key.
 * handleCommunicationMessage reads the key back from the reply's "request_key" entry and sends the
 * data to the view builders. Product taps go through pay, which opens login when logged out and
 * PayActivity otherwise. onActivityResult and onResume refetch account info so balance and VIP
 * state stay current. A play count saved in shared preferences picks which of three raw clips
 * plays next and which length label is shown.
 */
package com.peldario.base.core.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.ActivityVIPProduct;
import com.peldario.base.core.base.bean.Banner;
import com.peldario.base.core.base.bean.CheeseProduct;
import com.peldario.base.core.base.bean.PeldarioStoreActivity;
import com.peldario.base.core.base.bean.Product;
import com.peldario.base.core.base.bean.ProductEnum;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.bean.VIPProduct;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.response.CheeseCouponShopResult;
import com.peldario.base.core.base.network.response.PeldarioStoreActivityResult;
import com.peldario.base.core.base.network.response.MyCheeseResult;
import com.peldario.base.core.base.pay.EPayType;
import com.peldario.base.core.ui.BannerUrlActivity;
import com.peldario.base.core.ui.BaseActivity;
import com.peldario.base.core.ui.LoginActivity;
import com.peldario.base.core.ui.PayActivity;
import com.peldario.base.core.ui.PrivacyPolicyActivity;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.peldario.base.core.view.AutoScrollViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 芝士商店页面
 * 
 */
public class PeldarioStoreFragment extends BaseFragment {
	// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Item ID given to the "登录" entry that onPrepareOptionsMenu adds; onOptionsItemSelected
	 * matches on it to open the login screen.
	 */
	private static final int LOGIN_MENU_ID = 100000;// 登录选项ID

	private String mParam1;
	private String mParam2;
	/**
	 * A reply whose key matches none of these three fields falls through every branch of
	 * handleCommunicationMessage and is ignored.
	 */
	private String cheeseCouponShopKey = UUID.randomUUID().toString();// 芝士商店接口请求key
	private String getTodayActivityKey = UUID.randomUUID().toString();// 活动接口请求key
	private String getMycheeseKey = UUID.randomUUID().toString();// 获取会员信息接口请求key
	/**
	 * Holds the last non-empty activity list shown in the banner; only updateRecommendListData
	 * sets it.
	 */
	private ArrayList<PeldarioStoreActivity> mActivityList;
	private GridView mCheeseProductGv;
	private View mNotLoginTipView;// 没登录时，显示提示语
	private TextView mValidityTimeTx;// vip有效期
	private LinearLayout vipProductLy;
	private View mVipValidityTimeView;// vip有效期View
	private View mCCRuleView;
	private View mVIPRuleView;// VIP说明
	/**
	 * These payment flags start false and are only ever switched on, by the shop reply; both pay
	 * overloads forward them to PayActivity as extras.
	 */
	private boolean isSupportAlipay = false;
	private boolean isSupportWeChat = false;
	private boolean isSupportUnionpay = false;
	private ImageView playImg;
	private TextView voiceLengTx;
	private View playView;
	private AnimationDrawable voiceAd;

	/**
	 * These request codes are matched in onActivityResult; code 4 is passed when the banner page
	 * is started on the host activity rather than on this fragment.
	 */
	public static final int REQUEST_CODE_PAY = 2;// 购买的时候请求码
	public static final int REQUEST_CODE_LOGIN = 3;// 登录页面请求码
	public static final int REQUEST_CODE_VIP_ACTIVITY = 4;// VIP活动页面请求码

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment PeldarioStoreFragment.
	 */
	public static PeldarioStoreFragment newInstance(String param1, String param2) {
		// Arguments go into a Bundle so onCreate can read them back into mParam1 and mParam2.
		PeldarioStoreFragment fragment = new PeldarioStoreFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void handleCommunicationMessage(Message message) {
		Bundle data = message.getData();
		String request = data.getString("request_key");
		// message.obj is cast to the ResponseResult type that belongs to the matched key. In the
		// shop branch each pay type string is parsed with Integer.parseInt and compared with the
		// purchases_type of each EPayType, so a non-numeric entry throws NumberFormatException
		// before any view is built.
		if (cheeseCouponShopKey.equals(request)) {
			ResponseResult<CheeseCouponShopResult> reponseResult = (ResponseResult<CheeseCouponShopResult>) message.obj;
			CheeseCouponShopResult result = reponseResult.getData();
			String[] payTypes = result.getPayTyps();
			for (String typeStr : payTypes) {
				int type = Integer.parseInt(typeStr);
				if (type == EPayType.Alipay.purchases_type) {
					isSupportAlipay = true;
				} else if (type == EPayType.WeChat.purchases_type) {
					isSupportWeChat = true;
				} else if (type == EPayType.Unionpay.purchases_type) {
					isSupportUnionpay = true;
				}
			}
			updateView(result);
		} else if (getMycheeseKey.equals(request)) {
			ResponseResult<MyCheeseResult> result = (ResponseResult<MyCheeseResult>) message.obj;
			MyCheeseResult myCheeseResult = result.getData();
			// Balance and VIP flag are stored on the shared User before the validity row is
			// redrawn from the same reply.
			saveBalance(myCheeseResult.getBalance());// 保存余额
			setVip(myCheeseResult.isVip());// 设置VIP
			updateVIPView(myCheeseResult);
		} else if (getTodayActivityKey.equals(request)) {
			ResponseResult<PeldarioStoreActivityResult> result = (ResponseResult<PeldarioStoreActivityResult>) message.obj;
			PeldarioStoreActivityResult response = result.getData();
			// 更新轮播条数据
			ArrayList<PeldarioStoreActivity> activityList = response.getActivity_list();
			// A null or empty list leaves the banner area in its current state.
			updateRecommendListData(activityList);
		}
	}

	/**
	 * Any failed request, whatever key it carries, closes the host activity once the base class
	 * has handled the failure.
	 */
	@Override
	public void handleCommunicationMessageOfFailure(Message message) {
		super.handleCommunicationMessageOfFailure(message);
		getBaseActivity().finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onPrepareOptionsMenu is called and can add or clear the login item.
		setHasOptionsMenu(true);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the login item gets handling here; every item still goes on to the base
		// implementation.
		if (LOGIN_MENU_ID == item.getItemId()) {
			goLoginActivity();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared in both branches so the login item is never added twice. When logged
		// out, a single item with LOGIN_MENU_ID is added and kept in the action bar; onResume
		// invalidates the menu so this reruns after returning from login.
		if (isLogin()) {
			menu.clear();
		} else {
			menu.clear();
			menu.add(100, LOGIN_MENU_ID, 0, "登录").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_kuxuexistore, null);
		playImg = (ImageView) view.findViewById(R.id.playing_img);
		playView = (View) view.findViewById(R.id.playing_view);
		voiceLengTx = (TextView) view.findViewById(R.id.voice_leng_tx);
		// The saved play count picks the length label: a stored -100 is read as 0 and count % 3
		// indexes ma4sleng, so a count of 5 shows "6s".
		int count = new SharedPreferencesManager(getBaseActivity()).getInt("vip_center_voice_playcout");
		if (count == -100) {
			count = 0;
		}
		voiceLengTx.setText(ma4sleng[count % 3] + "s");
		// The play image's background has to be an AnimationDrawable, or this cast throws
		// ClassCastException.
		voiceAd = (AnimationDrawable) playImg.getBackground();
		// The player is built on first tap. If it is playing, the animation stops and destoryMusic
		// releases it and sets it to null, so the next tap builds a fresh one. Otherwise the
		// animation starts and playMusic plays the next clip.
		playView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMediaPlayer == null) {
					initMediaplayer();
				}
				if (mMediaPlayer.isPlaying()) {
					playImg.setVisibility(View.GONE);
					voiceAd.stop();
					destoryMusic();
				} else {
					playImg.setVisibility(View.VISIBLE);
					voiceAd.start();
					playMusic();
				}
			}
		});
		mVipValidityTimeView = view.findViewById(R.id.vip_validity_time_view);
		mValidityTimeTx = (TextView) view.findViewById(R.id.vip_validity_tx);
		mNotLoginTipView = view.findViewById(R.id.notlogin_tip_tx);
		// When logged in, the hint is hidden and gets no click listener; onResume sets its
		// visibility again on every resume.
		if (isLogin()) {
			mNotLoginTipView.setVisibility(View.GONE);
		} else {
			mNotLoginTipView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goLoginActivity();
				}
			});
		}
		mCheeseProductGv = (GridView) view.findViewById(R.id.cheese_gv);
		vipProductLy = (LinearLayout) view.findViewById(R.id.vip_list_ly);
		mCCRuleView = view.findViewById(R.id.cheese_description_view);
		mVIPRuleView = view.findViewById(R.id.vip_description_view);
		activityParentView = view.findViewById(R.id.activity_view);

		// Sends the activity request; initData then sends the shop request, and each reply is told
		// apart by its own key.
		initRecommendVideoView(view);
		// 获取芝士商店数据
		initData();
		return view;
	}

	/**
	 * 获取芝士商店数据
	 */
	private void initData() {
		// A fresh key for each call means a reply to an earlier shop request no longer matches and
		// is dropped by handleCommunicationMessage.
		cheeseCouponShopKey = UUID.randomUUID().toString();
		AppContext.cheeseCouponShop(PeldarioStoreFragment.this, cheeseCouponShopKey);
	}

	/**
	 * 更新VIew
	 * 
	 * @param result
	 */
	private void updateView(final CheeseCouponShopResult result) {
		// 芝士
		updateCheeseView(result.getCc_product_list());
		// VIP
		updateVipView(result.getVip_product_list());
		// 芝士券说明
		mCCRuleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseActivity(), PrivacyPolicyActivity.class);
				// Both rule pages open PrivacyPolicyActivity under the same extra key, with the
				// URL taken from the shop reply that was captured when the listener was set.
				intent.putExtra("cheese_description_url", result.getCc_rule());
				intent.putExtra("title", "芝士券说明");
				startActivity(intent);
			}
		});
		// VIP说明
		mVIPRuleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseActivity(), PrivacyPolicyActivity.class);
				intent.putExtra("cheese_description_url", result.getVip_rule());
				intent.putExtra("title", "会员说明");
				startActivity(intent);
			}
		});
	}

	/**
	 * 更新VIP view
	 * 
	 * @param vipProductList
	 */
	private void updateVipView(ArrayList<VIPProduct> vipProductList) {
		// A null or empty list leaves the existing rows untouched; otherwise all old rows are
		// removed first so that repeated replies don't stack duplicates.
		if (vipProductList != null && vipProductList.size() > 0) {
			vipProductLy.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
			for (int i = 0; i < vipProductList.size(); i++) {
				final Product product = vipProductList.get(i);
				View vipItemView = inflater.inflate(R.layout.vip_product_item_view, null);
				// Only the first row gets 1-pixel padding on every side; the others keep the
				// padding from their layout.
				if (i == 0) {
					vipItemView.setPadding(1, 1, 1, 1);
				}
				vipItemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PeldarioApplication.getInstance().getPeldarioAnalytics()
								.onProductClick(ProductEnum.VIP, product.getProduct_id(), product.getProduct_name());
						pay(product);
					}
				});
				TextView productNameTx = (TextView) vipItemView.findViewById(R.id.vip_name_tx);
				TextView productPriceTx = (TextView) vipItemView.findViewById(R.id.vip_price_tx);
				// 原价
				TextView originPriceTx = (TextView) vipItemView.findViewById(R.id.origin_price_tx);
				TextView priceDiscountTx = (TextView) vipItemView.findViewById(R.id.price_discount_tx);
				// A discount of 0 hides both the struck-out original price and the savings label;
				// any other value shows them, so a discount of 10 shows "省10元".
				if (product.getPrice_discount() == 0) {
					originPriceTx.setVisibility(View.GONE);
					priceDiscountTx.setVisibility(View.GONE);
				} else {
					originPriceTx.setVisibility(View.VISIBLE);
					// setFlags replaces the whole flag set of this TextView's paint with
					// strike-through alone.
					originPriceTx.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					priceDiscountTx.setVisibility(View.VISIBLE);
					originPriceTx.setText(product.getOrigin_price());
					priceDiscountTx.setText("省" + product.getPrice_discount() + "元");
				}
				ImageView limitedonceImg = (ImageView) vipItemView.findViewById(R.id.limitedonce_img);
				// Product type 2 shows the limited badge; because every row is freshly inflated,
				// other types keep the badge visibility from the layout.
				if (product.getProduct_type() == 2) {
					limitedonceImg.setVisibility(View.VISIBLE);
				}
				productNameTx.setText(product.getProduct_name());
				productPriceTx.setText("￥" + product.getProduct_price());
				vipProductLy.addView(vipItemView);
			}
		}
	}

	/**
	 * 更新芝士
	 * 
	 * @param cheeseProductList
	 */
	private void updateCheeseView(ArrayList<CheeseProduct> cheeseProductList) {
		// A null or empty list keeps the current adapter; otherwise a new adapter and click
		// listener replace the old ones.
		if (cheeseProductList != null && cheeseProductList.size() > 0) {
			CheeseAdapter adapter = new CheeseAdapter(cheeseProductList);
			mCheeseProductGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped product is read back from the adapter, so it always matches the
					// list the grid is showing.
					Product product = ((Product) parent.getAdapter().getItem(position));
					PeldarioApplication.getInstance().getPeldarioAnalytics().onProductClick(ProductEnum.CHEESE,
							product.getProduct_id(), product.getProduct_name());
					pay(product);
				}
			});
			mCheeseProductGv.setAdapter(adapter);
		}
	}

	/**
	 * 跳转支付页面
	 */
	private void pay(Product product) {
		// Logged-out users are sent to login instead of paying; after login, onActivityResult only
		// refetches account info and does not reopen the purchase.
		if (!isLogin()) {
			goLoginActivity();
		} else {
			Intent intent = new Intent(getBaseActivity(), PayActivity.class);
			intent.putExtra("cheese_code", "cheese_100_product_code");
			intent.putExtra("productId", product.getProduct_id());
			intent.putExtra("product_key", product);
			intent.putExtra("isSupportAlipay", isSupportAlipay);
			intent.putExtra("isSupportWeChat", isSupportWeChat);
			intent.putExtra("isSupportUnionpay", isSupportUnionpay);
			startActivityForResult(intent, REQUEST_CODE_PAY);
		}
	}

	/**
	 * 跳转支付页面
	 */
	private void pay(ActivityVIPProduct activityProduct) {
		// Same login rule as the product overload, but the activity id goes under "activityId" and
		// the product under "activity_product_key".
		if (!isLogin()) {
			goLoginActivity();
		} else {
			Intent intent = new Intent(getBaseActivity(), PayActivity.class);
			intent.putExtra("cheese_code", "cheese_100_product_code");
			intent.putExtra("activityId", activityProduct.getActivity_id());
			intent.putExtra("activity_product_key", activityProduct);
			intent.putExtra("isSupportAlipay", isSupportAlipay);
			intent.putExtra("isSupportWeChat", isSupportWeChat);
			intent.putExtra("isSupportUnionpay", isSupportUnionpay);
			startActivityForResult(intent, REQUEST_CODE_PAY);
		}
	}

	/**
	 * 跳转登录页面
	 */
	private void goLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(getBaseActivity(), LoginActivity.class);
		intent.putExtra("from", 6);
		// Started for result so that a successful login returns through onActivityResult with
		// REQUEST_CODE_LOGIN and triggers the account refetch.
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every code. The pay branch reads
		// "pay_result" from data, so a RESULT_OK pay return needs a non-null Intent.
		if (resultCode == getBaseActivity().RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_PAY:
				String payMsg = data.getStringExtra("pay_result");
				onPayResultSuccess(payMsg);
				break;
			case REQUEST_CODE_LOGIN:
				// 登录成功，重新获取账号信息
				AppContext.getMyCheese(this, getMycheeseKey, true);
				break;
			case REQUEST_CODE_VIP_ACTIVITY:
				// VIP活动页面返回后，重新获取账号信息
				AppContext.getMyCheese(this, getMycheeseKey, true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 支付成功之后要做的事情
	 */
	private void onPayResultSuccess(String msg) {
		// 支付成功，重新获取账号信息
		AppContext.getMyCheese(PeldarioStoreFragment.this, getMycheeseKey, true);
		// A null or empty message shows no toast; the account refetch above runs either way.
		if (!TextUtils.isEmpty(msg)) {
			getBaseActivity().displayToast(msg);
		}
	}

	/**
	 * 购买活动产品
	 */
	public void buyProduct(ActivityVIPProduct product) {
		// Entry point for callers outside this fragment; it applies the same login check as
		// product taps.
		pay(product);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes onPrepareOptionsMenu run again so the login item matches the current login state.
		getBaseActivity().invalidateOptionsMenu();
		// VIP提示语控件隐藏与显示
		mNotLoginTipView.setVisibility(isLogin() ? View.GONE : View.VISIBLE);
		// Every resume while logged in refetches account info, so balance and VIP state refresh
		// after returning from any screen.
		if (isLogin()) {
			// 已经登录，请求VIP相关信息
			AppContext.getMyCheese(this, getMycheeseKey, true);
		}
	}

	/**
	 * 保存余额
	 * 
	 * @param balance
	 */
	private void saveBalance(String balance) {
		// The balance is written both to the in-memory user and to shared preferences under
		// "Balance".
		PeldarioApplication.getInstance().getUser_2().setBalance(balance);
		new SharedPreferencesManager(getBaseActivity()).saveString("Balance", balance);
	}

	/**
	 * 设置VIP
	 * 
	 * @param isVip
	 */
	private void setVip(boolean isVip) {
		// The user is fetched, changed and then handed back through setUser.
		User user = PeldarioApplication.getInstance().getUser_2();
		user.setIsVip(isVip);
		PeldarioApplication.setUser(user);
	}

	// 推荐视频轮播图
	private AutoScrollViewPager recommendViewPager;
	// 推荐视频轮播图下面的小圆点
	private CirclePageIndicator indicator;

	/**
	 * The banner container is made visible only once a non-empty activity list arrives.
	 */
	private View activityParentView;
	private Button activityBtn;

	/**
	 * 活动轮播条
	 * 
	 * @param view
	 */
	private void initRecommendVideoView(View view) {
		recommendViewPager = (AutoScrollViewPager) view.findViewById(R.id.recommend_header_viewpager);
		// 设置轮播图的大小
		int width = CoolStudyUtil.getPixbyPercent(1.0, getBaseActivity(), 0);
		// The height is the width times 0.178125, truncated: a width of 1080 from getPixbyPercent
		// gives 192.375, stored as 192.
		int height = (int) (width * 0.178125);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				height);
		recommendViewPager.setLayoutParams(params);
		// The indicator is styled here but bound to the pager only after activity data arrives.
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		indicator.setSnap(true);
		indicator.setStrokeWidth(0);
		indicator.setFillColor(0xFFF7CB0D);
		indicator.setPageColor(0xFFFFFFFF);
		// 加载活动数据
		AppContext.getTodayActivity(PeldarioStoreFragment.this, getTodayActivityKey);
	}

	/**
	 * 更新轮播条数据
	 */
	private void updateRecommendListData(ArrayList<PeldarioStoreActivity> activityList) {
		// Each non-empty list builds a new adapter that scrolls every 5000 ms, and the indicator
		// is bound afterwards, starting at page 0.
		if (activityList != null && activityList.size() > 0) {
			activityParentView.setVisibility(View.VISIBLE);
			mActivityList = activityList;
			ActivityAdapter adatper = new ActivityAdapter(getBaseActivity(), mActivityList);
			recommendViewPager.setAdapter(adatper);
			recommendViewPager.setInterval(5000);
			recommendViewPager.startAutoScroll();
			indicator.setViewPager(recommendViewPager, 0);
		}
	}

	/**
	 * 活动轮播条PagerAdapter
	 * 
	 */
	public class ActivityAdapter extends PagerAdapter {
		private ArrayList<PeldarioStoreActivity> activityList;
		private Context mContext;
		private LayoutInflater inflater;

		public ActivityAdapter(Context context, ArrayList<PeldarioStoreActivity> activityList) {
			mContext = context;
			this.activityList = activityList;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return activityList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its inflated view, so plain equality links a page to its
			// view.
			return view.equals(object);
		}

		/**
		 * Removes the view that instantiateItem added for this page; the container is cast to
		 * ViewPager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is sized to the same height as the pager using the 0.178125 ratio, so the
			// content fills the banner exactly.
			final PeldarioStoreActivity activity = activityList.get(position);
			View view = inflater.inflate(R.layout.recommend_ly, null);
			RelativeLayout contentRly = (RelativeLayout) view.findViewById(R.id.recommend_content_rly);
			int fullWidth = CoolStudyUtil.getPixbyPercent(1.0, (BaseActivity) mContext, 0);
			int height = (int) (fullWidth * 0.178125);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height);
			contentRly.setLayoutParams(params);
			ImageView img = (ImageView) view.findViewById(R.id.recommend_img);
			TextView tx = (TextView) view.findViewById(R.id.title_tx);
			tx.setText(activity.getActivity_title());
			// The title is set but then hidden, so a page shows only its image.
			tx.setVisibility(View.GONE);
			// A placeholder is set first so the page has an image until MyImageLoader displays the
			// activity image.
			img.setImageResource(R.drawable.vedio1_bg);
			MyImageLoader.getInstance().displayImage(activity.getActivity_display_image(), img, 0,
					MyImageLoader.executorService);
			container.addView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, BannerUrlActivity.class);
					Banner banner = new Banner();
					banner.setVideo_desc(activity.getActivity_desc());
					banner.setActivityUrl(activity.getShare_url());
					banner.setVideo_title(activity.getActivity_title());
					banner.setVideo_image(activity.getActivity_share_image());
					intent.putExtra("banner", banner);
					intent.putExtra("is_vip_activity_url", true);
					// When logged in, "&userid=" plus the user's ID is appended, so a URL ending
					// "?id=3" becomes "?id=3&userid=" followed by that ID. The "&" extends an
					// existing query string.
					String url = activity.getActivity_url();
					if (isLogin()) {
						url += "&userid=" + PeldarioApplication.getInstance().getUser_2().getUserId();
					}
					intent.putExtra("cheese_description_url", url);
					intent.putExtra("title", activity.getActivity_title());
					((BaseActivity) mContext).startActivityForResult(intent, REQUEST_CODE_VIP_ACTIVITY);
					// Analytics errors are caught and printed so they cannot break the click; the
					// page has already been started by this point.
					try {
						PeldarioApplication.getInstance().getPeldarioAnalytics()
								.storeVIPActivityClick(activity.getActivity_title());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return view;
		}

	}

	/**
	 * 更新VIP view
	 * 
	 * @param cheeseResult
	 */
	private void updateVIPView(MyCheeseResult cheeseResult) {
		// The validity row appears only for VIP accounts, and its text is only set in that case.
		int isVisiable = cheeseResult.isVip() ? View.VISIBLE : View.GONE;
		mVipValidityTimeView.setVisibility(isVisiable);
		if (cheeseResult.isVip()) {
			mValidityTimeTx.setText(Html.fromHtml(getVipValidity(cheeseResult)));
		}
	}

	/**
	 * 获取有效期文字
	 * 
	 * @return
	 */
	private String getVipValidity(MyCheeseResult cheeseResult) {
		StringBuffer sb = new StringBuffer();
		// A countdown of 0 shows the validity text as given. Any other value builds HTML such as
		// "还有 <font color=\"red\">5</font> 天到期", which updateVIPView renders with Html.fromHtml so
		// the count appears in red.
		if (cheeseResult.getVip_countdown() == 0) {
			sb.append(cheeseResult.getValidity());
		} else {
			sb.append("还有 ");
			sb.append("<font color=\"red\">");
			sb.append(cheeseResult.getVip_countdown());
			sb.append("</font>");
			sb.append(" 天到期");
		}
		return sb.toString();
	}

	/**
	 * Grid adapter over the cheese products; getItem returns Product so the grid's click handler
	 * can cast the item directly.
	 */
	class CheeseAdapter extends BaseAdapter {
		ArrayList<CheeseProduct> cheeseProductList;

		public CheeseAdapter(ArrayList<CheeseProduct> cheeseProductList) {
			this.cheeseProductList = cheeseProductList;
		}

		@Override
		public int getCount() {
			return cheeseProductList.size();
		}

		@Override
		public Product getItem(int position) {
			return cheeseProductList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Product product = getItem(position);
			// The image size is set only when a cell is first inflated, and recycled cells keep
			// it. The image is then reset to white before each load, which replaces whatever a
			// recycled cell last showed.
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.cheese_gridview_item, null);
				ImageView cheeseImg = (ImageView) convertView.findViewById(R.id.cheese_img);
				cheeseImg.setLayoutParams(getCheeseImgParams());
			}
			ImageView cheeseImg = (ImageView) convertView.findViewById(R.id.cheese_img);
			cheeseImg.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
			MyImageLoader.getInstance().displayImage(product.getProduct_image(), cheeseImg,
					R.drawable.cheese_loading, MyImageLoader.executorService);
			return convertView;
		}

		private LinearLayout.LayoutParams getCheeseImgParams() {
			int fullWidth = CoolStudyUtil.getPixbyPercent(1.0, getBaseActivity(), 0);
			int paddingWidth = CoolStudyUtil.dip2px(getBaseActivity(), 45);
			// Cells are square, with side (full width minus 45dp) / 2: with a width of 1080 and
			// 45dp equal to 135 pixels, that is 945 / 2, which truncates to 472.
			int imgWidth = (fullWidth - paddingWidth) / 2;
			int imgHeight = imgWidth;
			return new LinearLayout.LayoutParams(imgWidth, imgHeight);
		}
	}

	String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/peldario3.amr";
	/**
	 * ma4s and ma4sleng are parallel arrays indexed by count % 3; ma4sleng holds the number shown
	 * before "s" for each clip.
	 */
	private int[] ma4s = { R.raw.peldario1, R.raw.peldario2, R.raw.peldario3 };
	private int[] ma4sleng = { 41, 7, 6 };
	private MediaPlayer mMediaPlayer;

	/**
	 * Any existing player is reset and released before a new one is made. The completion listener
	 * stops the animation and relabels from the stored count, which playMusic has already raised.
	 * So after count 0 plays the first clip and saves 1, the label becomes "7s".
	 */
	private void initMediaplayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				playImg.setVisibility(View.GONE);
				voiceAd.stop();
				int count = new SharedPreferencesManager(getBaseActivity()).getInt("vip_center_voice_playcout");
				if (count == -100) {
					count = 0;
				}
				voiceLengTx.setText(ma4sleng[count % 3] + "s");
			};
		});
	}

	/**
	 * 放掉音频资源，重置组件
	 */
	private void destoryMusic() {
		// Null-safe, so it can run from onDestroy even if nothing ever played; the label is then
		// redrawn from the stored count.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		int count = new SharedPreferencesManager(getBaseActivity()).getInt("vip_center_voice_playcout");
		if (count == -100) {
			count = 0;
		}
		voiceLengTx.setText(ma4sleng[count % 3] + "s");
	}

	/**
	 * 正式播放音乐
	 */
	private void playMusic() {
		try {
			SharedPreferencesManager spManager = new SharedPreferencesManager(getBaseActivity());
			int count = spManager.getInt("vip_center_voice_playcout");
			if (count == -100) {
				count = 0;
			}
			// The saved play count picks the clip: count % 3 indexes ma4s, so plays cycle through
			// the three clips. For example, count 4 plays index 1, which is peldario2. A saved
			// value of -100 is treated as 0.
			int voiceResId = ma4s[count % 3];
			// The URI points at the raw resource by package name and resource ID.
			Uri uri = Uri.parse("android.resource://" + getBaseActivity().getPackageName() + "/" + voiceResId);
			// A reset is needed because a player left over from a finished clip is reused here and
			// must be cleared before a new data source is set.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(getBaseActivity(), uri);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setLooping(false);
			// The count is saved only after prepare and start succeed. An IOException skips the
			// save so the same clip is tried again, but the analytics call below still runs.
			count++;
			spManager.saveInt("vip_center_voice_playcout", count);
		} catch (IOException e) {
			e.printStackTrace();
		}
		PeldarioApplication.getInstance().getPeldarioAnalytics().playVipCenterVoice();
	}

	/**
	 * 这个file是你所点击文件的具体File实例
	 * 
	 * @param f
	 */
	@SuppressWarnings("unused")
	private String getMIMEType(File f) {
		String end = f.getName().substring(f.getName().lastIndexOf(".") + 1, f.getName().length()).toLowerCase();
		String type = "";
		if (end.equals("mp3") || end.equals("aac") || end.equals("aac") || end.equals("amr") || end.equals("mpeg")
				|| end.equals("mp4")) {
			type = "audio";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")) {
			type = "image";
		} else {
			// 如果无法直接打开，就跳出软件列表给用户选择
			type = "*";
		}
		type += "/*";
		return type;
	}

	@Override
	public void onDestroy() {
		// Releases the player and refreshes the length label when the fragment is destroyed.
		super.onDestroy();
		destoryMusic();
	}
}
