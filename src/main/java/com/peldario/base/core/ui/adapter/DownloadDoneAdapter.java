/*
 * Lists downloaded videos with their title and size, and in edit mode adds a check box to each row
 * for multiple selection. edit() creates an empty selection list and cancelEdit() discards it, so
 * a selection exists only between those two calls. Check-box changes, chooseAll and
 * clearChooesList update it, and each change sends the whole list to OnChooseVideoListListener.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.download.DownLoadVideo;

import java.util.ArrayList;

public class DownloadDoneAdapter extends BaseAdapter {
	private ArrayList<DownLoadVideo> videoList;
	private ArrayList<DownLoadVideo> mChooseList;
	private Context mContext;
	private OnChooseVideoListListener mChooseVideoCallBack;
	private boolean isEdit;

	public DownloadDoneAdapter(Context context, ArrayList<DownLoadVideo> list,
			OnChooseVideoListListener chooseVideoCallBack) {
		this.videoList = list;
		this.mContext = context;
		this.mChooseVideoCallBack = chooseVideoCallBack;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final DownLoadVideo video = getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.download_done_item, null);
			holder.video_img = (ImageView) convertView
					.findViewById(R.id.video_img);
			holder.video_title_tv = (TextView) convertView
					.findViewById(R.id.video_title_tv);
			holder.sizeTx = (TextView) convertView.findViewById(R.id.size_tx);
			holder.chooseCb = (CheckBox) convertView
					.findViewById(R.id.choose_cb);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		holder.video_title_tv.setText(video.getVideo_title());
		// Divides the size by 1024 twice and appends "M"; with an integral size, 5,242,880 becomes
		// "5M".
		String videoSize = String.valueOf(video.getVideoSize() / 1024 / 1024)
				+ "M";
		holder.sizeTx.setText(videoSize);
		// The listener is attached before setChecked, so setChecked fires it, but add and remove
		// check contains first, and the value set here matches the list, so that call leaves the
		// selection unchanged.
		if (isEdit) {
			holder.chooseCb
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								addToChooseList(video);
							} else {
								removeToChooseList(video);
							}
						}
					});
			holder.chooseCb.setVisibility(View.VISIBLE);
			if (mChooseList.contains(video)) {
				holder.chooseCb.setChecked(true);
			} else {
				holder.chooseCb.setChecked(false);
			}
		} else {
			holder.chooseCb.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void edit() {
		isEdit = true;
		// A new empty list each time, so entering edit mode always starts with nothing selected.
		mChooseList = new ArrayList<DownLoadVideo>();
		notifyDataSetChanged();
	}

	public void cancelEdit() {
		isEdit = false;
		mChooseList = null;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the selection with every video in list order and does nothing outside edit mode.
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
	 * Only valid after edit(), since mChooseList is null otherwise; a video that is already
	 * selected is ignored and no callback is sent.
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

	public void clearChooesList() {
		if (isEdit) {
			mChooseList.clear();
			mChooseVideoCallBack.chooseItem(mChooseList);
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		TextView video_title_tv;
		ImageView video_img;
		TextView sizeTx;
		CheckBox chooseCb;
	}

	public interface OnChooseVideoListListener {
		public void chooseItem(ArrayList<DownLoadVideo> list);
	}

}
