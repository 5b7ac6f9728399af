package com.peldario.base.core.ui;

import android.os.Bundle;
import android.view.Menu;

import com.peldario.base.core.R;

/**
 * Hosts HistoryFragment (R.id.history_fragment in activity_history). The fragment handles the
 * edit item but inflates no menu, so the menu comes from here.
 */
public class HistoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.favvideo_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
