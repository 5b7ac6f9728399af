/*
 * Shows a list of apps fetched from the server and lets the adapter compare it with the installed
 * packages. The request is keyed by an id made in the constructor and sent in onCreate with a null
 * form. The reply is copied into mPeldarioAppList, which the adapter displays. onResume passes the
 * device's installed packages to the adapter, but only once a first reply has created it.
 */
package com.peldario.base.core.ui;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.bean.PeldarioApp;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.response.GetAppListResult;
import com.peldario.base.core.ui.adapter.PeldarioAppAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 
 * @描述:应用列表界面
 *
 */
public class PeldarioAppActivity extends BaseActivity {
	String getAppListRequestKey;
	
	ListView appListView;
	
	PeldarioAppAdapter adapter;
	
	ArrayList<PeldarioApp> mPeldarioAppList;
	
	public PeldarioAppActivity() {
		getAppListRequestKey = UUID.randomUUID().toString();
	}

	@Override
	public void handleCommunicationMessage(Message message) {
		String request = message.getData().getString("request_key");
		// Replies carrying any other key are ignored.
		if (getAppListRequestKey.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<GetAppListResult> responseResult = (ResponseResult<GetAppListResult>) message.obj;
			GetAppListResult appListResult = responseResult.getData();
			ArrayList<PeldarioApp> appList = appListResult.getApp_list();
			updapteListView(appList);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kuxuexiappp);
		appListView = (ListView) findViewById(R.id.app_listview);
		AppContext.getAppList(null, this, getAppListRequestKey);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Before the first reply the adapter is null and nothing is passed; each later resume
		// refreshes the installed-package list.
		if (adapter != null) {
			List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
			adapter.setPackageList(pinfo);
		}
		
	}

	/**
	 * The adapter keeps the same mPeldarioAppList instance for its whole life. New data is copied
	 * into that list with clear and addAll rather than replacing it.
	 */
	private void updapteListView(ArrayList<PeldarioApp> appList) {
		if (adapter == null) {
			if (mPeldarioAppList == null) {
				mPeldarioAppList = new ArrayList<PeldarioApp>();
			}
			mPeldarioAppList.clear();
			mPeldarioAppList.addAll(appList);
			adapter = new PeldarioAppAdapter(this, mPeldarioAppList);
			appListView.setAdapter(adapter);
		} else {
			mPeldarioAppList.clear();
			mPeldarioAppList.addAll(appList);
			adapter.notifyDataSetChanged();
		}
		
	}

}
