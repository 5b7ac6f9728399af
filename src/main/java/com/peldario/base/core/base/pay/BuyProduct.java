/*
 * Runs a purchase of one product or activity product through Alipay, WeChat Pay or UnionPay. buy()
 * asks the server for a payment signature tagged with a fresh request key. The HTTP handler parses
 * the reply and passes it to handleCommunicationMessage, which, if the key still matches, hands
 * the signature to the SDK for the chosen pay type. Alipay results come back through
 * mAlipayHandler and reach the PayResultListener only on success; failures become toasts. The
 * context must be a BaseActivity, because the code casts it for toasts, HTTP calls and the
 * UnionPay plugin.
 */
package com.peldario.base.core.base.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldario.base.core.R;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.alipay.AlipayHelper;
import com.peldario.base.core.base.alipay.Result;
import com.peldario.base.core.base.bean.ActivityVIPProduct;
import com.peldario.base.core.base.bean.Product;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.http.AsyncHttpResponseHandler;
import com.peldario.base.core.base.network.http.ResponseHandlerInterface;
import com.peldario.base.core.base.network.requestForm.GetPaySignForm;
import com.peldario.base.core.base.network.response.PaySignResult;
import com.peldario.base.core.ui.BaseActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import org.apache.http.Header;

public class BuyProduct {

	private final String TAG = "BuyProduct";
	public static final int RQF_PAY = 1;

	public static final String PAY_RESULT_KEY = "pay_result";

	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	private Context mContext;
	private Product mProduct;
	private ActivityVIPProduct mActivityProduct;
	private EPayType mEPayType;
	private Gson gson = new Gson();
	private String getAlipaySignRequestKey = UUID.randomUUID().toString();
	private String getUnionPayTnRequestKey = UUID.randomUUID().toString();
	private String getWxPaySignRequestKey = UUID.randomUUID().toString();
	/**
	 * Replaced with a new UUID on each getPaySign call, so a reply still carrying an older key no
	 * longer matches in handleCommunicationMessage and is dropped.
	 */
	private String getPaySignRequestKey = UUID.randomUUID().toString();

	/**
	 * Called only from mAlipayHandler, when Alipay reports status 9000.
	 */
	private PayResultListener mCallBack;

	public static interface PayResultListener {
		public void onPaySuccess(String val);

	}

	/**
	 * Exactly one of mProduct and mActivityProduct is set, depending on the constructor, and that
	 * choice decides which form field getPaySign sends. For WeChat the IWXAPI is created and
	 * registered here, because payProductForWeChat uses iwxapi with no null check.
	 */
	public BuyProduct(Context context, Product pProduct, EPayType pEPayType,
			PayResultListener pCallBack) {
		mContext = context;
		mProduct = pProduct;
		mEPayType = pEPayType;
		mCallBack = pCallBack;
		if (mEPayType == EPayType.WeChat) {
			iwxapi = WXAPIFactory.createWXAPI(mContext, null);
			iwxapi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
		}

	}

	public BuyProduct(Context context, ActivityVIPProduct pActivityProduct,
			EPayType pEPayType, PayResultListener pCallBack) {
		mContext = context;
		mActivityProduct = pActivityProduct;
		mEPayType = pEPayType;
		mCallBack = pCallBack;
		if (mEPayType == EPayType.WeChat) {
			iwxapi = WXAPIFactory.createWXAPI(mContext, null);
			iwxapi.registerApp("WECHAT_APP_ID_PLACEHOLDER");
		}

	}

	/**
	 * 1-alipay 2-unionpay 3-wcpay
	 */
	public void buy() {
		// This only requests the signature; payment starts later from the HTTP callback, so buy()
		// returns before anything is paid.
		getPaySign();
	}

	private void getPaySign() {
		GetPaySignForm form = new GetPaySignForm();
		// mProduct is checked first; an instance built from an activity product leaves it null, so
		// activity_id is sent instead.
		if (mProduct != null) {
			form.setProduct_id(mProduct.getProduct_id());
		} else if (mActivityProduct != null) {
			form.setActivity_id(mActivityProduct.getActivity_id());
		}
		// The EPayType code goes into the form, for example 3 for WeChat.
		form.setPurchases_type(mEPayType.purchases_type);
		getPaySignRequestKey = UUID.randomUUID().toString();
		// The TypeToken keeps the full generic type, so Gson in onSuccess builds a typed
		// PaySignResult instead of a generic map.
		Type type = new TypeToken<ResponseResult<PaySignResult>>() {
		}.getType();
		AppContext.getPaySign(form, (BaseActivity) mContext,
				getResponseHandler(getPaySignRequestKey, type));
		return;
	}

	private void onAlipayGetSign(String signResultStr) {
		AlipayHelper alipayHelper = new AlipayHelper(mContext,
				signResultStr, mAlipayHandler);
		alipayHelper.pay();
	}

	private void onUnionpayGetTN(String tn) {
		// The TN is passed with mode "00", the same value that mMode holds.
		doStartUnionPayPlugin(tn, "00");
	}

	public void handleCommunicationMessage(Message message) {
		String request_key = message.getData().getString("request_key");
		// Replies with any other key are ignored. Data is non-null here, because onSuccess throws
		// an AppException before calling this when getData() is null.
		if (getPaySignRequestKey.equals(request_key)) {
			@SuppressWarnings("unchecked")
			ResponseResult<PaySignResult> result = (ResponseResult<PaySignResult>) message.obj;
			PaySignResult paySignResult = result.getData();
			// The one sign field carries a different payload per channel: the Alipay order string,
			// WeChat PayReq JSON, or the UnionPay transaction number.
			String sign = paySignResult.getSign();
			switch (mEPayType) {
			case Alipay:
				onAlipayGetSign(sign);
				break;
			case WeChat:
				payProductForWeChat(sign);
				break;
			case Unionpay:
				onUnionpayGetTN(sign);
				break;
			default:
				break;
			}
		}

	}

	IWXAPI iwxapi;

	private void payProductForWeChat(String sign) {
		try {
			// The sign string must be JSON whose keys match PayReq's fields; a parse error or a
			// sendReq failure is caught and shown as a WeChat payment failure toast.
			PayReq req = gson.fromJson(sign, PayReq.class);
			iwxapi.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
			((BaseActivity) mContext).displayToast("微信支付失败");
		}
	}

	public void handleCommunicationMessageOfFailure(Message message) {
		// A String payload is toasted as is, an AppException builds its own toast, and any other
		// payload is dropped without notice.
		if (message != null) {
			Object o = message.obj;
			if (o instanceof String) {
				((BaseActivity) mContext).displayToast(o.toString());
			} else if (o instanceof AppException) {
				((AppException) o).makeToast(mContext);
			}
		}
	}

	private ResponseHandlerInterface getResponseHandler(
			final String requestKey, final Type type) {
		// Each request gets its own handler and progress dialog, and requestKey is captured so the
		// reply can be matched to the request that made it.
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

			public Dialog m_Dialog;

			public void onStart() {
				// The dialog is built on the first start and reused if onStart runs again on the
				// same handler.
				if (m_Dialog == null) {
					View view = LayoutInflater.from(mContext).inflate(
							R.layout.progressdialog, null);
					m_Dialog = new Dialog(mContext,
							R.style.indeterminate_dialog);
					m_Dialog.setCanceledOnTouchOutside(false);
					m_Dialog.setContentView(view);
				}
				m_Dialog.show();
				if (m_Dialog.isShowing()) {
					// Back cancels the dialog while it is showing, and otherwise falls through to
					// the activity's back handling; the back key is always reported as handled.
					m_Dialog.setCancelable(true);

					m_Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							boolean handled = false;
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (m_Dialog.isShowing()) {
									m_Dialog.cancel();
								} else {
									((BaseActivity) mContext).onBackPressed();
								}
								handled = true;
							}
							return handled;
						}
					});
				}

			}

			@Override
			public void onFinish() {
				super.onFinish();

				if (m_Dialog != null) {
					// The null check covers a finish with no dialog created yet.
					m_Dialog.cancel();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("request_key", requestKey);
				msg.setData(bundle);
				// The bytes are decoded with the platform default charset.
				String responseContent = new String(response);
				Log.i(TAG, "Success! responseContent:" + responseContent);
				try {
					ResponseResult<?> responseObj = gson.fromJson(
							responseContent, type);
					// A reply with no data becomes an AppException carrying the server's error
					// code and message, so it takes the failure path and shows a toast instead of
					// reaching handleCommunicationMessage.
					if (responseObj.getData() == null) {
						throw new AppException(
								(byte) 8,
								responseObj.getError_code(),
								responseObj.getError_message());
					}
					// The what codes (1 here, 0 and 2 on failure) are set, but both handlers read
					// only request_key and obj.
					msg.what = 1;
					msg.obj = responseObj;
					handleCommunicationMessage(msg);

				} catch (AppException e) {
					msg.what = 0;
					msg.obj = e;
					handleCommunicationMessageOfFailure(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] response, Throwable e) {
				// Logging is wrapped because response may be null on failure; new String(null)
				// throws a NullPointerException, which is swallowed here.
				try {
					Log.i(TAG, "Failure! statusCode:" + statusCode
							+ ", errorResponse: " + new String(response));
				} catch (Exception te) {

				}
				String errStr = "";
				// Only status 500 gets a fixed user message; every other code carries an empty
				// message into the AppException.
				if (statusCode == 500) {
					errStr = "系统开了个小差";
				}

				Message msg = new Message();
				msg.what = 2;
				msg.obj = new AppException((byte) 3,
						statusCode, errStr);
				Bundle bundle = new Bundle();
				bundle.putString("request_key", requestKey);
				msg.setData(bundle);
				handleCommunicationMessageOfFailure(msg);
			}

			@Override
			public void onRetry(int retryNo) {
			}

		};
		responseHandler.setRequestKey(requestKey);
		return responseHandler;
	}

	/* =============================支付宝=================================== */
	private Handler mAlipayHandler = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj must be the raw Alipay result string, since it is cast and wrapped before
			// what is checked.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case 1: {
				result.parseResult();
				// The status decides the outcome: 9000 calls the listener with the result text,
				// 6001 shows the cancellation toast, and anything else toasts the result text
				// itself.
				String resultStatus = result.getResultStatusCode();
				// 通常只需要对resultStatus为9000（代表支付成功）的情况进行处理
				if ("9000".equals(resultStatus)) {
					mCallBack.onPaySuccess(result.getResult());
				} else if ("6001".equals(resultStatus)) {
					((BaseActivity) mContext).displayToast("您已取消支付");
				} else {
					((BaseActivity) mContext).displayToast(result.getResult());

				}
			}
				break;
			default:
				break;
			}
		}
	};

	/* ===================银联================ */

	Thread GetTnThread = new Thread(new Runnable() {

		@Override
		public void run() {

			String tn = null;
			try {
				String url = System.getProperty("app.unionpay.url", "http://202.101.25.178:8080/sim/gettn");
				URL myURL = new URL(url);
				URLConnection ucon = myURL.openConnection();
				ucon.setConnectTimeout(120000);
				InputStream is = ucon.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int i;
				while ((i = is.read()) != -1) {
					baos.write(i);
				}
				tn = baos.toString();
				is.close();
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = mUnionpayHandler.obtainMessage();
			msg.obj = tn;
			mUnionpayHandler.sendMessage(msg);
		}
	});

	Handler mUnionpayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A null or empty TN shows an error dialog instead of starting the plugin.
			if (msg.obj == null || ((String) msg.obj).length() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("错误提示");
				builder.setMessage("网络连接失败,请重试!");

				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				String tn = (String) msg.obj;
				doStartUnionPayPlugin(tn, mMode);
			}
			super.handleMessage(msg);
		}
	};

	/*****************************************************************
	 * mMode参数解释： 0 - 启动银联正式环境 1 - 启动银联测试环境
	 *****************************************************************/
	private final String mMode = "00";

	/**
	 * Launches the UnionPay plugin activity from the BaseActivity, so mContext must be one; both
	 * callers here pass the mode "00".
	 */
	public void doStartUnionPayPlugin(String tn, String Mode) {
		UPPayAssistEx.startPayByJAR((BaseActivity) mContext, PayActivity.class, null,
				null, tn, Mode);
	}

}
