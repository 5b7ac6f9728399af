/*
 * Binds a list of PeldarioVideo items to list rows. Each row shows a cover, a title, an author, a
 * play count and a type icon. A row is inflated and sized only when no convertView is passed.
 * Recycled rows keep their ViewHolder in the view tag, and every call rebinds all fields from the
 * item at that position.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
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
import com.peldario.base.core.ui.BaseActivity;
import com.peldario.base.core.util.CoolStudyUtil;

import java.util.ArrayList;

public class IndexCategoryAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<PeldarioVideo> mVideoList;

	public IndexCategoryAdapter(Context context,ArrayList<PeldarioVideo>videoList){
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
		// The position doubles as the id, so ids do not stay stable when the list changes order or
		// size.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PeldarioVideo video = getItem(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_video_list_item, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.videoImg = (ImageView) convertView.findViewById(R.id.video_img);
			// The cover size is worked out once per inflated row and kept when the row is reused.
			// This cast requires the context to be a BaseActivity. With a full width of 1080 px
			// and dip2px returning 96, width is 984 and height is 441.
			int fullwidth = CoolStudyUtil.getPixbyPercent(1.0, (BaseActivity)mContext, 0);
			int width = fullwidth - CoolStudyUtil.dip2px(mContext, 32.0f);
			// fixed aspect ratio for the video cover
			int height = (int) (width * 0.4485049833887043);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			viewHolder.videoImg.setLayoutParams(params);
			viewHolder.typeImg = (ImageView) convertView.findViewById(R.id.type_img);
			viewHolder.videoTitleTx = (TextView) convertView.findViewById(R.id.video_title_tx);
			viewHolder.authorNameTx = (TextView) convertView.findViewById(R.id.author_name_tx);
			viewHolder.playCountTx = (TextView) convertView.findViewById(R.id.play_count_tx);
			convertView.setTag(viewHolder);
		}
		
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		// The placeholder is set before the load call so that a recycled row does not go on
		// showing the previous video's cover.
		viewHolder.videoImg.setImageResource(R.drawable.vedio1_bg);
		MyImageLoader.getInstance().displayImage(video.getVideo_image(),viewHolder.videoImg,R.drawable.vedio1_bg,MyImageLoader.executorService);
		viewHolder.videoTitleTx.setText(video.getVideo_title());
		viewHolder.playCountTx.setText(CoolStudyUtil.trans(video.getPlay_count()));
		viewHolder.authorNameTx.setText(video.getAuthor_name());
		// The icon is reset to the default first, so a row recycled from a type 2 item does not
		// keep the other icon.
		viewHolder.typeImg.setImageResource(R.drawable.ico_playviews);
		if(video.getType() == 2){
			viewHolder.typeImg.setImageResource(R.drawable.ico_views);
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView videoImg,typeImg;
		TextView videoTitleTx,authorNameTx,playCountTx;
	}
}
