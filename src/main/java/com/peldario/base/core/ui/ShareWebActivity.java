/*
 * Shows a bottom-anchored share panel for a Banner passed in the launching intent, and sends its
 * link to WeChat chat or Moments, QQ, a separate Weibo screen, the system browser or the
 * clipboard. onCreate reads the banner, stretches the window across the screen and binds each
 * panel entry to a handler, and each of these paths finishes the activity once it has acted.
 * Results that arrive later come back through listeners: QQ results through onActivityResult into
 * BaseUiListener, Weibo status posts through mListener into mHandler, and HTTP replies from
 * getResponseHandler into handler. Page timing goes to Umeng and TalkingData in onResume and
 * onPause.
 */
package com.peldario.base.core.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.Banner;
import com.peldario.base.core.base.cache.FileCache;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.http.AsyncHttpResponseHandler;
import com.peldario.base.core.share.sinaweibo.AccessTokenKeeper;
import com.peldario.base.core.util.CoolStudyUtil;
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
import com.tencent.connect.share.QQShare;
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;

/**
 * 一般用于分享HTML相关信息，可以分享到微信/微信朋友圈
 */
public class ShareWebActivity extends Activity{
	/**
	 * Tag for the log lines written by the callbacks that getResponseHandler builds.
	 */
	private final String TAG= "ShareActivity";

    /**
     * Codes that mListener posts to mHandler; mHandler acts on the success and error codes and
     * ignores any other value.
     */
    private final int WEIBO_SHARE_SUCCESS =100;
    private final int WEIBO_SHARE_SUCCESS_OTHER =101;
    private final int WEIBO_SHARE_ERROR = 201;

	private IWXAPI api;
	/**
	 * Set in onCreate from the launching intent; every share path reads its URL, title,
	 * description or image key, so it must be non-null from then on.
	 */
	private Banner banner;

    private SsoHandler mSinaWeiboSsoHandler;
    private IWeiboShareAPI  mWeiboShareAPI;
	
	private LinearLayout wechatLy;
	private LinearLayout sinaweiboLy;
	private LinearLayout quanLy;
	private LinearLayout qqLy;
	private Button cancelBtn;
    private LinearLayout openInBrowserLy;
    private LinearLayout copyUrlLy;


	/**
	 * Copy of the banner URL taken in onCreate; the copy-link handler puts this value on the
	 * clipboard, while the other paths read the URL from banner again.
	 */
	private String activityUrl;

    private String shareVideoKey=UUID.randomUUID().toString();
    /**
     * Parses HTTP reply bodies into the Type passed to getResponseHandler.
     */
    private  Gson gson = new Gson();
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName()); //友盟
		MobclickAgent.onPause(this); //友盟
		TCAgent.onPause(this);       //talkingdata
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName()); //友盟
		MobclickAgent.onResume(this); // 友盟
		TCAgent.onResume(this);       //talkingdata
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.shareweb_activity);

        //新浪微博SDK初始化
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        //判断是否安装微博客户端
        boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
        // Registration with the Weibo client happens only when it is installed; initWeiboShare
        // creates and registers only while the field is null, so it leaves an instance made here
        // as it is.
        if(isInstalledWeibo){
            mWeiboShareAPI.registerApp();
        }

		WindowManager m = getWindowManager();
	    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
	    android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
	    // Full display width together with the bottom gravity below makes the window span the
	    // screen and sit against its lower edge.
	    p.width = (int) (d.getWidth() *1);    //宽度为屏幕宽度
	    p.alpha = 1.0f;      //设置本身透明度
	    getWindow().setAttributes(p);     //设置生效
	    getWindow().setGravity(Gravity.BOTTOM);//设置靠底部对齐

		// The launching intent must carry a Serializable Banner under "banner"; if it is absent,
		// the getActivityUrl call on the next line throws a NullPointerException.
		banner = (Banner) this.getIntent().getSerializableExtra("banner");

        activityUrl = banner.getActivityUrl();

		wechatLy = (LinearLayout)findViewById(R.id.wechatLy);
		quanLy = (LinearLayout)findViewById(R.id.quanLy);
		sinaweiboLy = (LinearLayout)findViewById(R.id.sinaweiboLy);
		// Both WeChat entries share one listener class, which picks chat or Moments from the id of
		// the clicked view.
		wechatLy.setOnClickListener(new WXShareClickListener());
		quanLy.setOnClickListener(new WXShareClickListener());
		sinaweiboLy.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Weibo sharing is handed to WeiboEntryActivity instead of going through
				// mWeiboShareAPI here.
				weiboShare();
			}
		});
		qqLy = (LinearLayout)findViewById(R.id.qqLy);
		qqLy.setOnClickListener(new QQShareClickListener());

        openInBrowserLy = (LinearLayout)this.findViewById(R.id.openintbrowser_ly);
        openInBrowserLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeldarioApplication.getInstance().getPeldarioAnalytics().shareWeb(Analytics.ShareChannelEnum.OpenBrowser);

                Intent intent = new Intent();
                // The banner URL is parsed as given; ACTION_VIEW lets the system choose an app for
                // it, and startActivity throws ActivityNotFoundException if no app matches.
                intent.setData(Uri.parse(banner.getActivityUrl()));
                //指定action
                intent.setAction(Intent.ACTION_VIEW);
                ShareWebActivity.this.startActivity(intent);
                ShareWebActivity.this.finish();
            }
        });

        copyUrlLy = (LinearLayout)this.findViewById(R.id.copyurl_ly);
        copyUrlLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeldarioApplication.getInstance().getPeldarioAnalytics().shareWeb(Analytics.ShareChannelEnum.CopyUrl);

                // android.content.ClipboardManager exists from Honeycomb (API 11) on; older
                // releases offer only the android.text class, so the same clipboard service is
                // cast to whichever class the running release provides.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(activityUrl);
                }else{
                    android.text.ClipboardManager cmb = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    cmb.setText(activityUrl);
                }

                displayToast("已复制");
                ShareWebActivity.this.finish();

            }
        });

		cancelBtn = (Button) findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareWebActivity.this.finish();
			}
		});
		
		// Runs after all views are bound; WXShareClickListener calls api.sendReq, so api must be
		// set before any WeChat click.
		this.initWXShare();
	}

    public void displayToast(String str) {
        Toast toast = Toast.makeText(this, str,Toast.LENGTH_SHORT);
        toast.show();
    }
	

	
	/**
	 * Creates the WeChat handle that WXShareClickListener sends through and registers the app id
	 * with it.
	 */
	private void initWXShare(){
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	private void initWeiboShare(){
        if (mWeiboShareAPI == null) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
            mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
        }		
	}

    /**
     * Returns the banner URL unchanged; qqShare uses it as the share target.
     */
    private String getWebUrl(){
        String webpageUrl = banner.getActivityUrl();
        return webpageUrl;
    }

    /**
     * Builds a plain-text ACTION_SEND whose subject wraps the video title and whose body adds a
     * fixed attribution suffix and the URL, then shows the system chooser and closes this screen.
     */
    private void moreShare(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        String url = banner.getActivityUrl();
        String SUBJECT = "瞧一瞧, 看一看~【"+banner.getVideo_title()+"】";
        String text = SUBJECT
                + "(分享自#乐知课堂#Android客户端@乐知课堂网)"
                + url;
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, "乐知课堂"));
        finish();
    }
    
    /**
     * Sends a text-only message through mWeiboShareAPI, which onCreate always creates; the
     * transaction id is the current time in milliseconds.
     */
    private void sendWeiboShareObject(){
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getWeiboTextObj();
        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);    	
    }
   
    
    private TextObject getWeiboTextObj(){
        TextObject textObject = new TextObject();
        textObject.text = getSharedText();
        return textObject;
    }
    /**
     * Joins description, suffix and URL with no separators; description "Lesson" and URL "u" give
     * "Lesson", then the suffix, then "u".
     */
    private String getSharedText(){
        String mShareUrl = banner.getActivityUrl();
        String SUBJECT = banner.getVideo_desc();
        String content = SUBJECT
                + "(分享自#乐知课堂#Android客户端@乐知课堂网)"
                + mShareUrl;
        return content;
    }
    /**
     * Returns null unless the cached image file exists and decodes; the decoded bitmap only serves
     * as that check, and the object carries the path from FileCache.getSavePath.
     */
    private ImageObject getWeiboImageObj(){
    	ImageObject imgObject = null;
        if( FileCache.getFile(banner.getVideo_image()).exists()){
            Bitmap bt = BitmapFactory.decodeFile(FileCache.getFile(banner.getVideo_image()).getPath());
            if(bt!=null){
	        	imgObject = new ImageObject();
	    		imgObject.imagePath = FileCache.getSavePath(banner.getVideo_image());
            }
        }
    	
    	return imgObject;
    }  
    
    
    /**
     * Records the analytics event, then passes the banner and share_type 2 to WeiboEntryActivity
     * and closes this panel.
     */
    private void weiboShare(){
        PeldarioApplication.getInstance().getPeldarioAnalytics().shareWeb(Analytics.ShareChannelEnum.XinlangShare);
    	
		Intent intent = new Intent(this, WeiboEntryActivity.class);
		intent.putExtra("banner", banner);
		intent.putExtra("share_type", 2);  
		startActivity(intent);
		
    	this.finish();
    }
    
    
	/**
	 * Builds the QQ share Bundle from the banner and starts the share; the click listener passes
	 * only QQ_SHARE.
	 */
	private void qqShare(int type){
        int mExtarFlag = 0x00;

        String s = "瞧一瞧, 看一看~【"+banner.getVideo_title()+"】";
        String mShareUrl = this.getWebUrl();

        Map<String, Object> params = new HashMap<String,Object>();

        // QQ_SHARE leaves the extra flag at 0, QZONE_SHARE sets QQShare's QZONE_AUTO_OPEN flag,
        // and any other value keeps 0.
        switch(type){
            case  QQ_SHARE:{

                break;
            }
            case QZONE_SHARE:
                mExtarFlag |= QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;
                break;
            default:
                break;
        }

        Bundle params2 = new Bundle();
        params2.putString(QQShare.SHARE_TO_QQ_TITLE, banner.getVideo_title());
        params2.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mShareUrl);
        params2.putString(QQShare.SHARE_TO_QQ_SUMMARY, banner.getVideo_desc());
        // The image entry is the raw video_image value, whereas the WeChat path reads that key
        // through FileCache.
        params2.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, banner.getVideo_image());
        params2.putString(QQShare.SHARE_TO_QQ_APP_NAME,  "乐知课堂");
        params2.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params2.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtarFlag);

        doShareToQQ(params2);

        // Recorded after shareToQQ returns, before the outcome is known.
        PeldarioApplication.getInstance().getPeldarioAnalytics().shareWeb(Analytics.ShareChannelEnum.QQShare);

	}
	
	private void doShareToQQ(Bundle params) {
		 // A new Tencent instance is made for each share; its result arrives through
		 // onActivityResult, which hands it to a fresh BaseUiListener.
		 Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
	     mTencent.shareToQQ(this, params,  new BaseUiListener());
	}
	
	class WXShareClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			// Without the WeChat package, a toast is shown and the panel closes before any message
			// is built.
			if(!CoolStudyUtil.isAvilible(ShareWebActivity.this, "com.tencent.mm"))
            {
               Toast.makeText(ShareWebActivity.this, "检测到您手机未安装微信，暂不能分享。", Toast.LENGTH_LONG).show();
               ShareWebActivity.this.finish();
               return;
            } 
			
			WXWebpageObject webpage = new WXWebpageObject();
			String webpageUrl = banner.getActivityUrl();
			webpage.webpageUrl = webpageUrl;


			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = banner.getVideo_title();
			msg.description = banner.getVideo_desc();

			Bitmap thumb = null;
			
			// Uses the cached cover image if the file exists and decodes; otherwise it falls back
			// to the bundled drawable, so thumb is never left null.
			if(FileCache.getFile(banner.getVideo_image()).exists()){
				Bitmap bt = BitmapFactory.decodeFile(FileCache.getFile(banner.getVideo_image()).getPath());
				if(bt!=null){
					thumb = bt;
				}else{
					thumb = BitmapFactory.decodeResource(getResources(), R.drawable.vedio2_bg);
				}
			}else{
				thumb = BitmapFactory.decodeResource(getResources(), R.drawable.vedio2_bg);
			}
			
			// The thumbnail is drawn unscaled at the top-left of a 138×78 ARGB_4444 bitmap, so a
			// larger source is cut to that corner and a smaller one leaves the rest blank.
			Bitmap bp = Bitmap.createBitmap(138, 78, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bp);
			Paint paint = new Paint();
			canvas.drawBitmap(thumb, 0, 0, paint);

			msg.thumbData = CoolStudyUtil.bmpToByteArray(bp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			Map<String, Object> params = new HashMap<String,Object>();
			int id = v.getId();
			// The wechatLy entry sends to a chat and quanLy to Moments; any other id falls back to
			// a chat without an analytics event.
			if (id == R.id.wechatLy) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
                PeldarioApplication.getInstance().getPeldarioAnalytics().shareWeb(Analytics.ShareChannelEnum.WeixinShare);
			} else if (id == R.id.quanLy) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
                PeldarioApplication.getInstance().getPeldarioAnalytics().shareWeb(Analytics.ShareChannelEnum.WeixinQuanShare);
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}

			// The activity closes right after sending; no WeChat response is handled here.
			api.sendReq(req);
			
			ShareWebActivity.this.finish();
		}
		
		/**
		 * Prefixes the current milliseconds with the type, e.g. "webpage" at 12345 ms gives
		 * "webpage12345"; a null type yields the digits alone.
		 */
		private String buildTransaction(final String type){
			return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}
	}
	
	/**
	 * Starts a QQ share only when the clicked view is the qqLy entry.
	 */
	class QQShareClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.qqLy) {
				qqShare(QQ_SHARE);
			}
		}
	}
	
	/**
	 * Final fields with literal values are constant variables, which lets qqShare use them as case
	 * labels even though they are declared after it.
	 */
	private final int QQ_SHARE=0;
	private final int QZONE_SHARE=1;

	
	/**
	 * Click handler that opens the system share chooser through moreShare.
	 */
	class MoreShareListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
           moreShare();
		}
	}
	

	
    @Override
    protected void onNewIntent(Intent intent) 
    { 
    	super.onNewIntent(intent);
    }	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the Tencent SDK so a pending QQ share reaches BaseUiListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
	}
	
	@Override 
    protected void onDestroy() { 
    	super.onDestroy(); 
    	// Drops the static shared bitmap held by VideoDetailsActivity when this screen is
    	// destroyed.
    	VideoDetailsActivity.shareBitmap = null;
    }	
	
	
	
    @Override  
    protected void onStart() {  
        super.onStart();  
    }  

    	
    /**
	 * 新浪微博分享事件处理器
	 */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                // Only a body starting with {"created_at" counts as success; an empty or other
                // body posts nothing, so the activity stays open.
                if (response.startsWith("{\"created_at\"")) {
                    // 调用成功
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
	 * On valid authorization, saves the token and posts the banner text as a new status through
	 * StatusesAPI, reporting to mListener.
	 */
	private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken accessToken = Oauth2AccessToken
                    .parseAccessToken(values);
            // A null or expired token skips both saving and posting without feedback.
            if (accessToken != null && accessToken.isSessionValid()) {
                String date = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        .format(new java.util.Date(accessToken.getExpiresTime()));
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);
                long uid = Long.parseLong(accessToken.getUid());
                //以下是分享内容，其中 mListener是上面创建的那个内部类

                StatusesAPI mStatusesAPI = new StatusesAPI(accessToken);

                String mShareUrl = banner.getActivityUrl();
                String SUBJECT = banner.getVideo_desc();
                // Same layout as getSharedText but with a different attribution suffix.
                String content = SUBJECT
                        + "(分享自 @乐知课堂网 Android客户端)"
                        + mShareUrl;
                mStatusesAPI.update(content, null, null, mListener);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(ShareWebActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            Log.e("WeiboException", e.getMessage());
        }

        @Override
        public void onCancel() {
            Toast.makeText(ShareWebActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
        }
    }
	
	
	/**
	 * Shows the Weibo outcome on the main thread and closes the panel after either the success or
	 * the error code.
	 */
	Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
	            case WEIBO_SHARE_SUCCESS:{
	                Toast.makeText(ShareWebActivity.this, "发送微博成功", Toast.LENGTH_SHORT).show();
	                ShareWebActivity.this.finish();
	            }
	            break;

	            case WEIBO_SHARE_ERROR:{
	                Toast.makeText(ShareWebActivity.this, "发送微博失败", Toast.LENGTH_SHORT).show();
	                ShareWebActivity.this.finish();
	            }
	            break;
	            default:
	            	break;
            }  
        }  
     };     
	
     
    /**
     * Every QQ outcome, success, error or cancel, shows a toast and closes the panel.
     */
    class BaseUiListener implements IUiListener {

        public void onComplete(Object response) {
        	Toast.makeText(ShareWebActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        	ShareWebActivity.this.finish();
        }

        public void onError(UiError e) {
        	Toast.makeText(ShareWebActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        	ShareWebActivity.this.finish();
        }

        public void onCancel() {
	    	Toast.makeText(ShareWebActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
	    	ShareWebActivity.this.finish();
        }
    }     
     
    
    // 收到任意消息即关闭当前页面
	Handler handler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		ShareWebActivity.this.finish();
    	}
 
    };

      
    
    
    /**
     * Wraps an HTTP reply into a Message for handler: what 1 with the parsed ResponseResult, 0
     * with an AppException for a parse or data error, 2 with an AppException for a transport
     * failure, each tagged with requestKey.
     */
    public AsyncHttpResponseHandler getResponseHandler(final Type type,
			final String requestKey) {
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("request_key", requestKey);
				msg.setData(data);
				// Decodes the body with the platform default charset.
				String jsonResponse = new String(response);
				
				Log.i(TAG, "Success! responseContent:" + jsonResponse);
				try {
					// An empty body makes Gson return null, so getData throws a
					// NullPointerException, which the RuntimeException branch turns into a what-0
					// message carrying the HTTP status.
					ResponseResult responseObj = gson.fromJson(jsonResponse,	type);

					// A reply that parses but has no data counts as failure and carries the
					// server's error code and message.
					if (responseObj.getData() == null) {
						throw new AppException((byte) 8, responseObj.getError_code(),
								responseObj.getError_message());
					}
					msg.what = 1;// 成功
					msg.obj = responseObj;
				} catch (AppException e) {
					msg.what = 0;// 失败
					msg.obj = e;
				} catch (RuntimeException e) {
					msg.what = 0;
					msg.obj = new AppException((byte) 8, statusCode, "");
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				Log.i(TAG, "Failure! statusCode:" + statusCode);
				// Guarded so that a null or unreadable error body cannot stop the failure message
				// from being sent.
				try {
					Log.i(TAG, "errorResponse: " + new String(errorResponse));
				} catch (Exception ex) {

				}
				Message msg = new Message();
				msg.what = 2;// 失败
				msg.obj = new AppException((byte) 1, statusCode,"");
	
				Bundle data = new Bundle();
				data.putString("request_key", requestKey);
				msg.setData(data);
				handler.sendMessage(msg);
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		};
		// The key is also stored on the handler itself, besides being copied into each message
		// Bundle.
		responseHandler.setRequestKey(requestKey);
		return responseHandler;
	}     
    
}
