/*
 * Lists PeldarioApp entries, each with a logo, name, description and one button. The button's
 * label and action depend on whether the package from getSkip_code is installed. That check runs
 * against a PackageInfo snapshot read in the constructor, and setPackageList swaps in a new
 * snapshot and redraws. An installed app gets an "打开" (open) button that logs the click and
 * launches the app. Otherwise an "安装" (install) button logs the click and opens the download URL
 * with ACTION_VIEW. Rows are recycled through the ViewHolder tag, so every button property is set
 * again on each bind.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.PeldarioApp;
import com.peldario.base.core.base.cache.MyImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PeldarioAppAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<PeldarioApp> appList;
	/**
	 * The installed packages are read once, and the list goes stale until setPackageList is
	 * called.
	 */
	private List<PackageInfo> pinfo;
	/**
	 * This app's own package name, compared with each entry's skip code to hide the button on its
	 * own entry.
	 */
	private String packageName;

	public PeldarioAppAdapter(Context context,ArrayList<PeldarioApp> appList){
		mContext = context;
		packageName = mContext.getPackageName();
		this.appList = appList;
		pinfo = context.getPackageManager().getInstalledPackages(0);
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public PeldarioApp getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PeldarioApp peldarioApp = getItem(position);
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.kuxuexiapp_item, null);
			holder.app_img = (ImageView) convertView.findViewById(R.id.applogo_img);
			holder.appName_tv = (TextView) convertView.findViewById(R.id.appname_tx);
			holder.app_description_Tx = (TextView) convertView.findViewById(R.id.appdescrition_tx);
			holder.app_btn = (Button) convertView.findViewById(R.id.app_btn);
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.appName_tv.setText(peldarioApp.getApp_name());
		holder.app_description_Tx.setText(peldarioApp.getApp_description());
		
		MyImageLoader.getInstance().displayImage(peldarioApp.getApp_logo(), holder.app_img, R.drawable.app_recommend_icon,MyImageLoader.executorService);
		final String packageName = peldarioApp.getSkip_code();
		// Visibility is reset on each bind because a recycled row may have been hidden for this
		// app's own entry. That own entry still gets a label and listener; they are only
		// invisible.
		holder.app_btn.setVisibility(View.VISIBLE);
		if(this.packageName != null && this.packageName.equals(packageName)){
			holder.app_btn.setVisibility(View.INVISIBLE);
		}
		if (isAvilible(packageName)) {
			holder.app_btn.setText("打开");
			holder.app_btn.setTextColor(mContext.getResources().getColor(R.color.app_yellow_color));
			holder.app_btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.openappbtn_bg));
			// A new listener is set on every bind, replacing any listener left by a recycled row.
			// The final packageName and peldarioApp are captured for this row.
			holder.app_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PeldarioApplication.getInstance().getPeldarioAnalytics().openAPPByRecommendAPP(peldarioApp.getApp_name());
					startAppByPackageName(packageName);
				}
			});
		} else {
			holder.app_btn.setText("安装");
			holder.app_btn.setTextColor(Color.WHITE);
			holder.app_btn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.installbtn_bg));
			holder.app_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PeldarioApplication.getInstance().getPeldarioAnalytics().downloadAPP(peldarioApp.getApp_name());
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(peldarioApp.getDownload_url()));
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	private void startAppByPackageName(String packageName){
		final PackageManager packageManager = mContext.getPackageManager();
		Intent intent = new Intent();
		// getLaunchIntentForPackage gives null when the package has no launchable activity, and in
		// that case the click does nothing.
		intent = packageManager.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return;
		}
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		mContext.startActivity(intent);
	}
	
	//判断当前手机是否安装了应用
	private boolean isAvilible(String packageName) {
		// Linear scan using equalsIgnoreCase. A null skip code never matches, so it counts as not
		// installed.
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}
	
	public void setPackageList(List<PackageInfo> pinfo){
		this.pinfo = pinfo;
		// Redraws the visible rows so their buttons reflect the new package list.
		notifyDataSetChanged();
	}
	
	class ViewHolder{
		ImageView app_img;
		TextView appName_tv;
		TextView app_description_Tx;
		Button app_btn;
	}
}
