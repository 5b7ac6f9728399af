/*
 * Lists downloads that are not finished and keeps them current from service broadcasts. onCreate
 * prepares the download table, loads the unfinished rows and registers a receiver for
 * ACTION_SERVICE_DOWNLOAD. If IntentServiceDemo appears among the running services, every row in
 * state 102 is re-sent to it. A broadcast with state 103 reloads the whole list, while any other
 * state updates one row through the adapter. With no rows left, initListView opens MainActivity
 * with the download-done action and closes this screen.
 */
package com.peldario.base.core.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.base.download.IntentServiceDemo;
import com.peldario.base.core.ui.adapter.DownloadingAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 正在下载列表
 */
public class DownloadIngActivity extends BaseActivity {

	/** 正在下载列表 */
	private ListView downloadingListView;
	private ArrayList<DownLoadVideo> mVideoList;
	private HashMap<String, Integer> indexMap;
	private DownloadingAdapter adapter;
	private DataBaseManager mDBManager;
	private String TAG = "DownloadIngActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloading); //加载XML布局
		mDBManager = new DataBaseManager(this);
		initDatabases();
		initView();
		indexMap = new HashMap<String, Integer>();
		mVideoList = mDBManager.getUndoneDownVideoList();//从数据库获取未完成的下载
		initListView();
		IntentFilter filter = new IntentFilter();    //2.注册广播接受者
		filter.addAction(IntentServiceDemo.ACTION_SERVICE_DOWNLOAD);
		myBroadcastReceiver = new MyBroadcastReceiver();
		registerReceiver(myBroadcastReceiver, filter); //广播接收器  接收器
		
		// Waiting entries are re-sent only when the service is found running.
		if (getServiceState()) { 					//3. 将等待下载的视频添加到服务中
			addWaitDownToService();
			Log.i(TAG, "服务运行中");
		} else {
			Log.i(TAG, "服务停止");
		}
	}
	private void initDatabases() {
		mDBManager.initDownload();
	}
	private void initView() {
		downloadingListView = (ListView) findViewById(R.id.download_lv);
	}
    //适配器显示当前数据
	private void initListView() {
		// Shared by the first load, the state-103 broadcast and deletion; each reload builds a new
		// adapter.
		if (mVideoList != null && mVideoList.size() > 0) {
			adapter = new DownloadingAdapter(this, mVideoList);
			downloadingListView.setAdapter(adapter);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("action", IntentServiceDemo.ACTION_DOWNLOAD_DONE);
			startActivity(intent);
			finish();
		}
	}

	private void updateListView(ArrayList<DownLoadVideo> downloadingVideoList) {
		if (downloadingVideoList != null && downloadingVideoList.size() > 0) {
			 
		}
	}
    //唤醒服务
	private void addWaitDownToService() {
		// Selects rows in state 102, the state DownloadActivity writes for new entries.
		String strWhere = "state = '102'";
		ArrayList<DownLoadVideo> unDownList = mDBManager.getDownVideoList(
				strWhere, null);
		if (unDownList != null && unDownList.size() > 0) {
			for (DownLoadVideo down : unDownList) {
				Intent intent = new Intent();				 
				intent.putExtra("message_type",1);
				intent.putExtra("downloadvideo", down);
				intent.putExtra("message_videoId", down.getVideoId().hashCode());
				intent.setClass(this, IntentServiceDemo.class);
				startService(intent);
			}
		}
	}
    //判断当前服务是否后台运行
	private boolean getServiceState() {
		ActivityManager myManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Scans at most 300 running services and compares class names.
		List<ActivityManager.RunningServiceInfo> mServiceList = myManager.getRunningServices(300);
		String serviceClassName = IntentServiceDemo.class.getName();
		return downServiceIsStart(mServiceList,serviceClassName);
	}

	private boolean downServiceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList,
			String serviceName) {
		boolean isStart = false;
		for (int i = 0; i < mServiceList.size(); i++) {
			if (serviceName.equals(mServiceList.get(i).service.getClassName())) {
				isStart = true;
				break;
			}
		}
		return isStart;
	}

	MyBroadcastReceiver myBroadcastReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(myBroadcastReceiver);
	}
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			DownLoadVideo mVideo = (DownLoadVideo) intent.getSerializableExtra("downloadvideo");
			// State 103 reloads the list, which may close the screen when nothing remains; other
			// states reach the adapter.
			if (mVideo.getState() == 103) {
				mVideoList = mDBManager.getUndoneDownVideoList();
				initListView();
			} else {
				adapter.updateVideoView(mVideo); 
			}
		}
	}
	public void createDeleteVideoDialog(final DownLoadVideo video) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("删除" + video.getVideo_title() + "?");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDownloadVideo(video.getVideoId());
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	public void deleteDownloadVideo(String videoId) {
		DownLoadVideo mVideo = mDBManager.getDownVideoByID(videoId);
		// State 101 is refused with a toast and 103 does nothing. Any other state asks the service
		// to drop the entry, deletes its file if present, removes the database row and reloads the
		// list.
		if (mVideo.getState() == 101) {
			displayToast("下载中，不能删除");
		} else if (mVideo.getState() == 103) {

		} else {
			Intent intent = new Intent();
			intent.putExtra("message_type",2);
			intent.putExtra("downloadvideo", mVideo);
			// Uses the same hashCode key that was sent when the video was queued.
			intent.putExtra("message_videoId", mVideo.getVideoId().hashCode());
			intent.setClass(this, IntentServiceDemo.class);
			startService(intent);
			File file = new File(mVideo.getPath());
			if (file.exists()) {
				file.delete();
			}
			mDBManager.removeDownloadVideo(videoId);
			mVideoList = mDBManager.getUndoneDownVideoList();
			initListView();
		}
	}
}
