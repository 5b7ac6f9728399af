/*
 * Lists downloaded videos with two row layouts. Entries with a non-empty subject id get a subject
 * row, and the rest get a video row with thumbnail, title and size. The subject row shows an image
 * and name when isK12App is set, and unit and grade names otherwise. getItemViewType picks the
 * type, and getView inflates a new holder or reuses the matching one. Between edit() and
 * cancelEdit(), each row shows a checkbox, picked entries are kept in mChooseList, and every
 * change is reported through OnChooseVideoListListener.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.util.CoolStudyUtil;

import java.util.ArrayList;

public class DownloadSubjectAdapter extends BaseAdapter {
	private ArrayList<DownLoadVideo> videoList;
	private Context mContext;
	/**
	 * These two values are both the view-type ids returned by getItemViewType and indexes into
	 * viewTypes, so they must stay 0 and 1 to fit getViewTypeCount.
	 */
	private final int SUBJECT_ITEM_INDEX = 0;
	private final int NOT_SUBJECT_ITEM_INDEX = 1;

	/**
	 * Layout id per view type, filled in the constructor; its length of 2 is what getViewTypeCount
	 * reports to the ListView.
	 */
	private int[] viewTypes = new int[2];
	private OnChooseVideoListListener mChooseVideoCallBack;
	private boolean isK12App;

	public DownloadSubjectAdapter(Context context, ArrayList<DownLoadVideo> mVideoList, OnChooseVideoListListener callBack, boolean isK12App) {
		super();
		videoList = mVideoList;
		mContext = context;
		mChooseVideoCallBack = callBack;
		this.isK12App = isK12App;
		
		viewTypes[1] = R.layout.download_done_item;
		// Only the subject slot depends on the app flag. The flag is fixed for the adapter's life,
		// so every recycled type-0 row carries the same holder class.
		if (isK12App) {
			viewTypes[0] = R.layout.downloaded_subject_item;
		} else {
			viewTypes[0] = R.layout.downloaded_unit_list_item;
		}
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public int getViewTypeCount() {
		return viewTypes.length;
	}

	@Override
	public int getItemViewType(int position) {
		// TextUtils.isEmpty treats both null and "" as empty, so either sends the entry to the
		// plain video row.
		DownLoadVideo downloadVideo = getItem(position);
		if (TextUtils.isEmpty(downloadVideo.getSubject_id())) {
			return NOT_SUBJECT_ITEM_INDEX;
		} else {
			return SUBJECT_ITEM_INDEX;
		}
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
		int viewType = getItemViewType(position);
		SubjectViewHolder subjectViewHolder = null;
		UnitViewHolder unitViewHolder = null;
		NoSubjectViewHolder holder = null;
		// A new row is inflated only when the ListView has nothing to recycle. Recycling is per
		// view type, so a reused convertView always holds the tag class cast below.
		if (convertView == null) {
			switch (viewType) {
				case SUBJECT_ITEM_INDEX:
					
					if (isK12App) {
						subjectViewHolder = new SubjectViewHolder();
						convertView = LayoutInflater.from(mContext).inflate(viewTypes[SUBJECT_ITEM_INDEX], null);
						subjectViewHolder.subjectImg = (ImageView) convertView.findViewById(R.id.subject_img);
						subjectViewHolder.subjectTx = (TextView) convertView.findViewById(R.id.subject_name_tx);
						subjectViewHolder.chooseCb = (CheckBox) convertView.findViewById(R.id.choose_cb);
						convertView.setTag(subjectViewHolder);
					} else {
						unitViewHolder = new UnitViewHolder();
						// This is the same layout viewTypes[0] holds when isK12App is false.
						convertView = LayoutInflater.from(mContext).inflate(R.layout.downloaded_unit_list_item, null);
						unitViewHolder.unit_name_tx = (TextView) convertView.findViewById(R.id.unit_name_tx);
						unitViewHolder.grade_name_tx = (TextView) convertView.findViewById(R.id.grade_name_tx);
						unitViewHolder.chooseCb = (CheckBox) convertView.findViewById(R.id.choose_cb);
						convertView.setTag(unitViewHolder);
					}
					
					break;
				case NOT_SUBJECT_ITEM_INDEX:
					holder = new NoSubjectViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(viewTypes[NOT_SUBJECT_ITEM_INDEX], null);
					holder.video_img = (ImageView) convertView.findViewById(R.id.video_img);
					holder.video_title_tv = (TextView) convertView.findViewById(R.id.video_title_tv);
					holder.sizeTx = (TextView) convertView.findViewById(R.id.size_tx);
					holder.chooseCb = (CheckBox) convertView.findViewById(R.id.choose_cb);
					convertView.setTag(holder);
					break;
				default:
					break;
			}
		} else {
			switch (viewType) {
				case SUBJECT_ITEM_INDEX:
					if (isK12App) {
						subjectViewHolder = (SubjectViewHolder) convertView.getTag();
					} else {
						unitViewHolder = (UnitViewHolder) convertView.getTag();
					}
					break;
				case NOT_SUBJECT_ITEM_INDEX:
					holder = (NoSubjectViewHolder) convertView.getTag();
					break;
				default:
					break;
			}
		}
		CheckBox chooseCb = null;
		switch (viewType) {
			case SUBJECT_ITEM_INDEX:
				
				if (isK12App) {
					subjectViewHolder.subjectImg.setImageResource(getSubjectImgResId(video.getSubject_name()));
					subjectViewHolder.subjectTx.setText(video.getSubject_name());
					chooseCb = subjectViewHolder.chooseCb;
				} else {
					unitViewHolder.unit_name_tx.setText(video.getUnit_name());
					unitViewHolder.grade_name_tx.setText(video.getGrade_name());
					chooseCb = unitViewHolder.chooseCb;
				}
				
				break;
				
			case NOT_SUBJECT_ITEM_INDEX:
				// This reads back the same holder already taken from the tag above.
				holder = (NoSubjectViewHolder) convertView.getTag();
				MyImageLoader.getInstance().displayImage(video.getVideo_image(), holder.video_img, R.drawable.vedio2_bg, MyImageLoader.executorService);
				holder.video_title_tv.setText(video.getVideo_title());
				// Integer division floors to whole megabytes. For example, 5,767,168 bytes becomes
				// 5632 and then 5, shown as "5M". Any size under 1,048,576 bytes shows "0M".
				String videoSize = String.valueOf(video.getVideoSize() / 1024 / 1024) + "M";
				holder.sizeTx.setText(videoSize);
				chooseCb = holder.chooseCb;
				break;
			default:
				break;
		}

		// The listener is attached before setChecked, so restoring the box fires it. add and
		// remove act only when membership really differs, so the restore leaves mChooseList and
		// the callback untouched. A fresh listener also replaces the one bound to the previous
		// video on a recycled row.
		if (isEdit) {
			chooseCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						addToChooseList(video);
					} else {
						removeToChooseList(video);
					}
				}
			});

			chooseCb.setVisibility(View.VISIBLE);
			if (mChooseList.contains(video)) {
				chooseCb.setChecked(true);
			} else {
				chooseCb.setChecked(false);
			}
		} else {
			// Outside edit mode mChooseList may be null, and this branch never reads it.
			chooseCb.setVisibility(View.GONE);
		}

		return convertView;
	}

	private int getSubjectImgResId(String subjectName) {
		return CoolStudyUtil.getSubjectImgResId(subjectName);
	}

	private boolean isEdit;

	/**
	 * Each edit session starts with a new empty selection. notifyDataSetChanged redraws the rows
	 * so the checkboxes appear.
	 */
	public void edit() {
		isEdit = true;
		mChooseList = new ArrayList<DownLoadVideo>();
		notifyDataSetChanged();
	}

	/**
	 * Clearing the list to null means addToChooseList and removeToChooseList may only run in edit
	 * mode. chooseAll and clearChooesList check isEdit themselves.
	 */
	public void cancelEdit() {
		isEdit = false;
		mChooseList = null;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the selection with every entry in list order, reports it once, and redraws so all
	 * boxes show checked.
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
	 * A duplicate add is ignored and fires no callback, so the listener hears only real changes.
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
	 * The callback receives the now-empty list, and the redraw unchecks every box.
	 */
	public void clearChooesList() {
		if (isEdit) {
			mChooseList.clear();
			mChooseVideoCallBack.chooseItem(mChooseList);
			notifyDataSetChanged();
		}
	}

	class SubjectViewHolder {
		ImageView subjectImg;
		TextView subjectTx;
		CheckBox chooseCb;
	}
	
	class UnitViewHolder {
		TextView unit_name_tx;
		TextView grade_name_tx;
		CheckBox chooseCb;
	}

	class NoSubjectViewHolder {
		ImageView video_img;
		TextView video_title_tv;
		TextView sizeTx;
		CheckBox chooseCb;
	}

	public interface OnChooseVideoListListener {
		void chooseItem(ArrayList<DownLoadVideo> chooseList);
	}

	/**
	 * Holds the picked entries, and is non-null only from edit() until cancelEdit().
	 */
	private ArrayList<DownLoadVideo> mChooseList;
}
