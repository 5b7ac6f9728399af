/*
 * Loads images into ImageViews in three steps: a static memory cache checked on the calling
 * thread, then a file cache, then an HTTP GET, the last two run by a background AsyncTask.
 * displayImage tags the view with its URL and shows a placeholder, and the task later sets the
 * bitmap only if the tag still equals its URL, so a reused view never shows an older image.
 * Running tasks are registered by URL in ImageTaskManager and their views in ImageViewManager.
 * Both entries are removed when the task finishes or is cancelled. The singleton takes its context
 * from the application object on first use.
 */
package com.peldario.base.core.base.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.util.CoolStudyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyImageLoader{

	/**
	 * Volatile so that a thread reading a non-null instance also sees the fully built object.
	 */
	private static volatile MyImageLoader instance = null;
	public static Context mContext = null;
	public static ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Drawable resource id decoded as a fallback when a cached file cannot be decoded; it stays 0
	 * until a caller sets it.
	 */
	public static int loadingFailedPic = 0; 
	
	/**
	 * The second null test inside the lock stops two threads that both saw null from each creating
	 * an instance.
	 */
	public static MyImageLoader getInstance(){
		if(instance == null){
			synchronized(MyImageLoader.class){
				if(instance == null){
					instance = new MyImageLoader();
				}
			}
		}
		return instance;
	}
	
	private FileCache fileCache = null;
	private  ImageTaskManager imageTaskManager = ImageTaskManager.getInstance();
	private ImageViewManager imageViewManager = ImageViewManager.getInstance();
	
	private MyImageLoader(){
		// The application object must already exist when getInstance is first called.
		mContext = PeldarioApplication.getInstance().getApplicationContext();
		fileCache = new FileCache(mContext);
	}
	
	/**
	 * A null or empty URL does nothing. A null view is allowed: the image is then only loaded into
	 * the caches. A null executor runs the task with plain execute.
	 */
	public void displayImage(String imageUrl, ImageView imageView, int defaultRes, ExecutorService executorService){
		if(imageUrl == null || "".equals(imageUrl)){
			return;
		}
		// The URL this view asked for last; a load still registered for the view is this one's.
		Object pendingUrl = imageView != null ? imageView.getTag() : null;
		if(imageView != null)
		{
			imageView.setTag(imageUrl);
			imageView.setImageResource(defaultRes);
		}
		Bitmap bitmap = MemoryCache.get(imageUrl);
		if(bitmap != null)
		{
			if(imageView != null){
				imageView.setImageBitmap(bitmap);
			}
		} else {
			// A view rebound to the URL it is already loading starts no second task; a view rebound
			// to another URL starts one, and the older load no longer matches the tag.
			if(imageViewManager.isContains(imageView) && imageUrl.equals(pendingUrl))
			{
				return;
			}
			
			ImageLoaderTask imageLoaderTask = new ImageLoaderTask(mContext, imageUrl, imageView);
			// If scheduling on the given executor throws, the task is started with execute
			// instead.
			try{
				if(executorService != null)
				{
					imageLoaderTask.executeOnExecutor(executorService,new Object[]{});
				}
				else
				{
					imageLoaderTask.execute();
				}
			} catch (Exception e) {
				imageLoaderTask.execute();
			}
			imageTaskManager.put(imageUrl, imageLoaderTask);
			imageViewManager.put(imageView);
		}
	}
	
	/**
	 * Runs one download for one URL; doInBackground tries the file cache first and the network
	 * only when that yields null.
	 */
	class ImageLoaderTask extends AsyncTask<Object, Void, Bitmap>
	{
		private Context mContext = null;
		private	ImageView mImageView = null;
		private String mImageUrl = null;
		private String mLocalImageUrl = null;
		private static final int IO_BUFFER_SIZE = 2*1024;
		/**
		 * Cleared by onCancelled; copyStream checks it after every read to stop early.
		 */
		private boolean isRunning = true;
		/**
		 * Set when a cached file cannot be decoded, so the fallback picture returned in its place
		 * is neither cached nor shown.
		 */
		private boolean isLoadFailed = false;
		/**
		 * Holds at most one weak reference to the target view; clearReference empties it after the
		 * task ends.
		 */
		private ArrayList<WeakReference<ImageView>> mImageViewReferenceList = null;
		public ImageLoaderTask(Context context, String imageUrl, ImageView iv)
		{
			mContext = context;
			mImageUrl = imageUrl;
			if(imageUrl.contains("?"))
			{
				mLocalImageUrl = imageUrl;
			}
			else
			{
				mLocalImageUrl = imageUrl;
			}
			
			if(iv != null)
			{
				mImageView = iv;
				mImageViewReferenceList= new ArrayList<WeakReference<ImageView>>(1);
				mImageViewReferenceList.add(new WeakReference<ImageView>(mImageView));
			}
		}
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = getBitmap(mImageUrl);
			if(bitmap == null)
			{
				bitmap = getImageFromUrl(mImageUrl);
			}
			
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result, after a failed download or out-of-memory, leaves the placeholder in
			// place.
			if(result != null && !isLoadFailed)
			{
				MemoryCache.put(mImageUrl, result);
				if(mImageViewReferenceList != null && mImageViewReferenceList.size() > 0)
				{
					ImageView foudImageView = mImageViewReferenceList.get(0).get();
					// The tag check drops the result if the view has since been rebound to another
					// URL.
					if(foudImageView != null && mImageView != null && mLocalImageUrl.equals(mImageView.getTag()))
					{
						mImageView.setImageBitmap(result);
					}
				}
			}
			// Cleanup runs whether or not the load succeeded, so a later displayImage call for the
			// same view starts a fresh task.
			if(imageTaskManager.isContains(mImageUrl))
			{
				imageTaskManager.remove(mImageUrl);
			}
			if(imageViewManager.isContains(mImageView))
			{
				imageViewManager.remove(mImageView);
			}
			clearReference();
		}
		
		private Bitmap getBitmap(String url)
		{
			File f = fileCache.getFile(url);
			
			//from SD cache
			//CHECK : if trying to decode file which not exist in SD card return null
			
			Bitmap b = null;
			if(f != null && f.exists())
			{
				b = decodeFile(f);
			}
			
			if(b != null)
			{
				return b;
			}
			
			return null;
		}
		
		private Bitmap decodeFile(File f)
		{
			Bitmap bmp = null;
			try{
				if(f.exists()){
					FileInputStream fiInputStream = new FileInputStream((f));
					try{
						bmp = BitmapFactory.decodeStream((fiInputStream));
					}finally{
						CoolStudyUtil.closeQuietly(fiInputStream);
					}
					// An unreadable file is deleted, so the next request downloads the image again
					// instead of failing on the same file.
					if(bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0)
					{
						isLoadFailed = true;
						if(f.exists())
						{
							f.delete();
						}
						return BitmapFactory.decodeResource(mContext.getResources(), loadingFailedPic);
					}
				}
			}catch (OutOfMemoryError e) {
				return null;
			}catch (Exception e) {
				return BitmapFactory.decodeResource(mContext.getResources(), loadingFailedPic);
			}
			return bmp;
		}
		
		private Bitmap getImageFromUrl(String url)
		{
			File f = fileCache.getFile(url);
			
			InputStream inputStream = null;
			OutputStream os = null;
			HttpClient httpClient = new DefaultHttpClient(); 
			HttpGet get = new HttpGet(url); 
			
			try {
				HttpResponse response = httpClient.execute(get);
				// Any status other than 200 returns null before the cache file is opened.
				if(response.getStatusLine().getStatusCode() != 200)
					return null;
				
				HttpEntity entity = response.getEntity();
				if(entity == null)
				{
					return null;
				}
				inputStream = entity.getContent();
			    // The body is written straight to the cache file, so later requests find it
			    // through getBitmap.
			    os = new FileOutputStream(f);
			    
				int count = copyStream(f,inputStream, os);
				
				// A cancelled copy returns 0, and an empty body also gives 0; both return null.
				if(isRunning && count > 0)
				{
					
					return BitmapFactory.decodeFile(f.getPath());
				}
			} catch (Exception e) {
			} finally{
				// Aborting the request releases its connection on every path, including success.
				if(get != null)
				{
					get.abort();
				}
				try {
					if(inputStream != null)
					{
						inputStream.close();
					}
					if(os != null)
					{
						os.close();
					}
				} catch (IOException e2) {
				}
				
			}
			
			return null;
		} 
		
		// Returns 0 and deletes the partial file if the task was cancelled while copying
		private int copyStream(File f, InputStream input, OutputStream output)  throws IOException  
		{
			byte[] buffer = new byte[IO_BUFFER_SIZE];
		    int total = 0;
		    while (true) 
		    {    
		    	int count = input.read(buffer);
		    	if(-1 == count)
		    	{
		         break;   
		        }
		    	
		    	// Checked after each read, so cancellation takes effect within one 2 KB buffer; a
		    	// 10 KB body is read in about five passes.
		    	if(!isRunning)
		    	{
		    		if(f.exists())
		    		{
		    			f.delete();
		    		}
		    		return 0;
		    	}
			    output.write(buffer, 0, count);
			   
			    total += count;
		     }
		   
		    return total; 
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			isRunning = false;
			// Removes any partly written file, so a later load cannot decode a truncated image.
			final File f = fileCache.getFile(mImageUrl);
			if(f.exists())
			{
				f.delete();
			}
			clearReference();
			imageTaskManager.remove(mImageUrl);
			imageViewManager.remove(mImageView);
		}
		
		private void clearReference()
		{
			if(mImageView != null && mImageViewReferenceList != null)
			{
				mImageViewReferenceList.clear();
			}
		}
	}
}
