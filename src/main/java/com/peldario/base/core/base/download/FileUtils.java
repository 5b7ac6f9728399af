/*
 * Finds and creates download folders on external storage and writes streams into files there.
 * getDownloadDir reads "download_dir" from shared preferences and falls back to DEFAULT_DIR.
 * getDownloadAbsolutePath adds a subfolder and creates it. getVideoPath builds an empty video file
 * inside that folder. write2SDFromInput is separate: its paths always start at DEFAULT_DIR.
 */
package com.peldario.base.core.base.download;

import android.content.Context;
import android.os.Environment;

import com.peldario.base.config.PeldarioConfig;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.util.SharedPreferencesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * Copy buffer size in bytes (4096) used by write2SDFromInput.
	 */
	private int FILESIZE = 4 * 1024;
	

	public static final String DEFAULT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String DEFAULT_DOWNLOAD_ABSOLUTE_PATH = DEFAULT_DIR + "/" + PeldarioConfig.KIT_KAT_VIDEO_DIR ;
	public String getDownloadAbsolutePath(Context context) {
		try{
			context.getExternalFilesDir(null);
		}catch(Exception e){
			// return value unused; failures are ignored
		}
		String dirPath =  "peldario/k12/";
		String path = getDownloadDir(context);
		// Only the stored dir exactly equal to DEFAULT_DIR keeps "peldario/k12/"; any other stored
		// dir gets KIT_KAT_VIDEO_DIR.
		if (!path.equals(DEFAULT_DIR)) {
			dirPath = PeldarioConfig.KIT_KAT_VIDEO_DIR;
		}
		// The result ends with "/" so callers can append a file name directly, e.g. DEFAULT_DIR +
		// "/peldario/k12/".
		String str =  path  + "/" + dirPath ;
		File file = new File(str);
		if (!file.exists()) {
			// mkdirs also creates missing parents; its result is not checked, so the path is
			// returned even if creation failed.
			file.mkdirs();
		}
		return str;
	}
	
	public String getDownloadDir(Context context){
		 String dir = new SharedPreferencesManager(context).getString("download_dir");
		 Log.e("FileUtils", "存储位置 53: "+ dir);
		 // A null preference and a stored path that no longer exists both fall back to
		 // DEFAULT_DIR.
		 if (null == dir) {
			 dir = DEFAULT_DIR;
		}else {
			if (! isFileExist(dir)) {
				dir = DEFAULT_DIR;
			}
		}
		
		 Log.e("FileUtils", "存储位置 61: "+ dir);
		 return dir;
	}
	
	public File createSDFile(String fileName) throws IOException {  
	     File file = new File(fileName);  
	     // createNewFile returns false without error if the file exists; it does not create
	     // parents, so a missing parent throws IOException.
	     file.createNewFile();  
	     return file;  
	}
	public File createSDDir(String path) {  
	     File dir = new File(DEFAULT_DIR + "/" + path);  
	     // mkdir creates only the last segment, so the parent of path must already exist.
	     dir.mkdir();  
	     return dir;  
	}
	

	public boolean isFileExist(String p_Path)   
	{   
	   File file = new File(p_Path);   
	   return file.exists();   
	} 
	
	public  File write2SDFromInput(String path,String fileName,InputStream input){   
		File file =null;   
		OutputStream output=null;   
		try{   
			createSDDir(path);   
		    // path and fileName are joined with no separator, so path must end with "/", e.g. "a/"
		    // + "b.mp4".
		    file =createSDFile(DEFAULT_DIR + "/" + path+fileName);   
		    output = new FileOutputStream(file);   
		    byte buffer [] = new byte[FILESIZE];   
		    int temp;  
		    // The loop stops when read returns -1 at end of stream.
		    while((temp=input.read(buffer))>0){   
		    	output.write(buffer,0,temp);   
		    }   
		    output.flush();
		    
		}catch(Exception e){   
		   e.printStackTrace();   
		   // Removes a partially written file so a failed write leaves nothing behind.
		   if (file != null) {
			   file.delete();
		   }
		   file = null;
		}finally{   
		    // Only the output is closed; the input stream stays open for the caller to close.
		    try {
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}   
		}   
			// Returns null if creation or writing failed.
			return file;   
	}
	public String getVideoPath(Context context,String videoId2){
		String pathDir = getDownloadAbsolutePath(context);
		String verid = videoId2;
		// pathDir already ends with "/", so the id becomes the file name.
		String pathStr = pathDir+verid;
		boolean b = isFileExist(pathStr);
		// Any existing file is deleted and recreated empty; a failed creation is only logged and
		// the path is still returned.
		if(b){
			File videoFile = new File(pathStr);
			videoFile.delete();
		}
		try {
			createSDFile(pathStr);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pathStr;
	}
	public void createVideoFile(Context context,String videoId)throws IOException{
		String pathFile = getVideoPath(context,videoId);
		// getVideoPath has already created the file, so this call normally returns false and
		// changes nothing.
		createSDFile(pathFile);
	}
}
