/*
 * Collects an email address for password recovery and asks the server to send a reset mail. The
 * field may be prefilled from the "email" extra, and a TextWatcher shows the clear icon and
 * enables the next-step button only while the text passes CoolStudyUtil.checkEmail. On click,
 * verification trims and normalises the address, then AppContext.forgotPwd is called with a new
 * request key. handleCommunicationMessage matches that key: result 1 opens SendEmailActivity, and
 * result 2 shows a dialog whose register button hands the email back to the caller with RESULT_OK.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.ForgotPwdForm;
import com.peldario.base.core.base.network.response.ForgotPwdResult;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.view.KxxDialog;
import com.peldario.base.core.view.KxxDialogBuilder;

import java.util.UUID;

/**
 * 忘记密码界面
 */
public class ForgotActivity extends BaseActivity {

    /************************************* Network: Forgot Pwd ***********************************/
    private ForgotPwdForm form;
    /**
     * A new value is made on each click, so replies to earlier requests no longer match.
     */
    private String forgotPwdRequestKey = UUID.randomUUID().toString();

    @Override
    public void handleCommunicationMessage(Message message) {
        String request_key = message.getData().getString("request_key");

        if (forgotPwdRequestKey.equals(request_key)) {
            ResponseResult<ForgotPwdResult> result = (ResponseResult<ForgotPwdResult>) message.obj;
            ForgotPwdResult response = result.getData();

            // Result codes other than 1 and 2 are ignored and show nothing.
            switch (response.getFgt_result()) {
                case 1:
                    sendEmail();
                    break;
                case 2:
                    showNotRegisterTip();
                    break;
            }
        }
    }

    ////////

    private EditText emailEt; // 邮箱输入框
    private TextView nextStepBtn; // 下一步按钮

    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pwd);
        email = getIntent().getStringExtra("email");
        nextStepBtn = (TextView) findViewById(R.id.nexstep_btn);
        emailEt = (EditText) findViewById(R.id.email_et);

        // The check runs only when an email was passed in; otherwise the button keeps its layout
        // state until the watcher first fires.
        if (!TextUtils.isEmpty(email)) {
            emailEt.setText(email);
            setNextStepBtnEnabl(CoolStudyUtil.checkEmail(email));
        }
        ImageView clearEmalImg = (ImageView) findViewById(R.id.clearemail_img);
        emailEt.addTextChangedListener(new MyTextWatcher(clearEmalImg));

        // 点击下一步按钮
        nextStepBtn.setOnClickListener(nextStepClikListener);
    }

    /**
     * 验证输入的邮箱
     *
     * @return 验证结果
     */
    private String verification() {
        StringBuffer sb = new StringBuffer();

        // Stores the trimmed text in email, which sendEmail and registerListener later pass on.
        email = emailEt.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            sb.append("邮箱地址不能为空!");
            return sb.toString();
        } else if (email.contains(String.valueOf('＠'))) {
            StringBuffer sb2 = new StringBuffer();
            char[] chars = email.toCharArray();
            for (char c : chars) {
                if (c == '＠') {
                    c = '@';
                }
                sb2.append(c);
            }
            email = sb2.toString();
            emailEt.setText(email);
        }
        // An empty string means the input passed; any other value is the message to show.
        if (!CoolStudyUtil.checkEmail(email)) {
            sb.append("邮箱格式不正确!");
            return sb.toString();
        }
        return sb.toString();
    }

    /**
     * 发送忘记密码邮件成功，跳转到邮件提示界面
     */
    private void sendEmail() {
        Intent intent = new Intent();
        intent.setClass(ForgotActivity.this, SendEmailActivity.class);
        intent.putExtra("email", email);
        startActivity(intent);
        // Finishing here means Back from the mail screen skips this form.
        finish();
    }

    /**
     * 显示该邮箱未被注册的提示，并提示用户进行注册
     */
    private void showNotRegisterTip() {
        StringBuffer sb = new StringBuffer();
        sb.append(email).append(" 还没有注册酷学习账号,");
        // Only the right button has a listener set here; it is handled by registerListener.
        KxxDialog kxxDialog = new KxxDialogBuilder(this)
                .setTitle("忘记密码失败")
                .setMsg("该邮箱尚未注册过酷学习账号，可以使用该账号注册")
                .setLeftBtnText("取消")
                .setRightBtnText("注册")
                .setRightBtnClickListener(registerListener).build();
        kxxDialog.show();
    }

    ////
    // EditText Text Watcher

    private void setNextStepBtnEnabl(boolean enable) {
        nextStepBtn.setEnabled(enable);
    }

    /**
     * 输入框观察者内部类
     */
    class MyTextWatcher implements TextWatcher {
        View clearView;
        private CharSequence temp; // 变化后的文本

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

            // temp is set in onTextChanged, which runs before afterTextChanged for the same edit.
            if (temp.length() > 0) {
                clearView.setVisibility(View.VISIBLE);

                setNextStepBtnEnabl(CoolStudyUtil.checkEmail(temp.toString()));
            } else {
                clearView.setVisibility(View.GONE);
                setNextStepBtnEnabl(false);
            }
        }
    }


    ////////////// 监听 ///////////////

    // 下一步按钮监听
    View.OnClickListener nextStepClikListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PeldarioApplication.getInstance().getPeldarioAnalytics().onForgotPwdNextStepBtnClick();
            // One form object is reused across clicks, and only its login name changes.
            if (form == null) {
                form = new ForgotPwdForm();
            }
            String verMsg = verification();
            if (!"".equals(verMsg)) {
                // 邮箱验证未通过，提示用户
                displayToast(verMsg);
            } else {
                forgotPwdRequestKey = UUID.randomUUID().toString();
                // Sends the field's text, not email; the two differ when the text has surrounding
                // spaces, because verification rewrites the field only after replacing full-width
                // signs.
                form.setLogin_name(emailEt.getText().toString());
                AppContext.forgotPwd(form, ForgotActivity.this, forgotPwdRequestKey);
            }
        }
    };

    View.OnClickListener registerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(ForgotActivity.this,
                    LoginActivity.class);
            intent.putExtra("email", email);
            // The intent is returned as the result to whichever activity started this one for a
            // result; LoginActivity is only set on the intent and is not started here.
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
