/*
 * Deletes downloaded videos on a background thread while a modal progress dialog is shown. The
 * level passed to the constructor decides how each listed entry expands: a subject fans out to its
 * units through the database, a unit to its video rows, and each video loses its file first and
 * then its database row. startDelete shows the dialog, runs the deletion, posts MSG_END to the
 * caller's Handler and then cancels the dialog.
 */
package com.peldario.base.core.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.peldario.base.core.R;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;

import java.io.File;
import java.util.ArrayList;

public class DeleteDownloadVideo {
	/** 开始 */
	public static final int MSG_START = 100;
	/** 结束 */
	public static final int MSG_END = 200;

	/** 等级：删除科目 */
	public static final int LEVEL_SUBJECT = 0;

	/** 等级：删除单元 */
	public static final int LEVEL_UNIT = 1;

	/** 等级：删除课程 */
	public static final int LEVEL_VIDEO = 2;

	private Context mContext;
	private DataBaseManager mDataBaseManager;

	private Handler mHandler;
	private ArrayList<DownLoadVideo> mDeleteVideoList;
	/**
	 * Holds one of the LEVEL_ constants. Any other value makes the worker skip all deletion but
	 * still post MSG_END.
	 */
	private int level;
	private Dialog m_Dialog;

	public DeleteDownloadVideo(Context context,
			ArrayList<DownLoadVideo> deleteVideoList, int level, Handler handler) {
		super();
		this.mContext = context;
		mDataBaseManager = new DataBaseManager(mContext);
		this.mDeleteVideoList = deleteVideoList;
		this.level = level;
		initDialog();
		mHandler = handler;
	}

	private void initDialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.progressdialog, null);
		m_Dialog = new Dialog(mContext, R.style.indeterminate_dialog);
		m_Dialog.setCanceledOnTouchOutside(false);
		m_Dialog.setContentView(view);
		m_Dialog.setCancelable(false);
		m_Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming the back key works together with setCancelable(false) and the disabled
				// outside-touch cancel. The dialog therefore stays up until cancelDialog runs.
				return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
			}
		});
	}

	public void startDelete() {
		m_Dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				switch (level) {
				case LEVEL_SUBJECT:
					for (DownLoadVideo downloadVideo : mDeleteVideoList) {
						// An entry without a subject id is deleted on its own. Otherwise the whole
						// subject is removed through deleteSubject, so one entry can clear many
						// videos.
						if (TextUtils.isEmpty(downloadVideo.getSubject_id())) {
							// 直接删除此课程
							deleteVideo(downloadVideo);
						} else {
							// 通过科目删除此课程
							deleteSubject(downloadVideo.getSubject_id());
						}
					}
					break;

				case LEVEL_UNIT:
					deleteMultUnit(mDeleteVideoList);
					break;
				case LEVEL_VIDEO:
					deleteMultVideo(mDeleteVideoList);
					break;
				}
				// MSG_END goes out before the dialog is cancelled, and the Handler delivers it on
				// its own looper rather than on this worker thread.
				mHandler.sendEmptyMessage(MSG_END);
				deleteDone();
			}
		}).start();

	}

	private void deleteDone() {
		cancelDialog();
	}

	/**
	 * 批量删除
	 */
	public void deleteMultSubject(ArrayList<DownLoadVideo> downloadVideoList) {
		for (DownLoadVideo downloadVideo : downloadVideoList) {
			deleteSubject(downloadVideo.getSubject_id());
		}
	}

	/**
	 * 批量删除
	 */
	public void deleteMultUnit(ArrayList<DownLoadVideo> downloadVideoList) {
		for (DownLoadVideo downloadVideo : downloadVideoList) {
			deleteUnit(downloadVideo.getUnit_id());
		}
	}

	/**
	 * 批量删除
	 */
	public void deleteMultVideo(ArrayList<DownLoadVideo> downloadVideoList) {
		for (DownLoadVideo downloadVideo : downloadVideoList) {
			deleteVideo(downloadVideo);
		}
	}

	private void deleteSubject(String subject_id) {
		ArrayList<DownLoadVideo> unitList = mDataBaseManager
				.getUnitDownloadVideoList(subject_id);
		// deleteMultUnit uses each returned entry only for its unit id, which it passes on to
		// deleteUnit.
		deleteMultUnit(unitList);

	}

	private void deleteUnit(String unit_id) {
		// get all over downloadVideo
		ArrayList<DownLoadVideo> downloadVideoList = mDataBaseManager
				.getDoneDownVideoList(unit_id);
		// loop delete downloadvideo
		deleteMultVideo(downloadVideoList);
	}

	/**
	 * 1.删除文件 2.删除数据库条目
	 * 
	 * @param downloadVideo
	 */
	private void deleteVideo(DownLoadVideo downloadVideo) {
		// Exceptions are only logged. The database row is kept while the file remains on disk.
		boolean fileGone = TextUtils.isEmpty(downloadVideo.getPath());
		try {
			File file = new File(downloadVideo.getPath());
			// Worked cases: a missing file gives delete false and exists false, so the row is
			// removed. An existing file that fails to delete keeps the row. An empty path already
			// set fileGone true, and a null path makes new File throw, caught below, with fileGone
			// still true.
			fileGone = file.delete() || !file.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// delete item in database
		if (fileGone) {
			mDataBaseManager.deleteDownLoadVideo(downloadVideo.getVideoId());
		}
	}

	private void cancelDialog() {
		if (m_Dialog != null) {
			m_Dialog.cancel();
		}
	}

}
