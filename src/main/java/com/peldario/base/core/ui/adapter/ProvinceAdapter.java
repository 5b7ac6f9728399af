/*
 * Backs a ListView of provinces the same way as the city list: rows come from item_province,
 * recycled rows are reused, and province_name_tx shows the name. The list given to the constructor
 * is held by reference, so changes to it show only after notifyDataSetChanged.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.bean.Province;

import java.util.ArrayList;

/**
 * 省份列表，每行显示省名
 */
public class ProvinceAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Province> mProvinceList;

	public ProvinceAdapter(Context context, ArrayList<Province> list) {
		mContext = context;
		mProvinceList = list;
	}

	@Override
	public int getCount() {
		// 读取省份数据失败时列表为null
		return mProvinceList == null ? 0 : mProvinceList.size();
	}

	@Override
	public Province getItem(int position) {
		return mProvinceList.get(position);
	}

	/**
	 * Ids are plain positions, so after the list changes the same id can belong to a different
	 * province.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_province, parent, false);
		}
		TextView nameTx = (TextView) convertView.findViewById(R.id.province_name_tx);
		nameTx.setText(getItem(position).getProvinceName());
		return convertView;
	}
}
