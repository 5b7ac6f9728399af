/*
 * Shows a centered share dialog for a ShareContent passed in the launching intent and sends it to
 * WeChat friends or timeline, QQ, Weibo (through WeiboEntryActivity) or the system chooser.
 * onCreate reads the content, sizes the window and wires a click listener to each tile. Each
 * tile's path builds its request from the same title and URL plus a per-platform description, then
 * closes the dialog once the request is handed off or, for QQ, answered. A Weibo status posted
 * after OAuth reports back through mListener to mHandler, which shows a toast and closes the
 * dialog. getResponseHandler turns HTTP replies into Messages tagged with a request key and routes
 * them to handleCommunicationMessage, which stores a new balance, or to
 * handleCommunicationMessageOfFailure.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldario.base.core.R;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.ShareContent;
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
import java.util.UUID;

import org.apache.http.Header;

/**
 * 分享
 * 
 */
public class Share2Activity extends Activity {
	private final String TAG = "ShareAppActivity";
	private ShareContent mShareContent;

	private IWXAPI api;
	private IWeiboShareAPI mWeiboShareAPI;
	private final int WEIBO_SHARE_SUCCESS=100;
	private final int WEIBO_SHARE_SUCCESS_OTHER=101;
	private final int WEIBO_SHARE_ERROR=201;
	private final int QQ_SHARE=0;
	private final int QZONE_SHARE=1;
	
	private LinearLayout wechatLy,quanLy,sinaweiboLy,qqLy,moreLy;
	private String shareVideoKey = UUID.randomUUID().toString();
	private Gson gson=new Gson();
	/**
	 * Random per instance, so handleCommunicationMessage only acts on responses from requests made
	 * with this exact key.
	 */
	private String shareVideoRequestKey=UUID.randomUUID().toString();
	private SsoHandler mSinaWeiboSsoHandler;
	
	/**
	 * Receives the result of the status update started in AuthListener and hands it to mHandler on
	 * the UI thread.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				// Only a reply beginning with the created_at key counts as success; an empty or
				// any other reply posts no message.
				if (response.startsWith("{\"created_at\"")) {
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
	 * Created with the activity, so its messages are handled on the activity's main thread, where
	 * toasts and finish can be called.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WEIBO_SHARE_SUCCESS:
				Toast.makeText(Share2Activity.this, "发送微博成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case WEIBO_SHARE_ERROR:
				Toast.makeText(Share2Activity.this, "发送微博失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}
	};
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Share2Activity.this.finish();
		};
	};

	/**
	 * Ends the analytics page named by the simple class name, pairing with the start recorded in
	 * onResume.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	/**
	 * Ignores messages whose request_key differs from shareVideoRequestKey; for a match, obj must
	 * be a ResponseResult of ShareVideoResult. An amount of 0 or less leaves the stored balance
	 * unchanged.
	 */
	public void handleCommunicationMessage(Message message) {
		String request = message.getData().getString("request_key");
		if (shareVideoRequestKey.equals(request)) {
			ResponseResult<ShareVideoResult> response = (ResponseResult<ShareVideoResult>) message.obj;
			ShareVideoResult result = response.getData();
			int amount = result.getAmount();
			if (amount > 0) {
				saveBalance(result.getBalance());
			}
		}
	}
	/**
	 * Updates the in-memory user first, then persists the same string under the "Balance"
	 * preference key so both copies agree.
	 */
	private void saveBalance(String balance) {
		PeldarioApplication.getInstance().getUser_2().setBalance(balance);
		SharedPreferencesManager preferencesManager = new SharedPreferencesManager(
				Share2Activity.this);
		preferencesManager.saveString("Balance", balance);
	}
	/**
	 * 分享视频到其它平台不成功提示信息
	 */
	public void handleCommunicationMessageOfFailure(Message message) {
		// A String payload is shown as is, an AppException shows its own toast, and any other
		// payload or a null message shows nothing.
		if (message != null) {
			Object obj = message.obj;
			if (obj instanceof String)
				displayToast(obj.toString());
			else if (obj instanceof AppException)
				((AppException) obj).makeToast(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Weibo registration is done only when the Weibo app is installed; the API object is
		// created either way, so mWeiboShareAPI is never null after this.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		boolean is_installed_weibo = mWeiboShareAPI.isWeiboAppInstalled();
		 if (is_installed_weibo) {
	         mWeiboShareAPI.registerApp();
	     }
		// Every share path reads title, URL and descriptions from this object, so the intent must
		// carry it under "shareContent".
		mShareContent = (ShareContent) getIntent().getSerializableExtra("shareContent");
		setContentView(R.layout.share_activity);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Width is 80% of the display, for example 864 px on a 1080 px wide screen; height keeps
		// the layout's value.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		p.alpha = 1.0f; // 设置对话框的透明度，1.0完全不透明，0.0全透明
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
		wechatLy = (LinearLayout) findViewById(R.id.wechatLy);
		quanLy = (LinearLayout) findViewById(R.id.quanLy);
		sinaweiboLy = (LinearLayout) findViewById(R.id.sinaweiboLy);
		// Both WeChat tiles share one listener class, which picks friends or timeline from the
		// clicked view's id.
		wechatLy.setOnClickListener(new WXShareClickListener());
		quanLy.setOnClickListener(new WXShareClickListener());
		sinaweiboLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				weiboShare();
			}
		});
		
		qqLy = (LinearLayout) findViewById(R.id.qqLy);
		moreLy = (LinearLayout) findViewById(R.id.moreLy);
		
		qqLy.setOnClickListener(new QQShareClickListener());
		moreLy.setOnClickListener(new MoreShareListener());
		
		// Runs after the listeners are set, but before any click can be handled, so api is ready
		// when a WeChat tile is tapped.
		initWXShare();

	}
	/**
	 * 通用显示提示
	 */
	public void displayToast(String paramString) {
		Toast toast = Toast.makeText(this, paramString, Toast.LENGTH_SHORT);
		toast.show();
	}
	/**
	 * 实例化微信SDK
	 */
	private void initWXShare() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 注册微博
	 */
	private void initWeiboShare() {
		// Creates and registers the API only if none exists yet, so repeated calls do not register
		// twice.
		if (mWeiboShareAPI == null) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			mWeiboShareAPI.registerApp();
		}
	}

	/**
	 * Builds a plain-text ACTION_SEND whose body is the title directly followed by the "more"
	 * description, with no separator, and closes the dialog once the chooser is launched.
	 */
	private void moreShare() {
		Intent mIntent = new Intent(Intent.ACTION_SEND);
		String shareUrl=mShareContent.getShareUrl();
		String SUBJECT = mShareContent.getShareTitle();
		String text = SUBJECT+mShareContent.getShareMoreDescription();
		mIntent.setType("text/plain");
		mIntent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
		mIntent.putExtra(Intent.EXTRA_TEXT, text);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(mIntent, "酷学习"));
		finish();
	}
	/**
	 * 微博发送消息
	 */
	private void sendWeiboShareObject(){
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
		weiboMessage.textObject = getWeiboTextObj();

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the transaction id that identifies this
		// request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request);
	}

	private TextObject getWeiboTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = getSharedText();
		return textObject;
	}
	/**
	 * 微博获得消息
	 */
	private String getSharedText() {
		// Concatenates title, Weibo description and URL with no separators: title "A", description
		// "B" and URL "C" give "ABC".
		String mShareUrl = mShareContent.getShareUrl();
		String SUBJECT = mShareContent.getShareTitle();
		String mShareText = SUBJECT+mShareContent.getShareWeiboDescription()+mShareUrl;
		return (mShareText);
	}

	/**
	 * Decodes the app logo resource into a Bitmap and wraps it as a Weibo image object.
	 */
	private ImageObject getWeiboImageObj() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.applogo);// 设置图片
		ImageObject imgObject = new ImageObject();
		imgObject.setImageObject(bitmap);
		return imgObject;
	}
	/**
	 *  微博分享
	 */
	private void weiboShare(){
		// Weibo sharing is delegated to WeiboEntryActivity with share_type 3; this dialog closes
		// right away.
		Intent intent=new Intent(this, WeiboEntryActivity.class);
		intent.putExtra("share_type", 3);
		startActivity(intent);
		finish();
	}
	
	private void qqShare(int type){
		String shareUrl = mShareContent.getShareTitle();
		String SUBJECT = mShareContent.getShareUrl();

		HashMap<String, String> mParams = new HashMap<String, String>();
		int mExtarFlag = 0x00;
		// cflag stays 0 for QQ_SHARE and becomes 1 for QZONE_SHARE; any other type also leaves it
		// 0. The shown click listener passes only QQ_SHARE.
		switch (type) {
		case QQ_SHARE:
			break;
		case QZONE_SHARE:
			mExtarFlag |= 1;
			break;
		}
		
		Bundle params = new Bundle();
		params.putString("title", mShareContent.getShareTitle());
		// targetUrl receives getShareUrl(), the value held in SUBJECT.
		params.putString("targetUrl", SUBJECT);
		params.putString("summary", mShareContent.getShareQQDescription());
		params.putString("appName", "酷学习");
		params.putInt("req_type", 1);
		params.putInt("cflag", mExtarFlag);
		doShareToQQ(params);
	}
	private void doShareToQQ(Bundle params) {
		 // A new Tencent instance is created on each share; the result arrives in BaseUiListener.
		 com.tencent.tauth.Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mTencent.shareToQQ(this, params, new BaseUiListener());

	}
	/**
	 * Each of the three outcomes shows its own toast and then closes the dialog.
	 */
	class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			Toast.makeText(Share2Activity.this, "分享成功", Toast.LENGTH_SHORT)
					.show();
			 finish();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(Share2Activity.this, "分享失败", Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		@Override
		public void onCancel() {
			Toast.makeText(Share2Activity.this, "取消分享", Toast.LENGTH_SHORT)
					.show();
			finish();

		}
	}
	@Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static bitmap on VideoDetailsActivity so it is no longer referenced once this
		// dialog is gone.
		VideoDetailsActivity.shareBitmap = null;
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
    
	class WXShareClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			// Checks for the WeChat package; if absent it shows a long toast (duration 1 is
			// Toast.LENGTH_LONG) and closes without sending.
			if( CoolStudyUtil.isAvilible(Share2Activity.this, "com.tencent.mm") == false)
			{
				Toast.makeText(Share2Activity.this,"检测到您手机未安装微信，暂不能分享。",
					     1).show();
				finish();
				return;
			}
			
			WXWebpageObject webpage = new WXWebpageObject();
			String shareUrl = mShareContent.getShareUrl();
			webpage.webpageUrl = shareUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = mShareContent.getShareTitle();
			msg.description = mShareContent.getShareWxDescription();

			Bitmap thumb = BitmapFactory.decodeResource(getResources(),R.drawable.applogo);
			// The logo is encoded to bytes for the message thumbnail.
			msg.thumbData = CoolStudyUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			HashMap<String, String> mParams = new HashMap<String, String>();
			
			int vid = view.getId();
			// quanLy sends to the timeline; wechatLy and any other id fall back to a friend chat.
			if (vid == R.id.wechatLy) {
				// 分享给好友
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if (vid == R.id.quanLy) {
				// 分享到朋友圈
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			api.sendReq(req);
			finish();
		}

		/**
		 * Yields the type followed by the current millisecond count, or the count alone when type
		 * is null.
		 */
		private String buildTransaction(final String type) {
			return (type == null) ? String.valueOf(System.currentTimeMillis())
					: type + System.currentTimeMillis();
		}
	}
	class QQShareClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {

			int i = view.getId();
			// Acts only for the qqLy view, so the listener does nothing if attached to another
			// view.
			if (i == R.id.qqLy) {
				qqShare(QQ_SHARE);
			}
		}

	}

	class MoreShareListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			moreShare();
		}

	}
	
	/**
	 * On a valid token it saves the token, then posts the title, Weibo description and URL as a
	 * status, with the result going to mListener.
	 */
	private class AuthListener implements WeiboAuthListener {
		
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A null or expired token is ignored silently, with no toast and no post.
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				String date = format.format(new Date(mAccessToken
						.getExpiresTime()));
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(getApplicationContext(),
						mAccessToken);
				// Long.parseLong throws NumberFormatException unless the uid is numeric, which
				// stops the post.
				Long l=Long.parseLong(mAccessToken.getUid());
				
				StatusesAPI mStatusesAPI=new StatusesAPI(mAccessToken);
				
				String mShareUrl = mShareContent.getShareUrl();
				String SUBJECT = mShareContent.getShareTitle();
				String content=SUBJECT+mShareContent.getShareWeiboDescription()+mShareUrl;
				mStatusesAPI.update(content, null, null, mListener);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(Share2Activity.this, "授权失败",
					Toast.LENGTH_SHORT).show();
			Log.e("WeiboException", e.getMessage());
		}

		@Override
		public void onCancel() {
			Toast.makeText(Share2Activity.this, "取消授权", Toast.LENGTH_SHORT).show();
		}
	
	}
	
	/**
	 * Wraps an HTTP request so every reply becomes a Message whose bundle carries requestKey,
	 * letting the handlers tell which request answered.
	 */
	public AsyncHttpResponseHandler getResponseHandler(final Type type,
			final String requestKey) {
		AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] raw_response) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("request_key", requestKey);
				msg.setData(bundle);
				// Decodes the body with the platform default charset before Gson parses it into
				// the given type.
				String responseContent = new String(raw_response);
				Log.i(TAG, "Success! responseContent:" + responseContent);
				try {
					ResponseResult<Object> response = gson.fromJson(responseContent, type);
					Object result=response.getData();
					// A reply that parses but has no data is turned into an AppException carrying
					// the server's error code and message, so it takes the failure path.
					if(result == null ) {
						throw new AppException((byte) 8, response.getError_code(), response.getError_message());
					}
					msg.what = 1;
					msg.obj = response;
					handleCommunicationMessage(msg);
				} catch (AppException e) {
					msg.what = 0;
					msg.obj = e;
					handleCommunicationMessageOfFailure(msg);
				} catch (RuntimeException e) {
					// A failure of the handler itself, after what was set to 1, is not a failed request.
					if (msg.what == 1) {
						throw e;
					}
					// Reached for parse errors such as malformed JSON; the failure carries the
					// HTTP status code with an empty message.
					msg.what = 0;
					msg.obj = new AppException((byte) 8, statusCode, "");
					handleCommunicationMessageOfFailure(msg);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] raw_response, Throwable error) {
				Log.i(TAG, "Failure! statusCode:" + statusCode);
				// raw_response may be null on failure, so building the string is guarded and any
				// exception is dropped before the failure is reported.
				try {
					String responeContent = new String(raw_response);
					Log.i(TAG, "errorResponse: " + responeContent);
				} catch (Exception e) {
				}

				Message msg = new Message();
				// Failures use what 2 and AppException type 1 with the HTTP status, unlike parse
				// failures, which use what 0 and type 8.
				msg.what = 2;
				msg.obj = new AppException((byte) 1,
						statusCode, "");
				Bundle bundle = new Bundle();
				bundle.putString("request_key", requestKey);
				msg.setData(bundle);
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
		// Stores the key on the handler as well as in each Message it produces.
		asyncHttpResponseHandler.setRequestKey(requestKey);
		return asyncHttpResponseHandler;
	}
}
