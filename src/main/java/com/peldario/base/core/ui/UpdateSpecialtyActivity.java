/*
 * Lets the user edit the specialty field of their profile. The flow mirrors the school screen.
 * onCreate prefills the text field from the "specialty" intent extra and wires the clear button
 * and its visibility watcher. The update menu item validates the text and sends it under a new
 * UUID key. The matching successful reply returns the sent value under "specialty" with RESULT_OK
 * and finishes.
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

public class UpdateSpecialtyActivity extends BaseActivity {

	/**
	 * Set on each save; replies with a different "request_key" are ignored.
	 */
	private String updateRequestKey;
	private String specialty;
	private ImageButton clearImg;
	private EditText specialtyEt;
	/**
	 * Lazily created on the first save; its stored value is returned to the caller after success.
	 */
	private UpdateUserInfoForm form;

	@Override
	public void handleCommunicationMessage(Message message) {
		Bundle data = message.getData();
		String request = data.getString("request_key");

		if (updateRequestKey.equals(request)) {

			ResponseResult<UpdateUserInfoResult> responseResult = (ResponseResult<UpdateUserInfoResult>) message.obj;

			UpdateUserInfoResult result = responseResult.getData();
			// Failed results fall through silently, leaving the screen open.
			if (result.isSuccess()) {
				displayToast("修改专业成功");
				Intent intent = new Intent();
				intent.setClass(UpdateSpecialtyActivity.this,
						UserInfoActivity.class);
				// Taken from the form so the result reflects the value actually sent.
				intent.putExtra("specialty", form.getValue());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the nickname layout, so the specialty is edited in its nickname_et field.
		setContentView(R.layout.activity_updatenickname);
		specialty = getIntent().getStringExtra("specialty");
		clearImg = (ImageButton) findViewById(R.id.clear_img);
		specialtyEt = (EditText) findViewById(R.id.nickname_et);
		if (!TextUtils.isEmpty(specialty)) {
			specialtyEt.setText(specialty);
			clearImg.setVisibility(View.VISIBLE);
			// Places the caret after the existing text; unlike the school screen, this call is not
			// wrapped in a try.
			specialtyEt.setSelection(specialty.length());
		}
		specialtyEt.addTextChangedListener(new MyTextWatcher(clearImg));
		clearImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				specialtyEt.setText("");
			}
		});
		specialtyEt.addTextChangedListener(new MyTextWatcher(clearImg));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.update_nickname, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int opId = item.getItemId();
		// Any other item is left to the superclass.
		if (opId == R.id.update) {
			updateSpecialty();
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateSpecialty() {
		if (form == null) {
			form = new UpdateUserInfoForm();
		}
		String newSpecialty = specialtyEt.getText().toString();
		// An empty error string means the input passed; otherwise the message is shown and nothing
		// is sent.
		String error = checkSpecialty(newSpecialty);
		if (!TextUtils.isEmpty(error)) {
			displayToast(error);
			return;
		}
		// Selects which profile column the server updates.
		form.setColumn_name("specialty");
		form.setValue(newSpecialty);
		updateRequestKey = UUID.randomUUID().toString();
		AppContext.updateUserInfo(form, this, updateRequestKey);
		// Recorded when the request goes out, whatever the reply turns out to be.
		PeldarioApplication.getInstance().getPeldarioAnalytics().updateSpecialty(newSpecialty);
	}

	// 检查专业是否合规
	private String checkSpecialty(String specialty) {
		StringBuffer sb = new StringBuffer();
		// Blank or all-space input is refused, but accepted text is sent untrimmed.
		if (TextUtils.isEmpty(specialty.trim())) {
			sb.append("请输入专业！");
		}
		return sb.toString();
	}

	/**
	 * Toggles the clear button from the field's current text.
	 */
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
			// Cached so afterTextChanged can decide visibility from its length.
			temp = s;
		}

		/** 有文本时显示清除按钮，并记录光标位置 **/
		@Override
		public void afterTextChanged(Editable s) {

			// Any text shows the clear button; an empty field hides it.
			if (temp.length() > 0) {
				clearView.setVisibility(View.VISIBLE);
			} else {
				clearView.setVisibility(View.GONE);
			}
			editStart = specialtyEt.getSelectionStart();
			editEnd = specialtyEt.getSelectionEnd();
		}
	}
}
