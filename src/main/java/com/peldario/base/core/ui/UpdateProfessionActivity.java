/*
 * Edits the user's profession, reusing the nickname screen's layout, view ids and menu. The menu's
 * update item validates the text and sends an UpdateUserInfoForm naming the "profession" column
 * under a fresh UUID request key. It also records the value with the app's analytics.
 * handleCommunicationMessage reacts only to the reply with that key: on success it shows a toast
 * and returns RESULT_OK with the new profession, and on failure the screen stays open.
 */
package com.peldario.base.core.ui;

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

public class UpdateProfessionActivity extends BaseActivity {

	private EditText professionEt;
	private String profession;
	private UpdateUserInfoForm form;
	private String updateRequestKey;
	private ImageButton clearImg;

	@Override
	public void handleCommunicationMessage(Message message) {
		String request = message.getData().getString("request_key");
		// Only the reply to the most recent submission is handled; replies to other requests are
		// ignored.
		if (updateRequestKey.equals(request)) {
			ResponseResult<?> result = (ResponseResult<?>) message.obj;
			UpdateUserInfoResult updateUserInfoResult = (UpdateUserInfoResult) result
					.getData();
			if (updateUserInfoResult.isSuccess()) {
				displayToast("修改职位成功");
				Intent intent = new Intent();
				intent.setClass(this, UserInfoActivity.class);
				// The value is read back from the form, which holds exactly the text that was
				// sent.
				intent.putExtra("profession", form.getValue());
				setResult(-1, intent);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatenickname);
		professionEt = (EditText) findViewById(R.id.nickname_et);
		clearImg = (ImageButton) findViewById(R.id.clear_img);
		profession = getIntent().getStringExtra("profession");

		if (!TextUtils.isEmpty(profession)) {
			professionEt.setText(profession);
			// Puts the cursor after the prefilled profession.
			professionEt.setSelection(profession.length());
			clearImg.setVisibility(View.VISIBLE);
		}

		professionEt.addTextChangedListener(new MyTextWatcher(clearImg));
		clearImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				professionEt.setText("");
			}
		});

		professionEt.addTextChangedListener(new MyTextWatcher(clearImg));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.update_nickname, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.update) {
			updateProfession();
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateProfession() {
		if (form == null) {
			form = new UpdateUserInfoForm();
		}

		String professionValue = professionEt.getText().toString();
		String error = checkProfession(professionValue);
		if (!TextUtils.isEmpty(error)) {
			// Empty or blank input shows the prompt as a toast and sends nothing.
			displayToast(error);
			return;
		}
		// The form carries a column name and a value; here the column is profession.
		form.setColumn_name("profession");
		form.setValue(professionValue);
		updateRequestKey = UUID.randomUUID().toString();
		AppContext.updateUserInfo(form, UpdateProfessionActivity.this,
				updateRequestKey);
		// Analytics records the value when the request is sent, before the server has answered.
		PeldarioApplication.getInstance().getPeldarioAnalytics()
				.updateProfession(professionValue);
	}

	private String checkProfession(String profession) {

		StringBuffer sb = new StringBuffer();
		// Whitespace-only text counts as empty and yields the prompt asking for a profession.
		if (TextUtils.isEmpty(profession.trim())) {
			sb.append("请输入职位！");
			return sb.toString();
		}
		return sb.toString();
	}

	class MyTextWatcher implements TextWatcher {
		private int editStart;
		private int editEnd;
		private CharSequence temp;
		View clearView;

		public MyTextWatcher(View clearView) {
			this.clearView = clearView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button is visible only while the field holds text.
			if (temp.length() > 0) {
				clearView.setVisibility(View.VISIBLE);
			} else {
				clearView.setVisibility(View.GONE);
			}
			editStart = professionEt.getSelectionStart();
			editEnd = professionEt.getSelectionEnd();
		}
	}

}
