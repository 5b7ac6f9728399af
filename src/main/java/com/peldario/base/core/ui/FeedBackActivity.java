/*
 * Collects a feedback report: the user picks a type from a bottom popup and types up to 280
 * characters, and the Send menu item submits both through AppContext.feedback. Type choices come
 * from an embedded JSON list parsed in onCreate, and the popup's adapter reads that list. The text
 * watcher and the popup's item click both drive the Send item's enabled state, which depends on a
 * type being picked (mFeedbackTypeId not 0) and on non-empty text. A successful response matched
 * by request key stores the returned feedback id in SharedPreferences and closes the screen.
 */
package com.peldario.base.core.ui;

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
import com.peldario.base.core.base.bean.FeedbackType;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.FeedBackForm;
import com.peldario.base.core.base.network.response.FeedBackResult;
import com.peldario.base.core.util.SharedPreferencesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

public class FeedBackActivity extends BaseActivity {

	private ArrayList<FeedbackType> mFeedbackTypeList;
	private TextView feedbackTypeTx;
	private TextView textlengTx;
	private PopupWindow mPopupWindow;
	private EditText errorContentEt;
	private String videoId;
	private String feedbackContent;
	/**
	 * Character limit, used both for the remaining-count label and to set ooRange.
	 */
	private final int MAX_LENGTH = 280;
	/**
	 * Send menu item, kept by onCreateOptionsMenu; it stays null until the menu is created, so
	 * code that touches it must check for null or run later.
	 */
	private MenuItem item;
	/**
	 * True while the text is longer than MAX_LENGTH; setTextlengTx keeps it updated and
	 * submitFeedback reads it.
	 */
	private boolean ooRange;

	@Override
	public void handleCommunicationMessage(Message msg) {
		String key = msg.getData().getString("request_key");
		// Only the response whose key matches the latest submission is handled; a failed response
		// shows nothing and the screen stays open.
		if (request_feedback.equals(key)) {
			ResponseResult<FeedBackResult> mFeedBackResult = (ResponseResult<FeedBackResult>) msg.obj;
			if (mFeedBackResult.getData().isSuccess()) {
				displayToast("反馈成功");
				String feedbackId = mFeedBackResult.getData().getFeedback_id();
				saveFeedbackId(feedbackId);
				finish();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);

		videoId = getIntent().getStringExtra("videoId");
		feedbackTypeTx = (TextView) findViewById(R.id.error_type_tx);
		// Each tap hides the keyboard, then either dismisses the existing popup or builds it the
		// first time, and shows it at the bottom.
		feedbackTypeTx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((InputMethodManager) FeedBackActivity.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						FeedBackActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				getPopupWindowInstance();
				mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		});
		textlengTx = (TextView) findViewById(R.id.textleng_tx);
		errorContentEt = (EditText) findViewById(R.id.error_content_et);
		errorContentEt.addTextChangedListener(new MyTextWatcher());
		initFeedbackTypeData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.submit_video_error_menu, menu);
		item = menu.findItem(R.id.send);
		// Starts disabled because no type is chosen and the text is empty.
		item.setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.send) {
			submitFeedback();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 0 means no type chosen; the embedded types use ids 1 to 5.
	 */
	private int mFeedbackTypeId = 0;
	String request_feedback = UUID.randomUUID().toString();

	private void submitFeedback() {
		String error_display_text = null;
		// Checks run in order: type chosen, text not empty, text within 280 characters; the first
		// failure becomes the toast and nothing is sent.
		if (mFeedbackTypeId == 0) {
			error_display_text = "请选择问题反馈的类型";
		} else {
			feedbackContent = errorContentEt.getText().toString();
			if (TextUtils.isEmpty(feedbackContent)) {
				error_display_text = "请对问题进行详细描述, 方便我们尽快的解决问题";
			} else if (ooRange) {
				error_display_text = "不能超过280个字";
			}
		}
		if (!TextUtils.isEmpty(error_display_text)) {
			displayToastLong(error_display_text);
		} else {
			FeedBackForm form = new FeedBackForm();
			form.setFeedback_type_id(mFeedbackTypeId);
			form.setContent(errorContentEt.getText().toString());
			// A fresh key per submission means a response to an older submission no longer matches
			// in handleCommunicationMessage.
			request_feedback = UUID.randomUUID().toString();
			AppContext.feedback(form, FeedBackActivity.this, request_feedback);
			
			try {
				// Uses id minus 1 as the list index, which works only because the embedded ids run
				// 1 to 5 in list order (id 3 gives index 2, the third entry); any failure here is
				// swallowed so the analytics call cannot stop the submission.
				PeldarioApplication.getInstance().getPeldarioAnalytics().sendFeedBack(mFeedbackTypeList.get(mFeedbackTypeId - 1).getName());
			} catch (Exception e) { }
			
		}
	}

	public void initFeedbackTypeData() {
		Type mType = new TypeToken<ArrayList<FeedbackType>>() {
		}.getType();
		// Must run in onCreate before the popup is built, because initPopuptWindow hands this list
		// to the adapter.
		mFeedbackTypeList = gson.fromJson(feedbackTypeJson, mType);
	}

	private void getPopupWindowInstance() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	private void initPopuptWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.video_error_type_popupwindows, null);
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in_2));
		mPopupWindow = new PopupWindow(view);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the content or Back dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		ListView errorTypeListView = (ListView) view.findViewById(R.id.error_type_listview);
		errorTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FeedbackType mFeedbackType = (FeedbackType) parent.getAdapter().getItem(position);
				// Picking a type also re-enables Send if text is already present, since the text
				// watcher only runs when the text changes.
				mFeedbackTypeId = mFeedbackType.getId();
				feedbackTypeTx.setText(mFeedbackType.getName());
				feedbackTypeTx.setTextColor(Color.DKGRAY);
				mPopupWindow.dismiss();
				item.setEnabled(!TextUtils.isEmpty(errorContentEt.getText().toString()));
			}
		});
		FeedbackTypeAdapter adapter = new FeedbackTypeAdapter(mFeedbackTypeList);
		errorTypeListView.setAdapter(adapter);

		// The popup fills the screen, so a tap on the root view outside the list closes it.
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * description:保存意见反馈对应的id的list
	 */
	private void saveFeedbackId(String feedbackId) {
		// Reads the JSON array of ids stored under "feedback_list_key", starts an empty list if
		// nothing is stored, appends the new id and writes the array back; ids are appended
		// without a duplicate check.
		SharedPreferencesManager mSharedPreferencesManager = new SharedPreferencesManager(this);
		String feedbackIdListJson = mSharedPreferencesManager.getString("feedback_list_key");
		ArrayList<String> feedbackIdList = null;
		if (TextUtils.isEmpty(feedbackIdListJson)) {
			feedbackIdList = new ArrayList<String>();
		} else {
			java.lang.reflect.Type mType = new TypeToken<ArrayList<String>>() {
			}.getType();
			feedbackIdList = gson.fromJson(feedbackIdListJson, mType);
		}
		feedbackIdList.add(feedbackId);
		feedbackIdListJson = gson.toJson(feedbackIdList);
		mSharedPreferencesManager.saveString("feedback_list_key", feedbackIdListJson);
	}

	private void setTextlengTx(int length) {
		// Remaining count: 250 characters gives 30, shown in the normal colour; 300 gives -20,
		// shown in the over-limit colour as an excess of 20, with ooRange set true.
		int lastNumber = MAX_LENGTH - length;
		if (lastNumber < 0) {
			textlengTx.setTextColor(getResources().getColor(R.color.feedback_length_oor_color));
			textlengTx.setText("超出" + (-lastNumber) + "个字");
			ooRange = true;
		} else {
			textlengTx.setTextColor(getResources().getColor(R.color.feedback_length_color));
			textlengTx.setText(String.valueOf(lastNumber));
			ooRange = false;
		}
		// The watcher can fire before the menu exists, in which case only the label is updated.
		if (item == null) {
			return;
		}
		// Going over the limit still enables Send; submitFeedback blocks that case with a toast.
		if (mFeedbackTypeId == 0 || length <= 0) {
			item.setEnabled(false);
		} else {
			item.setEnabled(true);
		}
	}
	
	class MyTextWatcher implements TextWatcher {
		private CharSequence temp;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// onTextChanged keeps the latest text so afterTextChanged can pass its length on.
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			setTextlengTx(temp.length());
		}
	}

	class FeedbackTypeAdapter extends BaseAdapter {

		private ArrayList<FeedbackType> feedbackTypeList;

		public FeedbackTypeAdapter(ArrayList<FeedbackType> feedbackTypeList) {
			this.feedbackTypeList = feedbackTypeList;
		}

		@Override
		public int getCount() {
			return feedbackTypeList.size();
		}

		@Override
		public FeedbackType getItem(int position) {
			return feedbackTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedbackType type = getItem(position);
			// Builds a new centred TextView on each call instead of reusing convertView, which is
			// fine for the five embedded types.
			TextView typeTx = new TextView(FeedBackActivity.this);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			typeTx.setLayoutParams(params);
			typeTx.setTextColor(Color.DKGRAY);
			typeTx.setText(type.getName());
			typeTx.setGravity(Gravity.CENTER);
			typeTx.setPadding(30, 30, 30, 30);
			typeTx.setTextSize(16);
			return typeTx;
		}
	}

	/**
	 * Five feedback types with ids 1 to 5 in ascending order; the position equals id minus 1,
	 * which submitFeedback relies on.
	 */
	private final String feedbackTypeJson = "[{\"id\":1,\"name\":\"应用错误\"},{\"id\":2,\"name\":\"课程内容错误\"},{\"id\":3,\"name\":\"意见/需求\"},{\"id\":4,\"name\":\"课程需求\"},{\"id\":5,\"name\":\"其他（请在输入框内填写）\"}]";
}
