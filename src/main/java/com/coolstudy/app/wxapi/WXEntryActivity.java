package com.coolstudy.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peldario.base.config.PeldarioConfig;
import com.peldario.base.core.ui.PayActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.fragment.RegisterFragment;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat hands its answers to a sign-in or a share here (a pay's to WXPayEntryActivity, which is this
 * screen). A sign-in's code goes to RegisterFragment, a finished share of a course (ShareActivity) to
 * the course page, a pay's errCode to PayActivity; then the screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, PeldarioConfig.APP_ID, false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			Intent intent = new Intent(RegisterFragment.ACTION_REGISETER_FRAGMENT_WECHAT_LOGIN_CALLBACK);
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
			sendBroadcast(intent, RegisterFragment.WECHAT_LOGIN_CALLBACK_PERMISSION);
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode == 0
				&& resp.transaction != null && resp.transaction.startsWith("WXScene")) {
			// ShareActivity's transactions start with the scene; web pages and the app share as "webpage"
			sendBroadcast(new Intent(UnitDetailActivity.Action_SHARE));
		} else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Intent intent = new Intent(PayActivity.ACTION_WECHAT_PAY_CALLBACK);
			intent.putExtra("errCode", resp.errCode);
			sendBroadcast(intent);
		}
		finish();
	}
}
