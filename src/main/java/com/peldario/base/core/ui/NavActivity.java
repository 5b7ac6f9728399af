/*
 * A fragment that serves as MainActivity's navigation tab. When its view is created, it adds
 * either a K12SubjectFragment or a NavFragment into its nav_fy container, chosen by isK12App.
 * getSubCategory opens NextLevelInfoActivity for the chosen category.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldario.base.core.R;
import com.peldario.base.core.base.bean.Category;
import com.peldario.base.core.ui.fragment.BaseFragment;
import com.peldario.base.core.ui.fragment.K12SubjectFragment;
import com.peldario.base.core.ui.fragment.NavFragment;

public class NavActivity extends BaseFragment{

	private FragmentManager mFragmentManager;
	/**
	 * Only set when the app is not K12.
	 */
	NavFragment navFragment;

	int level =1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.nav_activity, null);
		// The inner fragment is added through the host activity's fragment manager. Because commit
		// runs asynchronously, nav_fy is looked up after this view has been returned and attached.
		mFragmentManager = getBaseActivity().getSupportFragmentManager();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (isK12App()) {
			K12SubjectFragment subjectFragment = new K12SubjectFragment(); //学科适配
			ft.add(R.id.nav_fy, subjectFragment);

		} else {
			navFragment = new NavFragment();
			ft.add(R.id.nav_fy, navFragment);
		}

		ft.commit();
		
		
		
		
		return v;		
	}
	
	
	/**
	 * Passes the Category as a serializable "category" extra. NextLevelInfoActivity reads it under
	 * the same key.
	 */
	public void getSubCategory(Category category) {

		Intent intent = new Intent();

		intent.putExtra("category", category);
		intent.setClass(getBaseActivity(), NextLevelInfoActivity.class);
		
		startActivity(intent);	
	}
	
	
	
}
