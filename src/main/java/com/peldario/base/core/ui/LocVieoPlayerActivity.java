/*
 * Plays video full screen in a SuperPlayer view, either from a path handed in by the intent
 * (online) or from a list of downloaded files that play one after another. Downloaded files are
 * kept on disk behind a timestamp header. Before each play, getTempPath stamps a plain .mp4 or
 * refreshes an existing stamp, checks the stamp through playValidity, and yields a header-free
 * "_temp" file for the player. Each path handed to the player is recorded, and onDestroy deletes
 * the recorded files. Playback position is saved in onPause and restored in onResume.
 */
package com.peldario.base.core.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.util.CoolStudyUtil;
import com.superplayer.library.SuperPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class LocVieoPlayerActivity extends BaseActivity {
	private final String TAG = "LocVideoPlayer";
	/**
	 * 下载类型 视频离线
	 */
	public static final int TYPE_DOWNLOAD = 1;
	/**
	 * 在线类型
	 */
	public static final int TYPE_ONLINE = 2;
	// mp3录音path
	private String mp3Url = "/sdcard/peldario3.amr";
	private MediaPlayer mediaPlayer;
	private SuperPlayer player;
	private String mTitle;
	// 播放路径
	private String mPath;
	// 当前播放的路径
	private String currPlayPath = null;
	// 一组视频播放 ，连贯播放用
	private List<DownLoadVideo> mVideoPathList;
	/**
	 * Every path passed to setPlayPath, in play order and including null. deleteTemp walks this
	 * list in onDestroy.
	 */
	private List<String> mVideoTempPathList;
	// 当前播放路径索引
	private int mCurrPlayPathIndex;
	// 当前播放跟类型
	private int mType;
	/**
	 * Starts at the int default 0, so the first onResume seeks to 0. A value of -1 means there is
	 * no pending seek.
	 */
	int mPositionWhenPaused;
	private View decorView;
	private PeldarioVideo mPeldarioVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flags are set before setContentView, so the layout is inflated into a
		// full-screen window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_video_player);
		if (actionbar != null) {
			actionbar.hide();
		}
		player = (SuperPlayer) this.findViewById(R.id.view_super_player);
		player.setFullScreenOnly(true);
		CoolStudyUtil.getPixbyPercent(1.0D, this, 0);
		CoolStudyUtil.getPixbyPercent(1.0D, this, 1);
		mTitle = getIntent().getStringExtra("title");
		mPath = getIntent().getStringExtra("path");
		// The list and index are read only for TYPE_DOWNLOAD. The index defaults to 0 when the
		// extra is absent.
		mVideoPathList = (List<DownLoadVideo>) getIntent()
				.getSerializableExtra("videoPathList");
		mCurrPlayPathIndex = getIntent().getIntExtra("currPlayPathIndex", 0);
		mType = getIntent().getIntExtra("type", 0);
		mPeldarioVideo = (PeldarioVideo) getIntent().getSerializableExtra(
				"peldarioVideo");
		String playpath = null;
		// For any other type, playpath stays null, and that null is still recorded and handed to
		// the player.
		switch (mType) {
		case TYPE_DOWNLOAD:
			playpath = getTempPath(mVideoPathList.get(mCurrPlayPathIndex)
					.getPath());
			setPrevNextListeners();
			break;
		case TYPE_ONLINE:
			playpath = mPath;
			DataBaseManager dbManager = new DataBaseManager(LocVieoPlayerActivity.this);
			// Play history is saved only for online playback, once per onCreate.
			dbManager.savePlayHistory(mPeldarioVideo);
			break;
		default:
			break;
		}
		setPlayPath(playpath);
		// On completion autoPlayNextVideo runs, but it only acts for downloads.
		player.onComplete(new Runnable() {
			@Override
			public void run() {
				autoPlayNextVideo();
			}
		});
		if (!TextUtils.isEmpty(mTitle)) {
			player.setTitle(mTitle);
		}
		play();
	}

	/**
	 * Returns the path the player should open. A path ending in .mp4 gets a stamped copy without
	 * the suffix, and the original is renamed to "_temp" and played. Any other path is treated as
	 * already stamped: its stamp is refreshed and checked, then the body after the header is
	 * copied to path + "_temp". Example: "/v/a.mp4" yields stamped "/v/a" and plays "/v/a_temp".
	 */
	private String getTempPath(String currentPlayPath) {
		String tempPath = null;
		// 过滤旧视频
		if (currentPlayPath.endsWith(".mp4")) {
			// replace removes every ".mp4" in the string, not only the suffix.
			tempPath = currentPlayPath.replace(".mp4", "");
			String newPath = tempPath;
			Log.e(
					TAG,
					"currentTimeMillis length "
							+ String.valueOf(System.currentTimeMillis())
									.length());
			FileInputStream fosfrom = null;
			FileOutputStream fosto = null;
			boolean copied = false;
			try {
				// 以byte流的方式打开文件
				fosfrom = new FileInputStream(currentPlayPath);
				// 以byte流的方式写入文件，如果文件不存在，则会自动创建
				fosto = new FileOutputStream(tempPath);
				byte bt[] = new byte[1024];
				// 文件头部先写入有效期时间戳
				String validityTime = getValidityTime();
				// The header is written before the body, so the stamped file is the timestamp
				// followed by the unchanged original bytes.
				fosto.write(validityTime.getBytes(), 0, validityTime.length());
				int c;
				while ((c = fosfrom.read(bt)) > 0) {
					fosto.write(bt, 0, c); // 将内容写到新文件当中
				}
				fosfrom.close();
				fosto.close();
				copied = true;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				Log.e("readfile", ex.getMessage());
			} finally {
				try {
					if (fosfrom != null) {
						fosfrom.close();
					}
					if (fosto != null) {
						fosto.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// If the copy failed, the original stays in place and is played as it is.
			if (!copied) {
				return currentPlayPath;
			}
			// The stored record and the in-memory list entry both switch to the stamped path.
			// Because it has no .mp4 suffix, it goes through the else branch when played again.
			updateDownloadVideoPathDatabase(currentPlayPath, newPath);
			// Runs only after the stamped file was fully written.
			File downloadFile = new File(currentPlayPath);
			tempPath += "_temp";
			// The original file itself becomes the play copy, so this branch needs no second copy
			// of the video.
			downloadFile.renameTo(new File(tempPath));
			mVideoPathList.get(mCurrPlayPathIndex).setPath(newPath);
			Log.e(TAG, "tempPath : " + tempPath);
		} else {
			// The header is rewritten first, so the timestamp read back below is the one
			// getValidityTime just produced.
			reWriteValidityTime(currentPlayPath);
			tempPath = currentPlayPath + "_temp";

			FileChannel in = null, out = null;
			FileInputStream fi = null;
			FileOutputStream fo = null;

			try {
				fi = new FileInputStream(currentPlayPath);
				fo = new FileOutputStream(tempPath);
				in = fi.getChannel();// 得到对应的文件通道
				out = fo.getChannel();// 得到对应的文件通道
				// 读取文件头部的有效期时间戳
				byte[] validity = new byte[13];
				// The first 13 bytes are parsed as a decimal number. The header must consist of
				// exactly those digits, or parseLong throws.
				fi.read(validity, 0, 13);

				playValidity(Long.parseLong(new String(validity)));
				// 跳过头部时间戳，从in通道读取，然后写入out通道
				in.transferTo(String.valueOf(System.currentTimeMillis())
						.length(), in.size(), out);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fi != null) {
						fi.close();
					}
					if (in != null) {
						in.close();
					}
					if (fo != null) {
						fo.close();
					}
					if (out != null) {
						out.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// In the else branch the "_temp" path is returned even when the copy above threw.
		return tempPath;
	}

	/**
	 * Finds the download record by its old path, stores the new path and returns the updated
	 * record.
	 */
	private DownLoadVideo updateDownloadVideoPathDatabase(
			String currentPlayPath, String tempPath) {
		DataBaseManager dataBaseManager = new DataBaseManager(this);
		DownLoadVideo video = dataBaseManager
				.getDownVideoByPath(currentPlayPath);
		video.setPath(tempPath);
		dataBaseManager.updateDownLoadVideo(video);
		return video;
	}

	private void showErrorDialog(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(error);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Recording the path here is what lets deleteTemp remove it later.
	 */
	private void setPlayPath(String playpath) {
		currPlayPath = playpath;
		addtoTempList(playpath);
	}

	private void play() {
		player.play(currPlayPath);
	}

	private void addtoTempList(String temp) {
		if (mVideoTempPathList == null) {
			mVideoTempPathList = new ArrayList<String>();
		}
		mVideoTempPathList.add(temp);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Setting -1 after the seek keeps a later onResume without an onPause in between from
		// seeking again.
		if (mPositionWhenPaused >= 0) {
			player.seekTo(mPositionWhenPaused, false);
			mPositionWhenPaused = -1;
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPositionWhenPaused = player.getCurrentPosition();
		player.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		player.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.player.onDestroy();
		// Recorded files are removed only here, so they stay on disk for as long as the activity
		// lives.
		deleteTemp();
	}

	private void autoPlayNextVideo() {
		if (mType == TYPE_DOWNLOAD) {
			// Stops at the last entry. With 3 videos, index 2 does nothing when playback
			// completes.
			if (mCurrPlayPathIndex < mVideoPathList.size() - 1) {
				// The index is advanced before getTempPath, because that method writes the stamped
				// path back into the list at mCurrPlayPathIndex.
				mCurrPlayPathIndex++;
				setPlayPath(
						getTempPath(mVideoPathList.get(mCurrPlayPathIndex)
								.getPath()));
				setPrevNextListeners();
				play();
				PeldarioApplication.getInstance().getPeldarioAnalytics()
						.autoPlayNextVideo();
			}
		}
	}

	/**
	 * Every path played in this session is removed. For downloads only the "_temp" copies are
	 * removed, but for online play it is the given path itself.
	 */
	private void deleteTemp() {
		if (mVideoTempPathList != null) {
			for (String path : mVideoTempPathList) {
				// A null entry comes from setPlayPath when the type is neither download nor
				// online.
				if (path == null || (mType == TYPE_DOWNLOAD && !path.endsWith("_temp"))) {
					continue;
				}
				try {
					File file = new File(path);
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setPrevNextListeners() {
		if (mCurrPlayPathIndex == 0) {
		}
		if (mCurrPlayPathIndex == mVideoPathList.size() - 1) {
		}
	}

	View.OnClickListener onPrevListeners = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Prepares the previous entry's play file, then steps the index back and plays it. The
			// switch is also reported to the app's analytics.
			setPlayPath(getTempPath(mVideoPathList.get(mCurrPlayPathIndex - 1)
					.getPath()));
			mCurrPlayPathIndex--;
			setPrevNextListeners();
			play();
			PeldarioApplication.getInstance().getPeldarioAnalytics()
					.playPrevVideo();
		}
	};
	View.OnClickListener onNextListeners = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Prepares the next entry's play file, then steps the index forward and plays it,
			// reporting the switch to analytics.
			setPlayPath(getTempPath(mVideoPathList.get(mCurrPlayPathIndex + 1)
					.getPath()));
			mCurrPlayPathIndex++;
			setPrevNextListeners();
			play();
			PeldarioApplication.getInstance().getPeldarioAnalytics()
					.playNextVideo();
		}
	};

	private void reWriteValidityTime(String currentPlayPath) {
		RandomAccessFile randomFile = null;
		try {
			// Mode "rw" opens at offset 0, so writeBytes overwrites the first bytes in place and
			// keeps the rest of the file. writeBytes writes only the low byte of each char. Any
			// failure leaves the old header untouched.
			randomFile = new RandomAccessFile(new File(currentPlayPath), "rw");

			String validityTime = getValidityTime();
			randomFile.writeBytes(validityTime);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
		} finally {
			if (randomFile != null) {
				try {
					randomFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * VIP users skip every check. Otherwise, validity -1 closes the player only once the stamped
	 * time has passed (e.g., stamp 1000 and now 2000 closes it), validity 2 always closes it, and
	 * any other value lets it play.
	 */
	private void playValidity(long playTime) {
		if (PeldarioApplication.getInstance().getUser_2().isVip()) {

		} else {
			if (PeldarioApplication.validity == -1) {
				if (System.currentTimeMillis() > playTime) {
					// -1 is the platform's RESULT_OK value, and it is what the caller receives
					// when playback is refused.
					setResult(-1);
					finish();
				}
			} else if (PeldarioApplication.validity == 2) {
				setResult(-1);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}
