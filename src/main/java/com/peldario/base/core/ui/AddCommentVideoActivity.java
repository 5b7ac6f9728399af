/*
 * Lets the user write a comment, optionally with one photo taken by the camera or picked in
 * another activity, and posts it through AppContext. onCreate copies the intent extras into an
 * AddCommentForm. The send menu item adds the text and a Base64 image and sends it under a fresh
 * request key. handleCommunicationMessage accepts only the reply carrying that key, and
 * onAddCommentSuccess then updates the stored balance, sets RESULT_OK and leaves. Whether a photo
 * is attached depends on chooseImagePath: while it is empty a thumbnail tap opens the picker
 * popup, otherwise it opens a preview that can remove the photo.
 */
package com.peldario.base.core.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.AddCommentForm;
import com.peldario.base.core.base.network.response.AddCommentResult;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.SharedPreferencesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.UUID;

public class AddCommentVideoActivity extends BaseActivity {
	private AddCommentForm form;
	private EditText content_et;
	private ImageView mCommentImg;
	/**
	 * Null or empty means no photo is attached; this decides what a thumbnail tap does and whether
	 * an image is sent.
	 */
	private String chooseImagePath;// 保存用户选择的图片的地址

	private PopupWindow mPopupWindow;
	/**
	 * 拍照
	 */
	private static final int TAKE_PICTURE = 5;

	/**
	 * The camera result carries no path, so photo() stores the target file here and the
	 * TAKE_PICTURE branch reads it back.
	 */
	private String path = "";

	private String categoryId;

	private String parentId;
	private String unitTitle;

	/**
	 * Replaced on every send, so a reply is handled only if it answers the latest request.
	 */
	private String addCommentRequestKey = UUID.randomUUID().toString();
	private String replyId;

	private String replayNickname;
	/**
	 * These request codes and TAKE_PICTURE are distinct, which lets onActivityResult route each
	 * result by code.
	 */
	private static final int REQUEST_GET_IMAGE = 4;
	private static final int REQUEST_CODE_SHOW_COMMENT_IMAGE = 3;

	@Override
	public void handleCommunicationMessage(Message msg) {
		Bundle data = msg.getData();
		// Messages for other requests reach this method too and are ignored when their request_key
		// differs.
		if (addCommentRequestKey.equals(data.getString("request_key"))) {
			ResponseResult<AddCommentResult> mResult = (ResponseResult<AddCommentResult>) msg.obj;
			AddCommentResult data2 = mResult.getData();
			// A reply that is not a success leaves the screen open with no message.
			if (data2.isSuccess()) {
				onAddCommentSuccess(data2);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_video_activity);
		categoryId = getIntent().getStringExtra("categoryId");
		parentId = getIntent().getStringExtra("parentId");
		unitTitle = getIntent().getStringExtra("unitTitle");
		replyId = getIntent().getStringExtra("replyId");
		replayNickname = getIntent().getStringExtra("replayNickname");
		form = new AddCommentForm();
		form.setCategory_id(categoryId);
		// A reply nickname takes precedence over the unit title; when both are empty the action
		// bar title is left unchanged.
		if (!TextUtils.isEmpty(replayNickname)) {
			actionbar.setTitle("@ " + replayNickname);
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setDisplayUseLogoEnabled(false);
		} else {
			if (!TextUtils.isEmpty(unitTitle)) {
				actionbar.setTitle("" + unitTitle);
				actionbar.setDisplayShowHomeEnabled(false);
				actionbar.setDisplayUseLogoEnabled(false);
			}
		}

		// Parent and reply ids are set only when present, so a plain comment leaves them as the
		// form's defaults.
		if (!TextUtils.isEmpty(parentId)) {
			form.setParent_id(parentId);
		}
		if (!TextUtils.isEmpty(replyId)) {
			form.setReply_id(replyId);
		}

		content_et = (EditText) findViewById(R.id.content_et);
		mCommentImg = (ImageView) findViewById(R.id.comment_img);

		mCommentImg.setOnClickListener(addImgClicklistener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.comment_video, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void onAddCommentSuccess(AddCommentResult result) {
		// A positive amount is a reward, so the new balance is saved under "Balance" in shared
		// preferences and in the application's cached user.
		if (result.getAmount() > 0) {
			displayToast("评论成功 芝士券 + " + result.getAmount());

			SharedPreferencesManager spManager = new SharedPreferencesManager(
					this);
			spManager.saveString("Balance",
					result.getBalance());

			User user = PeldarioApplication.getInstance().getUser_2();
			if (user != null) {
				user.setBalance(result.getBalance());
				PeldarioApplication.setUser(user);
			}
		} else {
			displayToast("评论成功");
		}
		// The result is set before leaving so the caller receives RESULT_OK.
		setResult(RESULT_OK);

		AddCommentVideoActivity.this.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.send_comment) {
			PeldarioApplication
					.getInstance()
					.getPeldarioAnalytics()
					.addComment(
							com.peldario.base.core.analytics.Analytics.AddCommentEnum.JoinDiscussion);
			// Empty text blocks sending even when a photo is attached.
			String content = content_et.getText().toString();

			if (TextUtils.isEmpty(content)) {
				displayToast("评论内容不能为空!");
			} else {
				form.setContent(content_et.getText().toString());
				// The photo is compressed and encoded only now, at send time, from the stored
				// path.
				if (!TextUtils.isEmpty(chooseImagePath)) {
					String img4Base64 = getAddcommentImg4Base64(chooseImagePath);
					form.setCommentImage(img4Base64);
				}
				addCommentRequestKey = UUID.randomUUID().toString();
				AppContext.addUnitComment(form, this, addCommentRequestKey);
			}

		} else if (id == android.R.id.home) {
			AddCommentVideoActivity.this.onBackPressed();
		}

		// Returning true consumes every menu item, including ones not matched above.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so any current photo stays attached.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍照上传Image
			case TAKE_PICTURE:
				showChooseImg(path);
				break;
			case REQUEST_GET_IMAGE:
				String choosePath = data.getStringExtra("path");
				showChooseImg(choosePath);
				break;
			// RESULT_OK from the preview means the photo was removed: the camera icon is restored
			// and the path cleared, so the next tap opens the popup again.
			case REQUEST_CODE_SHOW_COMMENT_IMAGE:
				mCommentImg.setImageResource(R.drawable.btn_camera);
				chooseImagePath = "";
				break;
			}
		}
	}

	View.OnClickListener addImgClicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(chooseImagePath)) {

				// Hides the keyboard before the popup opens at the bottom of the screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(content_et.getWindowToken(), 0);

				getPopupWindowInstance();
				mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			} else {
				Intent intent = new Intent(AddCommentVideoActivity.this,
						ShowBigCommentImageActivity.class);
				intent.putExtra("show_or_edit", 2);
				intent.putExtra("img_url", chooseImagePath);
				startActivityForResult(intent,
						REQUEST_CODE_SHOW_COMMENT_IMAGE);
			}

		}
	};

	/**
	 * 获取PopupWindow实例
	 */
	private void getPopupWindowInstance() {
		// The popup is built only on first use; later calls dismiss the existing instance before
		// the caller shows it again.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	private void initPopuptWindow() {
		LayoutInflater ll = LayoutInflater.from(this);
		View view = ll.inflate(R.layout.item_popupwindows, null);
		// 动画效果
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in_2));

		// The window fills the screen, and a tap outside the button area lands on the root view,
		// whose listener below dismisses the popup.
		mPopupWindow = new PopupWindow(view);
		mPopupWindow.setWidth(LayoutParams.FILL_PARENT);
		mPopupWindow.setHeight(LayoutParams.FILL_PARENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				photo();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(AddCommentVideoActivity.this,
						TestPicActivity.class);
				mPopupWindow.dismiss();
				startActivityForResult(intent, REQUEST_GET_IMAGE);

			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 拍照
	 */
	public void photo() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Each capture gets a new file in external storage named after the current time in
		// milliseconds.
		File file = new File(Environment.getExternalStorageDirectory(),
				String.valueOf(System.currentTimeMillis()) + ".jpg");
		path = file.getPath();
		Uri imageUri = null;
		if (file != null) {
			imageUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		}
		startActivityForResult(intent, TAKE_PICTURE);
	}

	private void showChooseImg(String choosePath) {
		// The file is read twice: once for its size alone, then again to decode a reduced bitmap
		// for the thumbnail.
		Uri img_uri = Uri.fromFile(new File(choosePath));
		int dip2px = CoolStudyUtil.dip2px(this, 80);
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only the dimensions are read here; no pixels are decoded.
			opts.inJustDecodeBounds = true;
			InputStream boundsIn = this.getContentResolver()
					.openInputStream(img_uri);
			try {
				BitmapFactory.decodeStream(boundsIn, null, opts);
			} finally {
				CoolStudyUtil.closeQuietly(boundsIn);
			}

			// 计算图片缩放比例
			final int minSideLength = dip2px;
			// The sample size is the image width divided by the 80 dp width in pixels, rounded
			// down. For example, with 240 px and a 3000 px wide image it is 12. An image narrower
			// than 240 px gives 0, which is replaced by 1.
			opts.inSampleSize = (opts.outWidth / minSideLength) <= 0 ? 1
					: opts.outWidth / minSideLength;
			opts.outHeight = opts.outHeight * dip2px / opts.outWidth;
			opts.outWidth = dip2px;
			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			opts.inPurgeable = true;
			opts.inInputShareable = true;

			// A new stream is needed because the bounds pass consumed the first one.
			InputStream decodeIn = this.getContentResolver()
					.openInputStream(img_uri);
			Bitmap newbmp;
			try {
				newbmp = BitmapFactory.decodeStream(decodeIn, null, opts);
			} finally {
				CoolStudyUtil.closeQuietly(decodeIn);
			}

			mCommentImg.setImageBitmap(newbmp);
			// The path is stored only after decoding succeeds; a missing file is logged and leaves
			// the previous photo state unchanged.
			chooseImagePath = choosePath;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void getImg4Base64(String path) {
		Uri fromFile = Uri.fromFile(new File(path));
	}

	/**
	 * Builds the upload payload by size-reducing the file, compressing the result, turning it into
	 * bytes and Base64-encoding them.
	 */
	private String getAddcommentImg4Base64(String path) {

		Bitmap bmp_length = CoolStudyUtil.compressionImg_Size(this, path, 500);

		final Bitmap uploadBitmap = CoolStudyUtil.compressImage(bmp_length);

		// The intermediate bitmap is recycled once compressImage has produced the upload bitmap.
		bmp_length.recycle();

		return com.peldario.base.core.base.network.http.Base64.encodeToString(
				CoolStudyUtil.bmpToByteArray(uploadBitmap, true),
				0);
	}
}
