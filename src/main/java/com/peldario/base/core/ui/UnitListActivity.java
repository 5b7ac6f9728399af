/*
 * Shows the unit list for one category passed in by Intent extras. The category name becomes the
 * action bar title, and its color tints both the action bar and the root view. A UnitListFragment
 * built from the same three values is added into the container, and the ad area is hidden.
 */
package com.peldario.base.core.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.peldario.base.core.R;
import com.peldario.base.core.ui.fragment.UnitListFragment;

public class UnitListActivity extends BaseActivity {
	private String mCategoryId;
	private String mCategoryName;
	private String mCategoryColor;
	private final String TAG = "UnitListActivity";
	private RelativeLayout adBottomRootView;
	private View adsRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit_list);
		// The extra keys differ in case ("CategoryId" and "CategoryName" but "categoryColor"), so
		// callers must use these exact spellings.
		mCategoryId = getIntent().getStringExtra("CategoryId");
		mCategoryName = getIntent().getStringExtra("CategoryName");
		mCategoryColor = getIntent().getStringExtra("categoryColor");

		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the normal status
		// bar.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		findViewById(R.id.content_ly);
		actionbar.setTitle(mCategoryName);
		actionbar.setDisplayShowHomeEnabled(false);
		// The color extra is expected as six hex digits with no '#'. For example, "3366CC" becomes
		// "#FF3366CC", a fully opaque color. A missing or malformed value makes Color.parseColor
		// throw.
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF"
				+ mCategoryColor)));
		rootView.setBackgroundColor(Color.parseColor("#FF" + mCategoryColor));

		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		UnitListFragment fragment = UnitListFragment.newInstance(mCategoryId,
				mCategoryName, mCategoryColor);
		// The animations must be set before add() to apply to it. The four ids are the enter,
		// exit, pop-enter and pop-exit animations.
		ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
				R.anim.push_left_in, R.anim.push_right_out);
		ft.add(R.id.container, fragment);
		ft.commit();

		adBottomRootView = (RelativeLayout) findViewById(R.id.ad_bottom_root_view);
		adsRootView = findViewById(R.id.ads_root_View);

		adsRootView.setVisibility(View.GONE);
	}
}
