/*
 * Shows the web page named by the launching intent in a WebView built in code, under an action-bar
 * overflow menu for share, refresh, back and forward, and exposes the activity to page scripts as
 * "peldario". Page scripts call buy_vip, jump_vip and backHome, which lead to payment, the store,
 * or a rebuild of the WebView. Results from login and payment come back through onActivityResult:
 * login rebuilds the WebView and reloads the page with the user id, payment hands
 * BUY_PRODUCT_SUCCESS back to the caller and finishes. The webView field is replaced on every
 * rebuild, and mProduct carries the product from buy_vip to pay.
 */
package com.peldario.base.core.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.ActivityVIPProduct;
import com.peldario.base.core.base.bean.Banner;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.response.ClickAdsResult;
import com.peldario.base.core.util.SharedPreferencesManager;

import java.util.UUID;

/**
 * 活动页面显示
 */
public class YouzanWebActivity extends BaseActivity {

	/** 用以点击计数广告条的请求标识 */
	private String request_click_ad = UUID.randomUUID().toString();

	/**
	 * Created in code rather than inflated, so it can be destroyed and replaced; code must always
	 * read this field instead of holding an old reference.
	 */
	private WebView webView;
	private ProgressBar progressbar;
	/**
	 * Base address from the "cheese_description_url" extra, reused by the first load and by both
	 * rebuild paths.
	 */
	private String url;
	private RelativeLayout adBottomRootView;
	private View adsRootView;
	private View mBottomControlView;

	private ImageButton backBtn;
	private ImageButton advanceBtn;
	private ImageButton refresh_cancelBtn;

	public static final String REQUEST_CODE_IS_VIP_ACTIVITYURL = "is_vip_activity_url";
	
	/**
	 * Set by buy_vip from page JSON and read by pay, which passes it to PayActivity.
	 */
	private ActivityVIPProduct mProduct;

	private static final String TAG = "BannerUrlActivity";
	
	/** 当前Banner */
	private Banner banner;
	
	private RelativeLayout webViewParentView;
	private SharedPreferencesManager spManager;
	
	/**
	 * The two request codes below are told apart in onActivityResult.
	 */
	public static final int REQUEST_CODE_PAY = 2;
	
	/**
	 * Substring test in onCreate: when logged in and url contains it, "&userid=<id>" is appended
	 * before the first load.
	 */
	public static final String VIP_ACTIVITY_URL="peldario.com/m/daily_activity.html";

	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread;
	 * JavascriptInterface methods are called on a WebView background thread.
	 */
	private Handler mHandler = new Handler();
	
	public boolean isVIPActivityUrl=false;
	
	public static final int REQUEST_CODE_LOGIN_BUY_VIP=3;
	public static final String BUY_PRODUCT_SUCCESS="buy_product_success";
	/**
	 * showShareView only hides the share item, while showBottomControlView decides whether the
	 * overflow menu is built at all.
	 */
	private boolean showShareView = true;
	private boolean showBottomControlView = true;

	private boolean refreshEnable = true;
	/**
	 * The back and forward menu items are added only while these flags are true.
	 */
	private boolean goBackEnable = false;
	private boolean goForwardEnable = false;
	
	@Override
	public void handleCommunicationMessage(Message msg) {
		@SuppressWarnings("unchecked")
		ResponseResult<ClickAdsResult> responseResult = (ResponseResult<ClickAdsResult>) msg.obj;
		ClickAdsResult clickAdresult = responseResult.getData();
		if (clickAdresult.getAmount() > 0) {
			saveBalance(clickAdresult.getBalance());
			displayToast("芝士券 +" + clickAdresult.getAmount());// 积分变动Toast提示
			webView.reload();// 刷新广告页面
		}
	}
	
	/**
	 * Init Views
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionbar.setHomeAsUpIndicator(R.drawable.btn_browser_stop);
		banner = (Banner) getIntent()
				.getSerializableExtra("banner");
		url = getIntent().getStringExtra("cheese_description_url");
		String arg_title = getIntent().getStringExtra("title");
		// Both flags default to true when the extra is absent.
		showShareView = getIntent().getBooleanExtra("showShareView", true);
		showBottomControlView = getIntent().getBooleanExtra("showBottomControlView", true);
		
		this.isVIPActivityUrl=getIntent().getBooleanExtra(REQUEST_CODE_IS_VIP_ACTIVITYURL, false);
		if (arg_title != null)
			setTitle(arg_title);
		spManager = new SharedPreferencesManager(this);

		// 初始化View
		setContentView(R.layout.activity_privacy_policy);

		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		adBottomRootView = (RelativeLayout) findViewById(R.id.ad_bottom_root_view);
		adsRootView = findViewById(R.id.ads_root_View);
		// The ad area and bottom control bar start hidden; navigation goes through the buttons and
		// menu.
		adsRootView.setVisibility(View.GONE);
		mBottomControlView = findViewById(R.id.bottom_control_view);
		mBottomControlView.setVisibility(View.GONE);

		webViewParentView=(RelativeLayout) findViewById(R.id.webview_parent_view);
		
		// Same create, size, attach, init, register, sync and load sequence is repeated in
		// onActivityResult and backHome.
		webView=new WebView(this);
		ViewGroup.LayoutParams webviewLayoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(webviewLayoutParams);
		
		webViewParentView.addView(webView);
		
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Analytics is logged on every tap, even when there is no history to go back to.
				PeldarioApplication.getInstance().getPeldarioAnalytics()
						.activityPageBackBtnClick();
				if (webView.canGoBack()) {
					webView.goBack();
				} 
			}
		});
		advanceBtn = (ImageButton) findViewById(R.id.advance_btn);
		advanceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PeldarioApplication.getInstance().getPeldarioAnalytics()
						.activityPageGoForwardBtnClick();
				if (webView.canGoForward()) {
					webView.goForward();
				} 
			}
		});
		refresh_cancelBtn = (ImageButton) findViewById(R.id.refresh_cancel_btn);
		

		backBtn.setEnabled(true);

		initwebView();
		
		String webviewUrl=url;
		// Example: a url ending "daily_activity.html?from=home" with user id 42 loads as
		// "...?from=home&userid=42"; the "&" joins it onto an existing query string.
		if(isLogin()&&url.contains(VIP_ACTIVITY_URL)){
			webviewUrl=url+"&userid="+PeldarioApplication.getInstance().getUser_2().getUserId();
		}
		// Registered before loadUrl so scripts on the first page can already call the
		// @JavascriptInterface methods.
		webView.addJavascriptInterface(this,"peldario");
		// createInstance must run before getInstance, then sync flushes cookies before the page
		// loads.
		CookieSyncManager.createInstance(YouzanWebActivity.this);
		CookieSyncManager.getInstance().sync();
		webView.loadUrl(webviewUrl);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both this and onPrepareOptionsMenu build the menu, so it is rebuilt each time it is
		// shown.
		if (showBottomControlView) {
			initMenu(menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@TargetApi(11)
	private void initMenu(Menu menu) {
		// Clearing first keeps repeated calls from stacking duplicate items.
		menu.clear();
		// One untitled submenu whose own item is shown as the overflow icon in the action bar.
		SubMenu subMenu = menu.addSubMenu("");
		if (showShareView) {
		subMenu.add("分享").setIcon(R.drawable.btn_browser_share)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem arg0) {
						shareWeb();
						// Returning false lets normal menu handling continue after the listener.
						return false;
					}
				});
		}
		subMenu.add("刷新").setIcon(R.drawable.btn_browser_refresh)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				webView.reload();
				return false;
			}
			
		});
		if(goBackEnable){
			subMenu.add("后退").setIcon(R.drawable.btn_browser_back_highlight)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (webView.canGoBack()) {
						webView.goBack();
					} 
					return false;
				}
				
			});
		}
		
		if(goForwardEnable){
			subMenu.add("前进").setIcon(R.drawable.btn_browser_advance_highlight)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (webView.canGoForward()) {
						webView.goForward();
					} 
					return false;
				}
				
			});
		}
		
		MenuItem item = subMenu.getItem();
		item.setIcon(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (showBottomControlView) {
			initMenu(menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.share_web) {
			shareWeb();
		}
		return super.onOptionsItemSelected(item);
	}

	private void shareWeb() {
		PeldarioApplication.getInstance().getPeldarioAnalytics()
				.bannerWebShareBtnClick();
		Intent intent = new Intent();
		intent.setClass(this, ShareWebActivity.class);
		// Passes the banner from the launching intent, which is null if none was supplied.
		intent.putExtra("banner", banner);
		startActivity(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Blanks the page, then detaches the view from its parent before destroying it.
		webView.loadData("", "text/html; charset=UTF-8", null);
		webViewParentView.removeView(webView);
		webView.destroy();
	}

	private void initwebView() {
		WebSettings webSettings = webView.getSettings();
		
		// 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setDomStorageEnabled(true);
		webView.setInitialScale(100);
		
		 // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        //设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        //设置使用widePort
        webSettings.setUseWideViewPort(true);
        
        // 设置插件支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        
		webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Hidden at 100 and shown again for any lower value, so a reload brings the
					// bar back.
					if (newProgress == 100) {
						progressbar.setVisibility(View.GONE);
					} else {
						if (progressbar.getVisibility() == View.GONE)
							progressbar.setVisibility(View.VISIBLE);
						progressbar.setProgress(newProgress);
					}
				}

				@Override
				public void onReceivedIcon(WebView view, Bitmap icon) {
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
				}

	            @Override
	            public void onShowCustomView(View view,CustomViewCallback callback) {
	                super.onShowCustomView(view, callback);
	            }
	            
	            @Override
	            public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
	                super.onShowCustomView(view, requestedOrientation, callback);
	            }
		});
		webView.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// The back key walks WebView history first; only with no history does the activity handle
		// it, normally by finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			flag = true;
		} else {
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@JavascriptInterface
	public void buy_vip(String product) {//首页近期活动有赞前往支付
		Gson gson=new Gson();
		mProduct=gson.fromJson(product, ActivityVIPProduct.class);
		try {
			PeldarioApplication.getInstance().getPeldarioAnalytics().vipActivityBuyProduct(mProduct.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		pay();
	}
	
	@JavascriptInterface
	public void jump_vip(String product_id) {//首页近期活动进入开通VIP页面
		
		try {
			PeldarioApplication.getInstance().getPeldarioAnalytics().vipActivityJumpStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Intent intent = new Intent(this, PeldarioStoreActivity.class);
		intent.putExtra("action", 0);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Without login the user is sent to LoginActivity; after login the page is reloaded with the
	 * user id instead of calling pay again. Nothing happens if mProduct is null.
	 */
	private void pay(){
		if(!isLogin()){
			goLoginActivity();
		}else{
			if(mProduct!=null){
				Intent payIntent = new Intent(this, PayActivity.class);
				payIntent.putExtra("cheese_code", "cheese_100_product_code");
				payIntent.putExtra("activityId",mProduct.getActivity_id());
				payIntent.putExtra("activity_product_key", mProduct);
				startActivityForResult(payIntent, REQUEST_CODE_PAY);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_PAY: {
				// The pay_result string is shown as a toast only when non-empty.
				String result = data.getStringExtra("pay_result");
				onPayResultSuccess(result);
				break;
			}
			case REQUEST_CODE_LOGIN_BUY_VIP: {
				// Unlike onCreate, this rebuild appends the user id without checking for
				// VIP_ACTIVITY_URL.
				webView.loadData("", "text/html; charset=UTF-8", null);
				webViewParentView.removeAllViews();
				webView.destroy();
				webView=new WebView(this);
				ViewGroup.LayoutParams webviewLayoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				webView.setLayoutParams(webviewLayoutParams);
				webViewParentView.addView(webView);
				initwebView();
				String webviewUrl=url+"&userid="+PeldarioApplication.getInstance().getUser_2().getUserId();
				webView.addJavascriptInterface(this,"peldario");
				CookieSyncManager.createInstance(YouzanWebActivity.this);
				CookieSyncManager.getInstance().sync();
				webView.loadUrl(webviewUrl);
				break;
			}
			}
		}
	}
	
	private void goLoginActivity() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("from", 6);
		startActivityForResult(intent, REQUEST_CODE_LOGIN_BUY_VIP);
	}
	
	/**
	 * Returns RESULT_OK with action BUY_PRODUCT_SUCCESS to the activity that started this one,
	 * then finishes.
	 */
	private void onPayResultSuccess(String result) {
		if (!TextUtils.isEmpty(result)) {
			displayToast(result);
		}
		
		Intent intent = new Intent();
		intent.putExtra("action", BUY_PRODUCT_SUCCESS);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@JavascriptInterface
	public void backHome(String json) {//重新创建WebView并加载初始页面
		
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				webView.loadData("", "text/html; charset=UTF-8", null);
				webViewParentView.removeAllViews();
				webView.destroy();
				webView=new WebView(YouzanWebActivity.this);
				ViewGroup.LayoutParams webviewLayoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				webView.setLayoutParams(webviewLayoutParams);
				webViewParentView.addView(webView);
				initwebView();
				
				String webviewUrl=url;
				webView.addJavascriptInterface(YouzanWebActivity.this,"peldario");
				CookieSyncManager.createInstance(YouzanWebActivity.this);
				CookieSyncManager.getInstance().sync();
				webView.loadUrl(webviewUrl);
			}
			
		});
		
	}

}
