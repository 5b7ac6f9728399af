/*
 * Lists grades with each name and an image marking whether it is subscribed. chooseGrade flips one
 * grade's subscription flag in the caller's list and redraws the rows.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.bean.Grade;

import java.util.ArrayList;

public class GradeAdapter extends BaseAdapter {
	private ArrayList<Grade> mGradeList;
	private Context mContext;
	/**
	 * Starts at 0 and is set to the last position passed to chooseGrade.
	 */
	private int currChoose = 0;

	public GradeAdapter(Context context, ArrayList<Grade> gradeList) {
		super();
		mContext = context;
		mGradeList = gradeList;
	}

	@Override
	public int getCount() {
		return mGradeList.size();
	}

	@Override
	public Grade getItem(int position) {
		return mGradeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Grade grade = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grade_list_item, null);
			HoldView holdView = new HoldView();
			holdView.gradeNameTx = (TextView) convertView.findViewById(R.id.grade_name_tx);
			holdView.subscriptionImg = (ImageView) convertView.findViewById(R.id.choose_img);
			convertView.setTag(holdView);
		}
		HoldView holdView = (HoldView) convertView.getTag();
		holdView.gradeNameTx.setText(grade.getGradeName());
		// Subscribed grades show btn_select_press, and all others show btn_select_normal.
		int i = grade.isSubscription() ? R.drawable.btn_select_press : R.drawable.btn_select_normal;
		holdView.subscriptionImg.setImageResource(i);
		return convertView;
	}

	class HoldView {
		TextView gradeNameTx;
		ImageView subscriptionImg;
	}

	/**
	 * Toggles rather than sets, so two calls on the same position restore it. Other grades are
	 * untouched, so several can be subscribed at once. A position outside the list throws
	 * IndexOutOfBoundsException from ArrayList.get.
	 */
	public void chooseGrade(int position) {
		currChoose = position;
		mGradeList.get(position).setSubscription(!mGradeList.get(position).isSubscription());
		notifyDataSetChanged();
	}

}
