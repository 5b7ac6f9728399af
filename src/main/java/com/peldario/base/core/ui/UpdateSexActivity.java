/*
 * Lets the user change their sex with a single tap. onCreate builds a form fixed to the "sex"
 * column and marks the current choice from the "sex" intent extra. A tap on either option shows
 * its check image and sets the form value ("1" male, "0" female). It then disables both options
 * and sends the update under a fresh UUID key. Both reply handlers re-enable the options. On
 * success, the chosen label is returned to the caller under "sex".
 */
package com.peldario.base.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.UpdateUserInfoForm;
import com.peldario.base.core.base.network.response.UpdateUserInfoResult;

import java.util.UUID;

public class UpdateSexActivity extends BaseActivity{

	private TextView femaleRadioBtn;
	private TextView maleRadioBtn;
	private RadioGroup sexRgs;
	private UpdateUserInfoForm form;
	private ImageView maleImg;
	private ImageView femaleImg;
	/**
	 * Holds a display label (MALE or FEMALE), not the "1"/"0" sent to the server; this label is
	 * what the caller receives.
	 */
	String sex;
	private static final String FEMALE = "女";
	private static final String MALE = "男";
	/**
	 * Random key of the most recent request; only the reply carrying it is acted on.
	 */
	private String updateRequestKey;

	@Override
	public void handleCommunicationMessage(Message message) {
		// Re-enabled before the key check, so any reply unlocks the options.
		femaleRadioBtn.setEnabled(true);
		maleRadioBtn.setEnabled(true);
		Bundle data = message.getData();
		String request = data.getString("request_key");

		if (updateRequestKey.equals(request)) {

			ResponseResult<UpdateUserInfoResult> responseResult = (ResponseResult<UpdateUserInfoResult>) message.obj;

			UpdateUserInfoResult result = responseResult.getData();
			// On an unsuccessful result the options are already enabled again, letting the user
			// pick again.
			if (result.isSuccess()) {
				displayToast("修改性别成功");
				Intent intent = new Intent();
				intent.setClass(UpdateSexActivity.this,
						UserInfoActivity.class);
				intent.putExtra("sex", sex);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_update_sex);

		// Built once with the column fixed; each tap only replaces its value.
		form = new UpdateUserInfoForm();
		form.setColumn_name("sex");
		maleRadioBtn = (TextView) findViewById(R.id.male_radiobtn);
		femaleRadioBtn = (TextView) findViewById(R.id.female_radiobtn);
		femaleImg = (ImageView) findViewById(R.id.female_img);
		maleImg = (ImageView) findViewById(R.id.male_img);
		sex = getIntent().getStringExtra("sex");
		// An extra matching neither label leaves both check images at their layout defaults.
		if (MALE.equals(sex)) {
			maleImg.setVisibility(View.VISIBLE);
			femaleImg.setVisibility(View.GONE);
		} else if (FEMALE.equals(sex)) {
			maleImg.setVisibility(View.GONE);
			femaleImg.setVisibility(View.VISIBLE);
		}
		femaleRadioBtn.setOnClickListener(onSexItemClickListener);
		maleRadioBtn.setOnClickListener(onSexItemClickListener);
	}

	// 选择性别后立即提交修改，请求期间禁用选项
	View.OnClickListener onSexItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.male_radiobtn) {
				maleImg.setVisibility(View.VISIBLE);
				femaleImg.setVisibility(View.GONE);
				sex = MALE;
				form.setValue("1");
				PeldarioApplication.getInstance().getPeldarioAnalytics().updateSex(Analytics.UpdateSexEnum.Male);
			} else if (id == R.id.female_radiobtn) {
				maleImg.setVisibility(View.GONE);
				femaleImg.setVisibility(View.VISIBLE);
				sex = FEMALE;
				form.setValue("0");
				PeldarioApplication.getInstance().getPeldarioAnalytics().updateSex(Analytics.UpdateSexEnum.Female);
			}
			// Both options stay disabled until handleCommunicationMessage or
			// handleCommunicationMessageOfFailure runs, which blocks a second tap while a request
			// is in flight.
			femaleRadioBtn.setEnabled(false);
			maleRadioBtn.setEnabled(false);
			// A new key per tap, so a reply to an earlier tap no longer matches.
			updateRequestKey = UUID.randomUUID().toString();
			AppContext.updateUserInfo(form, UpdateSexActivity.this,updateRequestKey);
		}

	};
	
	/**
	 * The failure path restores the options first, then lets the base class handle the message.
	 */
	@Override
	public void handleCommunicationMessageOfFailure(Message message) {
		femaleRadioBtn.setEnabled(true);
		maleRadioBtn.setEnabled(true);
		super.handleCommunicationMessageOfFailure(message);
	}
}
