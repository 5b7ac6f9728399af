/*
 * Gathers static helpers used across the app: dp to pixel and screen-fraction sizes, image scaling
 * and JPEG compression for upload, email checking, and network state reported as a toast, an
 * exception or an analytics value. It also covers installed-app checks, storage sizes, subject
 * icons, and time and play-count formatting. The methods keep no state; the only shared data are
 * the constant pattern and the three subject arrays, whose order ties each name to its two icons.
 */
package com.peldario.base.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.download.FileUtils;
import com.peldario.base.core.base.download.IntentServiceDemo;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class CoolStudyUtil {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 上传图片压缩后的最大字节数
	 */
	private static final int MAX_IMAGE_BYTES = 100 * 1024;

	/**
	 * 科目名称，与下面两组图标一一对应，最后一个图标用于其他科目
	 */
	private static final String[] SUBJECT_NAMES = {"语文", "数学", "英语", "物理", "化学", "生物",
			"历史", "地理", "政治"};
	/**
	 * Both icon arrays hold one entry more than SUBJECT_NAMES, so the index SUBJECT_NAMES.length,
	 * returned when nothing matches, picks the last icon.
	 */
	private static final int[] INDEX_SUBJECT_IMGS = {R.drawable.index_subject_chinese,
			R.drawable.index_subject_math, R.drawable.index_subject_english,
			R.drawable.index_subject_physics, R.drawable.index_subject_chemistry,
			R.drawable.index_subject_biology, R.drawable.index_subject_history,
			R.drawable.index_subject_geography, R.drawable.index_subject_politics,
			R.drawable.index_subject_other};
	private static final int[] SUBJECT_IMGS = {R.drawable.subject_chinese, R.drawable.subject_math,
			R.drawable.subject_english, R.drawable.subject_physics, R.drawable.subject_chemistry,
			R.drawable.subject_biology, R.drawable.subject_history, R.drawable.subject_geography,
			R.drawable.subject_politics, R.drawable.subject_other};

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽（which为0）或高（which为1）乘以percent后的像素值
	 */
	public static int getPixbyPercent(double percent, Activity activity, int which) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Any which other than 0 gives the height; a 1080-pixel-wide screen with percent 0.25
		// gives 270.
		int pix = which == 0 ? dm.widthPixels : dm.heightPixels;
		return (int) (pix * percent);
	}

	/**
	 * 可读化文件大小，与下载服务的格式相同
	 */
	public static String HumanReadableFilesize(double size) {
		return IntentServiceDemo.HumanReadableFilesize(size);
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		// The bitmap is recycled only after compress has written its bytes; when needRecycle is
		// true, the caller must not use it again.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * 按比例缩小读取图片，使长边不超过size像素（按2的幂采样，解码失败时返回null）
	 */
	public static Bitmap compressionImg_Size(Context context, String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decoding reads only the size and allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// For a 4000x3000 picture and size 1000, the checks see 2000 and then 1000, both at least
		// size, so sampleSize becomes 4; the next check sees 500 and stops, giving 1000x750.
		while (longSide / (sampleSize * 2) >= size) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 降低JPEG质量直到不超过100K，返回压缩后重新解码的新图片（原图不回收）
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, output);
		// Steps down from quality 100 by 10 at a time and stops at 10, so a picture still above
		// the limit at quality 10 is returned at that quality; reset drops the previous attempt's
		// bytes.
		while (output.size() > MAX_IMAGE_BYTES && quality > 10) {
			output.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, output);
		}
		byte[] bytes = output.toByteArray();
		// The result is a new bitmap decoded from the JPEG bytes, so it carries the compression
		// loss.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static boolean checkEmail(String email) {
		if (email == null) {
			return false;
		}
		return EMAIL_PATTERN.matcher(email.trim()).matches();
	}

	/**
	 * 没有可用网络时提示
	 */
	public static void checkNetWork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			Toast.makeText(context, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 当前是否为WIFI网络
	 * 
	 * @throws AppException 没有可用网络
	 */
	public static boolean isWIFI(Context context) throws AppException {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Unlike getNetWorkState, no connection is an error here rather than a false result.
		if (info == null || !info.isConnected()) {
			throw new AppException((byte) 1, 0, "网络连接失败");
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static Analytics.NetWorkStateEnum getNetWorkState(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return Analytics.NetWorkStateEnum.无网络;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return Analytics.NetWorkStateEnum.WIFI;
		}
		// Any other connected type is reported as an unknown network.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return Analytics.NetWorkStateEnum.移动网络;
		}
		return Analytics.NetWorkStateEnum.未知网络;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/**
	 * 是否安装了包名为packageName的应用
	 */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * path所在存储的总字节数，无法读取时为0
	 */
	public static long getSDTotal(String path) {
		try {
			StatFs stat = new StatFs(path);
			// The block count is widened to long before multiplying, so large volumes do not
			// overflow int: 1,000,000 blocks of 4096 bytes is 4,096,000,000, above the int
			// maximum.
			return (long) stat.getBlockCount() * stat.getBlockSize();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/**
	 * path所在存储的可用字节数，无法读取时为0
	 */
	public static long getSDAvailable(String path) {
		try {
			StatFs stat = new StatFs(path);
			return (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public static String getSDTotalSize(Context context, String path) {
		return Formatter.formatFileSize(context, getSDTotal(path));
	}

	public static String getSDAvailableSize(Context context, String path) {
		return Formatter.formatFileSize(context, getSDAvailable(path));
	}

	/**
	 * 当前下载目录所在存储的可用空间
	 */
	public static String getSDAvailableSize(Context context) {
		return getSDAvailableSize(context, new FileUtils().getDownloadDir(context));
	}

	/**
	 * 首页分类的科目图标
	 */
	public static int getIndexFragmentSubjectImgResId(String subjectName) {
		return INDEX_SUBJECT_IMGS[getSubjectIndex(subjectName)];
	}

	/**
	 * 已下载列表的科目图标
	 */
	public static int getSubjectImgResId(String subjectName) {
		return SUBJECT_IMGS[getSubjectIndex(subjectName)];
	}

	private static int getSubjectIndex(String subjectName) {
		if (subjectName != null) {
			for (int i = 0; i < SUBJECT_NAMES.length; i++) {
				// Matching is by containment and in array order, so 初中数学 gives 1, the math icons,
				// and a name containing two subjects takes the earlier one.
				if (subjectName.contains(SUBJECT_NAMES[i])) {
					return i;
				}
			}
		}
		return SUBJECT_NAMES.length;
	}

	/**
	 * 秒数转为"分:秒"，满一小时为"时:分:秒"，例如 75 为 "01:15"
	 */
	public static String secondToFormatStr(int seconds) {
		int hour = seconds / 3600;
		// Minutes come from the remainder after whole hours: 3725 seconds gives 1, 2 and 5, shown
		// as 01:02:05.
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * 播放次数的显示文字：不足一万显示原数，否则以"万"为单位保留一位小数，例如 12345 为 "1.2万"
	 */
	public static String trans(long playCount) {
		if (playCount < 10000) {
			return String.valueOf(playCount);
		}
		// The pattern drops a trailing zero, so 20000 gives 2万 and 15000 gives 1.5万, while 12345
		// becomes 1.2345 and is rounded to one decimal.
		return new DecimalFormat("#0.#").format(playCount / 10000.0) + "万";
	}

	/**
	 * Closes a stream that may be null; a failure to close is only logged.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
