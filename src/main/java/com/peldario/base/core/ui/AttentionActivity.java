/*
 * Shows the activity_attention layout on creation; every other behaviour comes from BaseActivity.
 */
package com.peldario.base.core.ui;

import android.os.Bundle;

import com.peldario.base.core.R;

public class AttentionActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
	}
}
