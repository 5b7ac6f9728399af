/*
 * Shows the signed-in user's profile and lets the user edit it. onCreate takes the cached user,
 * binds the rows and sends a user-detail request. Replies reach handleCommunicationMessage, are
 * matched by per-request UUID keys, and fill mUserInfo and the screen through updateUserInfoUI.
 * Each row opens an editor activity for a result, shows the birth date dialog, copies the code or
 * opens the avatar popup, and onActivityResult writes returned values back into mUserInfo before
 * redrawing. Avatar changes go from camera or picker through the system crop to a Base64 PNG
 * upload, and logout first clears unfinished video downloads.
 */
package com.peldario.base.core.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldario.base.config.PeldarioConfig;
import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.bean.UserInfo;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.base.download.IntentServiceDemo;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.UpdateAgeForm;
import com.peldario.base.core.base.network.requestForm.UpdateAvatarForm;
import com.peldario.base.core.base.network.response.UpdateAgeResult;
import com.peldario.base.core.base.network.response.UpdateAvatarResult;
import com.peldario.base.core.util.SharedPreferencesManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.UUID;

public class UserInfoActivity extends BaseActivity {
	private static final String TAG = UserInfoActivity.class.getSimpleName();
	/**
	 * 每个请求用一个uuid作为请求key，在handleCommunicationMessage()中
	 * 判断是否是自己发的请求，如果是就处理，不是就不处理。
	 */

	// 从sd卡中选择时响应的请求码
	private static final int REQUEST_CHOOSE_IMAGE = 1;
	// 裁剪用户选择的图片的响应请求码
	private static final int REQUEST_CROP_IMAGE = 2;
	// 更新昵称的响应请求码
	private static final int REQUEST_UPDATE_NICKNAME = 3;
	// 用户选择图片所对应的请求码
	private static final int REQUEST_GET_IMAGE = 4;
	// 如果是显示日期选择对话框的ID
	private static final int SHOW_DATE_PICKER_DIALOG = 1;
	/**
	 * Request code for the camera capture started by photo(); the captured file's location is kept
	 * in path, not in the result intent.
	 */
	private static final int TAKE_PICTURE = 5;
	/**
	 * Built once by initPopuptWindow and reused on later taps; getPopupWindowInstance dismisses it
	 * before it is shown again.
	 */
	private PopupWindow mPopupWindow;
	private static final int SELECT_CITY_REQUEST_CODE = 6;
	
	/**
	 * Request codes 7 to 11 each map to one case in onActivityResult; a new editor needs a unique
	 * code and a matching case there.
	 */
	private static final int UPDATE_SCHOOL_REQUEST_CODE = 7; /*修改学校*/
	private static final int UPDATE_SPECIALTY_REQUEST_CODE = 8;/*修改专业*/
	private static final int UPDATE_PROFESSSION_REQUEST_CODE = 9;/*修改职业*/
	private static final int SELECT_SEX_REQUEST_CODE = 10; /*修改性别*/
	private static final int REQUEST_UPDATE_PWD = 11; /*修改密码*/
	
	
	/**
	 * Action sent with sendBroadcast after a confirmed logout, so receivers registered for it can
	 * react; its value is built from the configured cache directory name plus a fixed suffix.
	 */
	public static final String LOGOUT_ACTION = PeldarioConfig.cache_dir
			+ ".logout";
	
	/**
	 * File path of the last camera capture, set in photo() before the camera starts and read again
	 * on TAKE_PICTURE. It is stored in onSaveInstanceState so the crop still finds the file if the
	 * activity is recreated while the camera is in front.
	 */
	private String path = "";
	// Calendar类用来获取当前的时间
	private Calendar mCalendar;
	/**
	 * Guard for onDateSetListener: only the first onDateSet after each age-row click is handled;
	 * updateAgeItemOnClick resets it to false.
	 */
	private boolean setdated = false;

	/**
	 * Only the detail key stays fixed for the activity's life. The avatar and age keys get a fresh
	 * UUID before each send, so a reply to an older request no longer matches and is ignored.
	 */
	private String getuserDetailRequestKey = UUID.randomUUID().toString();
	private String updateAvatarRequestKey = UUID.randomUUID().toString();
	private String updateAgeRequestKey = UUID.randomUUID().toString();
	
	/** 头像的Item */
	private View mPortraitItem;
	/** 昵称的Item */
	private View mNicknameItem;
	/** 邮箱的Item */
	private View mEmailItem;
	/** 芝士号的Item */
	private View mCheeseCodeItem;
	/** 手机的Item */
	private View mMobileItem;
	/** 修改密码的item */
	private View mUpdatePwdItem;
	/** 性别的Item */
	private View mSextItem;
	/** 年龄的Item */
	private View mAgeItem;
	/** 地区的Item */
	private View mRegionItem;
	/** 学校的Item */
	private View mSchoolItem;
	/** 专业的Item */
	private View mSpecialtyItem;
	/** 职业的Item */
	private View mProfessionItem;
	/** 退出按钮的item */
	private View logoutItem;

	/** 显示头像的ImageView */
	private ImageView avatar_img;
	/** 显示用户昵称*/
	private TextView nickNameTx;
	/** 显示用户性别 */
	private TextView sexTx;
	/** 显示用户的年龄 */
	private TextView ageTx;
	/** 显示用户所在的地区*/
	private TextView regionTx;
	/** 显示当前用户学校*/
	private TextView schoolTx;
	/** 显示用户专业信息 */
	private TextView specialtyTx;
	/** 显示用户职业 */
	private TextView professionTx;
	/** 显示用户邮箱 */
	private TextView emailTx;
	private TextView mobileTx;
	private TextView cheeseCodeTx;

	/**
	 * Server copy of the profile; null until the user-detail reply arrives. Most edit rows do
	 * nothing while it is null.
	 */
	private UserInfo mUserInfo;
	/**
	 * Application-wide user object taken in onCreate; the detail reply copies avatar, nickname and
	 * student id into it.
	 */
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file path saved by onSaveInstanceState, so a capture started before
		// recreation can still be cropped.
		if (savedInstanceState != null && savedInstanceState.getString("path") != null) {
			path = savedInstanceState.getString("path");
		}
		setContentView(R.layout.userinfo_activity);
		// mUser must be set before the detail request is sent, because the reply handler writes
		// into it without a null check.
		mUser = PeldarioApplication.getInstance().getUser_2();
		initView();
		/*发送获取用户的请求*/
		AppContext.getUserDetail(null, this, getuserDetailRequestKey);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}
	
	/*处理请求回应的Message*/
	@Override
	public void handleCommunicationMessage(Message message) {
		// Routes a reply by the key it was sent with; a key that matches none of the three fields,
		// including an outdated avatar or age key, is dropped.
		String request = message.getData().getString("request_key");
		if(getuserDetailRequestKey.equals(request)){		
			ResponseResult<UserInfo> result = (ResponseResult<UserInfo>)message.obj;
			mUserInfo = result.getData();
			if(mUserInfo != null){
				// Only avatar, nickname and student id are copied to the shared user before
				// setUser publishes it; the other fields live only in mUserInfo.
				mUser.setAvatar(mUserInfo.getAvatar());
				mUser.setNickname(mUserInfo.getNickname());
				mUser.setStudent_id(mUserInfo.getStudent_id());
				PeldarioApplication.setUser(mUser);
				updateUserInfoUI(mUserInfo);			
			}
		}else if(updateAvatarRequestKey .equals(request)){
			ResponseResult<UpdateAvatarResult> result = (ResponseResult<UpdateAvatarResult>)message.obj;
			// Persists the new avatar URL only when the reply carries one; the image itself is
			// already on screen from the crop result.
			if(result.getData() != null && result.getData().getAvatar_url()!=null){
				saveAvatarUrl(result.getData().getAvatar_url());
				displayToast("修改头像成功");
			}
		}else if(updateAgeRequestKey.equals(request)){
			ResponseResult<UpdateAgeResult> result = (ResponseResult<UpdateAgeResult>)message.obj;
			// Unlike updateUserInfoUI, which shows the bare number, this appends the age unit to
			// the server's age.
			ageTx.setText(result.getData().getAge() + "岁");
		}
	}
	
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id, Bundle args) {
        DatePickerDialog mDateDislog = null;
        switch (id) {
            // Managed dialog path: showDialog(SHOW_DATE_PICKER_DIALOG) reaches here, and the
            // Activity keeps the dialog it returns for later calls with the same id. mCalendar is
            // set only here and is the reference date for the future-date checks in
            // onDateSetListener.
            case SHOW_DATE_PICKER_DIALOG:
                // 获取当前系统时间
                mCalendar = Calendar.getInstance();
                // Opens on today's date; Calendar.MONTH is zero-based, the same as the month the
                // picker hands back.
                mDateDislog = new DatePickerDialog(this, onDateSetListener,
                        mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                return null;
        }
        return mDateDislog;
    }
	
	/**
	 * 更新用户年龄
	 */
	private void updateAge(int year){
		// Records the chosen year with analytics before the request goes out.
		PeldarioApplication.getInstance().getPeldarioAnalytics().updateAge(year);
        UpdateAgeForm form = new UpdateAgeForm();
        // Only the year is sent as the birthday; the month and day the user picked are not part of
        // the form.
        form.setBirthday(String.valueOf(year));
        updateAgeRequestKey = UUID.randomUUID().toString();
        AppContext.updateAge(form, this, updateAgeRequestKey);
	}
	
	
	private void updatePortrait(){
		Intent innerIntent = new Intent("android.intent.action.OPEN_DOCUMENT");        
		innerIntent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(innerIntent, "修改头像");
        startActivityForResult(wrapperIntent, REQUEST_CHOOSE_IMAGE);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK, so a cancelled or failed child activity changes nothing. Every
		// case below also reads data, which is only present on a result that carries an intent.
		if(resultCode == -1) {
		switch(requestCode) {
		case REQUEST_CROP_IMAGE:	
			// cropImage asks for return-data, so the cropped bitmap comes back in the extra
			// "data"; it is shown at once and then uploaded by SaveBitmap.
			Bundle extras = data.getExtras();
	        if (extras != null) {
	            Bitmap photo = extras.getParcelable("data");
	            avatar_img.setImageBitmap(photo);
	            SaveBitmap(photo);
	        }
			break;
		case REQUEST_UPDATE_NICKNAME:
			// The nickname editor reports success and the new name; only on success is it saved to
			// preferences and the application user, then mirrored into mUserInfo.
			boolean success = data.getBooleanExtra("success", false);
			String nickname = data.getStringExtra("nickname");
			if(success) {
				//成功修改了用户的昵称,保存至sp,并更新界面
				saveNickname(nickname);
				if(mUserInfo != null){
					mUserInfo.setNickname(nickname);
				}
				updateUserInfoUI(mUserInfo);
			}
			break;
		case REQUEST_GET_IMAGE:
			// This local path, from the album picker's result, hides the field of the same name;
			// the camera case below reads the field through this.path.
			String  path = data.getStringExtra("path");
			cropImage(path);
			break;
		case TAKE_PICTURE:
            // The camera result carries no path, so the file chosen in photo() is cropped instead.
            cropImage(this.path);
            break;
		case SELECT_CITY_REQUEST_CODE:{
			// The region, school, specialty and profession cases share one pattern: copy the
			// returned string into mUserInfo if loaded, then redraw everything. If mUserInfo is
			// still null, updateUserInfoUI returns early and nothing is shown.
			String regionStr = data.getStringExtra("regionStr");
			if(mUserInfo != null){
				mUserInfo.setRegion(regionStr);
			}
			updateUserInfoUI(mUserInfo);
			break;
		}
		case UPDATE_SCHOOL_REQUEST_CODE:{
			String school = data.getStringExtra("school");
			if(mUserInfo != null){
				mUserInfo.setSchool(school);
			}
			updateUserInfoUI(mUserInfo);
			break;
		}
		case UPDATE_SPECIALTY_REQUEST_CODE:{
			String specialty = data.getStringExtra("specialty");
			if(mUserInfo != null){
				mUserInfo.setSpecialty(specialty);
			}
			updateUserInfoUI(mUserInfo);
			break;
		}
		case UPDATE_PROFESSSION_REQUEST_CODE:{
			String profession = data.getStringExtra("profession");
			if(mUserInfo != null){
				mUserInfo.setProfession(profession);
			}
			updateUserInfoUI(mUserInfo);	
			break;
		}
		case SELECT_SEX_REQUEST_CODE:{
			String sex = data.getStringExtra("sex");
			// Sex is written straight to its label, so it shows even when mUserInfo has not loaded
			// yet.
			sexTx.setText(sex);
			if(mUserInfo != null){
				mUserInfo.setSex_info(sex);
			}
			break;
		}
		case REQUEST_UPDATE_PWD:
			// After a password change the session is ended and the user is sent to LoginActivity,
			// and this screen closes. There is no break, so execution continues into default,
			// which only breaks.
			PeldarioApplication.getInstance().logout();
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		default:
			break;
		}	
		}
	}

	/*调用系统的裁剪功能*/
	private void cropImage(String path) {		
		Intent intent = new Intent();
		// System crop action with a 1:1 aspect ratio and a 200 by 200 output. return-data makes
		// the result a bitmap in the reply extras rather than a file, which the REQUEST_CROP_IMAGE
		// case depends on.
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");		
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);		
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}
	
	private void SaveBitmap(Bitmap photo)
	{
        UpdateAvatarForm form = new UpdateAvatarForm();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 does not change the output; the whole
		// bitmap is held in memory before encoding.
		photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] avatar =baos.toByteArray();		
		// Base64.DEFAULT inserts line breaks in the encoded text, and the upload form carries this
		// string as is.
		String data = Base64.encodeToString(avatar, 0, avatar.length,Base64.DEFAULT);
        form.setAvatar(data);
        // New key per upload so handleCommunicationMessage only acts on the reply to the latest
        // avatar request.
        updateAvatarRequestKey = UUID.randomUUID().toString();
        AppContext.updateAvatar(form, this, updateAvatarRequestKey);

	}

	/** 初始化界面元素 */
	private void initView() {
		mPortraitItem = findViewById(R.id.avatar_item);
		mNicknameItem = findViewById(R.id.nickname_item);
		mEmailItem = findViewById(R.id.email_item);
		mCheeseCodeItem = findViewById(R.id.cheese_code_item);
		mMobileItem = findViewById(R.id.mobile_item);
		mUpdatePwdItem = findViewById(R.id.update_pwd_item);
		mSextItem = findViewById(R.id.sex_item);
		mAgeItem = findViewById(R.id.age_item);
		mRegionItem = findViewById(R.id.region_item);
		mSchoolItem = findViewById(R.id.school_item);
		mSpecialtyItem = findViewById(R.id.specialty_item);
		mProfessionItem = findViewById(R.id.profession_item);
		logoutItem = findViewById(R.id.logout_item);

		
		avatar_img = (ImageView) findViewById(R.id.avatar_img);
		nickNameTx = (TextView) findViewById(R.id.nickname_tx);
		emailTx = (TextView) findViewById(R.id.email_tx);
		mobileTx = (TextView) findViewById(R.id.mobile_tx);
		sexTx = (TextView) findViewById(R.id.sex_tx);
		ageTx = (TextView) findViewById(R.id.age_tx);
		regionTx = (TextView) findViewById(R.id.region_tx);
		schoolTx = (TextView) findViewById(R.id.school_tx);
		specialtyTx = (TextView) findViewById(R.id.specialty_tx);
		professionTx = (TextView) findViewById(R.id.profession_tx);
		cheeseCodeTx = (TextView)findViewById(R.id.cheese_code_tx);
		
		// Email and mobile rows get no listener, so they are display only.
		mPortraitItem.setOnClickListener(portraitItemOnClick);
		mNicknameItem.setOnClickListener(nicknameItemOnClick);
		mCheeseCodeItem.setOnClickListener(cheeseCodeItemOnClick);
		mUpdatePwdItem.setOnClickListener(updatePwdItemOnClick);
		mSextItem.setOnClickListener(updateSexOnClick);
		mAgeItem.setOnClickListener(updateAgeItemOnClick);
		mRegionItem.setOnClickListener(regionItemOnClick);
		mSchoolItem.setOnClickListener(schoolItemOnClick);
		mSpecialtyItem.setOnClickListener(specialtyItemOnClick);
		mProfessionItem.setOnClickListener(professionItemOnClick);
		logoutItem.setOnClickListener(logoutItemOnclick);

		/*获取sp存储的用户的头像url*/
		SharedPreferencesManager spm = new SharedPreferencesManager(this);
		// Shows the avatar cached in preferences at once, before the detail reply arrives; an
		// empty or missing value skips loading.
		String avatarUrl = spm.getString("avatar");
		if (!TextUtils.isEmpty(avatarUrl)){
			MyImageLoader.getInstance().displayImage(avatarUrl,avatar_img,0,MyImageLoader.executorService);
		}
	}
	
	/*保存头像的url到sp和APPLICATION中*/
	private void saveAvatarUrl(String avatar) {
		SharedPreferencesManager spm = new SharedPreferencesManager(this);
		spm.saveString("avatar", avatar);
		if(PeldarioApplication.getInstance().getUser_2() != null)
			PeldarioApplication.getInstance().getUser_2().setAvatar(avatar); 
	}
	/**
	 * Saves under the key "NickName" in preferences and updates the application user if present;
	 * the screen itself is redrawn by the caller.
	 */
	private void saveNickname(String nickname){
		SharedPreferencesManager spm = new SharedPreferencesManager(this);
		spm.saveString("NickName", nickname);
		if(PeldarioApplication.getInstance().getUser_2() != null){
			PeldarioApplication.getInstance().getUser_2().setNickname(nickname);
		}
	}
	
	/*根据用户的数据，更新界面*/
	private void updateUserInfoUI(UserInfo userInfo) {
		/*用户信息尚未获取时不更新*/
		if (userInfo == null) {
			// Every caller may pass null, for example an edit result that arrives before the
			// detail reply; then the screen keeps its current text.
			return;
		}
		// Each redraw also persists the avatar URL, so the cached value in preferences follows the
		// latest server data.
		saveAvatarUrl(userInfo.getAvatar());
		MyImageLoader.getInstance().displayImage(userInfo.getAvatar(),avatar_img,0,MyImageLoader.executorService);
		nickNameTx.setText(userInfo.getNickname());
		emailTx.setText(userInfo.getSecurity_login_name());
		/*如果有学号*/
		if (userInfo != null && userInfo.getStudent_id() != null) {
			cheeseCodeTx.setText(userInfo.getStudent_id());
		}
		
		mobileTx.setText(userInfo.getSecurity_mobile());
		sexTx.setText(userInfo.getSex_info());
		ageTx.setText(String.valueOf(userInfo.getAge()));
		// Region shows "未设置" when empty, while school, specialty and profession show "未填写";
		// TextUtils.isEmpty treats null and "" alike.
		if(TextUtils.isEmpty(userInfo.getRegion())){
			regionTx.setText("未设置");
		}else{
			regionTx.setText(userInfo.getRegion());
		}
		if(TextUtils.isEmpty(userInfo.getSchool())){
			schoolTx.setText("未填写");
		}else{
			schoolTx.setText(userInfo.getSchool());
		}
		if(TextUtils.isEmpty(userInfo.getSpecialty())){
			specialtyTx.setText("未填写");
		}else{
			specialtyTx.setText(userInfo.getSpecialty());
		}
		if(TextUtils.isEmpty(userInfo.getProfession())){
			professionTx.setText("未填写");
		}else{
			professionTx.setText(userInfo.getProfession());
		}
	}
	
    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                int monthOfYear, int dayOfMonth){
        	// Handles a pick only once per dialog opening; setdated is cleared again by the next
        	// age-row click.
        	if(!setdated){
        		setdated = true;
                // Rejects any birth date after the date saved in mCalendar, comparing year, then
                // month, then day. With reference year Y and zero-based month M, picking year Y
                // and month M+1 shows the toast; picking year Y-20 in any month passes and sends
                // Y-20 to updateAge.
                if (year > mCalendar.get(Calendar.YEAR)) {
                    displayToast("你穿越了, 请穿越回去重新选择出生年月");
                } else if (year == mCalendar.get(Calendar.YEAR)
                        && monthOfYear > mCalendar
                                .get(Calendar.MONTH)) {
                	displayToast("你穿越了, 请穿越回去重新选择出生年月");
                } else if (year == mCalendar.get(Calendar.YEAR)
                        && monthOfYear == mCalendar
                                .get(Calendar.MONTH)
                        && dayOfMonth > mCalendar
                                .get(Calendar.DAY_OF_MONTH)) {
                	displayToast("你穿越了, 请穿越回去重新选择出生年月");
                } else {
                	updateAge(year);
                }
        	}
        }};
        
    View.OnClickListener portraitItemOnClick = new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				PeldarioApplication.getInstance().getPeldarioAnalytics().onPortraitImgViewClick();
    				// Creates the popup on first use, or dismisses the existing one, before it is
    				// shown full-screen from the bottom.
    				getPopupWindowInstance();
    				mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    			}
    		};
    		
    View.OnClickListener nicknameItemOnClick = new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					PeldarioApplication.getInstance().getPeldarioAnalytics().onNickNameViewClick();
    					// The editor is opened only after the detail reply has loaded, yet the
    					// nickname passed in comes from mUser, which that reply also updates.
    					if(mUserInfo != null){
	    					Intent intent = new Intent();
	    					intent.setClass(UserInfoActivity.this, UpdateNickNameActivity.class);
	    					intent.putExtra("nickName", mUser.getNickname());
	    					startActivityForResult(intent, REQUEST_UPDATE_NICKNAME);
    					}
    				}
    			};
    			
    View.OnClickListener cheeseCodeItemOnClick= new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// Copies the code only when the profile is loaded and has a student id.
    					// Both branches use the platform clipboard service, and the API level
    					// picks which ClipboardManager class it is cast to.
    					if(mUserInfo != null && mUserInfo.getStudent_id() != null){
							 String cheeseCode = mUserInfo.getStudent_id();
							/*将cheeseCode复制到剪切板中*/
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								ClipboardManager cmb =
										  (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(cheeseCode);
							} else {
								android.text.ClipboardManager cmb =
										(android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(cheeseCode);
							}
    						displayToast("成功复制芝士号");
    					}
    				}
    			};
    		
    View.OnClickListener updatePwdItemOnClick = new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					PeldarioApplication.getInstance().getPeldarioAnalytics().onUdpatePwdViewViewClick();
    					Intent intent = new Intent ();
    					intent.setClass(UserInfoActivity.this, UpdatePwdActivity.class);
    					// The password editor is started for a result; a RESULT_OK reply leads to
    					// logout in onActivityResult.
    					startActivityForResult(intent, REQUEST_UPDATE_PWD);
    				}
    			};
    			
    View.OnClickListener updateSexOnClick = new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					PeldarioApplication.getInstance().getPeldarioAnalytics().onSexViewClick();
    					if(mUserInfo != null){
	    					Intent intent  = new Intent();
	    					intent.putExtra("sex", mUserInfo.getSex_info());
	    					intent.setClass(UserInfoActivity.this, UpdateSexActivity.class);
	    					startActivityForResult(intent,SELECT_SEX_REQUEST_CODE);
    					}
    				}
    			};
    	
    View.OnClickListener updateAgeItemOnClick = new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					PeldarioApplication.getInstance().getPeldarioAnalytics().onAgeViewClick();
    					// showDialog runs before setdated is cleared, but the listener only fires
    					// on a later user action, so the reset still happens before any pick.
    					showDialog(SHOW_DATE_PICKER_DIALOG);
    					setdated = false;
    				}
    			};
    View.OnClickListener regionItemOnClick = new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					PeldarioApplication.getInstance().getPeldarioAnalytics().onRegionViewClick();
    					Intent intent  = new Intent();
    					intent.setClass(UserInfoActivity.this, ProvinceListActivity.class);
    					// Unlike the other editors, the region picker opens even before the
    					// profile loads and receives no current value.
    					startActivityForResult(intent, SELECT_CITY_REQUEST_CODE);
    				}
    			};

    View.OnClickListener schoolItemOnClick = new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					PeldarioApplication.getInstance().getPeldarioAnalytics().onSchoolViewClick();
    					if(mUserInfo != null){
	    					Intent intent = new Intent();
	    					intent.putExtra("school", mUserInfo.getSchool());
	    					intent.setClass(UserInfoActivity.this, UpdateSchoolActivity.class);
	    				    startActivityForResult(intent, UPDATE_SCHOOL_REQUEST_CODE);
    					}
    				}
    			};
    			
    View.OnClickListener specialtyItemOnClick = new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					PeldarioApplication.getInstance().getPeldarioAnalytics().onSpecialtyViewClick();
    					if(mUserInfo != null){
	    					Intent intent = new Intent();
	    					intent.putExtra("specialty", mUserInfo.getSpecialty());
	    					intent.setClass(UserInfoActivity.this, UpdateSpecialtyActivity.class);
	    					startActivityForResult(intent, UPDATE_SPECIALTY_REQUEST_CODE);
    					}
    				}
    			};
    			
    View.OnClickListener professionItemOnClick = new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					PeldarioApplication.getInstance().getPeldarioAnalytics().onProfessionViewClick();
    					if(mUserInfo != null){
	    					Intent intent = new Intent();
	    					intent.putExtra("profession", mUserInfo.getProfession());
	    					intent.setClass(UserInfoActivity.this, UpdateProfessionActivity.class);
	    					startActivityForResult(intent, UPDATE_PROFESSSION_REQUEST_CODE);
    					}
    				}
    			};
    	View.OnClickListener logoutItemOnclick = new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					PeldarioApplication.getInstance().getPeldarioAnalytics().onLogoutViewClick();
    					createLogoutDialog();
    				}
    			}; 
    			
    private void getPopupWindowInstance() {
		// Reuses the popup across taps: an existing instance is dismissed so showAtLocation can
		// show it again, and a missing one is built.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		} else {
			initPopuptWindow();
			
		}
	}
    
    private void initPopuptWindow() {

		// Inflated without a parent and sized to fill the screen. The root view's click listener
		// dismisses the popup, so a tap outside the button panel closes it.
		View view = LayoutInflater.from(this).inflate(R.layout.item_popupwindows,null);
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_2));

		mPopupWindow = new PopupWindow(view);

		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it; together with focusable and outsideTouchable this gives that behaviour.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);

		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		
		bt1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mPopupWindow.dismiss();
				// Camera button: closes the popup and starts the capture, which returns under
				// TAKE_PICTURE.
				photo();
				PeldarioApplication.getInstance().getPeldarioAnalytics().updatePortraitImage(Analytics.UpdatePortraitEnum.TakeCamera);
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Album button: opens TestPicActivity, whose result carries the picked file in
				// "path" under REQUEST_GET_IMAGE.
				Intent intent = new Intent(UserInfoActivity.this,TestPicActivity.class);
				mPopupWindow.dismiss();
				startActivityForResult(intent,REQUEST_GET_IMAGE);
				PeldarioApplication.getInstance().getPeldarioAnalytics().updatePortraitImage(Analytics.UpdatePortraitEnum.ChoosePhotoAlbum);

			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {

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
    
	public void photo(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The photo goes to the external storage root, named by the current time in milliseconds,
		// so each capture gets its own file.
		File file = new File(Environment.getExternalStorageDirectory(),
                  String.valueOf(System.currentTimeMillis())
                  + ".jpg");
		// path is stored before the camera starts because the TAKE_PICTURE case reads it to locate
		// the image.
		path = file.getPath();
		if(file != null)
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		
		startActivityForResult(intent, TAKE_PICTURE);
	}
	
	public void createLogoutDialog() {	
		String positiveBtnName = "退出";
		String message = "退出登录？";
		// When unfinished downloads exist, the button and message warn that logging out deletes
		// them; otherwise a plain confirmation is shown.
		if (hasUnDownloadDoneVideo()) {
			positiveBtnName = "删除并退出";
			message = "退出登录后会删除未完成的缓存视频";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		// The cancel handler is empty; the dialog closes itself when the button is pressed.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setPositiveButton(positiveBtnName,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unfinished downloads are cleared before logout, then LOGOUT_ACTION is
						// broadcast and this screen finishes.
						clearUnDownloadVideo();
						PeldarioApplication.getInstance().logout();
						sendBroadcast(new Intent(LOGOUT_ACTION));
						finish();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private boolean hasUnDownloadDoneVideo() {
		boolean has;
		DataBaseManager dbManager = new DataBaseManager(this);
		ArrayList<DownLoadVideo> videoList = dbManager.getUndoneDownVideoList();
		// True only for a non-null list with at least one entry; this reads the database each time
		// and does not change it.
		if (videoList != null && videoList.size() > 0) {
			has = true;
		} else {
			has = false;
		}
		return has;
	}

	public void clearUnDownloadVideo() {
		DataBaseManager dbManager = new DataBaseManager(this);
		ArrayList<DownLoadVideo> videoList = dbManager.getUndoneDownVideoList();
		
		if (videoList != null) {
			Iterator<DownLoadVideo> it = videoList.iterator();
			// For each unfinished video, sends IntentServiceDemo a message of type 2 with the
			// video and the hash of its id as extras, one startService call per video.
			while (it.hasNext()) {
				DownLoadVideo video = (DownLoadVideo) it.next();
				
				Intent intent  = new Intent();
				intent.putExtra("message_type", 2);
				intent.putExtra("downloadvideo", video);
				
				intent.putExtra("message_videoId", video.getVideoId().hashCode());
				
				intent.setClass(this, IntentServiceDemo.class);
				startService(intent);
			}
		}
		// The service is stopped and every unfinished row is removed from the database even when
		// the list was null or empty.
		Intent intent = new Intent(this,IntentServiceDemo.class);
		stopService(intent);
		dbManager.removeALlUnDownloadDoneVideo();
	}
}
