/*
 * Runs a payment screen where the user picks Alipay, WeChat or UnionPay and pays for either a
 * Product or an ActivityVIPProduct passed in the launching intent. onCreate reads the product and
 * the per-channel support flags, fills the price labels, shows only the allowed channels and
 * restores the last chosen channel from SharedPreferences. The pay button hands the product and
 * the current mEPayType to BuyProduct, with this activity as its result listener. Outcomes arrive
 * through mHandler for Alipay, through a registered broadcast for WeChat, or through
 * onActivityResult. Each success path ends in setResult(RESULT_OK) and finish().
 */
package com.peldario.base.core.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.peldario.base.config.PeldarioConfig;
import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.alipay.AlipayHelper;
import com.peldario.base.core.base.alipay.Result;
import com.peldario.base.core.base.bean.ActivityVIPProduct;
import com.peldario.base.core.base.bean.Product;
import com.peldario.base.core.base.bean.ProductEnum;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.response.AlipaySignResult;
import com.peldario.base.core.base.pay.BuyProduct;
import com.peldario.base.core.base.pay.EPayType;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.peldario.base.core.view.NestRadioGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PayActivity extends BaseActivity implements BuyProduct.PayResultListener{
	/**
	 * Mutable static seed for mEPayType; each new instance starts from whatever value it holds
	 * when the instance is constructed.
	 */
	public static EPayType DEFEUAL_PAY_TYPE = EPayType.Alipay;
	public static final String CHEESE_VIP_CODE = "vip_product_code";
	public static final String CHEESE_100_CODE = "cheese_100_product_code";
	public static final String CHEESE_1000_CODE = "cheese_1000_product_code";
	public static final String CHEESE_CODE_KEY = "cheese_code";
	public static final String PRODUCT_KEY = "product_key";
	public static final String PRODUCTID_KEY = "productId";
	public static final String ACTIVITYPRODUCT_KEY = "activity_product_key";
	public static final String ACTIVITYID_KEY = "activityId";
	public static final String PAY_RESULT_KEY = "pay_result";
	public static final String KEY_PAY_TYPE = "pay_type_key";
	public static final int RQF_PAY = 1;
	/**
	 * Random key for this instance; the two communication callbacks below only react to messages
	 * whose request_key equals it, so replies to other requests are ignored.
	 */
	private String getAlipaySignRequestKey = UUID.randomUUID().toString();

	private static final Map<ProductEnum, Integer> payResIdMap = new HashMap<ProductEnum, Integer>();
	/**
	 * Reverse lookup from the type string saved under PAY_RESULT_KEY to its EPayType, used in
	 * onCreate to restore the last chosen channel.
	 */
	private static final Map<String, EPayType> payTypeMap;
	private NestRadioGroup mPayRadioGroup;
	private EPayType mEPayType = PayActivity.DEFEUAL_PAY_TYPE;
	private String price = null;
	private Product mProduct;
	private ActivityVIPProduct mActivityProduct;
	private TextView alipayPriceTx;
	private TextView weChatPriceTx;
	private TextView unionPayPriceTx;
	private boolean isSupportAlipay = true;
	private boolean isSupportWeChat = true;
	private boolean isSupportUnionpay = true;

	static {
		payResIdMap.put(ProductEnum.CHEESE, R.layout.pay_order_100);
		payResIdMap.put(ProductEnum.VIP, R.layout.pay_order_100);
		payTypeMap = new HashMap<String, EPayType>();
		payTypeMap.put(EPayType.Alipay.type, EPayType.Alipay);
		payTypeMap.put(EPayType.WeChat.type, EPayType.WeChat);
		payTypeMap.put(EPayType.Unionpay.type, EPayType.Unionpay);
	}
	private ImageView closeImg;

	@Override
	public void handleCommunicationMessage(Message message) {
		String request = message.getData().getString(
				"request_key");
		if (getAlipaySignRequestKey.equals(request)) {
			ResponseResult<AlipaySignResult> result = (ResponseResult<AlipaySignResult>) message.obj;
			AlipaySignResult alipaySignResult = result.getData();
			String sign = alipaySignResult.getSign();
			AlipayHelper alipayHelper = new AlipayHelper(this, sign, mHandler);
			alipayHelper.pay();
		}
	}

	@Override
	public void handleCommunicationMessageOfFailure(Message message) {
		super.handleCommunicationMessageOfFailure(message);
		String request = message.getData().getString(
				"request_key");
		if (getAlipaySignRequestKey.equals(request)) {
			this.finish();
		}
	}

	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		topDivider.setVisibility(View.GONE);
		getIntent().getStringExtra(CHEESE_CODE_KEY);
		mProduct = (Product) getIntent().getSerializableExtra(PRODUCT_KEY);
		mActivityProduct = (ActivityVIPProduct) getIntent().getSerializableExtra(ACTIVITYPRODUCT_KEY);
		isSupportAlipay = getIntent().getBooleanExtra("isSupportAlipay",true);
		isSupportWeChat = getIntent().getBooleanExtra("isSupportWeChat",true);
		isSupportUnionpay = getIntent().getBooleanExtra("isSupportUnionpay",true);
		// At least one of the two product extras is needed; with neither, finish() is requested
		// and no layout or price is set up.
		if(mProduct == null && mActivityProduct == null){
			finish();
		}else{
			// A Product takes precedence over an ActivityVIPProduct when both are passed; the pay
			// button uses the same order.
			if(mProduct != null){
				price = mProduct.getProduct_price();
			}else if(mActivityProduct != null){
				price = mActivityProduct.getPrice();
			}

			// CHEESE and VIP map to the same layout, and the CHEESE entry is used for every
			// product.
			setContentView(payResIdMap.get(ProductEnum.CHEESE));
			Button payBtn = (Button) findViewById(R.id.pay_btn);
			payBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For a Product, analytics are logged on every tap, before the WeChat install
					// check, so a tap that ends in the toast is still counted; for an activity
					// product they are logged only after a BuyProduct is built, with any exception
					// caught.
					if(mProduct != null){
						PeldarioApplication.getInstance().getPeldarioAnalytics().buyProdect(mProduct.getProductType(),mProduct.getProduct_id(),mProduct.getProduct_name());
						PeldarioApplication.getInstance().getPeldarioAnalytics().payType(mEPayType);
					}

					// WeChat is only attempted when the WeChat app package is installed; otherwise
					// a toast explains that payment is not possible and nothing is bought.
					if(mEPayType == EPayType.WeChat && !CoolStudyUtil.isAvilible(PayActivity.this,"com.tencent.mm")){
						Toast.makeText(PayActivity.this,"检测到您手机未安装微信，暂不能支付。",Toast.LENGTH_LONG).show();
					}else{
						BuyProduct buyProduct = null;
						if(mProduct != null){
							buyProduct = new BuyProduct(PayActivity.this,mProduct,mEPayType,PayActivity.this);
						}else if(mActivityProduct != null){
							buyProduct = new BuyProduct(PayActivity.this,mActivityProduct,mEPayType,PayActivity.this);
							try {
								PeldarioApplication.getInstance().getPeldarioAnalytics().buyProdect(mActivityProduct.getProductType(),mActivityProduct.getActivity_id(),mActivityProduct.getName());
								PeldarioApplication.getInstance().getPeldarioAnalytics().payType(mEPayType);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
						// The BuyProduct receives this activity as its PayResultListener, so
						// onPaySuccess is the callback for a completed purchase.
						if(buyProduct != null)buyProduct.buy();
					}
				}
			});
			alipayPriceTx = (TextView) findViewById(R.id.alipay_vip_price_tx);
			weChatPriceTx = (TextView) findViewById(R.id.wechat_vip_price_tx);
			unionPayPriceTx = (TextView) findViewById(R.id.unionpay_vip_price_tx);
			alipayPriceTx.setText("￥" + price);
			weChatPriceTx.setText("￥" + price);
			unionPayPriceTx.setText("￥" + price);
		}

		closeImg = (ImageView) findViewById(R.id.close_img);
		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPayRadioGroup = (NestRadioGroup) findViewById(R.id.pay_type_rg);
		RadioButton alipayRadioBtn = (RadioButton) findViewById(R.id.alipay_radiobtn);
		RadioButton unionPayRadioBtn = (RadioButton) findViewById(R.id.unionpay_radiobtn);
		RadioButton weChatPayRadioBtn = (RadioButton) findViewById(R.id.wechat_radiobtn);

		View weChatPayView = findViewById(R.id.wechat_pay_view);
		// The WeChat row needs both isK12App() and the intent flag, while the other two rows
		// depend only on their own flags.
		weChatPayView.setVisibility(isK12App() && isSupportWeChat ? View.VISIBLE : View.GONE);

		View aliPayView = findViewById(R.id.item_pay_alipay);
		aliPayView.setVisibility(isSupportAlipay ? View.VISIBLE : View.GONE);

		View unionpayView = findViewById(R.id.item_pay_unionpay);
		unionpayView.setVisibility(isSupportUnionpay ? View.VISIBLE : View.GONE);

		final SharedPreferencesManager spManager = new SharedPreferencesManager(this);
		// Last channel the user picked, saved by the listener below; null when nothing has been
		// saved yet.
		String payType = spManager.getString(PAY_RESULT_KEY);

		// The check-change listener is not registered yet, so the pay type is set here directly
		if(!isSupportAlipay){
			if(isSupportWeChat && isK12App()){
				mEPayType = EPayType.WeChat;
				weChatPayRadioBtn.setChecked(true);
			}else{
				mEPayType = EPayType.Unionpay;
				unionPayRadioBtn.setChecked(true);
			}
		}

		// Each user change updates mEPayType and saves the channel's type string, so the choice is
		// restored the next time the screen opens.
		mPayRadioGroup.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(NestRadioGroup group, CompoundButton view,
					int checkedId) {
				if(checkedId == R.id.alipay_radiobtn){
					mEPayType = EPayType.Alipay;
					spManager.saveString(PAY_RESULT_KEY, EPayType.Alipay.type);
				}else if(checkedId == R.id.unionpay_radiobtn){
					mEPayType = EPayType.Unionpay;
					spManager.saveString(PAY_RESULT_KEY, EPayType.Unionpay.type);
				}else if(checkedId == R.id.wechat_radiobtn){
					mEPayType = EPayType.WeChat;
					spManager.saveString(PAY_RESULT_KEY, EPayType.WeChat.type);
				}
			}
		});
		// The saved choice is applied after the listener is registered, so setChecked here also
		// runs the listener, which sets mEPayType again and saves the same value. It also takes
		// priority over the fallback chosen above when Alipay is unsupported.
		if(payType != null){
			mEPayType = payTypeMap.get(payType);
			switch (mEPayType) {
			case Alipay:
				alipayRadioBtn.setChecked(true);
				break;
			case Unionpay:
				unionPayRadioBtn.setChecked(true);
				break;
			case WeChat:
				weChatPayRadioBtn.setChecked(true);
				break;
			default:
				break;
			}
		}

		// Listens for the WeChat payment callback broadcast; the receiver is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_WECHAT_PAY_CALLBACK);
		myBroadcastReceiver = new MyBroadcastReceiver();
		registerReceiver(myBroadcastReceiver, filter);
	}

	/**
	 * Receives Alipay results. msg.obj is read as the raw result string and wrapped in Result
	 * before the what check, and only RQF_PAY messages are acted on.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				result.parseResult();
				// Status 9000 counts as success and returns the parsed Result to the caller; 6001
				// shows the cancelled toast; any other status shows the result text.
				if ("9000".equals(result.getResultStatusCode())) {
					Intent intent = new Intent();
					intent.putExtra(PAY_RESULT_KEY, result);
					setResult(RESULT_OK, intent);
					finish();
				} else if ("6001".equals(result.getResultStatusCode())) {
					displayToast("您已取消支付");
				} else {
					displayToast(result.getResult());
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			String msg = "";
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
				onPaySuccess(msg);
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
				displayToast(msg);
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "您已取消支付";
				displayToast(msg);
			}
		}
	}

	@Override
	public void onPaySuccess(String msg) {
		Intent intent = new Intent();
		intent.putExtra(PAY_RESULT_KEY, msg);
		setResult(RESULT_OK, intent);
		finish();
	}

	private MyBroadcastReceiver myBroadcastReceiver;
	/**
	 * The action name is built from PeldarioConfig.cache_dir plus a fixed suffix, so a broadcast
	 * only reaches the receiver if its sender builds the identical string.
	 */
	public static final String ACTION_WECHAT_PAY_CALLBACK = PeldarioConfig.cache_dir
			+ "_wechat_pay_call_back";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcastReceiver);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// errCode 0 is success, -1 is failure and -2 is cancel. A missing extra defaults to 3,
			// which falls into the generic failure toast like any other unknown code.
			int errCode = intent.getIntExtra("errCode", 3);
			if (errCode == 0) {
				onPaySuccess("交易成功");
			} else if (errCode == -1) {
				displayToast("交易失败");
			} else if (errCode == -2) {
				displayToast("交易取消");
			} else {
				displayToast("交易失败");
			}
		}
	}
}
