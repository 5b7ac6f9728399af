/*
 * Lets the user report a problem with a video. The error types are parsed once from an embedded
 * JSON list and shown in a full-screen popup list. The chosen type id, together with the length
 * counter kept by the text watcher, decides whether the send menu item is enabled. Pressing send
 * checks the type, the description and the length, then sends a form through AppContext under a
 * fresh request key. handleCommunicationMessage reacts only to a response carrying that same key
 * and closes the screen on success. The send item exists only after onCreateOptionsMenu, so
 * setTextlengTx skips the menu update while it is still null.
 */
package com.peldario.base.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.VideoErrorType;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.SubmitVideoErrorForm;
import com.peldario.base.core.base.network.response.SubmitVideoErrorResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 视频纠错
 */
public class VideoErrorActivity extends BaseActivity {

	/** 最大容量 **/
	private final int MAX_LENGTH = 280;
	private PopupWindow mPopupWindow;
	private EditText errorContentEt;
	private TextView errorTypeTx,textlengTx;
	/**
	 * Filled by initErrorTypeData. A list index equals the type id minus one because the embedded
	 * ids run from 1 to 6 in order, and submitVideoError relies on this to look up the name it
	 * passes to analytics.
	 */
	private ArrayList<VideoErrorType> mVideoErrorTypeList;
	private MenuItem item;
	/**
	 * 0 means no type has been chosen yet; otherwise it holds the id of the picked VideoErrorType,
	 * and ids 5 and 6 require a typed description.
	 */
	private int mErrorTypeId;
	private String errorContent;
	/**
	 * Set by setTextlengTx when the text is longer than MAX_LENGTH; submitVideoError refuses to
	 * send while it is true.
	 */
	private boolean ooRange;
	private String videoId,videoName;
	
	@Override
	public void handleCommunicationMessage(Message msg) {
		// Responses are matched by request key, so a reply carrying an older key from an earlier
		// submission is ignored.
		String responseKey = msg.getData().getString("request_key");
		if (request_submit_video_error.equals(responseKey)) {
			@SuppressWarnings("unchecked")
			ResponseResult<SubmitVideoErrorResult> responseResult = (ResponseResult<SubmitVideoErrorResult>) msg.obj;
			SubmitVideoErrorResult result = responseResult.getData();
			// Only a successful result gives feedback; a failed result leaves the screen open with
			// no message from this method.
			if(result.isSuccess()){
				displayToast("问题提交成功");
				finish();
			}
		}
	}
	
	/**
	 * Starts as a random key so no incoming message matches before the first submission;
	 * submitVideoError replaces it on every send.
	 */
	String request_submit_video_error = UUID.randomUUID().toString();

	// 视频纠错类型json..
	private final String videoErrorTypeJson = "[{\"id\":1,\"name\":\"视频无法播放\"},{\"id\":2,\"name\":\"视频不流畅\"},{\"id\":3,\"name\":\"视频模糊\"},{\"id\":4,\"name\":\"音/视频不同步\"},{\"id\":5,\"name\":\"课程错误（请在输入框内填写）\"},{\"id\":6,\"name\":\"其他（请在输入框内填写）\"}]";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recovery);
		
		videoId = getIntent().getStringExtra("videoId");
		videoName = getIntent().getStringExtra("videoName");

		errorTypeTx = (TextView) findViewById(R.id.error_type_tx);
		// Hides the keyboard first so it does not cover the popup, which is anchored to the bottom
		// of the window.
		errorTypeTx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				getPopupWindowInstance();
				mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});
		textlengTx = (TextView) findViewById(R.id.textleng_tx);
		errorContentEt = (EditText) findViewById(R.id.error_content_et);
		errorContentEt.addTextChangedListener(new MyTextWatcher());

		// Must run before the popup is first built, because initPopuptWindow hands
		// mVideoErrorTypeList to the adapter.
		initErrorTypeData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.submit_video_error_menu, menu);
		item = menu.findItem(R.id.send);
		// Send starts disabled; it is enabled later only by the list click handler or by
		// setTextlengTx.
		item.setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.send) {
            submitVideoError();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void submitVideoError(){
		String message = null;
		// The checks run in order and a later one overwrites an earlier message, so the length
		// limit wins. Example: type 3 with 300 characters typed yields the 280-character limit
		// message.
		if(mErrorTypeId == 0){
			message = "请选择问题反馈的类型";
		}else{
			if(mErrorTypeId == 5 || mErrorTypeId == 6){
				errorContent = errorContentEt.getText().toString();
				if(TextUtils.isEmpty(errorContent)){
					message = "请对问题进行详细描述, 方便我们尽快的解决问题";
				}
			}
			if(ooRange){
				message ="不能超过"+MAX_LENGTH+"个字";
			}
		}
		if(!TextUtils.isEmpty(message)){
			displayToastLong(message);
		}else{
			SubmitVideoErrorForm submitVideoErrorForm = new SubmitVideoErrorForm();
			submitVideoErrorForm.setVideo_id(videoId);
			submitVideoErrorForm.setError_type(mErrorTypeId);
			submitVideoErrorForm.setError_content(errorContentEt.getText().toString());
			
			// A new key for each submission makes handleCommunicationMessage react only to the
			// reply to this request.
			request_submit_video_error = UUID.randomUUID().toString();
			AppContext.submitVideoError(submitVideoErrorForm, this, request_submit_video_error);
			
			// Analytics runs after the request has been sent, and any exception it throws is
			// swallowed so it cannot affect the submission. Example: type 4 reads its name from
			// list index 3.
			try {
				PeldarioApplication.getInstance().getPeldarioAnalytics().submitVideoError(videoId, videoName, mVideoErrorTypeList.get(mErrorTypeId-1).getName());
			} catch (Exception e) {
			}
		}
	}

	public void initErrorTypeData() {
		Type type = new TypeToken<ArrayList<VideoErrorType>>() {
		}.getType();
		mVideoErrorTypeList = gson.fromJson(videoErrorTypeJson, type);
	}

	/**
	 * An existing popup is dismissed and reused rather than rebuilt, and the caller shows it
	 * again, so the list view and its listeners are created only once.
	 */
	private void getPopupWindowInstance() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	private void initPopuptWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.video_error_type_popupwindows, null);
		Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.fade_ins);
		popupWindow.startAnimation(alphaAnim);
		LinearLayout ll_popup = (LinearLayout) popupWindow.findViewById(R.id.ll_popup);
		Animation translateAnim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_2);
		ll_popup.startAnimation(translateAnim);
		// At full-window size the root view covers the whole screen, so the root click listener
		// set below dismisses the popup when the user taps outside the list.
		mPopupWindow = new PopupWindow(popupWindow);
		mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		// 设置背景, 使点击外部可以关闭
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 使其聚集
		mPopupWindow.setFocusable(true);
		// 设置允许在外点击消失
		mPopupWindow.setOutsideTouchable(true);

		ListView errorTypeListView = (ListView) popupWindow.findViewById(R.id.error_type_listview);
		errorTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VideoErrorType videoErrorType = (VideoErrorType)parent.getAdapter().getItem(position);
				mErrorTypeId = videoErrorType.getId();
				errorTypeTx.setText(videoErrorType.getName());
				errorTypeTx.setTextColor(Color.DKGRAY);
				mPopupWindow.dismiss();
				// Types 5 and 6 need a description, so send is enabled only if the text box
				// already has content; any other type enables it at once.
				if(mErrorTypeId == 5 || mErrorTypeId == 6){
					item.setEnabled(!TextUtils.isEmpty(errorContentEt.getText().toString()));
				}else{
					item.setEnabled(true);
				}
			}
		});
		ErrorTypeAdapter adapter = new ErrorTypeAdapter(mVideoErrorTypeList);
		errorTypeListView.setAdapter(adapter);

		popupWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Stores the current text in onTextChanged and uses its length after the change to refresh the
	 * remaining-character counter.
	 */
	class MyTextWatcher implements TextWatcher {
		private CharSequence temp;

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
			setTextlengTx(temp.length());
		}
	}

	private void setTextlengTx(int length) {
		// Characters left before the limit. Example: 300 typed gives -20, shown as exceeding the
		// limit by 20 in the overflow colour; 100 typed shows 180.
		int residueLength = MAX_LENGTH - length;
		if(residueLength < 0){
			textlengTx.setTextColor(getResources().getColor(R.color.feedback_length_oor_color));
			textlengTx.setText("超出"+-residueLength+"个字");
			ooRange = true;
		}else{
			textlengTx.setTextColor(getResources().getColor(R.color.feedback_length_color));
			textlengTx.setText(String.valueOf(residueLength));
			ooRange = false;
		}
		if(item == null) return;
		// Types 1 to 4 enable send whatever the text; any chosen type enables it when text is
		// present; with no type chosen (0) it stays disabled. Example: type 6 with empty text
		// disables it.
		if(mErrorTypeId>0&&mErrorTypeId<5 || (mErrorTypeId!=0&&length>0)){
			item.setEnabled(true);
		}else{
			item.setEnabled(false);
		}
	}

	/**
	 * Shows each error type name as a centred row; the click handler reads the items back through
	 * getItem.
	 */
	class ErrorTypeAdapter extends BaseAdapter {
		private ArrayList<VideoErrorType> errorTypeList;

		public ErrorTypeAdapter(ArrayList<VideoErrorType> errorTypeList) {
			this.errorTypeList = errorTypeList;
		}

		@Override
		public int getCount() {
			return errorTypeList.size();
		}

		@Override
		public VideoErrorType getItem(int position) {
			return errorTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the row id; the click handler uses the item's own getId
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoErrorType videoErrorType = getItem(position);
			// Builds a new TextView on every call without using convertView, sized to full width
			// with the content's height.
			TextView typeTx = new TextView(VideoErrorActivity.this);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			typeTx.setLayoutParams(lp);
			typeTx.setTextColor(Color.DKGRAY);
			typeTx.setText(videoErrorType.getName());
			typeTx.setGravity(Gravity.CENTER);
			typeTx.setPadding(40, 40, 40, 40);
			typeTx.setTextSize(20);
			return typeTx;
		}
	}
}
