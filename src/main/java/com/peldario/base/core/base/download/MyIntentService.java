/*
 * A download queue service that works like IntentService. onStartCommand passes each Intent to
 * onStart on the main thread. onStart drops pending messages for the same video id and queues a
 * message tagged either as work or as a cancel placeholder. The single worker thread runs the work
 * messages one at a time through onHandleIntent and calls stopSelf after each message.
 * mRunningVideoId is shared between the worker and the main thread so a cancel can find the
 * download in progress.
 */
package com.peldario.base.core.base.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * 下载队列服务，用法同IntentService：Intent在主线程onStart中入队，由一个工作线程逐个交给
 * onHandleIntent，队列处理完后服务自行停止。
 * <p>
 * Intent的"message_type"：1（默认）排队处理；2 取消。"message_videoId"为视频id的hashCode，
 * 用作队列中消息的what。取消在主线程上立即生效（不排在正在进行的下载之后）：移除队列中该视频
 * 尚未开始的任务；若该视频正在下载，置IntentServiceDemo.pause使其停止。取消的Intent不会交给
 * onHandleIntent。同一视频再次排队时，只保留最新的一个。
 */
public abstract class MyIntentService extends Service {

	private static final int TYPE_CANCEL = 2;

	private String mName;
	private boolean mRedelivery;
	/**
	 * Volatile because the looper and handler are set in onCreate but read from other callbacks.
	 */
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;
	/**
	 * 正在处理的Intent的message_videoId，没有时为null
	 */
	private volatile Integer mRunningVideoId;

	private final class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// arg2为1时是要处理的Intent；为0时是取消留下的占位，只用于按入队顺序停止服务
			if (msg.arg2 == 1) {
				// Set before the work runs, so a cancel arriving meanwhile on the main thread sees
				// which video is downloading.
				mRunningVideoId = msg.what;
				try {
					onHandleIntent((Intent) msg.obj);
				} finally {
					mRunningVideoId = null;
				}
			}
			// 只有startId是最近一次启动的才会真正停止，所以之后入队的任务不受影响
			stopSelf(msg.arg1);
		}
	}

	public MyIntentService(String name) {
		super();
		mName = name;
	}

	/**
	 * true时服务被系统杀死后会重新投递Intent（START_REDELIVER_INTENT）
	 */
	public void setIntentRedelivery(boolean enabled) {
		mRedelivery = enabled;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("MyIntentService[" + mName + "]");
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// The id is a hashCode, so two videos whose ids hash alike are treated as the same video.
		// A missing extra counts as 0.
		int videoId = intent.getIntExtra("message_videoId", 0);
		boolean cancel = intent.getIntExtra("message_type", 1) == TYPE_CANCEL;
		// Any earlier pending message for this video is dropped, whether work or placeholder. If
		// video 5 is queued twice, only the second request runs.
		mServiceHandler.removeMessages(videoId);
		Integer runningVideoId = mRunningVideoId;
		// Only a cancel for the video now downloading sets the pause flag. A cancel for a video
		// still waiting is already handled by the removal above.
		if (cancel && runningVideoId != null && runningVideoId == videoId) {
			IntentServiceDemo.pause = true;
		}
		// what is the video id, arg1 the startId, and arg2 is 1 for work or 0 for a cancel
		// placeholder.
		Message msg = mServiceHandler.obtainMessage(videoId, startId, cancel ? 0 : 1, intent);
		mServiceHandler.sendMessage(msg);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// START_NOT_STICKY means a service killed by the system is not restarted unless redelivery
		// is on.
		return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	/**
	 * 未开始的任务被丢弃；正在进行的任务会在工作线程上执行完
	 */
	@Override
	public void onDestroy() {
		// Stops the worker's message loop, so messages still queued are never handled.
		mServiceLooper.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 在工作线程中调用，一次一个
	 */
	protected abstract void onHandleIntent(Intent intent);
}
