/*
 * Shows a dialog-sized panel that shares the app's download link to WeChat chat or Moments, Sina
 * Weibo, QQ or QZone, or the system share chooser. Each target builds its message from
 * APP_DOWNLOAD_URL and fixed text, and the activity closes once it hands off or, for QQ, once the
 * Tencent callback arrives. A Weibo OAuth listener can post the same text as a status and reports
 * back through mHandler. getResponseHandler parses HTTP bodies with Gson into ResponseResult and
 * routes them to handleCommunicationMessage or handleCommunicationMessageOfFailure. For the
 * request key shareVideoRequestKey, that success path stores a new balance.
 */
package com.peldario.base.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.peldario.base.config.PeldarioConfig;
import com.peldario.base.core.R;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.http.AsyncHttpResponseHandler;
import com.peldario.base.core.base.network.response.ShareVideoResult;
import com.peldario.base.core.share.sinaweibo.AccessTokenKeeper;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdklib.openapi.legacy.StatusesAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;

public class ShareAppActivity extends Activity{
	/**
	 * Log tag used by the response handler's success and failure logging.
	 */
	private final String TAG = ShareAppActivity.class.getSimpleName();
//	微信分享
	private IWXAPI api;
	
	//新浪微博SDK提供的类，由此获得AccessToken
	private SsoHandler mSinaWeiboSsoHandler;
	//新浪微博 
	private IWeiboShareAPI mWeiboShareAPI;
	
	/**
	 * Six tappable rows bound in onCreate; the WeChat and Moments rows share one listener type, as
	 * do QQ and QZone, and each listener tells them apart by view id.
	 */
	private LinearLayout wechatLy,quanLy,sinaweiboLy,qqLy,qZoneLy,moreLy;
	
	/**
	 * The download link puts PeldarioConfig.cache_dir in as the pkgname query value.
	 */
	private String APP_DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname="+ PeldarioConfig.cache_dir;
	
	/**
	 * Message codes for mHandler; mListener sends only WEIBO_SHARE_SUCCESS and WEIBO_SHARE_ERROR.
	 */
	private final int WEIBO_SHARE_SUCCESS = 100;
	private final int WEIBO_SHARE_SUCCESS_OTHER = 101;
	
	private final int WEIBO_SHARE_ERROR = 201;

	/**
	 * Arguments to qqShare; only QZONE_SHARE changes the request, by setting the cflag bit.
	 */
	private final int QQ_SHARE = 0;
	private final int QZONE_SHARE = 1;

	/**
	 * Analytics page name comes from getClass().getSimpleName(), so a subclass reports under its
	 * own name; must stay paired with the calls in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	/**
	 * Reached from onSuccess only after data has been checked non-null. A null request_key
	 * compares false here, so the message is ignored. The balance is saved only when amount is
	 * positive; an amount of 0 leaves the stored balance as it was.
	 */
	public void handleCommunicationMessage(Message message) {
		String request_key = message.getData().getString("request_key");
		if(shareVideoRequestKey.equals(request_key)){
			@SuppressWarnings("unchecked")
			ResponseResult<ShareVideoResult> responseResult = (ResponseResult<ShareVideoResult>) message.obj;
			ShareVideoResult data = responseResult.getData();
			int amount = data.getAmount();
			if(amount>0){
				saveBalance(data.getBalance());
			}
		}
	}
	
	/**
	 * Writes the balance both to the in-memory user and to shared preferences under "Balance", so
	 * later reads from either source agree.
	 */
	private void saveBalance(String balance) {
		PeldarioApplication.getInstance().getUser_2().setBalance(balance);
		new SharedPreferencesManager(this).saveString("Balance", balance);
	}

	/**
	 * A String payload is shown as a toast and an AppException shows its own toast; any other
	 * payload, such as a JsonParseException from onSuccess, shows nothing.
	 */
	public void handleCommunicationMessageOfFailure(Message message) {
		if(message!=null){ 
			Object obj = message.obj;
			if(obj instanceof String){
				displayToast(obj.toString());						
				
			}else if(obj instanceof AppException){
				((AppException) obj).makeToast(this);
			}
		}
	}
	
	/**
	 * On a valid token, saves it through AccessTokenKeeper and posts getSharedText() as a status
	 * through StatusesAPI, with the result going to mListener. If the token is null or not valid,
	 * nothing is posted and no toast is shown.
	 */
	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// Oauth2AccessToken为认证授权类
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			if (accessToken != null && accessToken.isSessionValid()) {
				String date = sdf.format(new java.util.Date(accessToken.getExpiresTime()));
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);
				long uid = Long.parseLong(accessToken.getUid());
				//直接发布微博
				@SuppressWarnings("deprecation")
				StatusesAPI mStatusesAPI = new StatusesAPI(accessToken);
	        	mStatusesAPI.update(getSharedText(), null, null, mListener);

			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ShareAppActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
			Log.e("WeiboException", e.getMessage());
		}
		@Override
		public void onCancel() {
			Toast.makeText(ShareAppActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Treats a post as successful only when the response is non-empty and starts with a JSON
	 * object whose first key is created_at. Any other body sends no message, so the activity stays
	 * open.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				if (response.startsWith("{\"created_at\"")) {
					//如果返回的是一个json数据。发送微博成功
					mHandler.sendEmptyMessage(WEIBO_SHARE_SUCCESS);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			mHandler.sendEmptyMessage(WEIBO_SHARE_ERROR);
		}
	};
	
	/**
	 * Created with the no-argument Handler constructor while the activity is built, so it runs on
	 * the main looper; toasts and finish() therefore run on the UI thread even when the Weibo
	 * callbacks arrive on another thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) 	{
			switch(msg.what) {
			case WEIBO_SHARE_SUCCESS:
				Toast.makeText(ShareAppActivity.this,"发送微博成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case WEIBO_SHARE_ERROR:
				Toast.makeText(ShareAppActivity.this, "发送微博失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};

	/**
	 * Closes the activity on any message, whatever its what value.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) 	{
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The Weibo API object is created on every start, but registerApp runs only when the Weibo
        // client is installed.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();

        if (isInstalledWeibo) {
            mWeiboShareAPI.registerApp();
        } 
        
		
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.share_activity);
		
		TextView tx = (TextView) findViewById(R.id.description_tx);
		tx.setVisibility(View.GONE);
		
		// Sizes the window to 80% of the screen width; for example, 1080 px gives 864, and the int
		// cast drops any fraction.
		WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        p.alpha = 1.0f;      //设置本身透明度
        getWindow().setAttributes(p);     //设置生效
        
        getWindow().setGravity(Gravity.CENTER);
        
        
		wechatLy = (LinearLayout)findViewById(R.id.wechatLy);
		quanLy = (LinearLayout)findViewById(R.id.quanLy);
		sinaweiboLy = (LinearLayout)findViewById(R.id.sinaweiboLy);
		
		wechatLy.setOnClickListener(new WXShareClickListener());
		quanLy.setOnClickListener(new WXShareClickListener());
		sinaweiboLy.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				weiboShare();
			}
		});
		
		qqLy = (LinearLayout)findViewById(R.id.qqLy);
		qZoneLy = (LinearLayout)findViewById(R.id.qzoneLy);
		moreLy = (LinearLayout)findViewById(R.id.moreLy);
		qqLy.setOnClickListener(new QQShareClickListener());
		qZoneLy.setOnClickListener(new QQShareClickListener());
		moreLy.setOnClickListener(new MoreShareListener());
		
		// Sets api before any click can reach WXShareClickListener, which calls api.sendReq.
		initWXShare();
	}
	
	
	public void displayToast(String str){
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Adds nothing beyond the superclass handling; the new intent is not stored with setIntent.
	 */
	protected  void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}

	/**
	 * Hands the activity result to the Tencent SDK, so a QQ share result reaches a fresh
	 * BaseUiListener, which shows a toast and finishes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
	}

	
	/**
	 * Creates the WeChat API and registers the app id before any request is sent.
	 */
	private void initWXShare() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	/**
	 * Creates and registers the Weibo API only when it is not already set; onCreate normally sets
	 * it first.
	 */
	private void initWeiboShare() {
		if (mWeiboShareAPI == null) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			mWeiboShareAPI.registerApp();
		} 
	}
	
	/**
	 * Opens the system chooser with plain text. EXTRA_TEXT is the subject plus a suffix. The
	 * activity finishes right after starting the chooser, which runs in a new task because of
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private void moreShare() {
		Intent it=new Intent(Intent.ACTION_SEND);  
        final String SUBJECT = "发现个不错的应用#酷学习#，推荐给大家下载"+APP_DOWNLOAD_URL+" @酷学习网";  
        final String TEXT = SUBJECT+"(分享自#酷学习#Android客户端@酷学习网)";
        it.setType("text/plain"); 
        it.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);  
        it.putExtra(Intent.EXTRA_TEXT, TEXT);  
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        startActivity(Intent.createChooser(it, "酷学习"));
        finish();
	}
	
	
	/**
	 * Builds a text-only Weibo multi-message and sends it, with the current millisecond time as
	 * the transaction id.
	 */
	private void sendWeiboShareObject() {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
		weiboMessage.textObject = getWeiboTextObj();

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(request);

	}
	
	private TextObject getWeiboTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = getSharedText();
		return textObject;
	}
	
	/**
	 * The subject already contains the download URL, and the URL is appended again after the
	 * suffix, so the returned text holds it twice.
	 */
	private String getSharedText() {
		String mShareUrl = APP_DOWNLOAD_URL;
		final String SUBJECT = "发现个不错的应用#酷学习#，推荐给大家下载"+APP_DOWNLOAD_URL+" @酷学习网";  
        final String TEXT = SUBJECT+"(分享自#酷学习#Android客户端@酷学习网)"+mShareUrl;
        return TEXT;

	}
	
	/**
	 * Decodes the app logo into an image object for a Weibo message.
	 */
	private ImageObject getWeiboImageObj() {
		ImageObject imgObject = new ImageObject();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.applogo);
		imgObject.setImageObject(bmp);
		return imgObject;
	}
	
	/**
	 * Clears the static bitmap held by VideoDetailsActivity so that it is not kept after this
	 * screen closes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VideoDetailsActivity.shareBitmap = null;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Hands the Weibo share to WeiboEntryActivity with share_type 3 and closes this panel at once.
	 */
	private void weiboShare() {
		Intent intent = new Intent(ShareAppActivity.this, WeiboEntryActivity.class);
		intent.putExtra("share_type", 3);
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * If the WeChat package is not installed, shows a long toast and closes. Otherwise sends a
	 * webpage message with the download URL, a fixed title and description, and the logo as its
	 * thumbnail. The scene is chosen by view id: wechatLy gives a chat, quanLy gives Moments, and
	 * any other id falls back to a chat. The activity finishes right after sendReq.
	 */
	class WXShareClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			boolean is_install = CoolStudyUtil.isAvilible(ShareAppActivity.this,"com.tencent.mm");
			if(!is_install){
				Toast.makeText(ShareAppActivity.this, "检测到您手机未安装微信，暂不能分享。", Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			WXWebpageObject webpage = new WXWebpageObject();
			StringBuffer sBuf = new StringBuffer();
			String url = APP_DOWNLOAD_URL;
			sBuf.append(url);
			sBuf.append("?");
			webpage.webpageUrl = APP_DOWNLOAD_URL;
			
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "发现个不错的应用#酷学习#";
			msg.description = "发现个不错的应用#酷学习#, 推荐给大家下载"+APP_DOWNLOAD_URL+" @酷学习网";
			
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.applogo);
			msg.thumbData = CoolStudyUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			Map<String, String> data = new HashMap<String, String>();
			int id = v.getId();
			if (id == R.id.wechatLy) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (id == R.id.quanLy) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			api.sendReq(req);
			
			finish();
		}
		/**
		 * Returns the type followed by the current millisecond time, or the time alone when type
		 * is null; for example, "webpage" gives "webpage" followed by the time in digits.
		 */
		private String buildTransaction(final String type) {
			return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}
	}
	
	
	
	/**
	 * Builds a QQ share bundle with req_type 1, a title, the target URL, a summary, the app name
	 * and a remote icon URL. cflag is 0 for QQ_SHARE and 1 for QZONE_SHARE; any other value also
	 * leaves it at 0.
	 */
	private void qqShare(int type) {
		String mSharetitle = "发现个不错的应用#酷学习#，推荐给大家下载 @酷学习网";
		String mShareUrl = APP_DOWNLOAD_URL;
		Map<String, String> data = new HashMap<String, String>();
		int mExtarFlag = 0;
		switch (type) {
		case QZONE_SHARE:
			mExtarFlag |= 1; // 分享时自动打开分享到qzone的对话框。
			break;
		}
		Bundle params = new Bundle();
		params.putString("title", "酷学习");
		params.putString("targetUrl", mShareUrl);
		params.putString("summary", mSharetitle);
		params.putString("appName", "酷学习");
		params.putString("imageUrl","http://pp.myapp.com/ma_icon/0/icon_10450052_1437666294/96");
		params.putInt("req_type", 1);
		params.putInt("cflag", mExtarFlag);
		doShareToQQ(params);
	}
	
	/**
	 * Views other than qqLy and qzoneLy are ignored.
	 */
	class QQShareClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.qqLy) {
				qqShare(QQ_SHARE);
			} else if (id == R.id.qzoneLy) {
				qqShare(QZONE_SHARE);
			}
		}
	}
	
	/**
	 * Creates a new Tencent instance on each share; the result comes back through BaseUiListener,
	 * directly or through onActivityResult.
	 */
	private void doShareToQQ(final Bundle params) {
		Tencent mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", ShareAppActivity.this);
		mTencent.shareToQQ(ShareAppActivity.this, params, new BaseUiListener());
	}
	
	/**
	 * Complete, error and cancel each show their own toast and then close the activity.
	 */
	class BaseUiListener implements IUiListener{
		@Override
		public void onComplete(Object response) {
			Toast.makeText(ShareAppActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			finish();
		}
		@Override
		public void onError(UiError e) {
			Toast.makeText(ShareAppActivity.this, "分享失败", Toast.LENGTH_SHORT) .show();
			finish();
		}
		@Override
		public void onCancel() {
			Toast.makeText(ShareAppActivity.this, "取消分享", Toast.LENGTH_SHORT) .show();
			finish();
		}
	}
	
	class MoreShareListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			moreShare();
		}
	}
	
	
	/**
	 * Wraps an HTTP response handler that tags each Message with request_key. Successes go to
	 * handleCommunicationMessage with what 1. Parse and application failures go to
	 * handleCommunicationMessageOfFailure with what 0, and transport failures go there with what
	 * 2.
	 */
	public AsyncHttpResponseHandler getResponseHandler(final Type type,
			final String request_key) {
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(final int statusCode,final Header[] headers,
					final byte[] response) {
				Message msg = new Message();
				Bundle materials = new Bundle();
				materials.putString("request_key", request_key);
				msg.setData(materials);
				// Decodes the body with the platform default charset.
				String responseContent = new String(response);
				Log.i(TAG, "Success! responseContent:" + responseContent);
				try {
					// A null parse result and a result with null data both go to the failure path.
					// The second becomes an AppException that carries the server's error code and
					// message.
					ResponseResult<?> responseResult = gson.fromJson(responseContent, type);
					if (responseResult == null) {
						throw new JsonParseException("empty response");
					}
					if (responseResult.getData() == null) {
						throw new AppException((byte) 8,
								responseResult.getError_code(),
								responseResult.getError_message());
					}
					
					msg.what = 1;
					msg.obj = responseResult;
					handleCommunicationMessage(msg);
				} catch (AppException e) {
					msg.what = 0;
					msg.obj = e;
					handleCommunicationMessageOfFailure(msg);
				} catch (JsonParseException e) {
					msg.what = 0;
					msg.obj = e;
					handleCommunicationMessageOfFailure(msg);
				}
			}

			@Override
			public void onFailure(final int statusCode, final Header[] headers,
					final byte[] errorResponse, final Throwable e) {
				// If errorResponse is null, building the log string throws and the empty catch
				// skips that log line; the failure message is still sent.
				Log.i(TAG, "Failure! statusCode:" + statusCode);
				try {
					Log.i(TAG, "errorResponse: " + new String(errorResponse));
				} catch (Exception ex) {
				}
				Message msg = new Message();
				// Wraps the HTTP status in an AppException with an empty message, so the failure
				// handler shows that exception's own toast.
				msg.what = 2;
				msg.obj = new AppException((byte) 1,
						statusCode, "");
				Bundle materials = new Bundle();
				materials.putString("request_key", request_key);
				msg.setData(materials);
				handleCommunicationMessageOfFailure(msg);
			}

			@Override
			public void onRetry(int retryNo) {
				
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}

		};
		// Stores the key on the handler as well as in each Message it builds.
		responseHandler.setRequestKey(request_key);
		return responseHandler;
	}
	
	
	/**
	 * Random keys are created per activity instance, so only responses from handlers built with
	 * shareVideoRequestKey in this instance update the balance.
	 */
	private String shareVideoKey = UUID.randomUUID().toString();
	/**
	 * Shared Gson instance used for every response parsed in getResponseHandler.
	 */
	private Gson gson = new Gson();
	private String shareVideoRequestKey = UUID.randomUUID().toString();
}
