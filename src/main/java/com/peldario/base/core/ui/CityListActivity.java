/*
 * Lists the cities of the province passed in the "province" extra. On a tap it returns the choice
 * to the caller as a result, records the region with the app's analytics and finishes.
 */
package com.peldario.base.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.City;
import com.peldario.base.core.base.bean.Province;
import com.peldario.base.core.ui.adapter.CityAdapter;

public class CityListActivity extends BaseActivity {
	private Province mProvince;
	private ListView listview;
	private CityAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listview = new ListView(this);
		setContentView(listview);
		Intent intent = getIntent();
		// The extra is required; without it the next line throws.
		mProvince = (Province) intent.getSerializableExtra("province");
		
		adapter = new CityAdapter(this, mProvince.getCityList());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CityAdapter adapter = (CityAdapter) parent.getAdapter();
				City city = adapter.getItem(position);
				Intent intent = new Intent();
				// This intent only carries result data back and is never started, so the target
				// class has no effect here.
				intent.setClass(CityListActivity.this, ProvinceListActivity.class);
				StringBuffer sb = new StringBuffer();
				sb.append(mProvince.getProvinceName());
				sb.append(" ");
				sb.append(city.getCityName());
				// regionStr is the province name, a space, then the city name, so "A" and "B" give
				// "A B"; the same string goes to analytics.
				intent.putExtra("regionStr", sb.toString());
				intent.putExtra("cityId", city.getCityId());
				setResult(Activity.RESULT_OK, intent);
				
				PeldarioApplication.getInstance().getPeldarioAnalytics().updateRegion(sb.toString());
				finish();
			}
		});
	}

	
}
