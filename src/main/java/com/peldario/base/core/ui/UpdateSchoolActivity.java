/*
 * Lets the user edit the school field of their profile. onCreate fills the text field from the
 * "school" intent extra, and a text watcher shows the clear button only while there is text. The
 * menu's update item validates the input and sends a profile update tagged with a fresh UUID key.
 * handleCommunicationMessage matches replies against that key and, on success, hands the sent
 * value back to the caller under "school" with RESULT_OK, then closes the screen.
 */
package com.peldario.base.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.UpdateUserInfoForm;
import com.peldario.base.core.base.network.response.UpdateUserInfoResult;

import java.util.UUID;

public class UpdateSchoolActivity extends BaseActivity {

	/**
	 * Key of the latest update request. A reply is acted on only when its "request_key" equals
	 * this value.
	 */
	private String updateRequestKey;
	private String school;
	private ImageButton clearImg;
	private EditText schoolEt;
	/**
	 * Created on the first save and reused afterwards; its value is what is reported back on
	 * success.
	 */
	private UpdateUserInfoForm form;

	@Override
	public void handleCommunicationMessage(Message message) {
		Bundle data = message.getData();
		String request = data.getString("request_key");

		if (updateRequestKey.equals(request)) {

			ResponseResult<UpdateUserInfoResult> responseResult = (ResponseResult<UpdateUserInfoResult>) message.obj;

			UpdateUserInfoResult result = responseResult.getData();
			// A result that is not a success does nothing here, so the screen stays open for
			// another attempt.
			if (result.isSuccess()) {
				displayToast("修改学校成功");
				Intent intent = new Intent();
				intent.setClass(UpdateSchoolActivity.this,
						UserInfoActivity.class);
				// Reads the value from the form, not the text field, so the caller gets exactly
				// what was sent even if the text changed afterwards.
				intent.putExtra("school", form.getValue());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the nickname layout; its nickname_et field holds the school here.
		setContentView(R.layout.activity_updatenickname);
		school = getIntent().getStringExtra("school");
		clearImg = (ImageButton) findViewById(R.id.clear_img);
		schoolEt = (EditText) findViewById(R.id.nickname_et);
		// With no prior school the field starts empty and the clear button keeps the layout's
		// default visibility.
		if (!TextUtils.isEmpty(school)) {
			schoolEt.setText(school);
			clearImg.setVisibility(View.VISIBLE);
			// Moves the caret to the end so typing appends; any exception from setSelection is
			// swallowed.
			try {
				schoolEt.setSelection(school.length());
			} catch(Exception ex) {}
		}
		schoolEt.addTextChangedListener(new MyTextWatcher(clearImg));
		clearImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				schoolEt.setText("");
			}
		});
		schoolEt.addTextChangedListener(new MyTextWatcher(clearImg));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.update_nickname, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int opId = item.getItemId();
		if (opId == R.id.update) {
			updateSchool();
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateSchool() {
		if (form == null) {
			form = new UpdateUserInfoForm();
		}
		String newSchool = schoolEt.getText().toString();
		// checkSchool returns an empty string for acceptable input, so any non-empty result is
		// shown as a toast and the request is not sent.
		String error = checkSchool(newSchool);
		if (!TextUtils.isEmpty(error)) {
			displayToast(error);
			return;
		}
		// The column name tells the server which profile field this value overwrites.
		form.setColumn_name("school");
		form.setValue(newSchool);
		updateRequestKey = UUID.randomUUID().toString();
		AppContext.updateUserInfo(form, this, updateRequestKey);
		// Logged as soon as the request is sent, before its reply is known.
		PeldarioApplication.getInstance().getPeldarioAnalytics().updateSchool(newSchool);
	}

	// 检查学校是否合规
	private String checkSchool(String school) {
		StringBuffer sb = new StringBuffer();
		// Trimming only affects the check: "  " is rejected, while " MIT " passes and is sent with
		// its spaces.
		if (TextUtils.isEmpty(school.trim())) {
			sb.append("请输入学校！");
		}
		return sb.toString();
	}

	class MyTextWatcher implements TextWatcher {
		View clearView;

		public MyTextWatcher(View clear) {
			clearView = clear;
		}

		private CharSequence temp;// 当前文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Keeps the latest text so afterTextChanged can test its length.
			temp = s;
		}

		/** 有文本时显示清除按钮，并记录光标位置 **/
		@Override
		public void afterTextChanged(Editable s) {

			// Clearing the field, for example with the clear button, hides the button with GONE.
			if (temp.length() > 0) {
				clearView.setVisibility(View.VISIBLE);
			} else {
				clearView.setVisibility(View.GONE);
			}
			editStart = schoolEt.getSelectionStart();
			editEnd = schoolEt.getSelectionEnd();
		}
	}
}
