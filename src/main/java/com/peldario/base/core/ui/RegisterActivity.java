/*
 * Hosts the registration fragment, pre-fills its email when the launching intent carries one, and
 * reports back to the caller whether registration completed.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.ui.fragment.RegisterFragment;

public class RegisterActivity extends BaseActivity implements RegisterFragment.OnRegisterCompleteListener{
	private User user;
	private FragmentManager fm;
	private RegisterFragment mRegisterFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		String email = getIntent().getStringExtra("email");
		fm = getSupportFragmentManager();
		mRegisterFragment = (RegisterFragment) fm.findFragmentById(R.id.register_fragment);
		FragmentTransaction ft = fm.beginTransaction();
		ft.commitAllowingStateLoss();
		
		if(!TextUtils.isEmpty(email)){
			mRegisterFragment.setEmail(email);
		}
	}

	@Override
	public void onRegisterComplete(User user) {
		this.user = user;
		PeldarioApplication.setUser(this.user);
		onBackPressed();
	}

	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, LoginActivity.class);
		boolean registerSuccess = user != null;
		intent.putExtra("registerSuccess", registerSuccess);
		setResult(RESULT_OK, intent);
		finish();
	}
}
