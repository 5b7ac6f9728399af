/*
 * Lists the videos downloaded to the device, read from the local database, and groups them by
 * subject when isK12App is true or by unit otherwise; videos without grouping data follow the
 * groups. A banner shows how many downloads are still unfinished, and an overlay asks the user to
 * log in. A "sort" run sends the ids of ungrouped videos to the server in batches of five; each
 * reply writes subject and unit data back into the database before the next batch is requested.
 * Edit mode supports selecting and deleting videos and keeps the host activity's controls in step
 * through OnEditViewChangeListener. A broadcast receiver and onResume reload the list when
 * downloads finish or the fragment comes back into view.
 */
package com.peldario.base.core.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.base.download.IntentServiceDemo;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.GetDownloadedVideoInfoForm;
import com.peldario.base.core.base.network.requestForm.SyncMyCoursesForm;
import com.peldario.base.core.base.network.response.GetDownloadedVideoInfoResult;
import com.peldario.base.core.ui.DownloadIngActivity;
import com.peldario.base.core.ui.DownloadUnitListActivity;
import com.peldario.base.core.ui.DownloadVideoListActivity;
import com.peldario.base.core.ui.LocVieoPlayerActivity;
import com.peldario.base.core.ui.LoginActivity;
import com.peldario.base.core.ui.adapter.DownloadSubjectAdapter;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.DeleteDownloadVideo;
import com.peldario.base.core.util.SharedPreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 本地视频列表页面
 * 
 */
public class DownloadFragment extends BaseFragment implements DownloadSubjectAdapter.OnChooseVideoListListener
{
    /**
     * List of finished downloads. Its adapter is created lazily by updateListView the first time
     * that method gets a non-null list.
     */
    private ListView downloadDoneLv;

    /**
     * Inflated the first time the list has nothing to show and added to the list's parent. After
     * that it is only made visible or gone, so it is added once.
     */
    private View emptyView;

    /**
     * Shows the total size of finished downloads and the free storage space. Filled by
     * updateSDSizeTx.
     */
    private TextView sdsize_tx;

    /**
     * Switches edit mode on and off, and its label follows isEdit. updateListView hides it when
     * nothing is listed, and updateView hides it when the user is logged out.
     */
    private Button editBtn;

    /**
     * Number of unfinished downloads, shown inside the downloading banner.
     */
    private TextView countTx;

    // 暂停更新
    private final int USER_PAUSE = 0;

    // 更新完成
    private final int SORT_DONE = 1;

    // 登陆请求
    private final int REQUEST_CODE_LOGIN = 100;

    /**
     * Banner that offers to sort. It should be visible while the database still has videos with no
     * subject or unit data, which is a non-empty getNotSortDownVideoList(false).
     */
    private View sortView;

    /**
     * Renewed at the start of each sort run, so only batch responses of the current run are routed by this key.
     */
    private String request_key_sort_video = UUID.randomUUID().toString();

    /**
     * Replaced in syncMyCourses before each request, so only the reply to the latest sync request
     * is matched in the response handlers.
     */
    private String request_key_sync_myCourses = UUID.randomUUID().toString();

    /**
     * Null until updateListView first receives a non-null list. The edit button and the edit menu
     * item check it before use.
     */
    private DownloadSubjectAdapter adapter;

    /**
     * Backing list shared with the adapter. updateListView clears and refills it in place, so the
     * adapter keeps the same reference. It is also sent to the player as a playlist and compared
     * with the selection size for "select all".
     */
    private ArrayList<DownLoadVideo> mVideoList = new ArrayList<DownLoadVideo>();

    /**
     * Snapshot taken when a sort run starts. Each batch is a subList of it between
     * sortVideoDoneTotal and subVideoIndex.
     */
    private ArrayList<DownLoadVideo> notSortDownVideoList;

    /**
     * True while a batch request is waiting for its reply. The cancel button sets it to false, so
     * a reply that arrives later still updates the counters but does not start another batch.
     */
    private boolean sortVideoIng = false;

    /**
     * Number of videos in the current sort run. It is also the maximum of the progress dialog, so
     * progress is counted in videos.
     */
    private int sortVideoTotal;

    /**
     * Videos in failed batches. A whole batch counts at once, so one failed request of five adds
     * 5.
     */
    private int sortErrorTotal;

    /**
     * Videos in batches that got a reply. Each reply adds sortVideoNumber, whatever the reply
     * contains.
     */
    private int sortSuccessTotal;

    /**
     * Start index of the next batch, and also the progress value. It becomes subVideoIndex when a
     * batch reply or failure arrives.
     */
    private int sortVideoDoneTotal;

    /**
     * Size of the batch last sent, used to add to the success or error count.
     */
    private int sortVideoNumber;

    /**
     * End index (exclusive) of the batch last sent.
     */
    private int subVideoIndex = 0;

    /**
     * Progress dialog, created again for each run by createSortingDialog.
     */
    private ProgressDialog sortingDialog;

    /**
     * Overlay shown when the user is not logged in. updateView toggles it.
     */
    private View notLoginTipView;

    /**
     * Banner that opens DownloadIngActivity. It is shown only while unfinished downloads exist.
     */
    private View downloadView;

    /**
     * Downloads that are not finished. Loaded in onCreate and reloaded by updateDownloadView.
     */
    private ArrayList<DownLoadVideo> downloadingList;

    /**
     * True while edit mode is on. It decides whether a tapped row toggles its checkbox or opens
     * the video.
     */
    private boolean isEdit;

    /**
     * The host activity, cast in onAttach. Edit-mode changes and selection changes are reported
     * through it.
     */
    OnEditViewChangeListener mCallback;

    /**
     * Created in onCreate. Several methods create their own local DataBaseManager instead of using
     * this one.
     */
    private DataBaseManager dbManager;

    /**
     * True groups by subject, false groups by unit. It also picks the activity opened on tap, the
     * analytics page and the delete type.
     */
    private boolean isK12App;

    /**
     * Takes no arguments, so the fragment needs no Bundle.
     */
    public static DownloadFragment newInstance()
    {
        DownloadFragment downloadFragment = new DownloadFragment();
        return downloadFragment;
    }

    /**
     * Most video ids per info request. Example: 12 ungrouped videos are requested as [0,5), [5,10)
     * and then [10,12).
     */
    private final int MAX_GET_DOWNLOADED_VIDEO_INFO = 5;

    /**
     * Routes a reply by the "request_key" in the message data. A sort reply writes the returned
     * subject and unit data, advances the run and requests the next batch. A sync reply sets the
     * preference flag that stops updateView from syncing again.
     */
    @Override
    public void handleCommunicationMessage(Message msg)
    {
        String request_key = msg.getData().getString("request_key");
        if (request_key_sort_video.equals(request_key))
        {
            ResponseResult<GetDownloadedVideoInfoResult> result = (ResponseResult<GetDownloadedVideoInfoResult>) msg.obj;
            GetDownloadedVideoInfoResult getDownloadedVideoInfoResult = result.getData();
            ArrayList<DownLoadVideo> downLoadVideoList = getDownloadedVideoInfoResult.getVideo_list();
            updateDownloadSubject(downLoadVideoList);
            // Must move forward before sortDownloadVideo runs. That method compares this value
            // with sortVideoTotal to decide whether the run is finished.
            sortVideoDoneTotal = subVideoIndex;
            sortSuccessTotal = sortSuccessTotal + sortVideoNumber;
            // Progress is the number of videos handled so far, because the dialog's maximum is
            // sortVideoTotal.
            sortingDialog.setProgress(sortVideoDoneTotal);
            // False after the user cancels, so a reply already on its way does not start another
            // batch.
            if (sortVideoIng)
            {
                sortDownloadVideo();
            }
        }
        else if (request_key_sync_myCourses.equals(request_key))
        {
            new SharedPreferencesManager(getBaseActivity()).saveBoolean("sync_my_courses", true);
        }
    }

    /**
     * A failed batch is counted as errors and skipped for the rest of the run, which then moves
     * on. Its videos stay ungrouped in the database, so "继续更新" later starts a new run that
     * includes them again.
     */
    @Override
    public void handleCommunicationMessageOfFailure(Message msg)
    {
        String request_key = msg.getData().getString("request_key");
        if (request_key_sort_video.equals(request_key))
        {
            sortVideoDoneTotal = subVideoIndex;
            sortErrorTotal = sortErrorTotal + sortVideoNumber;
            sortingDialog.setProgress(sortVideoDoneTotal);
            if (sortVideoIng)
            {
                sortDownloadVideo();
            }
        }
        else if (request_key_sync_myCourses.equals(request_key))
        {

        }
    }

    /**
     * Reads unfinished downloads before onCreateView, which needs them to set up the banner. The
     * receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isK12App = isK12App();
        dbManager = new DataBaseManager(getBaseActivity());
        downloadingList = dbManager.getUndoneDownVideoList();
        registerMyBroadcastReceiver();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        inflater.inflate(R.menu.favvideo_menu, menu); // 加载menu文件到布局
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The edit menu item toggles the same edit mode as editBtn. It does nothing while the list is
     * empty, and its title is set from isEdit after the toggle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) // 菜单监听
    {
        int id = item.getItemId();
        if (id == R.id.edit)
        {
            if (adapter != null && mVideoList != null && mVideoList.size() != 0)
            {
                if (!isEdit)
                {
                    edit();
                }
                else
                {
                    cancelEdit();
                }
                item.setTitle(isEdit ? "取消" : "编辑");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The host activity must implement OnEditViewChangeListener. Otherwise the cast fails and a
     * ClassCastException is thrown with the activity's name.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            mCallback = (OnEditViewChangeListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * After a successful login, the login overlay and the list are refreshed. Other request codes
     * and results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case REQUEST_CODE_LOGIN:
                    updateView();
                    initListView();
                    break;
            }
        }
    }

    /**
     * initListView runs before updateView. initListView shows editBtn when there is content, and
     * updateView then hides it again if the user is logged out.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_download, null);
        notLoginTipView = view.findViewById(R.id.not_login_view);
        // The empty listener makes the overlay clickable, so taps stop at it and do not reach the
        // list underneath.
        notLoginTipView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
            }
        });

        View loginView = view.findViewById(R.id.login_btn);
        loginView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
                // Started for a result, so onActivityResult can refresh the screen after a login.
                startActivityForResult(intent, REQUEST_CODE_LOGIN);

            }
        });
        sortView = view.findViewById(R.id.sort_view);
        editBtn = (Button) view.findViewById(R.id.edit_btn);
        editBtn.setOnClickListener(onEditBtnClickListener);
        Button sortBtn = (Button) view.findViewById(R.id.sort_btn);
        sortBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                createSortTipDialog();
                PeldarioApplication.getInstance().getPeldarioAnalytics().topSortBtnClick();
            }
        });
        sdsize_tx = (TextView) view.findViewById(R.id.sdsize_tx);
        downloadDoneLv = (ListView) view.findViewById(R.id.download_lv);

        downloadView = view.findViewById(R.id.downloading_ly);
        countTx = (TextView) view.findViewById(R.id.download_count_tx);
        // Same check as updateDownloadView, but it uses the list already loaded in onCreate.
        if (downloadingList != null && downloadingList.size() > 0)
        {
            downloadView.setVisibility(View.VISIBLE);
            countTx.setText(String.valueOf(downloadingList.size()));
        }
        else
        {
            downloadView.setVisibility(View.GONE);
        }
        downloadView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getBaseActivity(), DownloadIngActivity.class);
                DownloadFragment.this.startActivity(intent);

            }
        });
        initListView();
        updateView();
        return view;
    }

    /**
     * Ignored while there is no adapter or the list is empty. Otherwise it toggles edit mode; edit
     * and cancelEdit already update the label.
     */
    View.OnClickListener onEditBtnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            if (adapter == null || mVideoList == null || mVideoList.size() == 0)
            {
                return;
            }
            if (!isEdit)
            {
                edit();
            }
            else
            {
                cancelEdit();
            }
            updateEditBtnTx();
        }
    };

    private void updateEditBtnTx()
    {
        String tx;
        if (isEdit)
        {
            tx = "取消";
        }
        else
        {
            tx = "编辑";
        }
        editBtn.setText(tx);
    }

    /**
     * Writes the subject or unit data for each returned video. The list is reloaded even when the
     * reply is null or empty.
     */
    private void updateDownloadSubject(ArrayList<DownLoadVideo> videoList)
    {
        if (videoList != null && videoList.size() > 0)
        {
            DataBaseManager dbManager = new DataBaseManager(getBaseActivity());
            for (DownLoadVideo downloadVideo : videoList)
            {
                // 更新课件的科目或者单元信息
                dbManager.setDownloadVideoSubject(downloadVideo);
            }
        }
        initListView();
    }

    /**
     * Shown when an ungrouped video's file no longer exists on storage.
     */
    private void showErrorDialog()
    {
        String errorMsg = "注意：如果你使用了第三方清理软件，很有可能会造成课件被清理，请用户谨慎使用。我们也会继续努力改进这个问题。";
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());

        builder.setTitle("哎呀，课件跑到外太空去了");
        builder.setMessage(errorMsg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The empty view appears only when nothing is listed and the downloading banner is gone, so
     * the banner alone counts as content. This method only hides the sort banner; showing it is
     * left to updateView and updateSortTipViewState.
     */
    public void updateListView(ArrayList<DownLoadVideo> showDownloadList)
    {
        if ((showDownloadList == null || showDownloadList.size() == 0) && downloadView.getVisibility() == View.GONE)
        {
            if (emptyView == null)
            {
                emptyView = getBaseActivity().getLayoutInflater().inflate(R.layout.download_empty, null);
                ((ViewGroup) downloadDoneLv.getParent()).addView(emptyView);
            }
            emptyView.setVisibility(View.VISIBLE);
            downloadDoneLv.setEmptyView(emptyView);
            editBtn.setVisibility(View.GONE);
        }
        else
        {
            if (emptyView != null)
            {
                emptyView.setVisibility(View.GONE);
                downloadDoneLv.setEmptyView(null);
            }
            editBtn.setVisibility(View.VISIBLE);
        }
        if (adapter == null)
        {
            if (showDownloadList != null)
            {
                mVideoList.clear();
                mVideoList.addAll(showDownloadList);
                adapter = new DownloadSubjectAdapter(getBaseActivity(), mVideoList, this, isK12App);
                downloadDoneLv.setAdapter(adapter);
            }
        }
        else
        {
            mVideoList.clear();
            // When called from initListView, showDownloadList is never null.
            mVideoList.addAll(showDownloadList);
            adapter.notifyDataSetChanged();
        }
        ArrayList<DownLoadVideo> downloadVideoList = dbManager.getNotSortDownVideoList(false);
        if (downloadVideoList == null || downloadVideoList.size() == 0)
        {
            setSortTipViewVisibility(false);
        }
    }

    /**
     * Reloads unfinished downloads from the database and shows or hides the banner with their
     * count.
     */
    public void updateDownloadView()
    {
        downloadingList = dbManager.getUndoneDownVideoList();
        if (downloadingList != null && downloadingList.size() > 0)
        {
            downloadView.setVisibility(View.VISIBLE);
            countTx.setText(String.valueOf(downloadingList.size()));
        }
        else
        {
            downloadView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks to confirm deleting one video. The negative button does nothing beyond closing the
     * dialog.
     */
    public void createDeleteVideoDialog(final DownLoadVideo video)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setMessage("删除" + video.getVideo_title() + "?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                deleteDownloadVideo(video);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs on a worker thread. It removes the database row first and posts to myHandler before
     * deleting the file; the list and size shown come from the database, so the refresh does not
     * wait for the file. If anything throws, the exception is printed and no message is sent.
     */
    private void deleteDownloadVideo(final DownLoadVideo video)
    {
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    File file = new File(video.getPath());
                    dbManager.deleteDownLoadVideo(video.getVideoId());
                    Message msg = myHandler.obtainMessage();
                    myHandler.sendMessage(msg);
                    file.delete();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Created with no Looper argument, so it uses the looper of the thread that creates the
     * fragment. It shows a toast and reloads the list and size.
     */
    Handler myHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            getBaseActivity().displayToast("视频已删除");
            // 更新UI
            initListView();
            updateSDSizeTx();
        }

    };

    /**
     * Reloads the list and the storage text each time the fragment resumes, so changes made while
     * it was paused appear.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        initListView();
        updateSDSizeTx();
        Log.i("BaseFragment", "DownloadFragment onResume");
    }

    MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Registered on the activity with the download-done action of IntentServiceDemo.
     */
    private void registerMyBroadcastReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(IntentServiceDemo.ACTION_SERVICE_DOWNLOAD_DONE);
        myBroadcastReceiver = new MyBroadcastReceiver();
        getBaseActivity().registerReceiver(myBroadcastReceiver, filter);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        getBaseActivity().unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Reloads the list and the storage text only when the broadcast video's state is 103. Other
     * states are ignored.
     */
    class MyBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            DownLoadVideo downloadVideo = (DownLoadVideo) intent.getSerializableExtra("downloadvideo");
            // 103: 下载完成
            if (downloadVideo.getState() == 103)
            {
                initListView();
                updateSDSizeTx();
            }
        }

    }

    /**
     * Sets the row listeners again on each call. It then builds the list from grouped entries
     * followed by ungrouped videos. updateDownloadView must run first, because updateListView
     * reads the banner's visibility to decide on the empty state.
     */
    public void initListView()
    {

        downloadDoneLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (isEdit)
                {
                    CheckBox cb = (CheckBox) view.findViewById(R.id.choose_cb);
                    cb.setChecked(!cb.isChecked());
                }
                else
                {
                    DownLoadVideo item = (DownLoadVideo) parent.getAdapter().getItem(position);
                    onListItemClick(item, position);
                }
            }
        });
        // A long press turns on edit mode and selects the pressed row. Returning true stops a
        // normal click from also firing.
        downloadDoneLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                DownLoadVideo item = (DownLoadVideo) parent.getAdapter().getItem(position);
                edit();
                adapter.addToChooseList(item);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        DataBaseManager dbManager = new DataBaseManager(getBaseActivity());
        ArrayList<DownLoadVideo> videoSubjectList = null;
        if (isK12App)
        {
            videoSubjectList = dbManager.getSubjectDownloadVideoList();
        }
        else
        {
            videoSubjectList = dbManager.getUnitDownloadVideoList();
        }
        ArrayList<DownLoadVideo> videoList = dbManager.getNotSortDownVideoList(true);
        ArrayList<DownLoadVideo> showDownloadList = new ArrayList<DownLoadVideo>();
        if (videoSubjectList != null)
        {
            showDownloadList.addAll(videoSubjectList);
        }
        if (videoList != null)
        {
            showDownloadList.addAll(videoList);
        }
        updateDownloadView();
        updateListView(showDownloadList);
    }

    /**
     * An entry with no subject id is a single ungrouped video: it plays locally if its file
     * exists, otherwise an error dialog appears. Any other entry opens the unit list (isK12App) or
     * the video list of its unit.
     */
    public void onListItemClick(DownLoadVideo video, int position)
    {
        if (TextUtils.isEmpty(video.getSubject_id()))
        {
            File file = new File(video.getPath());

            if (!file.exists())
            {
                showErrorDialog();
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("path", video.getPath());
                // The whole current list goes with it as the playlist, with the tapped position as
                // the start index.
                intent.putExtra("videoPathList", mVideoList);
                intent.putExtra("currPlayPathIndex", position);
                // 本地视频
                intent.putExtra("type", 1);
                intent.setClass(getBaseActivity(), LocVieoPlayerActivity.class);
                startActivity(intent);
                // Analytics calls are wrapped so a failure there is only printed after playback
                // has started.
                try
                {
                    PeldarioApplication
                            .getInstance()
                            .getPeldarioAnalytics()
                            .playVideoOnDownload(
                                    CoolStudyUtil.getNetWorkState(getBaseActivity()));
                    PeldarioApplication.getInstance().getPeldarioAnalytics()
                            .playVideo(Analytics.PlayVideoEnum.Download, video.getVideoId(), video.getVideo_title());

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        else
        {
            if (isK12App)
            {
                Intent intent = new Intent();
                intent.putExtra("subjectId", video.getSubject_id());
                intent.putExtra("subjectName", video.getSubject_name());
                intent.setClass(getBaseActivity(), DownloadUnitListActivity.class);
                startActivity(intent);
                PeldarioApplication.getInstance().getPeldarioAnalytics()
                        .downloadSubjectItemClick(video.getSubject_id(), video.getSubject_name());
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("unitId", video.getUnit_id());
                intent.putExtra("unitName", video.getUnit_name());
                intent.setClass(getBaseActivity(), DownloadVideoListActivity.class);
                startActivity(intent);
                PeldarioApplication.getInstance().getPeldarioAnalytics()
                        .downloadUnitItemClick(video.getUnit_id(), video.getUnit_name());
            }

        }
    }

    /**
     * Adds up getVideoSize over finished downloads and formats the total; for example, sizes 100
     * and 50 give 150. The text stays "0M" when the database returns null.
     */
    private void updateSDSizeTx()
    {
        String filesSize = "0M";
        ArrayList<DownLoadVideo> videoList = dbManager.getDoneDownVideoList();
        if (videoList != null)
        {
            long filesTotalSize = 0;
            for (DownLoadVideo item : videoList)
            {
                filesTotalSize = filesTotalSize + item.getVideoSize();
            }
            filesSize = CoolStudyUtil.HumanReadableFilesize(filesTotalSize);
        }
        String sdSizeInfo = getResources().getString(R.string.sdsize, filesSize,
                CoolStudyUtil.getSDAvailableSize(getBaseActivity()));
        sdsize_tx.setText(sdSizeInfo);
    }

    /**
     * Checks the login state and the sort prompts again through updateView.
     */
    public void onShowed()
    {
        updateView();
    }

    /**
     * When logged in and ungrouped videos exist, the first visit shows a one-time prompt,
     * remembered by a preference key; later visits show the sort banner instead. With nothing left
     * to sort, courses are synced once until the "sync_my_courses" flag is set. When logged out,
     * the overlay is shown and editBtn is hidden.
     */
    private void updateView()
    {
        if (isLogin())
        {
            notLoginTipView.setVisibility(View.GONE);
            SharedPreferencesManager spManager = new SharedPreferencesManager(getBaseActivity());
            boolean isThisFragmentfirshLuanch = spManager.getBoolean("downloadFragmentFL_V214");
            DataBaseManager dbManager = new DataBaseManager(getBaseActivity());
            ArrayList<DownLoadVideo> downloadVideoList = dbManager.getNotSortDownVideoList(false);
            if (!isThisFragmentfirshLuanch && downloadVideoList != null && downloadVideoList.size() > 0)
            {
                createFistSortDialog(downloadVideoList.size());
                spManager.saveBoolean("downloadFragmentFL_V214", true);
            }
            else if (downloadVideoList != null && downloadVideoList.size() > 0)
            {
                setSortTipViewVisibility(true);
            }
            else
            {
                setSortTipViewVisibility(false);
                boolean sync_my_courses = spManager.getBoolean("sync_my_courses");
                if (!sync_my_courses)
                {
                    syncMyCourses();
                }
            }
        }
        else
        {
            notLoginTipView.setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the unit id of every unit in the database. A new key is made first, so only this
     * request's reply sets the sync flag.
     */
    private void syncMyCourses()
    {
        if (isLogin())
        {
            DataBaseManager dbManager = new DataBaseManager(getBaseActivity());
            ArrayList<DownLoadVideo> unitList = dbManager.getAllUnitList();
            ArrayList<String> unitIdList = new ArrayList<String>();
            for (DownLoadVideo downLoadVideo : unitList)
            {
                unitIdList.add(downLoadVideo.getUnit_id());
            }
            SyncMyCoursesForm requestForm = new SyncMyCoursesForm();
            requestForm.setCategory_ids(unitIdList);
            request_key_sync_myCourses = UUID.randomUUID().toString();
            AppContext.syncMyCourses(requestForm, this, request_key_sync_myCourses);
        }

    }

    /**
     * Does nothing when no video is ungrouped. Otherwise it resets all counters and makes a new
     * key, so replies from an earlier run are ignored. The progress dialog is created before the
     * first request because the reply handlers call setProgress on it.
     */
    private void startSortDownloadVideo()
    {
        DataBaseManager dbManager = new DataBaseManager(getBaseActivity());
        notSortDownVideoList = dbManager.getNotSortDownVideoList(false);
        if (notSortDownVideoList != null && notSortDownVideoList.size() > 0)
        {
            PeldarioApplication.getInstance().getPeldarioAnalytics()
                    .sortNowBtnClickByAlert(notSortDownVideoList.size());
            sortVideoTotal = notSortDownVideoList.size();
            sortErrorTotal = 0;
            sortSuccessTotal = 0;
            sortVideoDoneTotal = 0;
            subVideoIndex = 0;
            request_key_sort_video = UUID.randomUUID().toString();
            createSortingDialog();
            sortDownloadVideo();
        }
    }

    /**
     * Example with 12 videos: done 0 gives end 5, done 5 gives end 10, and done 10 gives end 12,
     * because 10+5 > 12. When done equals 12, the run ends with SORT_DONE. A run with a total of 0
     * never starts, because startSortDownloadVideo checks for that.
     */
    private void sortDownloadVideo()
    {
        if (sortVideoDoneTotal == sortVideoTotal)
        {
            sortVideoIng = false;
            sortVideoDone(SORT_DONE);
        }
        else
        {
            if (sortVideoDoneTotal + MAX_GET_DOWNLOADED_VIDEO_INFO <= sortVideoTotal)
            {
                subVideoIndex = sortVideoDoneTotal + MAX_GET_DOWNLOADED_VIDEO_INFO;
            }
            else
            {
                subVideoIndex = sortVideoTotal;
            }

            // A view over notSortDownVideoList, which is only replaced when a new run starts.
            List<DownLoadVideo> sortSubVideoList = notSortDownVideoList.subList(sortVideoDoneTotal, subVideoIndex);

            sortVideoNumber = sortSubVideoList.size();
            GetDownloadedVideoInfoForm requestForm = new GetDownloadedVideoInfoForm();
            requestForm.setVideo_ids(getVideoIds(sortSubVideoList));
            AppContext.getDownloadedVideoInfo(requestForm, this, request_key_sort_video);
            // Set after the request is sent. The response handlers read it to decide whether to
            // continue.
            sortVideoIng = true;
        }

    }

    /**
     * Closes the progress dialog. Any failure shows the error dialog whatever the flag; otherwise
     * the flag picks the pause or success dialog. The sort banner is then set from the database.
     */
    private void sortVideoDone(int flag)
    {
        PeldarioApplication.getInstance().getPeldarioAnalytics().sortDoneSuccess(sortSuccessTotal);
        sortingDialog.cancel();
        if (sortErrorTotal > 0)
        {
            createSortErrorDialog();
            PeldarioApplication.getInstance().getPeldarioAnalytics().sortDoneFail(sortErrorTotal);
        }
        else
        {
            switch (flag)
            {
                case USER_PAUSE:
                    createSortPauseDialog();
                    break;
                case SORT_DONE:
                    createSortSuccessDialog();
                    break;
                default:
                    break;
            }
        }
        updateSortTipViewState();
    }

    /**
     * "继续更新" starts a new run over the videos that are still ungrouped, including those in failed
     * batches.
     */
    private void createSortErrorDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());

        builder.setTitle("更新完成");
        String message = "";
        message = sortSuccessTotal + "个成功， " + sortErrorTotal + "个失败";
        builder.setMessage(message);

        builder.setNegativeButton("继续更新", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                startSortDownloadVideo();
            }
        });
        builder.setPositiveButton("立即体验", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the success count, and the failure count only when it is above zero. Continuing starts
     * a new run from the database.
     */
    private void createSortPauseDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());

        builder.setTitle("更新完成");
        StringBuffer sb = new StringBuffer();
        sb.append(sortSuccessTotal + "个成功");
        if (sortErrorTotal > 0)
        {
            sb.append("， " + sortErrorTotal + "个失败");
        }
        String message = sb.toString();
        builder.setMessage(message);

        builder.setNegativeButton("继续更新", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                startSortDownloadVideo();
            }
        });
        builder.setPositiveButton("立即体验", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Closing dialog with a custom layout. Its only button closes it.
     */
    private void createSortSuccessDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View layout = inflater.inflate(R.layout.sort_done_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setTitle("更新完成");
        builder.setView(layout);
        builder.setPositiveButton("立即体验", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Keeps the batch order, so the ids match the subList positions.
     */
    private ArrayList<String> getVideoIds(List<DownLoadVideo> downLoadVideoList)
    {
        ArrayList<String> videoIdList = new ArrayList<String>();
        for (PeldarioVideo peldarioVideo : downLoadVideoList)
        {
            videoIdList.add(peldarioVideo.getVideoId());
        }
        return videoIdList;
    }

    /**
     * The first-time prompt. "以后再说" shows the sort banner so the user can start later; size is
     * used only for analytics.
     */
    private void createFistSortDialog(final int size)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());

        builder.setTitle("更新分类");
        builder.setMessage("新增缓存分类功能， 让课程更加有序。整个更新过程需要一定时间， 建议在wifi下进行，并且不要关闭应用。");
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                setSortTipViewVisibility(true);
                PeldarioApplication.getInstance().getPeldarioAnalytics().sortCancelBtnClickByFirstAlert();
            }
        });
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                startSortDownloadVideo();
                PeldarioApplication.getInstance().getPeldarioAnalytics().sortNowBtnClickByFirstAlert(size);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shown by the sort button. It is the same as the first-time prompt except for the message and
     * the analytics calls.
     */
    private void createSortTipDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());

        builder.setTitle("更新分类");
        builder.setMessage("整个更新过程需要一定时间， 建议在wifi下进行，并且不要关闭应用。");
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                setSortTipViewVisibility(true);
                PeldarioApplication.getInstance().getPeldarioAnalytics().sortCancelBtnClickByAlert();
            }
        });
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                startSortDownloadVideo();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Back and outside taps cannot close it, so the cancel button is the only way to stop the run.
     * The maximum equals sortVideoTotal, so progress counts videos.
     */
    private void createSortingDialog()
    {
        sortingDialog = new ProgressDialog(getBaseActivity());
        sortingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        sortingDialog.setMessage("请不要关闭应用\n在更新等待的时间里，我想你可以写会作业");
        sortingDialog.setCancelable(false);
        sortingDialog.setIndeterminate(false);
        sortingDialog.setMax(sortVideoTotal);
        sortingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消更新", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Ends the run at once. A batch still waiting is not included in the counts shown
                // in the pause dialog.
                sortVideoIng = false;
                sortVideoDone(USER_PAUSE);
            }
        });
        sortingDialog.show();

    }

    /**
     * Shows or hides the sort banner.
     */
    private void setSortTipViewVisibility(boolean flag)
    {
        if (flag)
        {
            sortView.setVisibility(View.VISIBLE);
        }
        else
        {
            sortView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the adapter with the current selection. The delete control is enabled when
     * anything is selected. The label switches to "取消全选" when the selection size equals the list
     * size.
     */
    @Override
    public void chooseItem(ArrayList<DownLoadVideo> chooseVideoList)
    {
        mChooseVideoList = chooseVideoList;
        if (mChooseVideoList != null && mChooseVideoList.size() > 0)
        {
            mCallback.setDeleteViewEnabled(true);
        }
        else
        {
            mCallback.setDeleteViewEnabled(false);
        }
        if (mChooseVideoList.size() == mVideoList.size())
        {
            mCallback.setChooseAllViewText("取消全选");
        }
        else
        {
            mCallback.setChooseAllViewText("全选");

        }
    }

    // Container Activity must implement this interface
    public interface OnEditViewChangeListener
    {
        /**
         * Enables or disables the host's delete control.
         */
        public void setDeleteViewEnabled(boolean flag);

        /**
         * Sets the host's select-all label.
         */
        public void setChooseAllViewText(String text);

        /**
         * Called from the fragment's own cancelEdit so the host can leave edit mode.
         */
        public void cancelEdit();

        /**
         * Called from the fragment's own edit so the host can enter edit mode.
         */
        public void edit();
    }

    /**
     * Latest selection reported by the adapter. It is null until chooseItem is first called.
     */
    private ArrayList<DownLoadVideo> mChooseVideoList;

    /**
     * Clears the selection when every row is selected, otherwise selects all rows. Analytics
     * failures are swallowed so the selection still changes.
     */
    public void onChooseAllViewClick()
    {
        if (mChooseVideoList != null && mChooseVideoList.size() == mVideoList.size())
        {
            adapter.clearChooesList();
        }
        else
        {
            try
            {
                if (isK12App)
                {
                    PeldarioApplication.getInstance().getPeldarioAnalytics()
                            .downloadChooseAllBtnClick(Analytics.EDownloadPage.SubjectPage, mVideoList.size());
                }
                else
                {
                    PeldarioApplication.getInstance().getPeldarioAnalytics()
                            .downloadChooseAllBtnClick(Analytics.EDownloadPage.UnitPage, mVideoList.size());
                }
            }
            catch (Exception e)
            {
            }
            adapter.chooseAll();
        }
    }

    /**
     * Copies the selection first, so later changes in the adapter do not affect the list being
     * deleted. The type is 0 when grouping by subject and 1 when grouping by unit, and mHandler
     * receives the result.
     */
    public void deleteMultItem()
    {

        ArrayList<DownLoadVideo> videoList = new ArrayList<DownLoadVideo>();
        videoList.addAll(mChooseVideoList);
        try
        {
            if (isK12App)
            {
                PeldarioApplication.getInstance().getPeldarioAnalytics()
                        .downloadDeleteBtnClick(Analytics.EDownloadPage.SubjectPage, videoList.size());
            }
            else
            {
                PeldarioApplication.getInstance().getPeldarioAnalytics()
                        .downloadDeleteBtnClick(Analytics.EDownloadPage.UnitPage, videoList.size());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        int type;
        if (isK12App)
        {
            type = 0;
        }
        else
        {
            type = 1;
        }
        DeleteDownloadVideo deleteDownloadVideo = new DeleteDownloadVideo(getBaseActivity(), videoList, type,
                mHandler);
        deleteDownloadVideo.startDelete();
    }

    /**
     * On message 200, leaves edit mode and reloads the list and the storage text. Other messages
     * are ignored.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 200: 删除完成
                case 200:
                    cancelEdit();
                    initListView();
                    updateSDSizeTx();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Tells the host first and then the adapter, then sets the flag and the label. The analytics
     * page follows isK12App.
     */
    private void edit()
    {
        mCallback.edit();
        adapter.edit();
        isEdit = true;
        updateEditBtnTx();
        if (isK12App)
        {
            PeldarioApplication.getInstance().getPeldarioAnalytics().downloadEditBtnClick(Analytics.EDownloadPage.SubjectPage);
        }
        else
        {
            PeldarioApplication.getInstance().getPeldarioAnalytics().downloadEditBtnClick(Analytics.EDownloadPage.UnitPage);
        }
    }

    /**
     * Undoes edit in the same order. It also runs after a multi-delete finishes.
     */
    private void cancelEdit()
    {
        mCallback.cancelEdit();
        adapter.cancelEdit();
        isEdit = false;
        updateEditBtnTx();
        if (isK12App)
        {
            PeldarioApplication.getInstance().getPeldarioAnalytics().downloadCancelBtnClick(Analytics.EDownloadPage.SubjectPage);
        }
        else
        {
            PeldarioApplication.getInstance().getPeldarioAnalytics().downloadCancelBtnClick(Analytics.EDownloadPage.UnitPage);
        }
    }

    /**
     * Unlike updateListView, it can both show and hide the banner, depending on whether ungrouped
     * videos remain.
     */
    private void updateSortTipViewState()
    {
        ArrayList<DownLoadVideo> downloadVideoList = dbManager.getNotSortDownVideoList(false);
        if (downloadVideoList != null && downloadVideoList.size() != 0)
        {
            setSortTipViewVisibility(true);
        }
        else
        {
            setSortTipViewVisibility(false);
        }
    }
}
