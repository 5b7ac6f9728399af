/*
 * Lets the user choose where downloads are saved. onCreate lists the mounted storage volumes,
 * marks the current download directory and the default one, and shows the current download path in
 * a list footer. Tapping a volume, or choosing a folder in the system folder picker, goes through
 * setDownloadDir. That method saves the path in shared preferences under "download_dir", passes it
 * to IntentServiceDemo, and refreshes the footer and the list marks.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.download.DownloadDir;
import com.peldario.base.core.base.download.FileUtils;
import com.peldario.base.core.base.download.IntentServiceDemo;
import com.peldario.base.core.ui.adapter.SDAdapter;
import com.peldario.base.core.util.SharedPreferencesManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the storage volumes and saves the one the user taps, or the folder picked in the system
 * picker, as the download directory.
 */
public class SetDownloadDirActivity extends BaseActivity {
	/**
	 * onActivityResult matches this code to recognise the folder picker's result.
	 */
	private static final int REQUEST_CHOOSE_DIR = 1;
	private ListView mSDListView;
	private SDAdapter mSDAdapter;
	private ArrayList<DownloadDir> mDownloadDirList;
	private TextView downloadDirTx;
	private Button chooseBowerBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_download_dir);
		chooseBowerBtn=(Button) findViewById(R.id.choose_bower);
		chooseBowerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				startActivityForResult(intent, REQUEST_CHOOSE_DIR);
			}
		});
		mSDListView=(ListView) findViewById(R.id.sd_lv);
		// getDirList builds one entry per volume path, and parse flags the current and default
		// directories among them.
		mDownloadDirList=parse(getDirList());
		View footerView=LayoutInflater.from(this).inflate(R.layout.download_dir_listview_footer, null);
		downloadDirTx=(TextView) footerView.findViewById(R.id.download_dir_tx);
		FileUtils fileUtils=new FileUtils();
		String dirPath=fileUtils.getDownloadAbsolutePath(this);
		// Drops the last character of the path from getDownloadAbsolutePath before showing it;
		// setDownloadDir rebuilds the same text.
		downloadDirTx.setText(getResources().getString(R.string.download_dir, dirPath.substring(0,dirPath.length()-1)));
		// Added before setAdapter, which older Android versions require. Passing false makes the
		// footer unselectable, so taps on it do not reach the item listener.
		mSDListView.addFooterView(footerView, null, false);
		mSDAdapter=new SDAdapter(SetDownloadDirActivity.this,mDownloadDirList);
		mSDListView.setAdapter(mSDAdapter);
		mSDListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Because of the footer, the list's adapter wraps SDAdapter and maps the position
				// back to the DownloadDir.
				DownloadDir downloadDir=(DownloadDir) parent.getAdapter().getItem(position);
				setDownloadDir(downloadDir.getPath());
				//统计运营者行为,
				if(downloadDir.isDefaultDir()){
					//默认目录
					PeldarioApplication.getInstance().getPeldarioAnalytics().selectDownloadDir(Analytics.DownloadDirEnum.DEFAULTDIR);
				}else{
					//SD卡
					PeldarioApplication.getInstance().getPeldarioAnalytics().selectDownloadDir(Analytics.DownloadDirEnum.SD);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results of other requests are ignored.
		if(requestCode == REQUEST_CHOOSE_DIR && resultCode == RESULT_OK && data != null && data.getData() != null){
			// The picker names a folder as "<volume>:<folder>"; "primary" is the phone's own storage,
			// any other volume is mounted under /storage/<volume>.
			String[] volumeAndFolder=DocumentsContract.getTreeDocumentId(data.getData()).split(":", 2);
			String root="primary".equals(volumeAndFolder[0]) ? FileUtils.DEFAULT_DIR : "/storage/"+volumeAndFolder[0];
			// For example, "primary:Movies" gives FileUtils.DEFAULT_DIR + "/Movies", "XXXX:Videos"
			// gives "/storage/XXXX/Videos", and "primary:" gives DEFAULT_DIR alone. The split
			// limit of 2 keeps any further colons in the folder part.
			setDownloadDir(volumeAndFolder.length > 1 && !TextUtils.isEmpty(volumeAndFolder[1]) ? root+"/"+volumeAndFolder[1] : root);
		}
	}
	private void setDownloadDir(String path){
		// Clears every flag and sets it again on entries whose path equals the new one, so a
		// picked folder that is not a volume root leaves no entry marked.
		for(DownloadDir dir:mDownloadDirList){
			dir.setDownloadDir(false);
			if(path.equals(dir.getPath())){
				dir.setDownloadDir(true);
			}
		}
		SharedPreferencesManager manager=new SharedPreferencesManager(SetDownloadDirActivity.this);
		manager.saveString("download_dir", path);
		// Tells IntentServiceDemo about the new directory through the "update_downloadDir" and
		// "downloadDir" extras.
		Intent intent =new Intent();
		intent.putExtra("message_type", 1);
		intent.setClass(SetDownloadDirActivity.this, IntentServiceDemo.class);
		intent.putExtra("update_downloadDir", true);
		intent.putExtra("downloadDir", path);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);
		FileUtils fileUtils=new FileUtils();
		String dirPath=fileUtils.getDownloadAbsolutePath(this);
		downloadDirTx.setText(getResources().getString(R.string.download_dir, dirPath.substring(0,dirPath.length()-1)));
		// Redraws the rows so the changed flags show.
		mSDAdapter.notifyDataSetChanged();
	}
	private ArrayList<DownloadDir> getDirList(){
		ArrayList<DownloadDir> list=new ArrayList<DownloadDir>();
		String[] pathes=getStoragePaths();
		for(int i=0;i<pathes.length;i++){
			String path=pathes[i];
			DownloadDir dir=new DownloadDir();
			dir.setPath(path);
			list.add(dir);
		}
		
		return list;
	}
	
	public ArrayList<DownloadDir> parse(ArrayList<DownloadDir> dirList){
		FileUtils fileUtils=new FileUtils();
		String currentDir=fileUtils.getDownloadDir(this);
		for(DownloadDir dir:dirList){
			// Paths are compared as exact strings, so a path that differs only by a trailing slash
			// is not marked.
			if(dir.getPath().equals(currentDir)){
				dir.setDownloadDir(true);
			}
			if(dir.getPath().equals(FileUtils.DEFAULT_DIR)){
				dir.setDefaultDir(true);
			}
		}
		return dirList;
	}
	
	/**
	 * 获取手机sd卡路径
	 */
	public String[] getStoragePaths(){
		List<String> pathsList = new ArrayList<String>();
		StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
		try {
		    // getVolumePaths is not public API, so it is looked up by reflection and made
		    // accessible.
		    Method getVolumePaths = StorageManager.class.getDeclaredMethod("getVolumePaths");
		    getVolumePaths.setAccessible(true);
		    Object result = getVolumePaths.invoke(sm);
		    if(result != null && result instanceof String[]){
		        String[] pathes = (String[])result;
		        int length = pathes.length;
		        for (int i = 0; i < length; i++){
		            String path = pathes[i];
		            // Skips empty paths, paths that do not exist, and volumes whose total size
		            // (block count times block size) is 0.
		            if(!TextUtils.isEmpty(path) && new File(path).exists()){
		                StatFs statFs = new StatFs(path);
		                long blockCount = statFs.getBlockCount();
		                long blockSize = statFs.getBlockSize();
		                if((blockCount * blockSize) == 0){//过滤容量为0的卷
		                    continue;
		                }
		                pathsList.add(path);
		            }
		        }
		    }
		}catch (Exception e){
		    e.printStackTrace();
		    File externalDir = Environment.getExternalStorageDirectory();
		    if(externalDir != null){
		        pathsList.add(externalDir.getAbsolutePath()); 
		    }
		}
		String[] pathArray = new String[pathsList.size()];
		pathsList.toArray(pathArray);
		return pathArray;
	}
}
