/*
 * Lists the downloaded units of one subject, reloading them from the local database each time the
 * screen resumes, and lets the user open a unit's video list or select units and delete them. The
 * adapter tracks the selection and reports it back through chooseItem; that list enables the
 * delete button and sets the choose-all label. Deletion is handed to DeleteDownloadVideo with
 * mHandler, and a reply with what 200 leaves edit mode and reloads the list. If the query returns
 * no units, the activity finishes.
 */
package com.peldario.base.core.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.ui.adapter.UnitAdapter;
import com.peldario.base.core.util.DeleteDownloadVideo;

import java.util.ArrayList;

/**
 * 课程的单元列表
 */
@SuppressLint("NewApi")
public class DownloadUnitListActivity extends BaseActivity implements UnitAdapter.OnChooseVideoListListener{
    
    /**
     * Taken from the "subjectId" extra in onCreate and used as the database key in initListView,
     * which runs later from onResume.
     */
    private String mSubjectId;
    private String mSubjectName;
    private ListView unitListView;
    /**
     * This same instance is handed to UnitAdapter, so updateListView refills it in place rather
     * than replacing it; notifyDataSetChanged only shows new rows because of that.
     */
    private ArrayList<DownLoadVideo> mDownLoadVideoList = new ArrayList<DownLoadVideo>();
    private UnitAdapter mAdapter;
    /**
     * True between edit() and cancelEdit(); it decides whether a row tap toggles its checkbox or
     * opens the unit, and which menu title is shown.
     */
    private boolean isEdit;
    
    private View editView;
    private View mChooseAllView;
    /**
     * Null until the adapter first calls chooseItem; afterwards it holds the last selection list
     * the adapter reported.
     */
    private ArrayList<DownLoadVideo> mChooseVideoList;
    private View mDeleteCollectVideoView;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_unit_list);
        unitListView = (ListView)findViewById(R.id.unit_listview);
        editView = findViewById(R.id.edit_view);
        mChooseAllView = findViewById(R.id.choose_all_view);
        mChooseAllView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Toggles the selection: with 3 units loaded and 3 chosen, the press clears them;
                // with 2 of 3 chosen, it selects all. The null check covers a press before the
                // adapter has reported anything.
                if(mChooseVideoList!=null && mChooseVideoList.size()==mDownLoadVideoList.size()){
                    mAdapter.clearChooesList();
                }
                else{
                	// An analytics failure is swallowed so that selecting all still happens.
                	try{
                        PeldarioApplication.getInstance().getPeldarioAnalytics().downloadChooseAllBtnClick(Analytics.EDownloadPage.UnitPage,mDownLoadVideoList.size());
                	}
                	catch(Exception e){
                		
                	}
                    mAdapter.chooseAll();
                }
                
            }
            
        });
        mDeleteCollectVideoView = findViewById(R.id.delete_collect_video_view);
        mDeleteCollectVideoView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                deleMultItem();
            }
            
        });
        
        mSubjectId = getIntent().getStringExtra("subjectId");
        mSubjectName=getIntent().getStringExtra("subjectName");
        setTitle(mSubjectName);
    }
    
    
    

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list in line with the database; if nothing is left,
        // updateListView closes the screen.
        initListView();
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favvideo_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.edit) {
            // The edit toggle does nothing until the adapter exists and at least one unit is
            // loaded.
            if (mAdapter != null && mDownLoadVideoList != null && mDownLoadVideoList.size() != 0) {
                if (!isEdit) {
                    edit();
                } else {
                    cancelEdit();
                }
                // The title is set here directly; onPrepareOptionsMenu sets it again whenever
                // invalidateOptionsMenu is called, as after a long press or cancelEdit.
                item.setTitle(isEdit ? "取消" : "编辑");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.edit);
        item.setTitle(isEdit ? "取消" : "编辑");
        return super.onPrepareOptionsMenu(menu);
    }
    
    
    private void initListView(){
        // Both listeners are set again on every reload, each call replacing the previous ones.
        unitListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (isEdit) {
                    // In edit mode a tap only flips the row's checkbox instead of opening the
                    // unit.
                    CheckBox chooseCb = (CheckBox) view.findViewById(R.id.choose_cb);
                    chooseCb.setChecked(!chooseCb.isChecked());
                }
                else{
                    DownLoadVideo video = (DownLoadVideo)parent.getAdapter().getItem(position);
                    onListItemClick(video);
                }
            }
            
        });
        unitListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A long press enters edit mode and preselects the pressed row; edit() does not
                // refresh the menu itself, so invalidateOptionsMenu is called here to switch the
                // title to cancel.
                edit();
                mAdapter.addToChooseList((DownLoadVideo) parent.getAdapter().getItem(position));
                mAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                return true;
            }
        });
        DataBaseManager dbManager = new DataBaseManager(this);
        ArrayList<DownLoadVideo> downLoadVideoList = dbManager.getUnitDownloadVideoList(mSubjectId);
        updateListView(downLoadVideoList);
    }
    
    
    /**
     * Passes the unit's id and name as extras to DownloadVideoListActivity, then records the click
     * for analytics.
     */
    public void onListItemClick(DownLoadVideo video) {
        Intent intent=new Intent();
        intent.putExtra("unitId", video.getUnit_id());
        intent.putExtra("unitName", video.getUnit_name());
        intent.setClass(DownloadUnitListActivity.this, DownloadVideoListActivity.class);
        startActivity(intent);
        PeldarioApplication.getInstance().getPeldarioAnalytics().downloadUnitItemClick(video.getUnit_id(),video.getUnit_name());
    }
    
    
    private void updateListView(ArrayList<DownLoadVideo> downLoadVideoList) {
        // A null or empty result ends the screen, for example once the last unit of the subject
        // has been deleted.
        if(downLoadVideoList==null || downLoadVideoList.size()==0){
            finish();
            return;
        }
        if (mAdapter == null) {
            mDownLoadVideoList.clear();
            mDownLoadVideoList.addAll(downLoadVideoList);
            // The footer and adapter are created only on the first load; later loads reuse them,
            // so the footer is never added twice.
            View footerView = LayoutInflater.from(this).inflate(R.layout.fav_list_footer_view, null);
            unitListView.addFooterView(footerView, null, false);
            mAdapter = new UnitAdapter(this, mDownLoadVideoList,this);
            unitListView.setAdapter(mAdapter);
        } else {
            mDownLoadVideoList.clear();
            mDownLoadVideoList.addAll(downLoadVideoList);
            mAdapter.notifyDataSetChanged();
        }

    }
    
    private void edit() {
        editView.setVisibility(View.VISIBLE);
        mAdapter.edit();
        isEdit = true;
        PeldarioApplication.getInstance().getPeldarioAnalytics().downloadEditBtnClick(Analytics.EDownloadPage.UnitPage);
    }
    
    private void cancelEdit() {
        editView.setVisibility(View.GONE);
        mAdapter.cancelEdit();
        isEdit = false;
        invalidateOptionsMenu();
        PeldarioApplication.getInstance().getPeldarioAnalytics().downloadCancelBtnClick(Analytics.EDownloadPage.UnitPage);
    }
    
    private void deleMultItem() {
        // With nothing selected the confirmation dialog is not shown.
        if (mChooseVideoList == null || mChooseVideoList.size() == 0) {
            return;
        }
        createDeleteMultItemDialog();
    }
    
    public void createDeleteMultItemDialog() {

        String positiveBtnName = "确定";
        String message = "确定删除所选视频吗？";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(positiveBtnName, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleMultItemByDialogConfirm();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }
    
    private void deleMultItemByDialogConfirm() {
        // Works on a copy of the selection, so later changes to the adapter's list do not alter
        // the batch being deleted.
        ArrayList<DownLoadVideo> videoList = new ArrayList<DownLoadVideo>();
        videoList.addAll(mChooseVideoList);
        try{
            PeldarioApplication.getInstance().getPeldarioAnalytics().downloadDeleteBtnClick(Analytics.EDownloadPage.UnitPage,videoList.size());
        }catch(Exception e){
            e.printStackTrace();
        }
        
        // mHandler is passed so the deleter can report completion back to this activity.
        DeleteDownloadVideo deleteDownloadVideo = new DeleteDownloadVideo(this, videoList, 1,mHandler);

        deleteDownloadVideo.startDelete();
    }
    
    Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what){
                // On completion the screen leaves edit mode and reloads from the database, which
                // finishes the activity if no units remain.
                case 200:
                    cancelEdit();
                    initListView();
                break;
            }
        };
    };




    @Override
    public void chooseItem(ArrayList<DownLoadVideo> videoList) {
        // Keeps the adapter's list reference as reported, without copying it.
        mChooseVideoList = videoList;
        // The delete button is enabled only while at least one unit is selected.
        if (mChooseVideoList != null && mChooseVideoList.size()>0) {
            mDeleteCollectVideoView.setEnabled(true);
        } else {
            mDeleteCollectVideoView.setEnabled(false);
        }
        // When the selected count equals the loaded count, the label reads "cancel select all";
        // otherwise it reads "select all".
        if (mChooseVideoList.size() == mDownLoadVideoList.size()) {
            ((TextView) mChooseAllView).setText("取消全选");
        } else {
            ((TextView) mChooseAllView).setText("全选");
        }
    }
    
}
