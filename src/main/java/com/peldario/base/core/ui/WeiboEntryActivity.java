/*
 * Performs one share to Sina Weibo and then closes. onCreate reads the share type and the matching
 * video, banner or share-content extras, builds a text message (plus the app logo for app shares)
 * and hands it to the Weibo SDK. The SDK's result comes back through handleWeiboResponse, either
 * when the activity is recreated or in onNewIntent. onResponse then shows a toast or broadcasts a
 * video-share event and posts to a handler that finishes the activity. Alongside this, a backend
 * share call is made when the application holds a user with an id; getResponseHandler parses
 * replies and routes them by request key to handleCommunicationMessage, which stores a returned
 * balance.
 */
package com.peldario.base.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.peldario.base.config.PeldarioConfig;
import com.peldario.base.core.R;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.Banner;
import com.peldario.base.core.base.bean.ShareContent;
import com.peldario.base.core.base.bean.VideoDetails;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.http.AsyncHttpResponseHandler;
import com.peldario.base.core.base.network.response.ShareVideoResult;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

import java.lang.reflect.Type;
import java.util.UUID;

import org.apache.http.Header;

public class WeiboEntryActivity extends Activity implements IWeiboHandler.Response{

    private IWeiboShareAPI mWeiboShareAPI;
    private final String TAG = WeiboEntryActivity.class.getSimpleName();
    
    /**
     * Intent extra key for the share type; onCreate reads the same literal string directly.
     */
    public static final String SHARE_TYPE = "share_type";
    /** 分享类型-分享视频 **/
    public static final int SHARE_TYPE_VIDEO = 1;
    /** 分享类型-分享Banner **/
    public static final int SHARE_TYPE_BANNER = 2;
    /** 分享类型-分享APP **/
    public static final int SHARE_TYPE_APP = 3;
    
    /**
     * One of the SHARE_TYPE constants, or 0 when the extra is absent, in which case getSharedText
     * returns null.
     */
    private int mShareType;
    
    private VideoDetails videoDetails;
    
    private Banner mBanner;
    
    private ShareContent mShareContent;
    
    /**
     * The download link uses PeldarioConfig.cache_dir as its pkgname value.
     */
    private String APP_DOWNLOAD_URL = "http://a.app.qq.com/o/simple.jsp?pkgname="+PeldarioConfig.cache_dir;
    
    /**
     * Used only by getResponseHandler to parse backend replies.
     */
    private Gson gson = new Gson();
    
    public void handleCommunicationMessage(Message msg) {
    	String responseKey = msg.getData().getString("request_key");
		// Only the reply to the latest shareVideo call is handled, and the balance is saved only
		// when the reported amount is greater than zero.
		if (shareVideoRequestKey.equals(responseKey)) {
			@SuppressWarnings("unchecked")
			ResponseResult<ShareVideoResult> responseResult = (ResponseResult<ShareVideoResult>) msg.obj;
			ShareVideoResult result = responseResult.getData();
			int amount = result.getAmount();
			if (amount > 0) {
				saveBalance(result.getBalance());
			}
		}
    }

    public void handleCommunicationMessageOfFailure(Message msg) {
    	// Shows a toast only for String or AppException payloads; any other object, such as a
    	// JsonParseException from getResponseHandler, produces no message.
    	if (msg != null) {
			final Object obj = msg.obj;
			if (obj instanceof String) {
				displayToast(obj.toString());
			}else if (obj instanceof AppException) {
				((AppException) obj).makeToast(this);
			}
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取视频详情
        videoDetails = (VideoDetails) getIntent().getSerializableExtra("videoDetails");
        //获取分享类型
        mShareType = getIntent().getIntExtra("share_type", 0);
        //获取广告分享数据
        mBanner = (Banner) getIntent().getSerializableExtra("banner");
        //获取分享内容
        mShareContent = (ShareContent) getIntent().getSerializableExtra("shareContent");
        // On a fresh start everything is sent right away. The intent extras must match the share
        // type or getSharedText fails on a null object.
        if (savedInstanceState != null) {
            // On recreation the share has already been sent, so only the SDK result carried by the
            // intent is handled and nothing is sent again.
            initWeiboShare();
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        } else {
            weiboShare();
        }
    }
    
    /**
     * 分享到微博
     * Shares to the weibo(Sina Weibo)
     */
    private void weiboShare() {
        initWeiboShare();
        sendWeiboShareObject();
        
    }
    /**
     * 初始化微博分享
     * The initialization to microblogging share
     */
    private void initWeiboShare() {
        // Created and registered at most once per activity instance, even though both the
        // recreation path and weiboShare call this method.
        if (mWeiboShareAPI == null) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
            mWeiboShareAPI.registerApp();
        }
    }
    /**
     * 向微博分享多媒体消息
     */
    private void sendWeiboShareObject() {
    	//调用分享接口
    	shareVideo();
        // The backend share call above runs for every share type, before the Weibo message is
        // built.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        
        /** 分享的信息, 文字信息
         * The weibo will be uploaded to the text information
         */
        weiboMessage.textObject = getWeiboTextObj();

        /** 分享App时,设置Logo
         */
        if(mShareType == SHARE_TYPE_APP){
        	// The logo bitmap is decoded from resources each time an app share is sent.
        	weiboMessage.imageObject = getWeiboImageObj();
        }
        /**
         * Transmission weibo objects man-machine interaction of weibo application request
         */
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // The SDK takes over from here, and the outcome arrives later through onResponse.
        mWeiboShareAPI.sendRequest(request);
    }
    
    /**
     * 分享App时的Logo图片
     */
    private ImageObject getWeiboImageObj(){
    	ImageObject imgObject = new ImageObject();
        imgObject.setImageObject(BitmapFactory.decodeResource(getResources(), R.drawable.applogo));
        return imgObject;
    }
    
    /**
     * 分享视频
     */
    private String shareVideoRequestKey = UUID.randomUUID().toString();
    private void shareVideo() {
    	 // Without a user that has an id no backend call is made, but the Weibo share itself still
    	 // goes ahead.
    	 if (PeldarioApplication.getInstance().getUser_2() == null || PeldarioApplication.getInstance().getUser_2().getUserId() == null) {
    		 return;
    	 }
    	 // A fresh key lets handleCommunicationMessage ignore replies to any earlier call.
    	 shareVideoRequestKey = UUID.randomUUID().toString();
	     AppContext.shareVideo(this, shareVideoRequestKey);
    }
    
    /**
     * 分享内容文本
     * The content of the share information
     */
    private TextObject getWeiboTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = getSharedText();
        return textObject;
    }
    /**
     *
     * @return 文本内容
     */
    private String getSharedText() {
        // Stays null when the share type matches no branch. For a video share the description is
        // followed directly by the share URL, with no separator between them.
        String sharedText = null;
        //分享视频
        if(mShareType == SHARE_TYPE_VIDEO){
        	String mShareUrl =  mShareContent.getShareUrl();
            //拼分享文本内容
        	sharedText = mShareContent.getShareWeiboDescription() + mShareUrl;
        }
        //分享Banner
        else if(mShareType == SHARE_TYPE_BANNER){
        	String mShareUrl = mBanner.getActivityUrl();
            // Wraps the banner's video title in the subject line, and the activity URL is appended
            // after the client suffix.
            String SUBJECT = "瞧一瞧, 看一看~【"+mBanner.getVideo_title()+"】";
            //拼分享文本内容
            sharedText = SUBJECT + "(分享自#知新#Android客户端@知新在线)"+ mShareUrl;
            
        }
        //分享App
        else if(mShareType == SHARE_TYPE_APP){
        	String SUBJECT = "发现个不错的应用#知新#，推荐给大家下载";
        	// App text is made of the subject, the download link, a mention, and then the client
        	// suffix.
        	sharedText = SUBJECT + APP_DOWNLOAD_URL + " @知新在线";
        	sharedText = sharedText + "(分享自#知新#Android客户端@知新在线)";
        }
        return sharedText;
    }
    
    /**
     * 保存余额
     * @param balance
     */
	private void saveBalance(String balance) {
		// Updates the in-memory user and also persists the same value under the "Balance"
		// preference key.
		PeldarioApplication.getInstance().getUser_2().setBalance(balance);
		SharedPreferencesManager sp = new SharedPreferencesManager(this);
		sp.saveString("Balance", balance);
	}
    
    /**
     * Builds a handler for one request; requestKey is put into each message's data so that
     * handleCommunicationMessage can match it, and type must describe a ResponseResult for the
     * cast below.
     */
    public AsyncHttpResponseHandler getResponseHandler(final Type type, final String requestKey) {
    	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
		    @Override
		    public void onStart() {
		        super.onStart();
		    }
		    
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				final Message msg = new Message();
				Bundle data = new Bundle();
				data.putString("request_key", requestKey);
				msg.setData(data);

				// The bytes are decoded with the platform default charset.
				String responseContent = new String(response);
				Log.i(TAG, "Success! responseContent:" + responseContent);
				try {
					@SuppressWarnings("unchecked")
					ResponseResult<Object> responseResult = (ResponseResult<Object>) gson.fromJson(responseContent, type);
					// An empty body, or a JSON null, parses to null and is treated as a parse
					// error.
					if (responseResult == null) {
						throw new JsonParseException("empty response");
					}
					// Missing data marks a server-side error: its code and message are wrapped in
					// an AppException of kind 8 and sent down the failure path with what = 0.
					if (responseResult.getData() == null) {
						throw new AppException((byte) 8, responseResult.getError_code(), responseResult.getError_message());
					}else{
						msg.what = 1;
						msg.obj = responseResult;
						handleCommunicationMessage(msg);
					}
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
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				Log.i(TAG, "Failure! statusCode:" + statusCode);
				try {
					// Building a String from a null errorResponse throws, and that exception is
					// ignored so logging cannot stop the failure dispatch.
					Log.i(TAG, "errorResponse: " + new String(errorResponse));
				} catch (Exception e2) {
				}

				Message msg = new Message();
				// what = 2 marks a transport failure, as distinct from 0 for parse or server
				// errors; the AppException carries the HTTP status code.
				msg.what = 2;
				msg.obj = new AppException((byte) 1, statusCode, "");
				Bundle data = new Bundle();
				data.putString("request_key", requestKey);
				msg.setData(data);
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
		
		handler.setRequestKey(requestKey);
		return handler;
	}
    public void displayToast(String message) {
    	Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
    	toast.show();
	}

	/**
	 * Any message finishes the activity. onResponse posts one, so finishing happens on a later
	 * pass of the main message loop rather than inside the SDK callback.
	 */
	Handler handler = new Handler(){

	    @Override
	    public void handleMessage(Message msg) {
	        finish();

        }
    };
    /**
     * 接收微博客户端请求的数据
     * Receiving microblogging (sina)Client request data
     * @param baseResp 微博请求数据对象
     *                 Microblogging request data objects
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // A successful video share broadcasts UnitDetailActivity.Action_SHARE instead of showing a
        // toast. Codes not listed here show nothing, but every path still ends by finishing the
        // activity.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
            	if(mShareType == SHARE_TYPE_VIDEO){
            		sendBroadcast(new Intent(UnitDetailActivity.Action_SHARE));
            	}else{
            		 Toast.makeText(this, "发送微博成功", Toast.LENGTH_SHORT).show();
            	}
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "取消微博分享", Toast.LENGTH_SHORT).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, 
                        baseResp.errMsg,
                        Toast.LENGTH_SHORT).show();
                break;
        }
        handler.sendEmptyMessage(1);
    }

    /**
     * @see {@link Activity#onNewIntent}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The SDK result arrives as a new intent and is ignored if the share API was never
        // initialised in this instance.
        if (mWeiboShareAPI != null) {
            mWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }
}
