/*
 * Lets the user share one piece of content (title, page URL, image URL and a description per
 * channel) to WeChat chats or Moments, Weibo, QQ, Qzone or the system share sheet, from a
 * dialog-sized window. Each layout button picks a channel. The channel path records an analytics
 * event from mUnitDetail, builds the SDK request from mShareContent, then closes the activity
 * right away or when the SDK calls back. WeChat first fetches the share image as a thumbnail on a
 * background task. A separate path turns JSON responses, matched by a request key, into a stored
 * coin balance or an error toast.
 */
package com.peldario.base.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.ShareContent;
import com.peldario.base.core.base.bean.UnitDetail;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.http.AsyncHttpResponseHandler;
import com.peldario.base.core.base.network.response.ShareVideoResult;
import com.peldario.base.core.share.sinaweibo.AccessTokenKeeper;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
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

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;

/**
 * Opened with a Serializable "shareContent" and "unitDetail" plus a "shareTitle" string; every
 * share path reads both objects, so callers must supply them.
 */
public class ShareActivity extends Activity {
	
	private final String TAG = ShareActivity.class.getSimpleName();

	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * mHandler matches these values, and mListener sends them as the literals 100 and 201, so both
	 * must change together.
	 */
	private final int WEIBO_SHARE_SUCCESS = 100;
	private final int WEIBO_SHARE_SUCCESS_OTHER = 101;
	private final int WEIBO_SHARE_ERROR = 201;
	/**
	 * Selector values for qqShare and qzoneShare; the QZONE_SHARE case sets bit 0x01 of the cflag
	 * value.
	 */
	private final int QQ_SHARE = 0;
	private final int QZONE_SHARE = 1;
	
	private LinearLayout wechatLy;
	private LinearLayout quanLy;
	private LinearLayout sinaweiboLy;
	private LinearLayout qqLy;
	private LinearLayout qzoneLy;
	private LinearLayout moreLy;
	private IWXAPI api;
	private TextView descriptionTx;
    private String shareVideoKey = UUID.randomUUID().toString();
    /**
     * Parses response bodies in getResponseHandler into whatever Type the caller passes.
     */
    private Gson gson = new Gson();

	/**
	 * Unit分享需要的实体类。
	 */
	private UnitDetail mUnitDetail;
	private ShareContent mShareContent;
	/**
	 * Read only by the get...ShareTitle methods, which return it unchanged.
	 */
	private String mShareTitle;
	
	private SsoHandler  mSinaWeiboSsoHandler;  //新浪微博。
	
	/**
	 * Ends the analytics page timing that onResume starts, so the two stay paired for each visible
	 * period.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	/**
	 * Success path for server replies. Only a message whose "request_key" equals the latest
	 * shareVideoRequestKey is handled, and its data is cast to ShareVideoResult without a check.
	 * The balance is saved only for a positive amount, so a reply with amount 0 leaves the stored
	 * balance as it was.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void handleCommunicationMessage(Message message){
		Bundle data = message.getData();
		String request_key = data.getString("request_key");
		if(shareVideoRequestKey.equals(request_key)){
			ResponseResult result =(ResponseResult)message.obj;
			ShareVideoResult shareVideoResult = (ShareVideoResult)result.getData();
			int amount = shareVideoResult.getAmount();
			if(amount > 0){
				saveBalance(shareVideoResult.getBalance());
			}
		}
	}

    /**
     * Keeps the in-memory user and the "Balance" preference in step, so later reads from either
     * source agree.
     */
    private void saveBalance(String balance){
        PeldarioApplication.getInstance().getUser_2().setBalance(balance);
        SharedPreferencesManager spManager = new SharedPreferencesManager(ShareActivity.this);
        spManager.saveString("Balance", balance);
    }


    /**
     * A null message is ignored. A String payload becomes a plain toast, an AppException shows its
     * own toast, and any other payload type shows nothing.
     */
    public void handleCommunicationMessageOfFailure(Message message){
		if (message!=null){
			Object obj = message.obj;
			if(obj instanceof String) {
				displayToast(obj.toString());				
			} else if (obj instanceof AppException) {
				AppException appExp = (AppException)obj;
				appExp.makeToast(this);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration runs only when the Weibo app is present; weiboShare itself hands off to
		// WeiboEntryActivity and does not use this API.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY"); 
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		if (isInstalledWeibo) {
			mWeiboShareAPI.registerApp(); 
		}
		
		this.setContentView(R.layout.share_activity);
		
	    WindowManager m = this.getWindowManager();  
	    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
	    WindowManager.LayoutParams activityWindowLayoutParams = getWindow().getAttributes();
	    // Sizes the window to 80% of the screen width and centers it; on a 1080-pixel-wide display
	    // the window is 864 pixels wide.
	    activityWindowLayoutParams.width = (int) (d.getWidth() * 0.8);  
	    activityWindowLayoutParams.alpha = 1.0f;
	    getWindow().setAttributes(activityWindowLayoutParams);
	    getWindow().setGravity(Gravity.CENTER);
		// Extras are cast directly, so a missing "shareContent" or "unitDetail" leaves the field
		// null and fails later, when a share button is tapped.
		mShareContent = (ShareContent) getIntent().getSerializableExtra("shareContent");
		mUnitDetail = (UnitDetail) getIntent().getSerializableExtra("unitDetail");
		mShareTitle = (String) getIntent().getStringExtra("shareTitle");
		descriptionTx = (TextView) findViewById(R.id.description_tx);
		descriptionTx.setText(Html.fromHtml(
				"<font color=\"#444444\">每天首次分享到</font>" +
				"<font color=\"#ec6941\">微信朋友圈、微博、QQ空间</font>" +
				"<font color=\"#444444\">可以获得芝士券哦~</font>"));
		
		wechatLy = (LinearLayout) findViewById(R.id.wechatLy);
		quanLy = (LinearLayout) findViewById(R.id.quanLy);
		sinaweiboLy = (LinearLayout) findViewById(R.id.sinaweiboLy);
	    // The two WeChat buttons share one listener type; shareToWX later tells them apart by view
	    // id.
	    wechatLy.setOnClickListener(new WXShareClickListener());
	    quanLy.setOnClickListener(new WXShareClickListener());
	    sinaweiboLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weiboShare();
			}
		});
		
		qqLy = (LinearLayout) findViewById(R.id.qqLy);
		qzoneLy = (LinearLayout) findViewById(R.id.qzoneLy);
		moreLy = (LinearLayout) findViewById(R.id.moreLy);
	    qqLy.setOnClickListener(new QQShareClickListener());
	    qzoneLy.setOnClickListener(new QQShareClickListener());
	    moreLy.setOnClickListener(new MoreShareListener());
	    // Created after the listeners, but it is ready long before any tap, because the first use
	    // happens after the background image fetch.
	    initWXShare();
	}
	
	
	/**
	 * Short toast; handleCommunicationMessageOfFailure uses it for String payloads.
	 */
	public void displayToast(String str){
		Toast toast = Toast.makeText(ShareActivity.this, str, Toast.LENGTH_SHORT);
		toast.show();
	}
	
    /**
     * Declared here but still initialized with the other field initializers before onCreate, so
     * the equals check in handleCommunicationMessage never sees null.
     */
    private String shareVideoRequestKey = UUID.randomUUID().toString();
    private void shareVideo(){
        // No request is sent without a logged-in user that has an id.
        if(PeldarioApplication.getInstance().getUser_2()==null
                ||PeldarioApplication.getInstance().getUser_2().getUserId() == null )
        {
            return;
        }
        // A fresh key on each call means a late reply to an earlier request no longer matches in
        // handleCommunicationMessage and is ignored.
        shareVideoRequestKey = UUID.randomUUID().toString();
        AppContext.shareVideo(ShareActivity.this,shareVideoRequestKey);
    }
	
	/**
	 * Registers the app id with the WeChat SDK so that sendReq in shareToWX can reach the WeChat
	 * app.
	 */
	private void initWXShare() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	private void initWeiboShare() {
		if (mWeiboShareAPI == null) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			mWeiboShareAPI.registerApp();
		}
	}

	/**
	 * Checks for the WeChat package first, so the network fetch and the analytics event happen
	 * only when the share can proceed.
	 */
	class WXShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!CoolStudyUtil.isAvilible(ShareActivity.this, "com.tencent.mm")) { 
				Toast.makeText(ShareActivity.this, "检测到您手机未安装微信，暂不能分享。", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Passes the clicked view id through the task so that shareToWX can pick the chat or
			// Moments scene after the download.
			new ShareToWxTask(v.getId()).execute();
		}
	}
	
	/**
	 * Returns the thumbnail bytes, or null when the download or decode fails; onPostExecute then
	 * runs shareToWX on the UI thread.
	 */
	class ShareToWxTask extends AsyncTask<String, Integer, byte[]> {
		
		private int resId;
		
		ShareToWxTask(int resId) {
			this.resId = resId;
		}
		
		@Override
		protected byte[] doInBackground(String... params) {
			byte[] bytes = null;
			try {
				// The stream is closed in finally even when decoding throws. An IOException is
				// only printed, so the result stays null and the default thumbnail is used.
				InputStream in = new URL(mShareContent.getShareImgUrl()).openStream();
				Bitmap bmp;
				try {
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				// 图片解码失败时使用默认缩略图
				if (bmp != null) {
					// Scales to a 100x100 thumbnail, then recycles the full-size bitmap at once to
					// free its memory.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
					bmp.recycle();
					bytes = CoolStudyUtil.bmpToByteArray(thumbBmp, true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bytes;
		}

		@Override
		protected void onPostExecute(byte[] bytes) {
			super.onPostExecute(bytes);
			shareToWX(resId, bytes);
		}
	}
	
	/**
	 * Shared by the WeChat and Qzone paths as the link target.
	 */
	private String getWebUrl() {
		String webpageUrl = mShareContent.getShareUrl();
		return webpageUrl;
	}
	
	/**
	 * 更多分享方式。
	 */
	private void moreShare() {
		// Logs the MoreShare channel, then offers a plain-text chooser. The text is the Weibo
		// description, a space, then the share URL, and the activity closes without waiting for a
		// result.
		PeldarioApplication.getInstance().getPeldarioAnalytics()
		.shareUnit(mUnitDetail.getUnit_id(), mUnitDetail.getUnit_name(), Analytics.ShareChannelEnum.MoreShare);

		Intent intent = new Intent(Intent.ACTION_SEND);
		String TEXT = mShareContent.getShareUrl();
		String SUBJECT = mShareContent.getShareTitle();
		String SHAREMESSAGE = mShareContent.getShareWeiboDescription();
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
		intent.putExtra(Intent.EXTRA_TEXT, SHAREMESSAGE + " " + TEXT);

		// NEW_TASK lets the chooser's target run in its own task, because this activity finishes
		// at once.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "酷学习"));
		finish();
	}
	
	/**
	 * Logs the Weibo channel and hands the content to WeiboEntryActivity with share_type 1; that
	 * activity then does the actual posting.
	 */
	private void weiboShare() {
		PeldarioApplication.getInstance().getPeldarioAnalytics()
		.shareUnit(mUnitDetail.getUnit_id(), mUnitDetail.getUnit_name(), Analytics.ShareChannelEnum.XinlangShare);
		
		Intent intent = new Intent(ShareActivity.this, WeiboEntryActivity.class);
		intent.putExtra("shareContent", mShareContent);
		intent.putExtra("share_type", 1);
		startActivity(intent);
		finish();
	}

	/**
	 * Views with any other id do nothing.
	 */
	class QQShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.qqLy) {
				qqShare(QQ_SHARE);
			} else if (id == R.id.qzoneLy) {
				qzoneShare(QZONE_SHARE);
			}
		}
	}
	  
	/**
	 * Only the QQ_SHARE case logs analytics, and in that case cflag stays 0; a QZONE_SHARE
	 * argument would send cflag 1 with no event logged.
	 */
	private void qqShare(int type) {
		String mSharetitle = mShareContent.getShareTitle();
		String mShareUrl = mShareContent.getShareUrl();
		Map<String, String> urlParams = new HashMap<String, String>();

		int mExtarFlag = 0x00;
		switch (type) {
		case QQ_SHARE:
			PeldarioApplication.getInstance().getPeldarioAnalytics()
			.shareUnit(mUnitDetail.getUnit_id(), mUnitDetail.getUnit_name(), Analytics.ShareChannelEnum.QQShare);
			break;
		case QZONE_SHARE:
			mExtarFlag = mExtarFlag | 0x01;
			break;
		default:
			break;
		}

		final Bundle params = new Bundle();
		params.putString("title", mSharetitle);
		params.putString("targetUrl", mShareUrl);
		
		params.putString("summary", mShareContent.getShareQQDescription());
		params.putString("imageUrl", mShareContent.getShareImgUrl());
		params.putString("appName", "酷学习");
		// Uses a single imageUrl string, while the Qzone request uses a one-item list under the
		// same key.
		params.putInt("req_type", 1);
		params.putInt("cflag", mExtarFlag);
		
		doShareToQQ(params);
	}  
	
	/**
	 * The analytics event is logged only when type is QZONE_SHARE, which is the only value the
	 * click listener passes.
	 */
	private void qzoneShare(int type) {
		String sharetitle = mShareContent.getShareTitle();

		String mShareUrl = getWebUrl();
		Map<String, String> urlParams = new HashMap<String, String>();

		
		int mExtarFlag = 0x00;
		switch (type) {
		case QQ_SHARE:
			//qq
			break;

		case QZONE_SHARE:
			PeldarioApplication.getInstance().getPeldarioAnalytics()
			.shareUnit(mUnitDetail.getUnit_id(), mUnitDetail.getUnit_name(), Analytics.ShareChannelEnum.QQZONEShare);
			mExtarFlag = mExtarFlag | 0x01;
			break;

		default:

			break;
		}

		final Bundle params = new Bundle();
		
		params.putInt("req_type", 1);
		params.putString("title", sharetitle);
		params.putString("summary", mShareContent.getShareQzoneDescription());
		params.putString("targetUrl", mShareUrl);
		// The list always holds exactly one entry, the share image URL.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(mShareContent.getShareImgUrl());
		params.putStringArrayList("imageUrl", imageUrls);
		
		doShareToQzone(params);
	}  
	
	/**
	 * A new Tencent instance is created on each call; BaseUiListener closes the activity once the
	 * share completes, fails or is cancelled.
	 */
	private void doShareToQQ(final Bundle params) {
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
			mTencent.shareToQQ(this, params, new BaseUiListener());
	}

	private void doShareToQzone(final Bundle params) {
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
			mTencent.shareToQzone(this, params, new QzoneBaseUiListener());
	}
	
	/**
	 * onComplete broadcasts UnitDetailActivity.Action_SHARE so that another screen can react to
	 * the share; every branch finishes this activity.
	 */
	class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			sendBroadcast(new Intent(UnitDetailActivity.Action_SHARE));
			finish();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onCancel() {
			Toast.makeText(ShareActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Same three outcomes as BaseUiListener, used for Qzone requests.
	 */
	class QzoneBaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			sendBroadcast(new Intent(UnitDetailActivity.Action_SHARE));
			finish();
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onCancel() {
			Toast.makeText(ShareActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Passes results returned from the QQ app to the Tencent SDK. The SDK reports them to a new
	 * BaseUiListener, whose callbacks match QzoneBaseUiListener's, so Qzone results end the same
	 * way.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
	}
	
	/**
	 * Each of these title getters returns the same mShareTitle.
	 */
	private String getWxShareTitle() {
		return mShareTitle;
	}
	private String getWxQuanShareTitle() {
		return mShareTitle;
	}
	private String getWeiboShareTitle() {
		return mShareTitle;
	}
	private String getQQShareTitle() {
		return mShareTitle;
	}
	private String getQzoneShareTitle() {
		return mShareTitle;
	}
	private String getMoreShareTitle() {
		return mShareTitle;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static bitmap reference on VideoDetailsActivity when this screen is destroyed,
		// so the bitmap is not kept after sharing.
		VideoDetailsActivity.shareBitmap = null;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Runs on the main thread so the toast and finish happen on the UI thread, whatever thread the
	 * Weibo listener called from.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WEIBO_SHARE_SUCCESS:
				//成功
				Toast.makeText(ShareActivity.this, "发送微博成功", Toast.LENGTH_SHORT).show();
				ShareActivity.this.finish();
				break;
			case WEIBO_SHARE_ERROR:
				//失败
				Toast.makeText(ShareActivity.this, "发送微博失败", Toast.LENGTH_SHORT).show();
				ShareActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ShareActivity.this.finish();
		}
	};
	/**
	 * A non-empty response that does not begin with the created-at JSON key posts no message, so
	 * the activity stays open with no toast.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				if (response.startsWith("{\"created_at\"")) {
					mHandler.sendEmptyMessage(100);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			mHandler.sendEmptyMessage(201);
		}
	};
	/**
	 * 微信分享
	 * @param byteArray
	 */
	private void shareToWX(int id, byte[] byteArray) {
		//初始化一个WXWebpageObject，填写url
		WXWebpageObject webpage = new WXWebpageObject();
		// The WeChat page object links to the same share URL that Qzone uses.
		String webpageUrl = getWebUrl();
		webpage.webpageUrl = webpageUrl;
		
		//用WXWebpageObject 初始化一个WXMediaMessage对象，填写标题、描述 byte[] 
		WXMediaMessage msg = new WXMediaMessage(webpage);
		
		//标题
		msg.title = mShareContent.getShareTitle();
		//描述
		msg.description = mShareContent.getShareWxDescription();
		// 设置缩略图
		if (byteArray == null || byteArray.length == 0) {
			// Fallback thumbnail when the download gave nothing: the bundled drawable scaled to
			// 138x78.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.vedio2_bg);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 138, 78, true);
			bmp.recycle();
			byteArray = CoolStudyUtil.bmpToByteArray(thumbBmp, true);
		}
		msg.thumbData = byteArray;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		
		Map<String, String> extInfo = new HashMap<String, String>();
		
		if (id == R.id.wechatLy) {
			//发送给好友。
			req.scene = SendMessageToWX.Req.WXSceneSession;
			// The transaction is the scene name plus the current millis, e.g. "WXSceneSession" +
			// 1234 gives "WXSceneSession1234".
			req.transaction = buildTransaction("WXSceneSession");
			
			PeldarioApplication.getInstance().getPeldarioAnalytics()
			.shareUnit(mUnitDetail.getUnit_id(), mUnitDetail.getUnit_name(), Analytics.ShareChannelEnum.WeixinShare);
			
		} else if (id == R.id.quanLy){
			//发送到朋友圈。
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			req.transaction = buildTransaction("WXSceneTimeline");
			
			PeldarioApplication.getInstance().getPeldarioAnalytics()
			.shareUnit(mUnitDetail.getUnit_id(), mUnitDetail.getUnit_name(), Analytics.ShareChannelEnum.WeixinQuanShare);
		} else {
			//发送到好友。
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		
		// An id that matches neither button still sends to a chat, with no transaction and no
		// analytics event. The activity finishes right after sendReq without waiting for WeChat's
		// reply.
		api.sendReq(req);
		finish();
	}
	
	/**
	 * Builds a response handler that tags each result with requestKey and routes it to
	 * handleCommunicationMessage or handleCommunicationMessageOfFailure. The key is also set on
	 * the handler itself.
	 */
	public AsyncHttpResponseHandler getResponseHandler(final Type type, final String requestKey) {
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					final byte[] responseBody) {
				final Message msg  = new Message();
				Bundle data = new Bundle();
				data.putString("request_key", requestKey);
				msg.setData(data);
				// The body is decoded with the platform default charset before JSON parsing.
				String responseContent = new String(responseBody);
				Log.i(TAG, "Success! responseContent:" + responseContent);
				try {
					ResponseResult responseObj = 
							(ResponseResult)gson.fromJson(responseContent, type);
					// A reply that parses but carries no data becomes a failure, using the
					// server's own error code and message.
					if (responseObj.getData() == null){
						throw new AppException((byte) 8, responseObj.getError_code(), responseObj.getError_message());
					} 
					msg.what = 1;
					msg.obj = responseObj;
					handleCommunicationMessage(msg);
				} catch (AppException e) { 
					// what is 0 for a failure inside a successful HTTP reply, 1 for a success, and
					// 2 for a transport failure in onFailure.
					msg.what = 0;
					msg.obj = e;
					handleCommunicationMessageOfFailure(msg);
					return;
				} catch (RuntimeException e) {
					// A failure of the handler itself, after what was set to 1, is not a failed request.
					if (msg.what == 1) {
						throw e;
					}
					// This is reached when parsing itself throws, or when an empty body makes gson
					// return null and getData throws. The failure then carries the HTTP status
					// code and an empty message.
					msg.what = 0;
					msg.obj = new AppException((byte) 8, statusCode, "");
					handleCommunicationMessageOfFailure(msg);
				}  
			}
			
			@Override
			public void onRetry(int retryNo) {
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			// Transport or HTTP error: the failure carries the status code. The try around the log
			// absorbs the exception that new String throws when errorResponse is null.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				Log.i(TAG, "Failure! statusCode:" + statusCode);
				try {
					Log.i(TAG, "errorResponse: " + new String(errorResponse));
				} catch (Exception ex) {
				}
				Message msg = new Message();
				msg.what = 2;
				msg.obj = new AppException((byte) 1, statusCode, "");
				Bundle data = new Bundle();
				data.putString("request_key", requestKey);
				msg.setData(data);
				handleCommunicationMessageOfFailure(msg);
			}
		};
		// Setting the key on the handler as well as in each Message keeps both copies equal to the
		// key the caller passed.
		responseHandler.setRequestKey(requestKey);
		return responseHandler;
	}
	
	/**
	 * A null type yields only the millis, e.g. "1234"; otherwise the type name is the prefix.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		
	}
	
	
	/**
	 * Weibo OAuth callback. Only a parsed, session-valid token is saved and used to post, so an
	 * invalid token does nothing further and shows no toast.
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			if (accessToken != null && accessToken.isSessionValid()) {
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(accessToken.getExpiresTime()));
				
				/**
				 * 保存Token到SharedPreferences
				 */
	            AccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);

	            //发送分享内容到微博。
				long uid = Long.parseLong(accessToken.getUid());
				// The status text is the Weibo description with the share URL appended directly,
				// without a separator. Its outcome reaches mListener and then mHandler.
				StatusesAPI mStatusesAPI = new StatusesAPI(accessToken);
				String mShareUrl = mShareContent.getShareUrl();
				String content = mShareContent.getShareWeiboDescription() + mShareUrl;
				mStatusesAPI.update(content, null, null, mListener);
			}
		}

		/**
		 * Cancel and error only show a toast; neither one closes the activity.
		 */
		@Override
		public void onCancel() {
			Toast.makeText(ShareActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ShareActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
			Log.e("WeiboException", e.getMessage());
		}
	}

    /**
     * Forwards taps on the "more" button to moreShare, the system chooser path.
     */
    class MoreShareListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			moreShare();
		}
    }
}
