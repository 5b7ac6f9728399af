/*
 * LinearLayout that imitates a grid by adding one child per adapter item, without recycling or
 * scrolling. setAdapter stores the adapter and builds the children at once, and later adapter
 * changes show only after bindLinearLayout is called again. Clicks cast the adapter to
 * RelatedAdapter and act on the context that adapter holds.
 */
package com.peldario.base.core.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.peldario.base.core.analytics.Analytics.SelectVideoEntranceEnum;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.ui.MainActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.VideoDetailsActivity;
import com.peldario.base.core.ui.adapter.RelatedAdapter;

/**
 * 用来伪装的Gridview，此Gridview 不可以滚动，直接用LinearLayout排列子项
 */
public class RelatedGridView extends LinearLayout {

	private BaseAdapter adapter;
	private OnClickListener onClickListener = null;

	public RelatedGridView(Context context) {
		this(context, null);
	}

	public RelatedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void bindLinearLayout() {
		int count = adapter.getCount();
		removeAllViews();
		for (int i = 0; i < count; i++) {
			// With null for both convertView and parent, the adapter must create a new view on
			// each rebuild, after removeAllViews has dropped the old ones.
			View v = adapter.getView(i, null, null);
			// A final copy gives each listener its own index.
			final int position = i;
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					RelatedAdapter relatedAdapter = (RelatedAdapter) adapter;
					PeldarioVideo peldarioVideo = relatedAdapter.getItem(position);
					// A VideoDetailsActivity context loads the clicked video in place and logs a
					// related-video pick. A MainActivity context opens UnitDetailActivity for the
					// video's unit and logs an index-list pick. Any other context ignores the
					// click.
					if (relatedAdapter.mContext instanceof VideoDetailsActivity) {
						// 跳转到视频播放
						((VideoDetailsActivity) relatedAdapter.mContext)
								.init(peldarioVideo, 0);
						PeldarioApplication.getInstance().getPeldarioAnalytics()
								.selectVideo(SelectVideoEntranceEnum.RelatedVideo,peldarioVideo.getVideoId(),peldarioVideo.getVideo_title());								
						
					}else if(relatedAdapter.mContext instanceof MainActivity){
						//首页跳转到课程页面
						Intent i = new Intent(relatedAdapter.mContext, UnitDetailActivity.class);
						i.putExtra("unitId", peldarioVideo.getUnit_id());
						i.putExtra("unitName", peldarioVideo.getUnit_name());
						i.putExtra("categoryColor", peldarioVideo.getSubject_color());
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						relatedAdapter.mContext.startActivity(i);					
						PeldarioApplication.getInstance().getPeldarioAnalytics()
											.selectVideo(SelectVideoEntranceEnum.IndexVideoList,peldarioVideo.getVideoId(),peldarioVideo.getVideo_title());						
					}
				}
			});
			addView(v, i);
		}
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		bindLinearLayout();
	}

}
