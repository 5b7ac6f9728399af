/*
 * Pages a list of Banner items in a ViewPager, each page a cover image with a title, scaled to the
 * full screen width. instantiateItem inflates a fresh page, adds it to the container and returns
 * the view itself as the page key. That is why isViewFromObject compares the view with the key and
 * destroyItem removes the key directly. A click either opens an activity banner in
 * BannerUrlActivity or opens the banner's unit in UnitDetailActivity, and logs analytics in both
 * cases.
 */
package com.peldario.base.core.ui.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.Banner;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.ui.BannerUrlActivity;
import com.peldario.base.core.ui.BaseActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.fragment.BaseFragment;
import com.peldario.base.core.util.CoolStudyUtil;

import java.util.ArrayList;

public class RecommendAdapter extends PagerAdapter{
	private Context mContext;
	private ArrayList<Banner> videoList;
	private LayoutInflater inflater;
	private BaseFragment mFragment;
	public RecommendAdapter(Context context,BaseFragment fragment,ArrayList<Banner> videoList){
		mContext = context;
		this.videoList = videoList;
		inflater = LayoutInflater.from(mContext);
		mFragment = fragment;
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
	
	
	/**
	 * Pages are never reused. When the ViewPager drops a page, its view is removed, and the next
	 * instantiateItem for that position builds a new one.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
		}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Banner video = videoList.get(position);
		View view = inflater.inflate(R.layout.recommend_ly, null);
		RelativeLayout contentRly = (RelativeLayout)view.findViewById(R.id.recommend_content_rly);
		// This cast requires the context to be a BaseActivity. At a full width of 1080 px, the
		// height becomes 607 px.
		int fullWidth = CoolStudyUtil.getPixbyPercent(1.0, (BaseActivity)mContext, 0);
		// 16:9 banner
		int height = (int) (fullWidth * 0.5625);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		contentRly.setLayoutParams(params);
		ImageView img = (ImageView)view.findViewById(R.id.recommend_img);
		TextView tx = (TextView)view.findViewById(R.id.title_tx);
		tx.setText(video.getVideo_title());
		// The placeholder drawable is set before the loader call, which passes 0 as its own
		// default.
		img.setImageResource(R.drawable.vedio1_bg);
		MyImageLoader.getInstance().displayImage(video.getVideo_image(),img,0,MyImageLoader.executorService);
		container.addView(view);
		video.getVideoId();
		video.getVideo_title();
		
		final Banner peldarioVideo = video;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
			public void onClick(View v) {
				Intent intent = new Intent();
				if(peldarioVideo.isActivity()){//如果是活动，则跳转到活动页面
					intent.setClass(mContext, BannerUrlActivity.class);
					intent.putExtra("banner", video);
					intent.putExtra("cheese_description_url", peldarioVideo.getActivityUrl());
					intent.putExtra("title", peldarioVideo.getVideo_title());
					PeldarioApplication.getInstance().getPeldarioAnalytics().onBannerActivityClick(peldarioVideo.getVideo_title(), peldarioVideo.getActivityUrl());
					// The request is started through mFragment with request code 24, so the result
					// is routed to that fragment.
					mFragment.startActivityForResult(intent, 24);
				}else {
					intent.setClass(mContext, UnitDetailActivity.class);
					intent.putExtra("unitId", peldarioVideo.getUnit_id());
					intent.putExtra("unitName", peldarioVideo.getUnit_name());
					intent.putExtra("categoryColor", peldarioVideo.getSubject_color());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PeldarioApplication.getInstance().getPeldarioAnalytics().onBannerVieoClick(peldarioVideo.getVideoId(), peldarioVideo.getVideo_title());
					PeldarioApplication.getInstance().getPeldarioAnalytics().selectVideo(Analytics.SelectVideoEntranceEnum.Recommend, peldarioVideo.getVideoId(), peldarioVideo.getVideo_title());
					// This path starts from mContext instead of the fragment, so no result comes
					// back from the unit page.
					mContext.startActivity(intent);
				}
			}
		});
		return view;
	}
}
