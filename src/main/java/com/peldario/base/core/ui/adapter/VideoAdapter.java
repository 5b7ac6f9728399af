/*
 * Binds videos to rows with a thumbnail, title, subject tag and play count, and by default makes
 * each row open its unit's detail screen. A tap starts UnitDetailActivity with the unit id, unit
 * name and subject color. It then records an analytics event whose entrance is picked from the
 * type of activity hosting the list. The three-argument constructor can turn click handling off,
 * leaving row taps to the list itself.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.ui.CategoryVideoListActivity;
import com.peldario.base.core.ui.NextLevelInfoActivity;
import com.peldario.base.core.ui.UnitDetailActivity;

import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {

	private ArrayList<PeldarioVideo> videoList;
	private Context mContext;
	/**
	 * When false, getView attaches no click listener to the rows it binds.
	 */
	private boolean viewOnclickEnable = true;

	public VideoAdapter(Context c, ArrayList<PeldarioVideo> list) {
		this(c, list, true);
	}

	/**
	 * @param c
	 * @param list
	 * @param viewOnclickEnable
	 *            控制item的点击事件，false可以屏蔽ListView里Item的点击事件
	 */
	public VideoAdapter(Context c, ArrayList<PeldarioVideo> list, boolean viewOnclickEnable) {
		mContext = c;
		this.videoList = list;
		this.viewOnclickEnable = viewOnclickEnable;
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
	public View getView(int position, View v, ViewGroup parent) {
		final PeldarioVideo video = getItem(position);
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(mContext).inflate(R.layout.video_list_item, null);
			holder.video_img = (ImageView) v.findViewById(R.id.video_img);
			holder.video_title_tv = (TextView) v.findViewById(R.id.video_title_tv);
			holder.video_tag_Tx = (TextView) v.findViewById(R.id.video_tag_tx);
			holder.playCountTx = (TextView) v.findViewById(R.id.play_count_tx);
			holder.midView = v.findViewById(R.id.midview);
			v.setTag(holder);
		}

		holder = (ViewHolder) v.getTag();

		holder.video_title_tv.setText(video.getVideo_title());
		// Resetting to the placeholder first keeps a recycled row from showing the previous
		// video's image until the new one is loaded.
		holder.video_img.setImageResource(R.drawable.vedio2_bg);

		MyImageLoader.getInstance().displayImage(
				video.getVideo_image(), holder.video_img,R.drawable.vedio2_bg, MyImageLoader.executorService);
		// An empty or null subject name hides both the tag and its separator view.
		String tag = video.getSubject_name();
		if (!TextUtils.isEmpty(tag)) {
			holder.video_tag_Tx.setVisibility(View.VISIBLE);
			holder.midView.setVisibility(View.VISIBLE);
			holder.video_tag_Tx.setText(tag);
			// The subject color is hex without '#'. If parsing fails, the exception is swallowed
			// and the tag keeps whatever background it had.
			try {
				holder.video_tag_Tx.setBackgroundColor(Color.parseColor("#" + video.getSubject_color()));
			} catch (Exception e) {
			}

		} else {
			holder.video_tag_Tx.setVisibility(View.GONE);
			holder.midView.setVisibility(View.GONE);
		}
		// play_count is a format string filled with the video's play count.
		holder.playCountTx.setText(String.format(mContext.getResources().getString(R.string.play_count),
				video.getPlay_count()));
		if (viewOnclickEnable) {
			// A fresh listener is set each time the row is bound, so a recycled row opens the
			// video it shows now.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UnitDetailActivity.class);
					intent.putExtra("unitId", video.getUnit_id());
					intent.putExtra("unitName", video.getUnit_name());
					intent.putExtra("categoryColor", video.getSubject_color());
					// NEW_TASK lets the start work when mContext is not an Activity, such as an
					// application context.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					// Analytics is sent after the screen is started and any failure is ignored, so
					// tracking cannot block navigation. A context other than these two activities
					// records no event.
					if (mContext instanceof CategoryVideoListActivity)// 说明是从科目下的视频列表页过来的
						try {
							PeldarioApplication.getInstance().getPeldarioAnalytics().selectUnit(Analytics.SelectUnitEntranceEnum.SubjectVideoList,
									video.getUnit_id(), video.getUnit_name());
						} catch (Exception e) {
						}
					else if (mContext instanceof NextLevelInfoActivity)
						try {
							PeldarioApplication.getInstance().getPeldarioAnalytics().selectUnit(Analytics.SelectUnitEntranceEnum.CategoryVideoList,
									video.getUnit_id(), video.getUnit_name());
						} catch (Exception e) {
						}
				}
			});
		}

		return v;
	}

	class ViewHolder {
		ImageView video_img;
		TextView video_title_tv, video_tag_Tx, playCountTx;
		View midView;
	}
}
