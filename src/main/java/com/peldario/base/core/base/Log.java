/*
 * Offers static logging entry points shaped like android.util.Log; e(String, Throwable) turns the
 * throwable into a stack-trace string and writes it to log.txt under FileUtils.DEFAULT_DIR.
 */
package com.peldario.base.core.base;

import com.peldario.base.core.base.download.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Log {
	public static OutputStreamWriter writer;
	private final static boolean IS_DEBUG = false;
	public static void e(String tag, String msg){
	}
	// 将异常堆栈写入日志文件
	public static void e(String tag, Throwable e){
		String message = android.util.Log.getStackTraceString(e);
		try {
			File file = new File(FileUtils.DEFAULT_DIR + "/log.txt");
			file.createNewFile();
			// FileOutputStream opened without append truncates the file, so log.txt holds only the
			// most recent trace.
			writer = new OutputStreamWriter(new FileOutputStream(FileUtils.DEFAULT_DIR + "/log.txt"));
			writer.write(message);
			writer.flush();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// The finally block closes the shared static writer whether the write succeeded or
			// threw.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
	public static void i(String tag, String msg){
	}
	public static void d(String tag, String msg){
	}
	public static void v(String tag, String msg){
	}
	}
