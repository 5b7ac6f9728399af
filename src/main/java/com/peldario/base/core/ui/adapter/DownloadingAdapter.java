/*
 * Shows videos still being downloaded, one row each with title, state label and icon, byte counts
 * and a progress bar. A tap moves the video between states. It either sets IntentServiceDemo's
 * static pause flag, or starts that service and saves the new state through DataBaseManager. A
 * long press passes the video to the hosting DownloadIngActivity's delete dialog. updateVideoView
 * swaps in a fresh copy matched by video id and redraws.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.base.download.IntentServiceDemo;
import com.peldario.base.core.ui.DownloadIngActivity;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.DownloadViewHolder;

import java.util.ArrayList;

public class DownloadingAdapter extends BaseAdapter {
	private ArrayList<DownLoadVideo> mVideoList;
	private Context mContext;

	public DownloadingAdapter(Context context, ArrayList<DownLoadVideo> videoList) {
		super();
		mVideoList = videoList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mVideoList.size();
	}

	@Override
	public DownLoadVideo getItem(int position) {
		return mVideoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DownLoadVideo video = getItem(position);
		if (convertView == null) {
			DownloadViewHolder holder = new DownloadViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.download_item, null);
			holder.video_img = (ImageView) convertView.findViewById(R.id.video_img);
			holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			holder.video_title_tv = (TextView) convertView.findViewById(R.id.video_title_tv);
			holder.sizeTx = (TextView) convertView.findViewById(R.id.size_tx);
			holder.stateItem = convertView.findViewById(R.id.state_ly);
			holder.stateImg = (ImageView) convertView.findViewById(R.id.state_img);
			holder.stateTx = (TextView) convertView.findViewById(R.id.state_tx);
			convertView.setTag(holder);
		}

		DownloadViewHolder holder = (DownloadViewHolder) convertView.getTag();
		holder.video_title_tv.setText(video.getVideo_title());

		// Any state other than 101, 102, 104 or 105 leaves the label and icon unchanged, so a
		// recycled row keeps what its previous video showed.
		switch (video.getState()) {
			case 101:
				holder.stateTx.setText("缓存中");
				holder.stateImg.setImageResource(R.drawable.ico_downloading);
				break;

			case 102:
				holder.stateTx.setText("等待中");
				holder.stateImg.setImageResource(R.drawable.ico_waiting);
				break;

			case 104:
			case 105:
				holder.stateTx.setText("暂停");
				holder.stateImg.setImageResource(R.drawable.ico_pause);
				break;

			default:
				break;
		}

		// Final copies let the click listener update this row's views at once, without waiting for
		// a redraw.
		final TextView stateTx = holder.stateTx;
		final ImageView stateImg = holder.stateImg;
		convertView.setOnClickListener(new View.OnClickListener() {
			// Each getView call builds a new listener, and with it a new DataBaseManager.
			DataBaseManager dbManager = new DataBaseManager(mContext);

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				switch (video.getState()) {
					// 如果下载中,停止下载
					case 101:
						// For state 101 only the static flag is set. The video's state is not
						// changed or saved here.
						IntentServiceDemo.pause = true;
						PeldarioApplication.getInstance().getPeldarioAnalytics().pauseDownloadVideo();
						break;
					// 等待中: 取消排队并标记为暂停
					case 102:
						// The extras carry the message type, the video itself and the int hashCode
						// of its id string.
						intent.putExtra("message_type", 2);
						intent.putExtra("downloadvideo", video);
						intent.putExtra("message_videoId", video.getVideoId().hashCode());
						intent.setClass(mContext, IntentServiceDemo.class);
						mContext.startService(intent);
						stateTx.setText("暂停");
						stateImg.setImageResource(R.drawable.ico_pause);
						// The new state is set on the shared object and then written to the
						// database, so later redraws and the next tap see 105.
						video.setState(105);
						dbManager.updateDownLoadVideo(video);
						break;

					case 104:
					case 105:
						// 如果是暂停状态, 重新下载
						PeldarioApplication.getInstance().getPeldarioAnalytics().startDownloadVideo();
						intent.putExtra("message_type", 1);
						intent.putExtra("downloadvideo", video);
						intent.putExtra("message_videoId", video.getVideoId().hashCode());
						intent.setClass(mContext, IntentServiceDemo.class);
						mContext.startService(intent);
						stateTx.setText("等待中");
						stateImg.setImageResource(R.drawable.ico_waiting);
						// State 102 matches the waiting label and icon set just above, which
						// getView also uses for 102.
						video.setState(102);
						dbManager.updateDownLoadVideo(video);
						break;

					default:
						break;
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				((DownloadIngActivity) mContext).createDeleteVideoDialog(video);
				// The cast needs the adapter's Context to be a DownloadIngActivity. Returning
				// false leaves the long press unconsumed.
				return false;
			}
		});

		String videoSize = CoolStudyUtil.HumanReadableFilesize(video.getVideoSize());
		String downSize = CoolStudyUtil.HumanReadableFilesize(video.getDownSize());

		holder.sizeTx.setText(downSize + "/" + videoSize);
		// The bar's max is the total size and its progress is the downloaded size. For example,
		// 300 of 1200 fills a quarter.
		holder.progressbar.setMax(video.getVideoSize());
		holder.progressbar.setProgress(video.getDownSize());
		return convertView;
	}

	/**
	 * Scans for the first video with an equal id and replaces it in place, keeping the order. For
	 * ids [a, b, c], updating b gives index 1, and the new object goes back at 1. With no match
	 * the list is unchanged, but the view still redraws.
	 */
	public void updateVideoView(DownLoadVideo video) {
		int index = -1;
		for (int i = 0; i < mVideoList.size(); i++) {
			DownLoadVideo downloadVideo = mVideoList.get(i);
			if (downloadVideo.getVideoId().equals(video.getVideoId())) {
				index = i;
				break;
			}
		}
		if (index > -1) {
			mVideoList.remove(index);
			mVideoList.add(index, video);
		}
		notifyDataSetChanged();
	}
}
