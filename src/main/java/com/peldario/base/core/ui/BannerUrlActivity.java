/*
 * Shows a web page in a browser view built at runtime, loading the address passed in the launching
 * intent and exposing this activity to the page's script under the name "peldario". The view
 * client's page callbacks switch the refresh/stop button and record back and forward history,
 * which the rebuilt overflow menu reads. Script calls can start a purchase that needs login first
 * and then payment. A successful login rebuilds the web view and reloads the page with the user id
 * appended. A successful payment finishes this activity with a result. The webView field is
 * replaced on login return and in backHome, and the listeners read whatever instance the field
 * currently holds.
 */
package com.peldario.base.core.ui;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.webkit.JavascriptInterface;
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
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.UUID;

public class BannerUrlActivity extends BaseActivity {

	private static final String TAG = "BannerUrlActivity";
	/**
	 * Value put under the "action" extra of the result returned to the caller after a successful
	 * payment.
	 */
	public static final String BUY_PRODUCT_SUCCESS = "buy_product_success";
    /**
     * Same text as the intent key read in onCreate for isVIPActivityUrl.
     */
    public static final String REQUEST_CODE_IS_VIP_ACTIVITYURL = "is_vip_activity_url";
	// 点击广告得小芝麻相关的参数
	private View adsRootView;
	private RelativeLayout adBottomRootView;
	private String request_click_ad = UUID.randomUUID().toString();

	private RelativeLayout webViewParentView;
    private WebView webView;
    private ProgressBar progressbar;
    private View mBottomControlView;
    
    private ImageButton backBtn;
    private ImageButton advanceBtn;
    private ImageButton refresh_cancelBtn;

    private SharedPreferencesManager spManager;
    
    public boolean isVIPActivityUrl= false;
    
    private Banner banner;
    private String url;
	/**
	 * Controls only the share entry; showBottomControlView decides whether the overflow menu is
	 * built at all.
	 */
	private boolean showShareView = true;
	private boolean showBottomControlView = true;
	
	private boolean refreshEnable = true;
	/**
	 * Snapshots of the view's history, taken in onPageFinished; initMenu adds the back and forward
	 * entries only when these are true, so the entries change once a page finishes loading.
	 */
	private boolean goBackEnable = false;
	private boolean goForwardEnable = false;
	
	/**
	 * Request codes that tell the two returns apart in onActivityResult.
	 */
	public static final int REQUEST_CODE_PAY = 2;
	public static final int REQUEST_CODE_LOGIN_BUY_VIP = 3;
    /**
     * Matched as a substring of url; on a match with a logged-in user, onCreate appends the user
     * id as a further query parameter.
     */
    public static final String VIP_ACTIVITY_URL = "peldario.com/m/daily_activity.html";
    
    @Override
	public void handleCommunicationMessage(Message message) {
		// Expects the message object to carry a click-ads result with data. Only a positive amount
		// saves the new balance, shows the gain and reloads the page; zero or less does nothing.
		ResponseResult<ClickAdsResult> result = (ResponseResult<ClickAdsResult>) message.obj;
		ClickAdsResult clickAdsResult = result.getData();
		if (clickAdsResult.getAmount() > 0){
			this.saveBalance(clickAdsResult.getBalance());
			this.displayToast("芝士券 +"+clickAdsResult.getAmount());
			webView.reload();
		}
	}
	
	/**
	 * Created with the activity, so backHome can post the view rebuild to this thread instead of
	 * running it on the script callback thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QbSdk.canLoadVideo(this);
		actionbar.setHomeAsUpIndicator(R.drawable.btn_browser_stop);
		
		banner = (Banner)getIntent().getSerializableExtra("banner");
		// The page address. onCreate calls contains on it, so the launching intent must supply it.
		url = getIntent().getStringExtra("cheese_description_url");
		String title = getIntent().getStringExtra("title");
		showShareView = getIntent().getBooleanExtra("showShareView", true);
		showBottomControlView = getIntent().getBooleanExtra("showBottomControlView", true);
		isVIPActivityUrl = getIntent().getBooleanExtra("is_vip_activity_url", false);
		if (title != null){
			this.setTitle(title);
		}
		spManager = new SharedPreferencesManager(this);
		setContentView(R.layout.activity_privacy_policy);
		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		adBottomRootView = (RelativeLayout)this.findViewById(R.id.ad_bottom_root_view);
		adsRootView = this.findViewById(R.id.ads_root_View);
		// The shared layout's ad and bottom control areas are hidden here; navigation is offered
		// through the overflow menu instead.
		adsRootView.setVisibility(View.GONE);
		
		mBottomControlView = (View)this.findViewById(R.id.bottom_control_view);
		mBottomControlView.setVisibility(View.GONE);
		
		webViewParentView = (RelativeLayout) this.findViewById(R.id.webview_parent_view);
		// Built in code and added to a parent container, so that it can later be destroyed and
		// replaced by a fresh instance without touching the layout.
		webView = new WebView(this);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webViewParentView.addView(webView);
		
		progressbar = (ProgressBar)this.findViewById(R.id.progressbar);
		
		backBtn = (ImageButton)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PeldarioApplication.getInstance().getPeldarioAnalytics().activityPageBackBtnClick();
				if(webView.canGoBack())
				{
					webView.goBack();
				}
			}
		});
		advanceBtn = (ImageButton)findViewById(R.id.advance_btn);
		advanceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PeldarioApplication.getInstance().getPeldarioAnalytics().activityPageGoForwardBtnClick();
				if(webView.canGoForward())
				{
					webView.goForward();
				}
			}
		});
		refresh_cancelBtn = (ImageButton)findViewById(R.id.refresh_cancel_btn);
		
		backBtn.setEnabled(true);
		
		initwebView();
		
		String newUrl = url;
		

		// For example, an address ending in "daily_activity.html?from=app" with user id 42 becomes
		// "daily_activity.html?from=app&userid=42". A logged-out user gets the plain address.
		if(isLogin() && url.contains(VIP_ACTIVITY_URL)){
		    newUrl = url + "&userid=" + PeldarioApplication.getInstance().getUser_2().getUserId();
		}
		// Registered before loadUrl so that script on the first page can already call buy_vip,
		// jump_vip and backHome.
		webView.addJavascriptInterface(this, "peldario");
		CookieSyncManager.createInstance(this);  
	    CookieSyncManager.getInstance().sync();
		webView.loadUrl(newUrl);
	}

	// 添加分享菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu makes the same call, so the menu is rebuilt whenever it is
		// prepared, including after invalidateOptionsMenu in onPageFinished.
		if (showBottomControlView){
			initMenu(menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initMenu(Menu menu) {
		// Needed because this runs on every prepare; without clearing, each call would add a
		// second copy of every entry.
		menu.clear();
		// All entries sit in one untitled submenu. Its own item gets the overflow icon below and
		// always stays in the action bar.
		SubMenu subMenu = menu.addSubMenu("");

		if (showShareView){
		subMenu.add("分享")
		.setIcon(R.drawable.btn_browser_share)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				shareWeb();
				// Returning false leaves the normal menu handling to run after the listener.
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
					if (webView.canGoBack()){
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
					if (webView.canGoForward()){
						webView.goForward();
					}
					return false;
				}
			});
		}
		
		
		MenuItem mi = subMenu.getItem();
		mi.setIcon(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (showBottomControlView){
			initMenu(menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Entries built by initMenu carry their own listeners; this branch only reacts to an item
		// with the share_web id.
		if (id == R.id.share_web){
			shareWeb();
		}
		return super.onOptionsItemSelected(item);
	}

	private void shareWeb() {
		PeldarioApplication.getInstance().getPeldarioAnalytics().bannerWebShareBtnClick();
		Intent intent = new Intent();
		intent.setClass(this, ShareWebActivity.class);
		intent.putExtra("banner", banner);
		this.startActivity(intent);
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
		// The view is blanked, detached from its parent and then destroyed, the same order used
		// when it is replaced elsewhere.
		webView.loadData("", "text/html; charset=UTF-8", null);
		webViewParentView.removeView(webView);
		webView.destroy();
	}

	/**
	 * 设置WebView
	 */
	private void initwebView() {
		// Also called for each replacement view, so every new instance gets the same settings and
		// clients.
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Starts the page at 100 percent scale; wide viewport and zoom support let the user zoom
		// from there.
		webView.setInitialScale(100);
		// 设置可以支持缩放
		webView.getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		// Version guards keep these calls from running on API levels below 8 and 11.
		if (Build.VERSION.SDK_INT >= 8) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		if (Build.VERSION.SDK_INT >= 11) {
			// 隐藏缩放工具
			webView.getSettings().setDisplayZoomControls(false);
		}
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view,
					IX5WebChromeClient.CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}

			@Override
			public void onShowCustomView(View view, int requestedOrientation,
					IX5WebChromeClient.CustomViewCallback callback) {
				super.onShowCustomView(view, requestedOrientation, callback);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			};

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
			};

			// At 100 the bar is hidden. Any other value shows it if hidden and sets its level; for
			// example, 40 shows the bar at 40.
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					if (progressbar.getVisibility() == View.GONE)
						progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(progress);
				}
			}


		});

		webView.requestFocus();
	}

	// webView的拦截类
	class CustomWebViewClient extends WebViewClient {
		/**
		 * Load errors are ignored here, so no separate error page is shown.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			// While loading, the button becomes stop. Its listener is replaced on every page start
			// and again in onPageFinished, which switches it back to refresh.
			refresh_cancelBtn.setImageResource(R.drawable.btn_browser_stop);
			refresh_cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					webView.stopLoading();
					progressbar.setVisibility(View.GONE);
					PeldarioApplication.getInstance().getPeldarioAnalytics().activityPageCancelBtnClick();
				}
			});
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			// Taken only once a page has finished, so the menu's back and forward entries match
			// the finished page's history.
			goBackEnable = webView.canGoBack();
			goForwardEnable = webView.canGoForward();
			invalidateOptionsMenu();
			refresh_cancelBtn.setImageResource(R.drawable.btn_browser_refresh);
			refresh_cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					webView.reload();
					PeldarioApplication.getInstance().getPeldarioAnalytics().activityPageRefreshBtnClick();
				}
			});
			CookieManager cookieManager = CookieManager.getInstance();
			String cookieStr = cookieManager.getCookie(url);
			cookieManager.setCookie(url, cookieStr);
			super.onPageFinished(view, url);
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the page history first. Only when there is none left does the
		// activity handle it and close.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {   
            webView.goBack();   
            return true;   
        }   
        return super.onKeyDown(keyCode, event); 
	}
    
    
    @JavascriptInterface
    public void buy_vip(String jsonStr){
    	// Gson returns null for empty input, in which case getName throws inside the try, and pay
    	// then skips the payment because mProduct is null.
    	Gson gson = new Gson();
    	mProduct = gson.fromJson(jsonStr, ActivityVIPProduct.class);
    	try{
    		PeldarioApplication.getInstance().getPeldarioAnalytics().vipActivityBuyProduct(mProduct.getName());
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	pay();
        
    }

    @JavascriptInterface
    public void jump_vip(String jsonStr){
    	try{
    		PeldarioApplication.getInstance().getPeldarioAnalytics().vipActivityJumpStore();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	Intent intent = new Intent(this,PeldarioStoreActivity.class);
		intent.putExtra("action", 0);
        startActivity(intent);
        finish();
    }
    /**
     * Stored by buy_vip and read by pay; it stays set while the user goes through login.
     */
    private ActivityVIPProduct mProduct;
    private void pay() {
        // A logged-out user is sent to login for a result. The login return then reloads the page
        // rather than calling pay again.
        if(!isLogin()){
            goLoginActivity();
        }else if (mProduct != null) {
            Intent intent = new Intent(this, PayActivity.class);
            // The product object and its activity id travel to the payment screen, whose result
            // comes back under REQUEST_CODE_PAY.
            intent.putExtra("cheese_code", "cheese_100_product_code");
            intent.putExtra("activityId", mProduct.getActivity_id());
            intent.putExtra("activity_product_key", mProduct);
	        startActivityForResult(intent, REQUEST_CODE_PAY);
        }
    }
    
  	@Override
  	public void onActivityResult(int requestCode, int resultCode, Intent data) {
  		// Only RESULT_OK is handled; cancelled or failed returns leave the page as it is.
  		if(resultCode == Activity.RESULT_OK){
  			switch(requestCode){
  			case REQUEST_CODE_PAY:
  				// Assumes the payment screen returned data; an empty result string skips the
  				// toast.
  				String mPayResult = data.getStringExtra("pay_result");
  				onPayResultSuccess(mPayResult);
  				break;
  			case REQUEST_CODE_LOGIN_BUY_VIP:
                // Repeats the view setup from onCreate on a fresh instance. Unlike onCreate, the
                // user id is appended without checking for VIP_ACTIVITY_URL.
                webView.loadData("", "text/html; charset=UTF-8", null);
                webViewParentView.removeAllViews();
                webView.destroy();
                webView = new WebView(this);
                webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                webViewParentView.addView(webView);
                initwebView();
  					String newUrl1 = url + "&userid=" + PeldarioApplication.getInstance().getUser_2().getUserId();
  					webView.addJavascriptInterface(this, "peldario");
  					CookieSyncManager.createInstance(this);
  					CookieSyncManager.getInstance().sync();
  					webView.loadUrl(newUrl1);
  					break;
  			default:
  				break;
  			}
  		}
  	}
  	  
  		
  	private void goLoginActivity(){
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		// Request code REQUEST_CODE_LOGIN_BUY_VIP routes the login return to the view rebuild in
		// onActivityResult.
		intent.putExtra("from", 6);
		this.startActivityForResult(intent,REQUEST_CODE_LOGIN_BUY_VIP);
   	 }
	private void onPayResultSuccess(String result){
		if(!TextUtils.isEmpty(result)){
			displayToast(result);
		}
		Intent intent = new Intent();
		// The caller receives RESULT_OK with BUY_PRODUCT_SUCCESS under "action", then this
		// activity closes.
		intent.putExtra("action", BUY_PRODUCT_SUCCESS);
		BannerUrlActivity.this.setResult(Activity.RESULT_OK, intent);
		finish();
	}
	@JavascriptInterface
	public void  backHome(String backStr) {
		// Replaces the web view with a fresh one carrying the same settings and script name, and
		// loads the original address without any user id.
		mHandler.post(new Runnable() {
		public void run() {
			webView.loadData("", "text/html; charset=UTF-8", null);
			webViewParentView.removeAllViews();
			webView.destroy();
			webView = new WebView(BannerUrlActivity.this);
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			webViewParentView.addView(webView);
			initwebView();
			webView.addJavascriptInterface(BannerUrlActivity.this, "peldario");
			CookieSyncManager.createInstance(BannerUrlActivity.this);
			CookieSyncManager.getInstance().sync();
			webView.loadUrl(url);
		}
	});	
	}
}
