/*
 * Lets the user pick videos from the knowledge points passed in the intent and queue them for
 * download. onCreate reads the extras, then initView builds one row per video, hiding the check
 * box of any video already stored for this unit, and initData collects clones of the videos not
 * yet stored. Ticking or unticking a box adds or removes that video in mChooseVideoList and calls
 * updateEditView, which drives the start button and the select-all label. startDownload writes
 * each chosen video to the download table with state 102, starts IntentServiceDemo once per video
 * and finishes with RESULT_OK.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.Knowledge;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.base.download.FileUtils;
import com.peldario.base.core.base.download.IntentServiceDemo;
import com.peldario.base.core.util.CoolStudyUtil;

import java.util.ArrayList;

public class DownloadActivity extends BaseActivity {
	private String mUnitId;
	private String mUnitName;

	private ArrayList<Knowledge> mKnowledgeList;
	/**
	 * Holds the video objects from mKnowledgeList itself, not clones, in the order their boxes
	 * were ticked.
	 */
	private ArrayList<PeldarioVideo> mChooseVideoList = new ArrayList<PeldarioVideo>();
	/**
	 * Clones of every video of every knowledge point, rebuilt by each initData call.
	 */
	private ArrayList<PeldarioVideo> mAllVideoList;
	/**
	 * Clones of the videos whose id is absent from mDownloadedVideoList; its size is what a full
	 * selection is measured against.
	 */
	private ArrayList<PeldarioVideo> mAllDownloadVideoList;
	private ArrayList<DownLoadVideo> mDownloadedVideoList;
	/**
	 * One box per video row, in build order, refilled whenever the rows are rebuilt.
	 */
	private ArrayList<CheckBox> chockBoxList;

	private TextView sdsize_tx;
	private LinearLayout knowledgeParentView;
	private View editView;
	private TextView mStartDownloadView;//开始下载
	private TextView mChooseAllView;
	/**
	 * Mirrors the select-all label and is set only in updateEditView.
	 */
	private boolean isChooseAll;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		// Must not be null, because both initData and updateKnowledgeParentView iterate it.
		mKnowledgeList = (ArrayList<Knowledge>) getIntent().getSerializableExtra("knowledgeList");
		mUnitId = getIntent().getStringExtra("unitId");
		mUnitName = getIntent().getStringExtra("unitName");
		// Created before initView, since building the rows adds each box to this list.
		chockBoxList = new ArrayList<CheckBox>();
		initView();
		initData();
	}

	// 绑定actionbar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.download_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// 实现actionbar文字的点击动作，并显示
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Analytics failures are caught here so the navigation below still happens.
		try {
			PeldarioApplication.getInstance().getPeldarioAnalytics().downloadActivityDownloadedBtnClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every menu item leads here, since the item is not checked: MainActivity is opened with
		// the download-done action and this screen closes.
		Intent intent = new Intent(this,MainActivity.class);
		intent.putExtra("action", IntentServiceDemo.ACTION_DOWNLOAD_DONE);
		startActivity(intent);
		finish();
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes the storage summary each time the screen returns to the foreground.
		updateSDSizeTx();
	}

	private void initView() {
		knowledgeParentView = (LinearLayout) findViewById(R.id.knowledge_parent_view);
		updateKnowledgeParentView();
		sdsize_tx = (TextView) findViewById(R.id.sdsize_tx);
		editView = findViewById(R.id.edit_view);
		mChooseAllView = (TextView) findViewById(R.id.choose_all_view);
		mChooseAllView.setOnClickListener(chooseAllClickListener);
		mStartDownloadView = (TextView) findViewById(R.id.start_download_video_view);
		mStartDownloadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					PeldarioApplication.getInstance().getPeldarioAnalytics().multiVideoDownloadClick(mUnitId,mUnitName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				startDownload();
			}
		});
	}
	//视频数据，抽取所有视频
	private void initData(){
		mAllVideoList = new ArrayList<PeldarioVideo>();
		for (Knowledge knowledge : mKnowledgeList) {
			for (PeldarioVideo normalVideo : knowledge.getVideo_list()) {
				mAllVideoList.add((PeldarioVideo) normalVideo.clone());
			}
		}
		DataBaseManager mDBManager = new DataBaseManager(this);
		mDownloadedVideoList = mDBManager.getDownVideoListByUnitId(mUnitId);
		mAllDownloadVideoList = new ArrayList<PeldarioVideo>();
		// A video counts as downloaded when any stored row for this unit has the same video id;
		// the inner loop scans the whole list without stopping early.
		for (PeldarioVideo video : mAllVideoList) {
			boolean isDownloaded = false;
			for (DownLoadVideo done : mDownloadedVideoList) {
				if (video.getVideoId().equals(done.getVideoId())) {
					isDownloaded = true;
				}
			}
			if (!isDownloaded) {
				mAllDownloadVideoList.add((PeldarioVideo) video.clone());
			}
		}
		updateEditView();
	}


	/**
	 * 刷新SD卡信息
	 */
	private void updateSDSizeTx() {
		// Stays "0M" when getDoneDownVideoList returns null.
		String filesSize = "0M";
		DataBaseManager dbManager = new DataBaseManager(this);
		ArrayList<DownLoadVideo> videoList = dbManager.getDoneDownVideoList();
		if (videoList != null) {
			long filesTotalSize = 0l;
			// Sums the sizes of every finished download the database returns, not only this
			// unit's.
			for (DownLoadVideo video : videoList) {
				filesTotalSize = filesTotalSize + video.getVideoSize();
			}
			filesSize = CoolStudyUtil.HumanReadableFilesize(filesTotalSize);
		}
		// Fills the two placeholders of the sdsize string: the used total and the available space
		// reported by CoolStudyUtil.
		String sdSizeInfo = getResources().getString(R.string.sdsize,filesSize,CoolStudyUtil.getSDAvailableSize(this));
		sdsize_tx.setText(sdSizeInfo);
	}
	/**
	 * 刷新知识点parentview的知识
	 */
	private void updateKnowledgeParentView(){
		DataBaseManager mDBManager = new DataBaseManager(this);
		ArrayList<DownLoadVideo> downloadVideoList = mDBManager.getDownVideoListByUnitId(mUnitId);
		// Both the rows and the box list are reset together so select-all acts only on boxes that
		// are currently shown.
		knowledgeParentView.removeAllViews();
		chockBoxList.clear();
		for(Knowledge knowledge : mKnowledgeList){
			knowledgeParentView.addView(getKnowledgeItemView(knowledge,downloadVideoList));
		}
	}
	/**
	 * 根据knowledge生成一个知识点view
	 */
	private View getKnowledgeItemView(final Knowledge knowledge, ArrayList<DownLoadVideo> downloadVideoList) {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout knowledgeItemView = (LinearLayout) inflater.inflate(R.layout.knowledge_download_item_view, null);
		TextView knowledgeNameTx = (TextView) knowledgeItemView.findViewById(R.id.knowledge_name_tx);
		knowledgeNameTx.setText(knowledge.getKnowledge_name());
		LinearLayout videoParentLy = (LinearLayout) knowledgeItemView.findViewById(R.id.video_parent_view);
		if (knowledge.getVideo_list() != null && knowledge.getVideo_list().size() > 0){
			for(final PeldarioVideo video : knowledge.getVideo_list()){
				View videoItemView = inflater.inflate(R.layout.knowledge_download_video_item_view, null);
				final CheckBox checkBox = (CheckBox) videoItemView.findViewById(R.id.choose_cb);
				videoItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a row toggles its box only while visible, so already stored
						// videos cannot be chosen; setChecked then reaches the listener below.
						if(checkBox.getVisibility() == View.VISIBLE){
							checkBox.setChecked(!checkBox.isChecked());
						}
					}
				});
				chockBoxList.add(checkBox);
				TextView videoNameTx = (TextView) videoItemView.findViewById(R.id.video_name_tx);
				videoNameTx.setText(video.getVideo_title());
				TextView videoSizeTx = (TextView) videoItemView.findViewById(R.id.video_size_tx);
				// The size label stays hidden unless the size is positive.
				if(video.getVideo_size() > 0){
					videoSizeTx.setVisibility(View.VISIBLE);
					// Shows the size divided by 1024 twice, with an M suffix.
					String videoSize = String.valueOf(video.getVideo_size()/1024/1024)+"M";
					videoSizeTx.setText(videoSize);
				}
				for(DownLoadVideo downLoadView : downloadVideoList){
					if(downLoadView.getVideoId().equals(video.getVideoId())){
						// INVISIBLE keeps the row's layout unchanged while removing the box from
						// selection, row taps and select-all.
						checkBox.setVisibility(View.INVISIBLE);
						break;	
					}
				}
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							addVideoToDownloadList(video);
						}else{
							removeVideoFromDownloadList(video);
						}
					}
				});
				videoParentLy.addView(videoItemView);
			}
		}
		return knowledgeItemView;
	}
	private void addViewItemView(){
		
	}
	/**
	 * 选择视频，加入到下载列表
	 * @param video
	 */
	private void addVideoToDownloadList(PeldarioVideo video){
		mChooseVideoList.add(video);
		updateEditView();
	}
	/**
	 * 取消选择视频，从下载列表移除
	 * @param video
	 */
	private void removeVideoFromDownloadList(PeldarioVideo video){
		// Removes the first entry equal to the video; the list holds the same objects that were
		// added.
		mChooseVideoList.remove(video);
		updateEditView();
	}
	/**
	 * 每次下载列表变动都需要更新下
	 */
	private void updateEditView(){
		// With nothing left to download, the whole edit bar is hidden. Example: 5 videos with 2
		// already stored leaves 3; ticking all 3 makes the sizes equal, so the label becomes the
		// cancel text and isChooseAll turns true.
		if(mAllDownloadVideoList.size() >0){
			editView.setVisibility(View.VISIBLE);
			if(mChooseVideoList.size() > 0){
				mStartDownloadView.setEnabled(true);
				if(mChooseVideoList.size() == mAllDownloadVideoList.size()){
					mChooseAllView.setText("取消全选");
					isChooseAll = true;
				}else{
					mChooseAllView.setText("全选");
					isChooseAll = false;
				}
			}else{
				mStartDownloadView.setEnabled(false);
				mChooseAllView.setText("全选");
				isChooseAll = false;
			}
		}else{
			editView.setVisibility(View.GONE);
		}
	}
	View.OnClickListener chooseAllClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isChooseAll) {
				cancelChooseAllVideo();
				PeldarioApplication.getInstance().getPeldarioAnalytics().multiVideoDownloadCancelChooseAllClick();
			} else {
				chooseAllVideo();
				// 选择全部的统计
				PeldarioApplication.getInstance().getPeldarioAnalytics().multiVideoDownloadChooseAllClick();
			}
		}
	};
	/**
	 * 全选
	 */
	private void chooseAllVideo() {
		// CompoundButton notifies its listener only when the state actually changes, so boxes
		// already ticked are not added to mChooseVideoList twice.
		for (CheckBox checkBox : chockBoxList) {
			if (checkBox.getVisibility() == View.VISIBLE) {
				checkBox.setChecked(true);
			}
		}
	}
	/**
	 * 取消全选
	 */
	private void cancelChooseAllVideo() {
		for (CheckBox checkBox : chockBoxList) {
			if (checkBox.getVisibility() == View.VISIBLE) {
				checkBox.setChecked(false);
			}
		}
	}
	private void startDownload(){
		for(PeldarioVideo video : mChooseVideoList){
			download(video);
		}
		// The choice is cleared and the lists and rows rebuilt, so newly queued videos show as
		// stored before the activity closes.
		mChooseVideoList.clear();
		initData();
		updateKnowledgeParentView();
		displayToast("已加入缓存队列");
		// Tells the caller that videos were queued.
		setResult(RESULT_OK);
		finish();
	}
	private void download(PeldarioVideo downloadVideo) {
		DataBaseManager dbManager = new DataBaseManager(this);
		DownLoadVideo video = new DownLoadVideo();
		FileUtils fileUtils = new FileUtils();
		String downLoadUrl = "http://www.video-host.example/errorxxxxx" ;
		video.setVideoId(downloadVideo.getVideoId());
		// The local file path is derived from the video id by FileUtils.
		video.setPath(fileUtils.getVideoPath(this, downloadVideo.getVideoId()));
		video.setVideo_image(downloadVideo.getVideo_image());
		video.setVideo_title(downloadVideo.getVideo_title());
		video.setVideoUrl(downLoadUrl);
		// 102 is the state DownloadIngActivity queries when it re-sends waiting entries to the
		// service.
		video.setState(102);
		video.setTime(System.currentTimeMillis());
		video.setSubject_id(downloadVideo.getSubject_id());
		video.setSubject_name(downloadVideo.getSubject_name());
		// Uses this activity's unit id, which getDownVideoListByUnitId later matches on, instead
		// of a value from the video.
		video.setUnit_id(mUnitId);
		video.setUnit_name(downloadVideo.getUnit_name());
		video.setGrade_name(downloadVideo.getGrade_name());
		dbManager.insertDownLoadVideo(video);// 保存到下载数据库

		Intent intent = new Intent();
		// Type 1 matches the intents that DownloadIngActivity re-sends for waiting entries, while
		// its delete path sends 2; the id's hashCode gives the service an int key for the video.
		intent.putExtra("message_type",1);
		intent.putExtra("downloadvideo", video);
		intent.putExtra("message_videoId", downloadVideo.getVideoId().hashCode());
		intent.setClass(this, IntentServiceDemo.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);
		Log.e("DownloadActivity", "缓存地址:"+video.getPath());
	}
}
