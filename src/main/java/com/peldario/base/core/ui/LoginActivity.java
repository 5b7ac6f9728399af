package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.peldario.base.config.PeldarioConfig;
import com.peldario.base.core.R;
import com.peldario.base.core.base.EventMessage;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.LoginRequestForm;
import com.peldario.base.core.util.MD5Util;

import de.greenrobot.event.EventBus;

import java.util.UUID;

/**
 * 登录界面。登录成功后保存用户，通知其他页面，并以 RESULT_OK 返回调用方传入的 extras。
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Built like UserInfoActivity.LOGOUT_ACTION, from cache_dir and a suffix.
	 */
	public static final String LOGIN_SUCCESS_ACTION = PeldarioConfig.cache_dir
			+ ".login_success";

	private static final int REQUEST_REGISTER = 1;
	private static final int REQUEST_FORGOT_PWD = 2;

	private EditText emailEt, pwdEt;
	private LoginRequestForm form;
	private String loginName;
	private String loginRequestKey = UUID.randomUUID().toString();

	@Override
	public void handleCommunicationMessage(Message message) {
		String request_key = message.getData().getString("request_key");
		if (loginRequestKey.equals(request_key)) {
			ResponseResult<User> result = (ResponseResult<User>) message.obj;
			User user = result.getData();
			PeldarioApplication.setUser(user);
			if (user.getAmount() > 0) {
				displayToastLong(getResources().getString(R.string.login_reward, user.getAmount()));
			}
			mSpManager.saveString("user_name_key", loginName);
			onLoginSuccess();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		emailEt = (EditText) findViewById(R.id.et_email);
		pwdEt = (EditText) findViewById(R.id.et_pwd);

		// An email handed in by the caller wins over the last name used here.
		String email = getIntent().getStringExtra("email");
		if (TextUtils.isEmpty(email)) {
			email = mSpManager.getString("user_name_key");
		}
		if (!TextUtils.isEmpty(email)) {
			emailEt.setText(email);
		}

		findViewById(R.id.btn_login).setOnClickListener(loginListener);
		findViewById(R.id.register_tx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PeldarioApplication.getInstance().getPeldarioAnalytics().onGoRegisterViewClick();
				goRegisterActivity(null);
			}
		});
		findViewById(R.id.forgot_pwd_tx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PeldarioApplication.getInstance().getPeldarioAnalytics().onForgotPwdViewClick();
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ForgotActivity.class);
				intent.putExtra("email", emailEt.getText().toString().trim());
				startActivityForResult(intent, REQUEST_FORGOT_PWD);
			}
		});
	}

	View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PeldarioApplication.getInstance().getPeldarioAnalytics().onLoginViewClick();
			// A full-width ＠ is sent as @, as RegisterFragment registers it.
			String email = emailEt.getText().toString().trim().replace('＠', '@');
			String pwd = pwdEt.getText().toString();
			if (TextUtils.isEmpty(email)) {
				displayToast("邮箱地址不能为空!");
			} else if (TextUtils.isEmpty(pwd)) {
				displayToast("密码不能为空!");
			} else {
				loginName = email;
				form = new LoginRequestForm();
				form.setLoginName(email);
				form.setPassword(MD5Util.GetMD5Code(pwd));
				loginRequestKey = UUID.randomUUID().toString();
				// A wrong password comes back without data; BaseActivity toasts the server's
				// message.
				AppContext.login(form, LoginActivity.this, loginRequestKey);
			}
		}
	};

	private void goRegisterActivity(String email) {
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		if (email != null) {
			intent.putExtra("email", email);
		}
		startActivityForResult(intent, REQUEST_REGISTER);
	}

	/**
	 * Finishes first, so the event posted here is ignored by this screen's own onEvent.
	 */
	private void onLoginSuccess() {
		finishWithResult();
		EventBus.getDefault().post(new EventMessage(EventMessage.TAG_LOGIN_SUCCESS));
		sendBroadcast(new Intent(LOGIN_SUCCESS_ACTION));
	}

	/**
	 * A QQ or WeChat login in RegisterFragment posts TAG_LOGIN_SUCCESS and closes the register
	 * screen without a result, so this screen closes too.
	 */
	@Override
	public void onEvent(EventMessage event) {
		if (event.tag == EventMessage.TAG_LOGIN_SUCCESS && !isFinishing()) {
			finishWithResult();
			sendBroadcast(new Intent(LOGIN_SUCCESS_ACTION));
		}
	}

	/**
	 * Hands the caller's extras back with RESULT_OK, so it can resume the action that needed a
	 * login.
	 */
	private void finishWithResult() {
		Intent data = new Intent();
		if (getIntent().getExtras() != null) {
			data.putExtras(getIntent().getExtras());
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_REGISTER:
			// RegisterActivity has already stored the new user.
			if (data.getBooleanExtra("registerSuccess", false)) {
				onLoginSuccess();
			}
			break;
		case REQUEST_FORGOT_PWD:
			// ForgotActivity returns the email when it is not registered yet.
			goRegisterActivity(data.getStringExtra("email"));
			break;
		}
	}
}
