package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选择图片。Returns RESULT_OK with "path", a local copy of the picked picture, so callers
 * can read it as a plain file (crop, Base64 upload).
 */
public class TestPicActivity extends BaseActivity {

	private static final int REQUEST_PICK_IMAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreate the picker is already open and its result comes back here.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			if (intent.resolveActivity(getPackageManager()) == null) {
				intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			String path = copyToFile(data);
			if (path != null) {
				Intent result = new Intent();
				result.putExtra("path", path);
				setResult(RESULT_OK, result);
			} else {
				displayToast("图片读取失败");
			}
		}
		finish();
	}

	/**
	 * Copies the picked content into the app's cache folder (external when mounted, so other apps
	 * such as the cropper can read it). Returns null when it cannot be read.
	 */
	private String copyToFile(Intent data) {
		File dir = getExternalCacheDir();
		if (dir == null) {
			dir = getCacheDir();
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(data.getData());
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getPath();
		} catch (Exception e) {
			// FileNotFoundException or SecurityException from the provider.
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
