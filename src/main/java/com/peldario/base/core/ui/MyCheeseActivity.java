/*
 * Shows the cheese page and records a page-view analytics event. On the first visit only, it also
 * opens CheckinTipActivity and stores the checkin_tip_showed flag in shared preferences, so later
 * visits skip the tip.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.util.SharedPreferencesManager;

public class MyCheeseActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_my_cheese);
		// my cheese page analytics
		PeldarioApplication.getInstance().getPeldarioAnalytics()
				.showMyCheese();
		SharedPreferencesManager spm = new SharedPreferencesManager(this) ;
		boolean alreadyShowed = spm.getBoolean("checkin_tip_showed");
		if(!alreadyShowed) {
			Intent intent = new Intent(this,CheckinTipActivity.class);
			startActivity(intent);
			// The flag is saved right after starting the tip, so the tip is requested once per
			// stored preference.
			spm.saveBoolean("checkin_tip_showed", true);
		}
	}
}
