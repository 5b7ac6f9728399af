/*
 * Shows one category's sub-level. It reads the Category from the "category" extra, tints the
 * action bar and root view with its colour, and adds a NextLevelInfoFragment for it. Sub-category
 * taps come back through onClick, which stacks another NextLevelInfoFragment on the back stack, so
 * back returns one level at a time. The ad bar containers are made visible and emptied.
 */
package com.peldario.base.core.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.peldario.base.core.R;
import com.peldario.base.core.base.bean.Category;
import com.peldario.base.core.ui.fragment.NavFragment;
import com.peldario.base.core.ui.fragment.NextLevelInfoFragment;

public class NextLevelInfoActivity extends BaseActivity implements
		NavFragment.OnSubCategoryOnclickListener {
	private final String TAG ="NextLevelInfoActivity";



	private String categoryColor;
	private String title; //分类名称
	private View mContentView;
	private View adsRootView;
	private RelativeLayout adBottomRootView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nextlevelinfo_activity);
		// Translucent status bar on API 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		mContentView = findViewById(R.id.content_ly);
		// A Category extra is required here; its colour and name are read right away.
		Category category = (Category) getIntent().getSerializableExtra(
				"category");

		categoryColor = category.getCategory_color();
		title = category.getCategory_name();
		actionbar.setTitle(title); //显示标题

		actionbar.setDisplayShowHomeEnabled(false);
		
		// category_color holds the colour without alpha, and the "#FF" prefix makes it fully
		// opaque. For example, "3366CC" becomes "#FF3366CC".
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF"+category.getCategory_color())));
		
		rootView.setBackgroundColor(Color.parseColor("#FF"+category.getCategory_color()));
		
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// The first level is not added to the back stack, so pressing back on it leaves the
		// activity.
		NextLevelInfoFragment navFragment = new NextLevelInfoFragment();
		Bundle data = new Bundle();
		data.putSerializable("category", category);
		data.putString("categoryColor", categoryColor);
		navFragment.setArguments(data);
		// The four animations are enter, exit, pop-enter and pop-exit.
		ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
				R.anim.push_left_in, R.anim.push_right_out);

		ft.add(R.id.nextleve_fy, navFragment);

		ft.commit();

		//广告栏
		adBottomRootView = (RelativeLayout) findViewById(R.id.ad_bottom_root_view);

		adsRootView = findViewById(R.id.ads_root_View); //广告根布局
		adsRootView.setVisibility(View.GONE);

		initMOGOAds();		
	}

	/**
	 * Looks up the platform's status_bar_height dimension and returns its pixel size, or 0 when
	 * the resource is not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Builds the fragment arguments the same way as onCreate. categoryColor is kept from the
	 * launching category, so every level shares one colour.
	 */
	private void updateView(Category category) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		NextLevelInfoFragment navFragment = new NextLevelInfoFragment();
		Bundle data = new Bundle();
		data.putSerializable("category", category);
		data.putString("categoryColor", categoryColor);
		navFragment.setArguments(data);
		ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
				R.anim.push_left_in, R.anim.push_right_out);

		// The new level is added on top of the old one, not in place of it. The back stack entry
		// lets back pop it with the reverse animations.
		ft.add(R.id.nextleve_fy, navFragment);
		ft.addToBackStack(null);
		ft.commit();

	}
	
	
	@Override
	public void onClick(Category category) {
		updateView(category);

	}
	/**
	 * Home finishes the activity. Every item is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void setActionBarTitle(String title) {
		actionbar.setTitle(title);
	}

	/**
	 * 显示广告栏并清空其内容
	 */
	private void initMOGOAds()
	{
		// Both ad containers become visible, and any views left in the bottom bar are removed.
		adsRootView.setVisibility(View.VISIBLE);

		adBottomRootView.setVisibility(View.VISIBLE);

		adBottomRootView.removeAllViews();

	}
}
