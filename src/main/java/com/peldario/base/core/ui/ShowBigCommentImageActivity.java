/*
 * Shows one comment image full-size in one of two modes, chosen by the REQUEST_SHOW_OR_EDIT_FLAG
 * extra. In view-only mode the REQUEST_COMMENT_IMAGE_URL value is handed to MyImageLoader. In edit
 * mode that value is used as a local file path, showChooseImg decodes it scaled to the target
 * width, and a delete menu is offered. Choosing delete only ends the activity with RESULT_OK, and
 * the calling activity acts on that result.
 */
package com.peldario.base.core.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.util.CoolStudyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 显示评论大图：仅显示时直接加载图片；显示并编辑时加载本地图片，并提供删除菜单。
 */
public class ShowBigCommentImageActivity extends BaseActivity {

	ImageView mBigCommentImg;

	private int mFlag;
	private String mBigCommentImgUrl;

	public static final int ONLY_SHOW_COMMENT_IMAGE = 1;
	public static final int SHOW_AND_EDIT_COMMENT_IMAGE = 2;
	public static final String REQUEST_COMMENT_IMAGE_URL = "img_url";
	public static final String REQUEST_SHOW_OR_EDIT_FLAG = "show_or_edit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shwo_big_comment_image);
		// A missing extra falls back to view-only mode, and any value other than 1 or 2 leaves the
		// image view empty.
		mFlag = getIntent().getIntExtra(REQUEST_SHOW_OR_EDIT_FLAG, ONLY_SHOW_COMMENT_IMAGE);
		mBigCommentImgUrl = getIntent().getStringExtra(REQUEST_COMMENT_IMAGE_URL);
		mBigCommentImg = (ImageView) findViewById(R.id.comment_b_img);
		
		switch (mFlag) {
		case ONLY_SHOW_COMMENT_IMAGE: 
			MyImageLoader.getInstance().displayImage(mBigCommentImgUrl, mBigCommentImg, 0, MyImageLoader.executorService);
			break;
		case SHOW_AND_EDIT_COMMENT_IMAGE:
			showChooseImg(mBigCommentImgUrl);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu, and with it action_delete, exists only in edit mode, so the delete branch
		// below cannot fire in view-only mode.
		if (mFlag == SHOW_AND_EDIT_COMMENT_IMAGE) {
			getMenuInflater().inflate(R.menu.menu_shwo_big_comment_image, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_delete) {
			// No data is attached, so RESULT_OK itself is the delete signal to the activity that
			// started this one.
			setResult(Activity.RESULT_OK);
			this.finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();

		if (actionbar != null) {
			actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.show_comment_img_actionbar_bg));
			actionbar.setDisplayShowTitleEnabled(false);
			actionbar.setDisplayUseLogoEnabled(false);
			actionbar.setDisplayShowHomeEnabled(false);
		}
	}

	// 按屏幕宽度缩放解码本地图片
	private void showChooseImg(String file) {
		Uri uri = Uri.fromFile(new File(file));
		final int width = CoolStudyUtil.getPixbyPercent(1.0, this, 0);
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			// The first pass fills only the dimensions in opts and allocates no pixels. This
			// stream is used up, so a fresh one is opened for the real decode.
			InputStream boundsIn = getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(boundsIn, null, opts);
			} finally {
				CoolStudyUtil.closeQuietly(boundsIn);
			}
			// Integer division gives a whole sample size: a 2160-pixel-wide image against a 1080
			// target gives 2, a 3000-wide one also gives 2, and anything narrower than the target
			// gives 0, which the next line raises to 1.
			int i = opts.outWidth / width;
			i = i > 0 ? i : 1;
			opts.inSampleSize = i;
			int outHeight = opts.outHeight * width / opts.outWidth;
			opts.outWidth = width;
			opts.outHeight = outHeight;
			opts.inJustDecodeBounds = false;
			opts.inPurgeable = true;
			opts.inInputShareable = true;

			InputStream bmpIn = getContentResolver().openInputStream(uri);
			Bitmap bmp;
			try {
				bmp = BitmapFactory.decodeStream(bmpIn, null, opts);
			} finally {
				CoolStudyUtil.closeQuietly(bmpIn);
			}
			mBigCommentImg.setImageBitmap(bmp);

		} catch (FileNotFoundException e) {
			// A missing file only logs the trace, and the image view stays blank.
			e.printStackTrace();
		}
	}
}
