/*
 * Lists the finished downloaded videos of one unit and lets the user play one or select several
 * for deletion. The list is read from the local database on every resume. Tapping a row starts the
 * player when the file exists and isVip() allows it; otherwise an error or expiry dialog appears.
 * Edit mode is entered from the menu or by a long-press. It shows the selection bar, and the
 * adapter reports checked rows back through chooseItem. A confirmed deletion goes to
 * DeleteDownloadVideo with mHandler, whose message 200 ends edit mode and reloads the list. An
 * empty list closes the screen.
 */
package com.peldario.base.core.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.ui.adapter.DownloadDoneAdapter;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.DeleteDownloadVideo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * 用来显示下载课时的列表
 */
@SuppressLint("NewApi")
public class DownloadVideoListActivity extends BaseActivity implements
		DownloadDoneAdapter.OnChooseVideoListListener{

	/** 课时或收藏课时列表 */
	private ListView mDownloadVideoListView;
	private View mEditView;
	/**
	 * True while the selection bar is shown. Row taps then flip the checkbox instead of playing,
	 * and the menu item title reads 取消 rather than 编辑.
	 */
	private boolean isEdit;
	private DownloadDoneAdapter mAdapter;
	private View mChooseAllView;
	/**
	 * Latest selection reported by the adapter through chooseItem; it is null until the adapter
	 * first reports.
	 */
	private ArrayList<DownLoadVideo> mChooseVideoList;
	private View mDeleteCollectVideoView;
	
	/**
	 * Request code for the player; any RESULT_OK returned with it is treated as expired permission
	 * and shows the expiry dialog.
	 */
	public final int REQUEST_PLAY_VIDEO = 0;
	
	private String mUnitId;
	private String mUnitName;
	
	/**
	 * The adapter is built on this same instance, so updateListView refills it in place instead of
	 * replacing it. The whole list is also passed to the player as its playlist.
	 */
	private ArrayList<DownLoadVideo> mDownLoadVideoList = new ArrayList<DownLoadVideo>();
	
	@SuppressLint("HandlerLeak")
	Handler mHandler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:// 删除完成
				cancelEdit();
				initListView();
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_download_unit_list);
		mDownloadVideoListView = (ListView)findViewById(R.id.unit_listview);
		mEditView = findViewById(R.id.edit_view);
		mChooseAllView = findViewById(R.id.choose_all_view);
		mChooseAllView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When every row is already chosen the button deselects all; for example 5
						// of 5 chosen clears the selection, while 4 of 5 selects all.
						if (mChooseVideoList != null
								&& mChooseVideoList.size() == mDownLoadVideoList.size()) {
							mAdapter.clearChooesList();
						} else {
							//全选：下载课程-已下载完毕-视频列表
							try {
								// Analytics errors are swallowed so they never block selecting
								// all.
								PeldarioApplication.getInstance().getPeldarioAnalytics().downloadChooseAllBtnClick(Analytics.EDownloadPage.UnitPage, mDownLoadVideoList.size());
							} catch (Exception e) {
							}
							mAdapter.chooseAll();
						}
					}
				});
		mDeleteCollectVideoView = findViewById(R.id.delete_collect_video_view);
		mDeleteCollectVideoView
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleMultItem();
					}

				});
		// mUnitId decides which rows the database query in initListView returns.
		mUnitId = getIntent().getStringExtra("unitId");
		mUnitName = getIntent().getStringExtra("unitName");
		setTitle(mUnitName);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume refreshes the list after returning from the player or another
		// screen.
		initListView();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.favvideo_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.edit) {
			// Edit mode is toggled only when the adapter and a non-empty list exist, since edit()
			// and cancelEdit() call into mAdapter.
			if (mAdapter != null 
					&& mDownLoadVideoList != null 
					&& mDownLoadVideoList.size() != 0) {
				if (!isEdit) {
					edit();
				} else {
					cancelEdit();
				}
				item.setTitle(isEdit?"取消":"编辑");
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem edit = menu.findItem(R.id.edit);
		// Keeps the title in step with isEdit whenever the menu is rebuilt by
		// invalidateOptionsMenu, for example after a long-press enters edit mode.
		edit.setTitle(isEdit?"取消":"编辑");
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PLAY_VIDEO:
				//"权限过期,时间过期"
				createValidityExiredDialog();
				break;
			}
		}
	}
	
	/**
	 * 
	 * "课程"到期啦，成为酷学习VIP才可以继续观看哦
	 * 
	 */
	private void createValidityExiredDialog() {
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		Window window = dialog.getWindow();
		
		// 设置窗口内容
		window.setContentView(R.layout.not_buy_courses);
		// 设置窗口大小
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// The dialog is 80% of the screen width; for example 1080 px gives 864.
		p.width = (int) (display.getWidth() * 0.8);
		p.alpha = 1.0f;
		window.setAttributes(p);
		window.setGravity(Gravity.CENTER);
		
		TextView mTipTx = (TextView) window.findViewById(R.id.tip_tx);
		mTipTx.setText("课程已经到期啦，成为酷学习VIP才可以继续观看哦");
		// 按钮事件添加
		
		Button mLoginBtn = (Button) window.findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The buy button opens the store screen and closes the dialog.
				Intent intent = new Intent(DownloadVideoListActivity.this, PeldarioStoreActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
			
		});
		Button mKnowBtn = (Button) window.findViewById(R.id.know_btn);
		mKnowBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
			
		});

	}

	/**
	 * 显示下载完毕的课时列表
	 * */
	private void initListView() {
		// Listeners are set again on every reload; each call replaces the previous listener, so
		// they do not pile up.
		mDownloadVideoListView
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (isEdit) {
						CheckBox chooseCb = (CheckBox) view
								.findViewById(R.id.choose_cb);
						chooseCb.setChecked(!chooseCb.isChecked());
					} else {
						DownLoadVideo downLoadVideo = (DownLoadVideo) parent
								.getAdapter().getItem(position);
						onListItemClick(downLoadVideo, position);
					}
				}
			});
	
		mDownloadVideoListView
			.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// A long-press enters edit mode and pre-selects the pressed row. The menu is
					// then invalidated so its title becomes 取消. Returning true consumes the
					// long-press so no normal click follows.
					edit();
					mAdapter.addToChooseList((DownLoadVideo) parent.getAdapter()
										.getItem(position));
					mAdapter.notifyDataSetChanged();
					invalidateOptionsMenu();
					return true;
				}
	
			});
		
		// Reads only the finished downloads for mUnitId; updateListView closes the screen when
		// that result is empty.
		DataBaseManager dbManager = new DataBaseManager(this);
		ArrayList<DownLoadVideo> videoList = dbManager
				.getDoneDownVideoList(mUnitId);
		updateListView(videoList);
		
	}

	/**
	 * 
	 * 如果视频文件不存在，弹出提示窗口；否则播放
	 * 
	 */
	public void onListItemClick(DownLoadVideo video, int position) {
		// A missing file, such as one removed by a cleaning tool, shows the error dialog instead
		// of starting the player.
		File file = new File(video.getPath());
		if (!file.exists()) {
			// 课程不存在时提示用户
			showErrorDialog();
		} else {
			// 课程存在时播放
			playVideo(video,position);
		}

	}
	
	/**
	 * 
	 * 播放课程,并进入播放页面
	 * 
	 */
	private void playVideo(DownLoadVideo video,int clickPosition) {
		
		boolean isValidity = isVip();
		
		if (isValidity) {

			Intent intent = new Intent();
			intent.putExtra("path", video.getPath());
			// The full list and the clicked index let the player move through the unit. The index
			// matches the list position because the only footer comes after all rows.
			intent.putExtra("videoPathList", mDownLoadVideoList);
			intent.putExtra("currPlayPathIndex", clickPosition);
			intent.putExtra("title", video.getVideo_title());
			intent.putExtra("type", 1);
			intent.setClass(this, LocVieoPlayerActivity.class);
			// Started for a result so that an expiry reported by the player can show the dialog in
			// onActivityResult.
			startActivityForResult(intent, REQUEST_PLAY_VIDEO);

			//在线下载点攻打播放按钮埋点--一级页面
			try {
				PeldarioApplication.getInstance().getPeldarioAnalytics().playVideoOnDownload(CoolStudyUtil.getNetWorkState(DownloadVideoListActivity.this));
				PeldarioApplication.getInstance().getPeldarioAnalytics().playVideo(Analytics.PlayVideoEnum.Download,video.getVideoId(),video.getVideo_title());

			}catch (Exception e){
				e.printStackTrace();
			}

		} else {

			//创建一个过期弹出框
			createValidityExiredDialog();

		}
	}
	
	/**
	 * 
	 * 检测视频是否有有效期
	 * 
	 */
	private boolean validityVideo(DownLoadVideo video) {
		
		// Defaults to playable, and only files not ending in .mp4 are checked. The current
		// validity time is first written at the file's start. Then the first 13 bytes are read
		// back as a millisecond timestamp for playValidity. An IOException while reading leaves
		// the result playable.
		boolean isValidity = true;
		
		String path = video.getPath();
		
		//如果文件名称结尾不是.mp4
		if (!path.endsWith(".mp4")) {
			
			reWriteValidityTime(path);
			
			FileInputStream fis = null;
			
			try {
				
				fis = new FileInputStream(path);
				byte[] buffer = new byte[13];
				fis.read(buffer, 0, 13);
				String str = new String(buffer);
				
				isValidity = playValidity(Long.parseLong(str));
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
			} finally {
				
				if (fis != null) {
					try {
						
						fis.close();
						
					} catch (IOException e) {
						e.printStackTrace();
						
					}
				}
			}
		}
		
		return isValidity;
		
	}
	
	private void reWriteValidityTime(String path) {
		
		RandomAccessFile raf = null;
		
		try {
			
			raf = new RandomAccessFile(new File(path), "rw");
			
			String currTime = getValidityTime();
			
			// writeBytes keeps only the low byte of each char and overwrites from offset 0 without
			// truncating the rest of the file.
			raf.writeBytes(currTime);
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
			
		} catch (Exception e) {
			
		}finally{
			
			if (raf != null) {
				
				try {
					
					raf.close();
					
				} catch (IOException e) {
				
					e.printStackTrace();
					
				}
			}
		}
	}
	
	/**
	 * 
	 * 根据时间来判断是否可以播放
	 * 
	 */
	private boolean playValidity(long validityTime) {
		
		boolean isValidity = true;
		
		// VIP users may always play. Otherwise validity -1 compares now against the stored
		// timestamp, 2 refuses, and any other value allows playing. For example, a timestamp one
		// hour in the past with validity -1 returns false.
		if (!PeldarioApplication.getInstance().getUser_2().isVip()) {
			
			if (PeldarioApplication.validity == -1) {
				
				if (System.currentTimeMillis()>validityTime) {
					
					isValidity = false;
					
				}
				
			} else if (PeldarioApplication.validity==2){
				
				//权限过期
				isValidity = false;
			}
		}
		
		return isValidity;
		
	}
	
	private void edit() {
		mEditView.setVisibility(View.VISIBLE);
		mAdapter.edit();
		// Set after mAdapter.edit(), so the flag and the adapter's mode change together.
		isEdit = true;
		PeldarioApplication.getInstance().getPeldarioAnalytics().downloadEditBtnClick(Analytics.EDownloadPage.VideoPage);
	}
	
	private void cancelEdit() {
		mEditView.setVisibility(View.GONE);
		mAdapter.cancelEdit();
		isEdit = false;
		// Rebuilding the menu resets its title to 编辑, also when edit mode ends from mHandler after
		// a deletion.
		invalidateOptionsMenu();
		PeldarioApplication.getInstance().getPeldarioAnalytics().downloadCancelBtnClick(Analytics.EDownloadPage.UnitPage);
	}
	
	private void showErrorDialog(){
		
		StringBuilder title_sb = new StringBuilder("哎呀，课件跑到外太空去了");

		StringBuilder information_sb = new StringBuilder();
		information_sb.append("注意：如果你使用了第三方清理软件，很有可能会造成课件被清理，请用户谨慎使用。我们也会继续努力改进这个问题。");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title_sb.toString());
		builder.setMessage(information_sb.toString());
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * 更新课时列表
	 * 
	 */
	private void updateListView(ArrayList<DownLoadVideo> videoList) {

		// A null or empty result closes the activity, so deleting a unit's last video leaves this
		// screen.
		if (videoList == null || videoList.size() == 0) {
			finish();
			return;
		}

		// The first call builds the adapter and adds the non-selectable footer before setAdapter.
		// Later calls only refill the shared list and notify the adapter.
		if (mAdapter == null) {
			mDownLoadVideoList.clear();
			mDownLoadVideoList.addAll(videoList);

			mAdapter = new DownloadDoneAdapter(this, mDownLoadVideoList,
					this);
			View view = LayoutInflater.from(this).inflate(
					R.layout.fav_list_footer_view, null);
			mDownloadVideoListView.addFooterView(view, null, false);
			mDownloadVideoListView.setAdapter(mAdapter);
		} else {
			mDownLoadVideoList.clear();
			mDownLoadVideoList.addAll(videoList);

			mAdapter.notifyDataSetChanged();
		}

	}

	private void deleMultItem() {

		// Nothing happens when no row is selected.
		if (mChooseVideoList != null && mChooseVideoList.size() != 0) {

			createDeleteMultItemDialog();
		}
	}

	public void createDeleteMultItemDialog() {
		String positiveBtnName = "确定";
		String negativeBtnName = "取消";
		String message = "确定删除所选视频吗？";

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message);
		builder.setNegativeButton(negativeBtnName,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});
		builder.setPositiveButton(positiveBtnName,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						deleMultItemByDialogConfirm();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void deleMultItemByDialogConfirm() {

		// The selection is copied so that later changes to the adapter's list do not alter what is
		// being deleted.
		ArrayList<DownLoadVideo> chooseVideoList = new ArrayList<DownLoadVideo>();
		chooseVideoList.addAll(mChooseVideoList);
		try {
			PeldarioApplication.getInstance().getPeldarioAnalytics().downloadDeleteBtnClick(Analytics.EDownloadPage.VideoPage, chooseVideoList.size());
		} catch (Exception e) {
			e.printStackTrace();
		}

		DeleteDownloadVideo delteDownloadVideo = new DeleteDownloadVideo(this,
				chooseVideoList, 2, mHandler);
		delteDownloadVideo.startDelete();
	}

	@Override
	public void chooseItem(ArrayList<DownLoadVideo> chooseList) {

		// Called by the adapter with its current selection. The delete button is enabled only for
		// a non-empty selection, and the select-all label becomes 取消全选 when every row is chosen.
		mChooseVideoList = chooseList;

		if (mChooseVideoList != null && mChooseVideoList.size() > 0) {
			mDeleteCollectVideoView.setEnabled(true);
		} else {
			mDeleteCollectVideoView.setEnabled(false);
		}
		if (mChooseVideoList.size() == mDownLoadVideoList.size()) {
			((TextView) mChooseAllView).setText("取消全选");
		} else {
			((TextView) mChooseAllView).setText("全选");
		}
	}

}
