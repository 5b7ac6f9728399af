/*
 * Runs the resend-email screen for a password reset. A one-minute countdown keeps the resend
 * button disabled, and when it ends the button is re-enabled. A click sends a forgot-password
 * request for the email from the Intent under a new random key, and handleCommunicationMessage
 * acts only on the reply with that key. A Timer decrements secondsLeft once a second and posts the
 * value to mHandler, which updates the button text on the main thread.
 */
package com.peldario.base.core.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.ForgotPwdForm;
import com.peldario.base.core.base.network.response.ForgotPwdResult;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SendEmailActivity extends BaseActivity{

	public Timer mTimer =new Timer();
	public int secondsLeft =60;
	private String email;
	private TextView reSendBtn;
	private ForgotPwdForm form;
	
	private String forgotPwdRequestKey=UUID.randomUUID().toString();

	public Handler mHandler =new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.what carries secondsLeft. The first tick fires at once and posts 59; after 60
			// ticks, 0 stops the timer and resets the count to 60 for the next run.
			if (msg.what > 0) {
				reSendBtn.setText(msg.what+"秒后可重新发送邮件");
			}else{
				secondsLeft = 60;
				mTimer.cancel();
				enableResendBtn(true);
			}
		};
	};
	
	@Override
	public void handleCommunicationMessage(Message message) {
		Bundle bundle=message.getData();
		String requestKey=bundle.getString("request_key");
		if(forgotPwdRequestKey.equals(requestKey)){
			ResponseResult<ForgotPwdResult> result=(ResponseResult<ForgotPwdResult>)message.obj;
			ForgotPwdResult forgotPwdResult=result.getData();
			int fgt_status=forgotPwdResult.getFgt_result();
			// Status 1 restarts the countdown and status 2 closes the screen. Any other value
			// re-enables the button so the user can try again.
			switch(fgt_status){
			case 1:
				sendEmail();
				break;
			case 2:
				finish();
				break;
			default:
				enableResendBtn(true);
				break;
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_email);
		email=getIntent().getStringExtra("email");
		reSendBtn=(TextView) findViewById(R.id.resend_btn);
		reSendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PeldarioApplication.getInstance().getPeldarioAnalytics().resendEmailViewClick();
				if(form==null){
					form=new ForgotPwdForm();
				}
				// The button stays disabled until the reply arrives, so repeated taps send no
				// further requests.
				reSendBtn.setEnabled(false);
				forgotPwdRequestKey=UUID.randomUUID().toString();
				form.setLogin_name(email);
				AppContext.forgotPwd(form, SendEmailActivity.this, forgotPwdRequestKey);
			}
		});
		sendEmail();
	}
	
	private void sendEmail(){
		enableResendBtn(false);
		// Any running countdown is cancelled and a new Timer created, since a cancelled Timer
		// cannot schedule again.
		mTimer.cancel();
		mTimer =new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				secondsLeft--;
				mHandler.sendEmptyMessage(secondsLeft);
			}
		}, 0, 1000);
	}
	
	private void enableResendBtn(boolean enable){
		if(enable){
			reSendBtn.setText("重新发送邮件");
		}
		reSendBtn.setEnabled(enable);
	}
}
