/*
 * Binds PeldarioVideo items to row views that show a cover and a title. When the context is a
 * MainActivity, each row also shows a subject label coloured from the video. Rows are recycled
 * through the ViewHolder tag. The holder also keeps the row's right margin as inflated, so the
 * margin can be restored after the last row has widened it.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.ui.MainActivity;
import com.peldario.base.core.util.CoolStudyUtil;

import java.util.ArrayList;

public class RelatedAdapter extends BaseAdapter {
	public Context mContext;
	ArrayList<PeldarioVideo> mVideoList;

	public RelatedAdapter(Context context,ArrayList<PeldarioVideo> videoList){
		mContext = context;
		mVideoList = videoList;
	}

	@Override
	public int getCount() {
		return mVideoList.size();
	}

	@Override
	public PeldarioVideo getItem(int position) {
		return mVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PeldarioVideo video = getItem(position);
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.related_video_item, null);
			holder.video_img = (ImageView) convertView.findViewById(R.id.related_video_img);
			holder.video_title_tv = (TextView) convertView.findViewById(R.id.related_title_tx);
			holder.subject_name_tv = (TextView)convertView.findViewById(R.id.subject_name_tx);
			// Captured from the fresh layout before any change, so it holds the layout's own
			// margin.
			holder.default_right_margin = ((LinearLayout.LayoutParams) convertView.findViewById(R.id.item_ly).getLayoutParams()).rightMargin;
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.video_title_tv.setText(video.getVideo_title());
		holder.video_img.setImageResource(R.drawable.vedio2_bg);
		MyImageLoader.getInstance().displayImage(video.getVideo_image(), holder.video_img, R.drawable.vedio2_bg,MyImageLoader.executorService);
		LinearLayout itemLy = (LinearLayout)convertView.findViewById(R.id.item_ly);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemLy.getLayoutParams();
		// Only the last item gets a 15 dp right margin; with 5 items, that is position 4. Every
		// other position gets the saved margin back, since a recycled row may have been the last
		// one before.
		if(position == (mVideoList.size() - 1)){
			params.rightMargin = CoolStudyUtil.dip2px(mContext, 15.0f);
		} else {
			params.rightMargin = holder.default_right_margin;
		}
		if(mContext instanceof MainActivity){//主页需要将学科名显示在视频封面上
			holder.subject_name_tv.setText(video.getSubject_name());
			// The colour must be 6 or 8 hex digits without '#', e.g. "ff8800" becomes "#ff8800".
			// Color.parseColor throws IllegalArgumentException for anything else. On other screens
			// the label is left as inflated.
			holder.subject_name_tv.setBackgroundColor(Color.parseColor("#"+video.getSubject_color()));
		}
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView video_img;
		TextView video_title_tv, subject_name_tv;
		int default_right_margin;
	}
}
