/*
 * Changes the password from an old entry and a new entry. Each field's text watcher reruns
 * checkPwd, which enables the submit button only when both fields are filled and the new password
 * is 6 to 20 characters. The watcher also shows the clear and eye icons only while its field has
 * text. Submitting passes both entries through MD5Util.GetMD5Code into an UpdatePwdForm sent by
 * AppContext under a fresh UUID key. The matching reply shows a toast and closes the screen,
 * returning RESULT_OK only on success.
 */
package com.peldario.base.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.UpdatePwdForm;
import com.peldario.base.core.base.network.response.UpdateUserInfoResult;
import com.peldario.base.core.util.MD5Util;

import java.util.UUID;

public class UpdatePwdActivity extends BaseActivity {
	private EditText oldPwdEt, newPwdEt;
	/**
	 * Starts with a random key, so replies that arrive before any submission never match and
	 * equals is never called on null.
	 */
	private String updatePwdRequestKey = UUID.randomUUID().toString();
	private View updatepwdBtn;
	private View clearOldPwdView, clearNewPwdView, pwdTipView, oldPwyEyeImg,
			newPwdeyeImg;

	@Override
	public void handleCommunicationMessage(Message message) {
		String request = message.getData().getString("request_key");

		if (updatePwdRequestKey.equals(request)) {
			ResponseResult<?> result = (ResponseResult<?>) message.obj;
			UpdateUserInfoResult updateUserInfoResult = (UpdateUserInfoResult) result
					.getData();
			if (updateUserInfoResult.isSuccess()) {
				displayToast("修改密码成功");
				Intent intent = new Intent();
				intent.setClass(this, UserInfoActivity.class);
				setResult(Activity.RESULT_OK, intent);
			} else {
				displayToast("修改密码失败");
			}
			// The screen closes after either outcome, so a failed attempt must be retried by
			// opening the screen again.
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepwd);
		oldPwdEt = (EditText) findViewById(R.id.oldpwd_et);
		newPwdEt = (EditText) findViewById(R.id.newpwd_et);
		updatepwdBtn = findViewById(R.id.updatepwd_btn);
		// The button stays disabled until checkPwd finds valid input.
		updatepwdBtn.setEnabled(false);
		updatepwdBtn.setOnClickListener(updatePwdListener);
		clearOldPwdView = findViewById(R.id.clearpwd_img);
		clearNewPwdView = findViewById(R.id.clearpwd_img2);
		pwdTipView = findViewById(R.id.pwd_tip_view);
		oldPwyEyeImg = findViewById(R.id.eye_img);
		newPwdeyeImg = findViewById(R.id.eye_img2);

		// The eye and clear icons start hidden and appear once the watcher sees text.
		oldPwyEyeImg.setVisibility(View.GONE);
		newPwdeyeImg.setVisibility(View.GONE);

		oldPwyEyeImg.setOnTouchListener(eyeTouchListener);
		newPwdeyeImg.setOnTouchListener(eyeTouchListener);

		oldPwdEt.addTextChangedListener(new MyTextWatcher(clearOldPwdView));
		newPwdEt.addTextChangedListener(new MyTextWatcher(clearNewPwdView));
		clearOldPwdView.setVisibility(View.GONE);
		clearNewPwdView.setVisibility(View.GONE);

		clearOldPwdView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				oldPwdEt.setText("");
			}
		});

		clearNewPwdView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newPwdEt.setText("");
			}
		});

	}

	View.OnClickListener updatePwdListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tap is logged to analytics before validation, so it is counted even when the
			// input is rejected.
			PeldarioApplication.getInstance().getPeldarioAnalytics()
					.onUpdatePwdDoneViewClick();
			String error = checkPwd();
			if (!TextUtils.isEmpty(error)) {
				displayToast(error);
				return;
			} else {
				// A new key per submission means a late reply to an earlier attempt is ignored.
				updatePwdRequestKey = UUID.randomUUID().toString();
				UpdatePwdForm form = new UpdatePwdForm();
				form.setOld_password(MD5Util.GetMD5Code(oldPwdEt.getText()
						.toString()));
				form.setN_password(MD5Util.GetMD5Code(newPwdEt.getText()
						.toString()));
				AppContext.updatePwd(form, UpdatePwdActivity.this,
						updatePwdRequestKey);
			}
		}
	};

	View.OnTouchListener eyeTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// One listener serves both eye icons, and the view id decides which field it toggles.
			boolean isOldPwdEyeTouch = false;
			EditText pwdEt = null;
			if (v.getId() == R.id.eye_img) {
				pwdEt = oldPwdEt;
				isOldPwdEyeTouch = true;
			} else {
				pwdEt = newPwdEt;
			}
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (!isOldPwdEyeTouch) {
					// Pressing the new-password eye hides the length tip; on release, checkPwd may
					// show it again.
					pwdTipView.setVisibility(View.GONE);
				}
				pwdEt.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				break;
			// Both release and cancel re-mask the text, so the password does not stay visible
			// after the touch ends.
			case MotionEvent.ACTION_UP:
				pwdEt.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				checkPwd();
				break;
			case MotionEvent.ACTION_CANCEL:
				pwdEt.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				checkPwd();
				break;
			}
			pwdEt.postInvalidate();
			// 切换后将EditText光标置于末尾
			CharSequence charSequence = pwdEt.getText();
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
			// Returning true consumes the touch; returning false on ACTION_DOWN would stop the
			// later ACTION_UP from being delivered.
			return true;
		}
	};

	private String checkPwd() {
		String error = null;
		// Length counts the raw text, spaces included. For example, "abc12" (5 characters) keeps
		// the button disabled, "abc123" (6) enables it, and 21 characters disables it again.
		int length = newPwdEt.getText().toString().length();

		if (TextUtils.isEmpty(oldPwdEt.getText().toString())) {
			error = "请输入旧密码";
		} else if (TextUtils.isEmpty(newPwdEt.getText().toString())) {
			error = "请输入新密码";
		} else if (length < 6 || length > 20) {
			error = "请设置密码长度为6-20位";
		}

		if (!TextUtils.isEmpty(error)) {
			updatepwdBtn.setEnabled(false);
		} else {
			updatepwdBtn.setEnabled(true);
		}

		// The tip is updated only while the new-password field has focus; otherwise its visibility
		// is left as it is.
		if (newPwdEt.hasFocus()) {
			String pwd = newPwdEt.getText().toString();
			if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
				pwdTipView.setVisibility(View.VISIBLE);
			} else {
				pwdTipView.setVisibility(View.GONE);
			}
		}
		return null;
	}

	class MyTextWatcher implements TextWatcher {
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
			// Every edit in either field re-evaluates the button state and the length tip.
			checkPwd();
			if (temp.length() > 0) {
				clearView.setVisibility(View.VISIBLE);
				// The watcher tells the two fields apart by comparing its clear view with
				// clearNewPwdView by identity.
				if (clearView == clearNewPwdView) {
					newPwdeyeImg.setVisibility(View.VISIBLE);
				} else {
					oldPwyEyeImg.setVisibility(View.VISIBLE);
				}

			} else {
				clearView.setVisibility(View.GONE);
				if (clearView == clearNewPwdView) {
					newPwdeyeImg.setVisibility(View.GONE);
				} else {
					oldPwyEyeImg.setVisibility(View.GONE);
				}
			}
		}
	}

}
