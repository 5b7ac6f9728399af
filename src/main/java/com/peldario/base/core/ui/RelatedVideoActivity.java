/*
 * Shows videos related to the one whose id is passed as videoId and returns the one the user taps.
 * onCreate requests the list with a fresh request key, and the matching reply fills videoList and,
 * when it is non-empty, binds it to the list view. A tap hands the chosen video back with
 * RESULT_OK, logs the selection and closes the screen.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.GetRelatedVideoForm;
import com.peldario.base.core.base.network.response.VideoListData;
import com.peldario.base.core.ui.adapter.VideoAdapter;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 相关视频列表
 */
public class RelatedVideoActivity extends BaseActivity {
	private ArrayList<PeldarioVideo> videoList;
	private VideoAdapter videoAdapter;
	private ListView mListView;
	private GetRelatedVideoForm form;
	/**
	 * Regenerated in onCreate just before the request is sent; replies carrying any other
	 * request_key are ignored.
	 */
	private String getRelatedVideoRequestKey = UUID.randomUUID().toString();

	@Override
	public void handleCommunicationMessage(Message message) {
		String request = message.getData().getString(
				"request_key");
		if (getRelatedVideoRequestKey.equals(request)){
			ResponseResult<VideoListData> result = (ResponseResult<VideoListData>) message.obj;
			VideoListData videoListData = result.getData();
			// A missing data object, a null list or an empty list all leave the list view without
			// an adapter.
			if(videoListData!=null){
				videoList = videoListData.getVideo_list();
				if(videoList==null){
					return;
				}
				if(videoList!=null&&videoList.size()>0){
					updateVideoList();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = new ListView(this);
		mListView.setDivider(new ColorDrawable(0xffc8c8c8));
		mListView.setDividerHeight(1);
		setContentView(mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				PeldarioVideo peldarioVideo = (PeldarioVideo) parent.getAdapter().getItem(position);
				intent.putExtra("video", peldarioVideo);
				intent.setClass(RelatedVideoActivity.this, VideoDetailsActivity.class);
				// The result intent names VideoDetailsActivity as its class, but it is only
				// delivered through setResult, so the caller receives the video and no new screen
				// is started.
				setResult(RESULT_OK, intent);
				PeldarioApplication.getInstance().getPeldarioAnalytics().selectVideo(Analytics.SelectVideoEntranceEnum.RelatedVideoList,	peldarioVideo.getVideoId(),peldarioVideo.getVideo_title());
				finish();
			}
		});
		String videoId = getIntent().getStringExtra("videoId");
		form = new GetRelatedVideoForm();
		form.setVideoId(videoId);
		getRelatedVideoRequestKey = UUID.randomUUID().toString();
		AppContext.getRelatedVideo(form, this,
				getRelatedVideoRequestKey);
	}

	private void updateVideoList(){
		// The adapter is created and attached only on the first call, bound to the list held at
		// that moment; later calls do not change it.
		if(videoAdapter == null){
			videoAdapter = new VideoAdapter(this, videoList, false);
			mListView.setAdapter(videoAdapter);
		}
	}
}
