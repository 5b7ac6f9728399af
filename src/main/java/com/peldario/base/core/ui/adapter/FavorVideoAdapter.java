/*
 * Lists favorite videos with thumbnail, title, an optional colored subject tag and a play count.
 * When clicks are enabled, tapping a row opens UnitDetailActivity for the video's unit and logs
 * the choice through the app analytics. Between edit() and cancelEdit(), rows show checkboxes, and
 * picked videos are kept in mChooseList and reported to OnChooseVideoListListener after each
 * change.
 */
package com.peldario.base.core.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.util.CoolStudyUtil;

import java.util.ArrayList;

public class FavorVideoAdapter extends BaseAdapter {
	private ArrayList<PeldarioVideo> videoList;
	private Context mContext;
	private boolean viewOnclickEnable = true;
	private OnDeleteViewClickListener mCallBack;
	private OnChooseVideoListListener mChooseVideoCallBack;

	public FavorVideoAdapter(Context context, ArrayList<PeldarioVideo> mVideoList, OnDeleteViewClickListener callBack,
			OnChooseVideoListListener chooseVideoCallBack, boolean enable) {
		super();
		mContext = context;
		videoList = mVideoList;
		viewOnclickEnable = enable;
		this.mCallBack = callBack;
		this.mChooseVideoCallBack = chooseVideoCallBack;
	}

	public FavorVideoAdapter(Context context, ArrayList<PeldarioVideo> mVideoList, OnDeleteViewClickListener callBack) {
		// This constructor leaves the selection callback null, so chooseAll, the add and remove
		// paths and clearChooesList need the full constructor.
		this(context, mVideoList, callBack, null, true);
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public PeldarioVideo getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PeldarioVideo video = getItem(position);
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fav_video_list_item, null);
			holder.itemView = convertView.findViewById(R.id.item_content_ly);
			// The cast needs item_content_ly to sit in a LinearLayout, and mContext must be an
			// Activity. The width is set once, when the row is inflated.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemView.getLayoutParams();
			params.width = CoolStudyUtil.getPixbyPercent(1.0, (Activity) mContext, 0);
			holder.itemView.setLayoutParams(params);
			holder.video_img = (ImageView) convertView.findViewById(R.id.video_img);
			holder.video_title_tv = (TextView) convertView.findViewById(R.id.video_title_tv);
			holder.video_tag_Tx = (TextView) convertView.findViewById(R.id.video_tag_tx);
			// The layout's own tag background is saved at inflate, so the catch below can restore
			// it on reused rows.
			holder.tagDefaultBg = holder.video_tag_Tx.getBackground();
			holder.playCountTx = (TextView) convertView.findViewById(R.id.play_count_tx);
			holder.midView = convertView.findViewById(R.id.midview);
			holder.chooseCb = (CheckBox) convertView.findViewById(R.id.choose_cb);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.video_title_tv.setText(video.getVideo_title());
		// The image is reset to vedio2_bg before the loader is called, so a reused row drops the
		// previous video's picture at once.
		holder.video_img.setImageResource(R.drawable.vedio2_bg);
		MyImageLoader.getInstance().displayImage(video.getVideo_image(), holder.video_img, R.drawable.vedio2_bg,
				MyImageLoader.executorService);

		String tag = video.getSubject_name();
		// A null or empty subject name hides both the tag and midView. A color prefixed with "#"
		// turns "FF8800" into "#FF8800" for parsing.
		if (!TextUtils.isEmpty(tag)) {
			holder.video_tag_Tx.setVisibility(View.VISIBLE);
			holder.midView.setVisibility(View.VISIBLE);
			holder.video_tag_Tx.setText(tag);
			try {
				// Color.parseColor throws on a malformed color string; the catch restores the
				// tag's original background.
				holder.video_tag_Tx.setBackgroundColor(Color.parseColor("#" + video.getSubject_color()));
			} catch (Exception e) {
				holder.video_tag_Tx.setBackgroundDrawable(holder.tagDefaultBg);
			}
		} else {
			holder.video_tag_Tx.setVisibility(View.GONE);
			holder.midView.setVisibility(View.GONE);
		}

		// The play_count string resource is a format pattern filled with the video's play count.
		holder.playCountTx.setText(String.format(mContext.getResources().getString(R.string.play_count), video.getPlay_count()));

		// viewOnclickEnable is fixed at construction, so either every row gets this listener or
		// none does.
		if (viewOnclickEnable) {
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UnitDetailActivity.class);
					intent.putExtra("unitId", video.getUnit_id());
					intent.putExtra("unitName", video.getUnit_name());
					intent.putExtra("categoryColor", video.getSubject_color());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					PeldarioApplication.getInstance().getPeldarioAnalytics()
							.selectVideo(Analytics.SelectVideoEntranceEnum.FavorVideo, video.getVideoId(), video.getVideo_title());
				}
			});
		}

		if (isEdit) {
			// The listener is attached before setChecked restores the box. The contains checks in
			// add and remove keep that restore from changing the selection or firing the callback.
			holder.chooseCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

	private boolean isEdit;

	/**
	 * Each edit session starts with a new empty selection, and the redraw shows the checkboxes.
	 */
	public void edit() {
		isEdit = true;
		mChooseList = new ArrayList<PeldarioVideo>();
		notifyDataSetChanged();
	}

	/**
	 * After this mChooseList is null, so the add and remove paths must only run while editing.
	 */
	public void cancelEdit() {
		isEdit = false;
		mChooseList = null;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the selection with every video in list order, reports it once, and redraws so all
	 * boxes show checked.
	 */
	public void chooseAll() {
		if (isEdit) {
			mChooseList.clear();
			for (int i = 0; i < videoList.size(); i++) {
				mChooseList.add(videoList.get(i));
			}
			mChooseVideoCallBack.chooseVideo(mChooseList);
			notifyDataSetChanged();
		}
	}

	public void addToChooseList(PeldarioVideo video) {
		// Membership uses contains, so it follows PeldarioVideo's equals. The callback fires only
		// when the selection actually changes.
		if (!mChooseList.contains(video)) {
			mChooseList.add(video);
			mChooseVideoCallBack.chooseVideo(mChooseList);
		}
	}

	/**
	 * ArrayList.remove(Object) also uses equals, so it drops the first matching entry.
	 */
	private void removeToChooseList(PeldarioVideo video) {
		if (mChooseList.contains(video)) {
			mChooseList.remove(video);
			mChooseVideoCallBack.chooseVideo(mChooseList);
		}
	}

	/**
	 * The callback receives the now-empty list, and the redraw unchecks every box.
	 */
	public void clearChooesList() {
		if (isEdit) {
			mChooseList.clear();
			mChooseVideoCallBack.chooseVideo(mChooseList);
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		ImageView video_img;
		TextView video_title_tv;
		TextView video_tag_Tx;
		Drawable tagDefaultBg;
		TextView playCountTx;
		CheckBox chooseCb;
		View midView;
		View itemView;
	}

	public interface OnDeleteViewClickListener {
		void onDelieteViewClick(int position, String id);
	}

	public interface OnChooseVideoListListener {
		void chooseVideo(ArrayList<PeldarioVideo> chooseList);
	}

	/**
	 * Holds the picked videos, and is non-null only from edit() until cancelEdit().
	 */
	private ArrayList<PeldarioVideo> mChooseList;
}
