/*
 * Lists subject names and colors one chosen position with the app's yellow, leaving the rest grey.
 * The chosen index lives in the adapter and changes only through chooseSubject, which asks the
 * list to redraw every visible row.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.bean.Subject4Subscription;

import java.util.ArrayList;

public class SubjectAdapter extends BaseAdapter {

	private ArrayList<Subject4Subscription> mSubjectList;
	private Context mContext;
	/**
	 * Starts at 0, so the first subject is highlighted before any choice is made. A value outside
	 * the list highlights no row.
	 */
	private int currChoose = 0;

	public SubjectAdapter(Context c, ArrayList<Subject4Subscription> list) {
		mContext = c;
		mSubjectList = list;
	}

	@Override
	public int getCount() {
		return mSubjectList.size();
	}

	@Override
	public Subject4Subscription getItem(int position) {
		return mSubjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Subject4Subscription subject = getItem(position);
		HoldView holdView = null;
		if (v == null) {
			holdView = new HoldView();
			v = LayoutInflater.from(mContext).inflate(R.layout.subject_list_item, null);
			holdView.subjectNameTx = (TextView) v.findViewById(R.id.subject_name_tx);

			v.setTag(holdView);
		}
		holdView = (HoldView) v.getTag();
		holdView.subjectNameTx.setText(subject.getSubjectName());
		// Both branches set a color, so a recycled row never keeps the highlight of the position
		// it showed before.
		if (currChoose == position)
			holdView.subjectNameTx.setTextColor(mContext.getResources().getColor(R.color.app_yellow_color));
		else
			holdView.subjectNameTx.setTextColor(0xff999999);
		return v;
	}

	class HoldView {
		TextView subjectNameTx;
		
	}

	public void chooseSubject(int position) {
		currChoose = position;
		notifyDataSetChanged();
	}

}
