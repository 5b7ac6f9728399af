/*
 * Binds units to list rows showing an image, name, teacher and purchase or price state, and reuses
 * recycled rows through a holder kept in each row's tag. The image is loaded by MyImageLoader with
 * a placeholder drawable on its executor service. For units not yet bought, the price views are
 * filled and then hidden.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.bean.Unit;
import com.peldario.base.core.base.cache.MyImageLoader;

import java.util.ArrayList;

public class UnitListAdapter extends BaseAdapter {

	private ArrayList<Unit> mUnitList;
	private Context mContext;

	public UnitListAdapter(Context c, ArrayList<Unit> list) {
		mContext = c;
		mUnitList = list;
	}

	@Override
	public int getCount() {
		return mUnitList.size();
	}

	@Override
	public Unit getItem(int position) {
		return mUnitList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Unit unit = getItem(position);
		HolderView holderView = null;
		if (v == null) {
			holderView = new HolderView();
			v = LayoutInflater.from(mContext).inflate(R.layout.unit_list_item, null);
			holderView.unitImg = (ImageView) v.findViewById(R.id.unit_image);
			
			holderView.unitNameTx = (TextView) v.findViewById(R.id.unit_name_tx);
			holderView.studentCountTx = (TextView) v.findViewById(R.id.student_count_tx);
			holderView.unitOriginPriceTx = (TextView) v.findViewById(R.id.unit_origin_price_tx);
			holderView.unitActualPriceTx = (TextView) v.findViewById(R.id.unit_actual_price_tx);
			holderView.teacherNameTx = (TextView) v.findViewById(R.id.teacher_name_tx);

			v.setTag(holderView);
		}

		holderView = (HolderView) v.getTag();
		holderView.unitNameTx.setText(unit.getUnit_name());
		MyImageLoader.getInstance().displayImage(
				unit.getUnit_image(), holderView.unitImg,R.drawable.vedio2_bg, MyImageLoader.executorService);
		
		// The else branch clears the teacher line, so a recycled row never keeps the name from its
		// previous unit.
		if(!TextUtils.isEmpty(unit.getTeacher_name()))
		holderView.teacherNameTx.setText("讲师: " + unit.getTeacher_name());
		else
			holderView.teacherNameTx.setText("");
		// A bought unit shows the purchased label in place of the original price and hides the
		// actual price.
		if (unit.isPurchased()) {
			holderView.unitOriginPriceTx.setText("已购买");
			holderView.unitActualPriceTx.setVisibility(View.GONE);
		} else {
			// A discount of exactly 100 shows no actual price. Any other value shows the actual
			// price with the original struck through.
			if (unit.getDiscount() == 100) {
				holderView.unitActualPriceTx.setVisibility(View.GONE);
				// setFlags replaces all paint flags, so 0 removes any strikethrough a recycled row
				// carries and drops anti-aliasing with it.
				holderView.unitOriginPriceTx.getPaint().setFlags(  0);
			} else {
				holderView.unitActualPriceTx.setVisibility(View.VISIBLE);
				holderView.unitActualPriceTx.setText("￥" + unit.getActual_price());
				holderView.unitOriginPriceTx.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			holderView.unitOriginPriceTx.setText("￥" + unit.getOrigin_price());
			
			// 价格暂不显示
			holderView.unitOriginPriceTx.setVisibility(View.GONE);
			holderView.unitActualPriceTx.setVisibility(View.GONE);
		}

		return v;
	}

	class HolderView {
		TextView unitNameTx, studentCountTx, unitOriginPriceTx, unitActualPriceTx,teacherNameTx;
		ImageView unitImg;
	}
}
