/*
 * Backs a ListView of cities: each row inflates item_city only when no recycled row is given, and
 * sets city_name_tx to that city's name. The list is kept by reference, so a caller that changes
 * it must call notifyDataSetChanged before the change shows.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.bean.City;

import java.util.ArrayList;

/**
 * 城市列表，每行显示城市名
 */
public class CityAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<City> mCityList;

	public CityAdapter(Context context, ArrayList<City> list) {
		mContext = context;
		mCityList = list;
	}

	@Override
	public int getCount() {
		// 省份没有城市列表时为null
		return mCityList == null ? 0 : mCityList.size();
	}

	@Override
	public City getItem(int position) {
		return mCityList.get(position);
	}

	/**
	 * The position doubles as the id, so ids are not stable when the list is reordered or changed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false);
		}
		TextView nameTx = (TextView) convertView.findViewById(R.id.city_name_tx);
		nameTx.setText(getItem(position).getCityName());
		return convertView;
	}
}
