/*
 * Lets the user edit a nickname, send it to the server and return the outcome to the caller.
 * onCreate prefills the field and wires the clear button. The options-menu update item validates
 * the text and sends an UpdateNickNameForm through AppContext under a fresh UUID request key.
 * handleCommunicationMessage handles only the reply carrying that key and finishes with RESULT_OK,
 * passing the success flag and the submitted nickname.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.peldario.base.core.R;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.UpdateNickNameForm;
import com.peldario.base.core.base.network.response.UpdateUserInfoResult;

import java.util.UUID;

public class UpdateNickNameActivity extends BaseActivity {
	private EditText nickNameEt;
	private ImageButton clearImg;
	private String updateRequestKey;
	private UpdateNickNameForm form;
	private String nickName;

	@Override
	public void handleCommunicationMessage(Message message) {
		String request = message.getData().getString("request_key");

		// Replies for other requests also reach this method, so only the one whose key matches the
		// latest submission is handled.
		if (updateRequestKey.equals(request)) {
			ResponseResult<?> result = (ResponseResult<?>) message.obj;
			UpdateUserInfoResult updateUserInfoResult = (UpdateUserInfoResult) result
					.getData();
			Intent intent = new Intent();
			intent.setClass(this, UserInfoActivity.class);
			// The result is RESULT_OK even when the server reports failure, so the caller must
			// read the "success" extra to tell the outcomes apart.
			intent.putExtra("success", updateUserInfoResult.isSuccess());
			intent.putExtra("nickname", form.getNickname());
			setResult(-1, intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatenickname);
		nickName = getIntent().getStringExtra("nickName");
		clearImg = (ImageButton) findViewById(R.id.clear_img);
		nickNameEt = (EditText) findViewById(R.id.nickname_et);

		if (!TextUtils.isEmpty(nickName)) {
			nickNameEt.setText(nickName);
			// Puts the cursor after the prefilled text, so typing appends to it.
			nickNameEt.setSelection(nickName.length());
			clearImg.setVisibility(View.VISIBLE);
		}

		nickNameEt.addTextChangedListener(new MyTextWatcher(clearImg));
		clearImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nickNameEt.setText("");
			}
		});

		nickNameEt.addTextChangedListener(new MyTextWatcher(clearImg));
		inputFilterSpace();
	}

	public void inputFilterSpace() {
		InputFilter filter = new InputFilter() {
			// Strips every space from inserted text. For example, "a b" fills result with 'a', 'b'
			// and one unused '\0' slot, which trim() then drops, giving "ab". Returning null
			// leaves empty input, such as a deletion, unchanged.
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (source.length() < 1) {
					return null;
				}
				char[] temp = source.toString().toCharArray();
				char[] result = new char[temp.length];
				for (int i = 0, j = 0; i < temp.length; i++) {
					if (temp[i] != ' ') {
						j++;
						result[j - 1] = temp[i];
					}
				}

				return String.valueOf(result).trim();
			}
		};
		InputFilter fl = new InputFilter.LengthFilter(16);
		// Filters run in array order, so input is first cut to the 16-character limit and then has
		// its spaces removed.
		nickNameEt.setFilters(new InputFilter[] { fl, filter });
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
			updateNickname();
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateNickname() {
		if (form == null) {
			form = new UpdateNickNameForm();
		}

		String nickname = nickNameEt.getText().toString();
		// checkNickname returns an empty string when the name is valid and a message otherwise.
		String error = checkNickname(nickname);
		if (TextUtils.isEmpty(error)) {
			form.setNickname(nickname);
			updateRequestKey = UUID.randomUUID().toString();
			AppContext.updateNickname(form, UpdateNickNameActivity.this,
					updateRequestKey);
		} else {
			nickNameEt.setError(error);
		}
	}

	private String checkNickname(String nickname) {

		StringBuffer sb = new StringBuffer();
		// Whitespace-only input counts as empty and yields the prompt asking for a nickname.
		if (TextUtils.isEmpty(nickname.trim())) {
			sb.append("请输入昵称！");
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
			// Keeps the latest text so that afterTextChanged can show the clear button only while
			// the field is non-empty.
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() > 0) {
				clearView.setVisibility(View.VISIBLE);
			} else {
				clearView.setVisibility(View.GONE);
			}
			editStart = nickNameEt.getSelectionStart();
			editEnd = nickNameEt.getSelectionEnd();
		}
	}

}
