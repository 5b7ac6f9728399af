/*
 * Shows downloaded videos as rows of unit name and grade name, with a checkbox per row while in
 * edit mode. edit() turns the mode on with a fresh empty selection and cancelEdit() drops it;
 * chooseAll and clearChooesList fill or empty it. Every change to the selection is reported to the
 * listener given at construction. The selection exists only between edit() and cancelEdit(), so
 * methods that touch it either check isEdit or must be called in that window.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.download.DownLoadVideo;

import java.util.ArrayList;

public class UnitAdapter extends BaseAdapter {

	private ArrayList<DownLoadVideo> videoList;
	private Context mContext;
	private boolean isEdit;
	/**
	 * Null outside edit mode and holds each chosen video at most once. The listener receives this
	 * same list object rather than a copy, so it sees later changes too.
	 */
	private ArrayList<DownLoadVideo> mChooseList;
	private OnChooseVideoListListener mChooseVideoCallBack;

	public UnitAdapter(Context c, ArrayList<DownLoadVideo> list, OnChooseVideoListListener callBack) {
		this.videoList = list;
		mContext = c;
		mChooseVideoCallBack = callBack;
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public DownLoadVideo getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final DownLoadVideo video = getItem(position);
		ViewHolder holder = null;
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(R.layout.downloaded_unit_list_item, null);
			holder.unit_name_tx = (TextView) v.findViewById(R.id.unit_name_tx);		
			holder.grade_name_tx = (TextView) v.findViewById(R.id.grade_name_tx);
			holder.chooseCb = (CheckBox) v.findViewById(R.id.choose_cb);
			v.setTag(holder);
		}

		holder = (ViewHolder) v.getTag();
		holder.unit_name_tx.setText(video.getUnit_name());
		holder.grade_name_tx.setText(video.getGrade_name());
		if (isEdit) {
			// The new listener is attached before setChecked, so the change fired by setChecked
			// acts on this row's current video and not on one the recycled view showed earlier.
			// The contains checks in add and remove make that call a no-op when the box already
			// matches the selection.
			holder.chooseCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
						addToChooseList(video);
					else
						removeToChooseList(video);
				}
			});
			holder.chooseCb.setVisibility(View.VISIBLE);
			if(mChooseList.contains(video))
				holder.chooseCb.setChecked(true);
			else
				holder.chooseCb.setChecked(false);
		} else
			holder.chooseCb.setVisibility(View.GONE);

		return v;
	}

	class ViewHolder {
		TextView unit_name_tx, grade_name_tx;
		CheckBox chooseCb;
	}

	public void edit() {
		isEdit = true;
		mChooseList = new ArrayList<DownLoadVideo>();
		notifyDataSetChanged();
	}

	public void cancelEdit() {
		isEdit = false;
		mChooseList = null;
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds the selection in list order, e.g. three videos give a selection of those same
	 * three. Redrawing then shows every checkbox ticked. Outside edit mode nothing happens.
	 */
	public void chooseAll() {
		if (isEdit) {
			mChooseList.clear();
			for (int i = 0; i < videoList.size(); i++) {
				mChooseList.add(videoList.get(i));
			}
			mChooseVideoCallBack.chooseItem(mChooseList);
			notifyDataSetChanged();
		}
	}

	/**
	 * 选中列表变化时回调
	 */
	public interface OnChooseVideoListListener {
		public void chooseItem(ArrayList<DownLoadVideo> chooseList);
	}

	/**
	 * Public, but it needs the list created by edit(). A video that is already chosen is skipped
	 * and fires no callback.
	 */
	public void addToChooseList(DownLoadVideo video) {
		if (!mChooseList.contains(video)) {
			mChooseList.add(video);
			mChooseVideoCallBack.chooseItem(mChooseList);
		}
	}

	private void removeToChooseList(DownLoadVideo video) {
		if (mChooseList.contains(video)) {
			mChooseList.remove(video);
			mChooseVideoCallBack.chooseItem(mChooseList);
		}
	}

	/**
	 * Empties the selection in place, so a listener holding the list sees it cleared, then redraws
	 * to untick every box.
	 */
	public void clearChooesList() {
		if (isEdit) {
			mChooseList.clear();
			mChooseVideoCallBack.chooseItem(mChooseList);
			notifyDataSetChanged();
		}
	}
}
