/*
 * Downloads a video in a background worker, resuming into a local file and reporting progress
 * through broadcasts, one status-bar notification and database updates. onHandleIntent reads the
 * serialized DownLoadVideo and calls download unless the update_downloadDir flag is set, while
 * onStart stores a new download directory in shared preferences when that flag is set. download
 * posts the first notification, runs downFile, then finishes the notification according to
 * downFile's result code. downFile checks the local file against the saved downSize, sends a Range
 * request, asks the server once for a new URL when the reply is not 200 or 206, writes a validity
 * header and then the body, and stops early when the static pause flag is set. The builder and
 * mNotificationManager fields are shared, so issueNotification must run before downFile and before
 * the final notify.
 */
package com.peldario.base.core.base.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.peldario.base.config.PeldarioConfig;
import com.peldario.base.core.R;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.GetDownload;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.GetDownloadForm;
import com.peldario.base.core.ui.DownloadIngActivity;
import com.peldario.base.core.ui.MainActivity;
import com.peldario.base.core.util.SharedPreferencesManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;

public class IntentServiceDemo extends MyIntentService
{
    /**
     * 下载缓存完成Action
     */
    public static final String ACTION_DOWNLOAD_DONE = PeldarioConfig.cache_dir + ".download_done";
    /**
     * Action of the broadcasts that carry the current DownLoadVideo under the "downloadvideo"
     * extra; they are sent at the start, while bytes arrive, on pause and at the end.
     */
    public static String ACTION_SERVICE_DOWNLOAD = PeldarioConfig.cache_dir + ".service.download";
    /**
     * Sent only from download, after downFile returns 0.
     */
    public static String ACTION_SERVICE_DOWNLOAD_DONE = PeldarioConfig.cache_dir + ".service.downloadDone";

    /**
     * Number of bytes requested from the HTTP stream on each loop pass.
     */
    private static final int IO_BUFFER_SIZE = 2048;

    private static final int STATE_START = 10;
    private static final int STATE_DOWNING = 11;
    private static final int STATE_DOWN_PAUSE = 12;
    private static final int STATE_DOWN_DONE = 13;
    private static final int STATE_DOWN_ERROR = 14;
    private static final String TAG = "IntentServiceDemo";
    /**
     * Static and volatile so a write from another thread is seen by the worker; downFile resets it
     * to false on entry and checks it once per buffer read, so a pause takes effect only after the
     * next read returns.
     */
    public static volatile boolean pause = false;

    /**
     * Every notification here uses this id, so each notify replaces the previous one, across
     * successive downloads too.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    /**
     * Reassigned in issueNotification, before the read loop in downFile and again on pause;
     * download finishes whichever builder was assigned last, which is the issueNotification one if
     * downFile failed before building its own.
     */
    NotificationCompat.Builder builder;
    private DataBaseManager dbManager;

    public void log()
    {
        Log.i(TAG, "log()");
    }

    /**
     * onBind returns whatever the superclass returns, and this class never constructs MsgBinder
     * itself.
     */
    public class MsgBinder extends Binder
    {
        public IntentServiceDemo getService()
        {
            return IntentServiceDemo.this;
        }
    }

    public IntentServiceDemo(String name)
    {
        super(name);
    }

    /**
     * The no-argument constructor is what Android uses to instantiate a declared service.
     */
    public IntentServiceDemo()
    {
        super("IntentServiceDemo");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Log.i(TAG, "onHandleIntent threadname = " + Thread.currentThread().getName());
        // Precondition: unless update_downloadDir is true, the intent must carry a DownLoadVideo
        // under "downloadvideo", because download dereferences it at once.
        DownLoadVideo downLoadvideo = (DownLoadVideo) intent.getSerializableExtra("downloadvideo");
        boolean flag_downloadDir = intent.getBooleanExtra("update_downloadDir", false);
        // Directory-update intents were already handled in onStart, so the worker skips them.
        if (!flag_downloadDir)
        {
            download(downLoadvideo);
        }
    }

    /**
     * 更新进度通知时间间隔
     */
    private static final long WRITE_TIME_INTERVAL = 450;

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i(TAG, "onBind threadname = " + Thread.currentThread().getName());
        return super.onBind(intent);
    }

    @Override
    public void onCreate()
    {
        Log.i(TAG, "onCreate threadname = " + Thread.currentThread().getName());
        super.onCreate();
        // Created before any intent is handled, since download, downFile and
        // updateDataBaseDownloadVideo all write through it.
        dbManager = new DataBaseManager(getApplicationContext());
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy threadname = " + Thread.currentThread().getName());
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        Log.i(TAG, "onStart threadname = " + Thread.currentThread().getName());
        super.onStart(intent, startId);
        // The directory is saved here because onHandleIntent ignores these intents; an intent with
        // the flag but no downloadDir extra passes null to saveString.
        boolean updateDir = intent.getBooleanExtra("update_downloadDir", false);
        if (updateDir)
        {
            String downloadDir = intent.getStringExtra("downloadDir");
            SharedPreferencesManager spm = new SharedPreferencesManager(getApplicationContext());
            spm.saveString("download_dir", downloadDir);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(TAG, "onStartCommand threadname = " + Thread.currentThread().getName());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled)
    {
        Log.i(TAG, "setIntentRedelivery threadname = " + Thread.currentThread().getName());
        super.setIntentRedelivery(enabled);
    }

    private void download(DownLoadVideo video)
    {
        // Start time for the elapsed time logged at the end.
        long s = System.currentTimeMillis();
        Log.i(TAG, "开始下载");
        // Creates mNotificationManager and the first builder; downFile and the final notify depend
        // on both.
        issueNotification(video);
        // State 101 is stored and broadcast before the transfer, so listeners receive the task
        // before any bytes arrive.
        video.setState(101);
        dbManager.updateDownLoadVideo(video);
        Intent intent = new Intent(IntentServiceDemo.ACTION_SERVICE_DOWNLOAD);
        intent.putExtra("downloadvideo", video);
        sendBroadcast(intent);
        int downResult = downFile(video);
        // Only results 0, -1 and 3 change the state here. For 2, the pause notification built in
        // downFile is posted.
        if (downResult == 0)
        {
            Log.i(TAG, "下载完成");
            video.setState(103);
            video.setTime(System.currentTimeMillis());
            dbManager.updateDownLoadVideo(video);
            // The same intent object is reused; putExtra replaces the earlier video extra with the
            // updated one.
            intent.putExtra("downloadvideo", video);
            sendBroadcast(intent);
            builder.setTicker(video.getVideo_title() + "缓存成功");
            builder.setOngoing(false);
            builder.setContentText("缓存成功");
            // Tapping the finished notification opens MainActivity with ACTION_DOWNLOAD_DONE in
            // its extras.
            builder.setContentIntent(getDowndoneIntent());
            builder.setDefaults(Notification.DEFAULT_SOUND);
            Intent downdone_intent = new Intent(IntentServiceDemo.ACTION_SERVICE_DOWNLOAD_DONE);
            downdone_intent.putExtra("downloadvideo", video);
            sendBroadcast(downdone_intent);
        }
        else if (downResult == -1 || downResult == 3)
        {
            Log.i(TAG, "下载出错");
            video.setState(105);
            dbManager.updateDownLoadVideo(video);
            intent.putExtra("downloadvideo", video);
            sendBroadcast(intent);
            builder.setOngoing(false);
            builder.setTicker(video.getVideo_title() + "缓存出错");
            builder.setContentText("缓存出错");
        }

        // Runs for every result code; with result 2 the builder is the pause builder made in
        // downFile, and with other codes the text stays as last set.
        builder.setProgress(0, 0, false);
        builder.setAutoCancel(true);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());

        long l = System.currentTimeMillis() - s;
        Log.i(TAG, "time:" + l);
    }

    /**
     * @param video 下载任务
     * @return 0 完成，-1 出错，2 暂停，3 无法获取新的下载地址
     */
    public int downFile(DownLoadVideo video)
    {
        // Reset so a pause request left over from a previous task does not stop this one on its
        // first buffer.
        pause = false;
        int result = 0;
        int count = 0;

        long countLen = 0;
        RandomAccessFile raf=null;
        InputStream in = null;
        Log.e(TAG, "缓存地址 165" + video.getPath());
        try
        {
            FileUtils fileUtils = new FileUtils();
            // 如果本地没有同名的文件才需重新创建
            if (video.getDownSize() == 0)
            {
                if (!fileUtils.isFileExist(video.getPath()))
                {
                    String localVideoFileName = fileUtils.getVideoPath(this, video.getVideoId());
                    fileUtils.createSDFile(localVideoFileName);
                    if (!video.getPath().equals(localVideoFileName))
                    {
                        video.setPath(localVideoFileName);
                        Log.e(TAG, "缓存地址 174" + video.getPath());
                        dbManager.updateDownLoadVideo(video);
                    }
                }
            }
            else
            {
                // downSize不为0，更新videoPath
                if (!fileUtils.isFileExist(video.getPath()))
                {
                    String localVideoFileName = fileUtils.getVideoPath(this, video.getVideoId());
                    fileUtils.createSDFile(localVideoFileName);
                    video.setPath(localVideoFileName);
                    Log.e(TAG, "缓存地址 183" + video.getPath());
                    video.setDownSize(0);
                    dbManager.updateDownLoadVideo(video);
                }
            }
            // If the file is still missing here, an empty one is created and no request is made,
            // so the method returns its initial result 0.
            if (!fileUtils.isFileExist(video.getPath()))
            {
                fileUtils.createSDFile(video.getPath());
            }
            else
            {
                HttpURLConnection uc = (HttpURLConnection) new URL(video.getVideoUrl()).openConnection();
                File file = new File(video.getPath());
                // Example: a 1,013-byte file gives 1,000, which must equal downSize to resume at
                // byte 1,000; otherwise the file is recreated and the request starts from 0.
                long fileSize = file.length() - 13L;
                if (fileSize != video.getDownSize())
                {
                    file.delete();
                    fileUtils.createSDFile(video.getPath());
                    fileSize = 0;
                    video.setDownSize(0);
                    dbManager.updateDownLoadVideo(video);
                }
                // 设置当前断点
                uc.addRequestProperty("Range", "bytes=" + fileSize + "-");

                int stateCode;
                try
                {
                    stateCode = uc.getResponseCode();
                }
                catch (IOException e)
                {
                    // 地址无法连接，同样视为失效
                    stateCode = -1;
                }
                // Only 200 and 206 are accepted; any other code, or an address that can't be
                // reached, triggers one request for a new URL, and the second response is not checked.
                if (stateCode != 200 && stateCode != 206)
                {
                    Log.i(TAG, "下载地址失效");
                    // 下载地址失效，联网获取最新地址 getNewDownloadUrl()
                    String newUrl = getNewDownloadUrl(video);
                    if (newUrl == null)
                    {
                        return 3;
                    }
                    uc = (HttpURLConnection) new URL(newUrl).openConnection();
                    // 设置当前断点
                    uc.addRequestProperty("Range", "bytes=" + video.getDownSize() + "-");
                }
                // A 200 reply ignores the range and sends the full file, so downSize is reset and
                // writing restarts just after the header.
                if (uc.getResponseCode() == 200)
                {
                    video.setDownSize(0);
                }
                // getContentLength is -1 when the length is unknown, and for a 206 reply it counts
                // only the remaining bytes; it is stored only when videoSize is still 0.
                count = uc.getContentLength();
                if (video.getVideoSize() == 0)
                {
                    // 更新该条视频下载任务的大小（视频长度）
                    video.setVideoSize(count);
                }
                dbManager.updateDownLoadVideo(video);
                in = uc.getInputStream();
                // 获得一个随机访问流对象
                 raf = new RandomAccessFile(new File(video
                        .getPath()), "rw");
                Log.e(TAG, "缓存地址 225: "+video.getPath());
                // 获取下载时的有效时间
                String validityTime = getValidityTime();
                // 先写入播放的有效时间，再写文件内容
                raf.writeBytes(validityTime);
                raf.seek(video.getDownSize() + validityTime.length());

                byte[] buffer = new byte[IO_BUFFER_SIZE];
                int offset = 0;
                Intent intent = new Intent(IntentServiceDemo.ACTION_SERVICE_DOWNLOAD);
                countLen = video.getDownSize();
                long currentTime = System.currentTimeMillis();

                builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(R.drawable.ic_notification_peldario_holo_dark)
                        .setContentTitle(video.getVideo_title())
                        .setContentText(
                                HumanReadableFilesize(video.getDownSize()) + "/"
                                        + HumanReadableFilesize(video.getVideoSize()));
                Log.i(TAG, "开始下载  已下载 ：" + countLen);
                Log.i(TAG,"开始下载  文件大小 ：" + fileSize);
                // read returns -1 at the end of the stream, which ends the loop normally with
                // result 0.
                while ((offset = in.read(buffer)) > 0)
                {
                    if (!pause)
                    {
                        video.setState(101);
                        raf.write(buffer, 0, offset);
                        countLen += offset;
                        // countLen is a long but is narrowed to int for downSize and for the
                        // progress bar.
                        video.setDownSize((int) countLen);
                        // Bytes are written on every pass, but the broadcast and notification go
                        // out only when more than 450 ms have passed since the last report, so at
                        // most about twice a second.
                        if (System.currentTimeMillis() - currentTime > WRITE_TIME_INTERVAL)
                        {
                            intent.putExtra("downloadvideo", video);
                            sendBroadcast(intent);
                            builder.setOngoing(true);
                            builder.setProgress(video.getVideoSize(), (int) countLen, false)
                                    .setContentText(
                                            HumanReadableFilesize(video.getDownSize()) + "/"
                                                    + HumanReadableFilesize(video.getVideoSize()));
                            builder.setContentIntent(getDowningIntent());
                            mNotificationManager.notify(NOTIFICATION_ID, builder.build());

                            currentTime = System.currentTimeMillis();
                        }
                    }
                    else
                    {
                        // The buffer just read is dropped unwritten; downSize stays at the last
                        // written count, which finally saves for the next resume.
                        Log.i(TAG, "暂停下载");
                        video.setState(105);
                        dbManager.updateDownLoadVideo(video);
                        intent.putExtra("downloadvideo", video);
                        sendBroadcast(intent);
                        builder = new NotificationCompat.Builder(this);
                        builder.setSmallIcon(R.drawable.ic_notification_peldario_holo_dark)
                                .setContentTitle(video.getVideo_title());
                        builder.setContentIntent(getDowningIntent());
                        builder.setTicker(video.getVideo_title() + "已暂停");
                        builder.setContentText("暂停中");
                        builder.setOngoing(true);
                        // Result 2 makes download post this paused builder without changing the
                        // stored state again.
                        result = 2;// 暂停
                        break;
                    }

                }
                // Final broadcast after the stream ends or a pause; the database write of downSize
                // happens in finally.
                intent.putExtra("downloadvideo", video);
                sendBroadcast(intent);
                long endTime = System.currentTimeMillis();
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception in setup or transfer maps to -1; finally still closes both streams
            // and, if the local file was opened, saves countLen.
            return -1;
        }finally {
            try
            {
                if (in != null) in.close();
                // Runs on every exit path once the local file was opened, so the last
                // written position is what gets saved as downSize for the next resume.
                if (raf != null)
                {
                    raf.close();
                    video.setDownSize((int) countLen);
                    dbManager.updateDownLoadVideo(video);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取下载时的播放有效时间
     * @return
     */
    private String getValidityTime(){
        // A stored timestamp of 0 counts as unset and falls back to a fixed calendar instant built
        // below.
        SharedPreferencesManager spm = new SharedPreferencesManager(getApplicationContext());
        long validity_timestamp = spm.getLong("play_video_validity_timestamp");
        if(validity_timestamp==0){
            //获取默认视频播放的有效时间
            Calendar validityCalendar = Calendar.getInstance();
            validityCalendar.set(2015, 6, 1, 0, 0, 0);
            validityCalendar.set(Calendar.MILLISECOND, 0);
            validity_timestamp = validityCalendar.getTimeInMillis();
        }
        // Returned as decimal digits that writeBytes stores as one byte per character; its length
        // sets where file data begins.
        return String.valueOf(validity_timestamp);
    }

    /**
     * 重新获取下载链接
     *
     * @param video
     */
    private String getNewDownloadUrl(DownLoadVideo video)
    {
        // Stays null when AppException is thrown, which makes downFile return 3; a null getData()
        // throws a NullPointerException instead, which downFile's catch turns into -1.
        String newUrl = null;
        GetDownloadForm getDownloadForm = new GetDownloadForm();
        getDownloadForm.setCurrent_url(video.getVideoUrl());
        getDownloadForm.setVideo_id(video.getVideoId());
        try
        {
            ResponseResult<GetDownload> responseResult = AppContext.getDownload(getDownloadForm);
            newUrl = responseResult.getData().getDownload_url();
            // The record is saved with the new URL and server metadata before downFile opens the
            // new connection.
            updateDataBaseDownloadVideo(video, responseResult.getData());
        }
        catch (AppException e)
        {
            e.printStackTrace();
        }
        return newUrl;
    }

    private void updateDataBaseDownloadVideo(DownLoadVideo downloadVideo,
                                             GetDownload getDownload)
    {
        FileUtils fileUtils = new FileUtils();
        String downloadUrl = getDownload.getDownload_url();
        // 获得本地文件路径
        downloadVideo.setPath(fileUtils.getVideoPath(this, downloadVideo.getVideoId()));
        Log.e(TAG, "缓存地址 332" + downloadVideo.getPath());
        downloadVideo.setVideo_image(downloadVideo.getVideo_image());
        downloadVideo.setVideo_title(downloadVideo.getVideo_title());
        downloadVideo.setVideoUrl(downloadUrl);
        downloadVideo.setVideoSize(getDownload.getVideo_size());
        // State 102 and the current time are saved with the server data; downFile writes the
        // record again after reading the response.
        downloadVideo.setState(102);
        downloadVideo.setTime(System.currentTimeMillis());
        downloadVideo.setSubject_id(getDownload.getSubject_id());
        downloadVideo.setSubject_name(getDownload.getSubject_name());
        downloadVideo.setUnit_id(getDownload.getUnit_id());
        downloadVideo.setUnit_name(getDownload.getUnit_name());
        downloadVideo.setGrade_name(getDownload.getGrade_name());
        downloadVideo.setOrderby(getDownload.getOrderby());

        dbManager.updateDownLoadVideo(downloadVideo);
    }

    private void issueNotification(DownLoadVideo video)
    {
        // Fetched on every download and kept in the field that downFile and download use for later
        // updates.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        builder = new NotificationCompat.Builder(this);
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_notification_peldario_holo_dark);
        // The large icon is decoded from resources on every call; the small icon differs from the
        // one the later builders use.
        builder.setLargeIcon(bm)
                .setSmallIcon(R.drawable.stat_notify_peldario)
                .setContentTitle(video.getVideo_title())
                .setContentText("缓存中")
                .setTicker("开始缓存" + video.getVideo_title());

        // Tapping the in-progress notification opens DownloadIngActivity.
        builder.setContentIntent(getDowningIntent());
        // Issue the notification
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * 点击下载通知栏，跳转到DownloadingActivity
     *
     * @return PendingIntent
     */
    private PendingIntent getDowningIntent()
    {
        // Both PendingIntent helpers use request code 0, but their intents target different
        // activities, so they stay separate; FLAG_UPDATE_CURRENT refreshes the extras of an
        // existing match.
        Intent resultIntent = new Intent(this, DownloadIngActivity.class);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        return resultPendingIntent;
    }

    /**
     * 点击下载完成栏，跳转到MainActivity
     *
     * @return
     */
    private PendingIntent getDowndoneIntent()
    {
        Intent resultIntent = new Intent(this, MainActivity.class);
        // Because of FLAG_UPDATE_CURRENT, an already existing PendingIntent for MainActivity gets
        // this extra as well.
        resultIntent.putExtra("action", ACTION_DOWNLOAD_DONE);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        return resultPendingIntent;
    }

    /*
     * 可读化文件大小
     */
    public static String HumanReadableFilesize(double size)
    {
        // Zero returns early as "0M", which matches the format used for other sizes.
        if (size == 0)
        {
            return "0M";
        }
        String[] units = new String[] {"B", "K", "M", "G", "T", "P"};
        double mod = 1024;

        DecimalFormat decimalFormat = new DecimalFormat("#0.#");

        // The result is always in megabytes with at most one decimal: 1,572,864 gives "1.5M",
        // 5,242,880 gives "5M", and 512 rounds to "0M".
        return decimalFormat.format(size / mod / mod) + units[2];
    }
}
