// Stand-in for SuperPlayer (com.superplayer.library), written for this build.
package com.superplayer.library;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * A video player view: a VideoView with the platform MediaController (tap to show) and a title
 * bar, playing a file path or URL.
 */
public class SuperPlayer extends FrameLayout {

	private final VideoView mVideoView;
	private final MediaController mController;
	private final TextView mTitle;
	private Runnable mOnComplete;

	public SuperPlayer(Context context) {
		this(context, null);
	}

	public SuperPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		mVideoView = new VideoView(context);
		addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		mController = new MediaController(context);
		mVideoView.setMediaController(mController);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (mOnComplete != null) {
					mOnComplete.run();
				}
			}
		});
		int pad = (int) (getResources().getDisplayMetrics().density * 12);
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setBackgroundColor(0x66000000);
		mTitle.setPadding(pad, pad, pad, pad);
		mTitle.setSingleLine(true);
		mTitle.setVisibility(GONE);
		addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}

	/**
	 * When true the hosting activity is kept in landscape.
	 */
	public SuperPlayer setFullScreenOnly(boolean fullScreenOnly) {
		if (fullScreenOnly && getContext() instanceof Activity) {
			((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		return this;
	}

	/**
	 * Runs on the UI thread when playback reaches the end.
	 */
	public SuperPlayer onComplete(Runnable callback) {
		mOnComplete = callback;
		return this;
	}

	public SuperPlayer setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(title == null ? GONE : VISIBLE);
		return this;
	}

	/**
	 * Plays a local path or a URL from the start.
	 */
	public void play(String path) {
		if (path == null) {
			return;
		}
		mVideoView.setVideoPath(path);
		mVideoView.start();
	}

	public SuperPlayer seekTo(int msec, boolean showControlPanel) {
		mVideoView.seekTo(msec);
		if (showControlPanel) {
			mController.show();
		}
		return this;
	}

	public int getCurrentPosition() {
		return mVideoView.getCurrentPosition();
	}

	public void pause() {
		mVideoView.pause();
	}

	public void onDestroy() {
		mController.hide();
		mVideoView.stopPlayback();
	}
}
