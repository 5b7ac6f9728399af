/*
 * Lets the user pick up to MAX_SUBSCRIPTION grades, grouped by subject, and save the choice to the
 * server. The server list fills mSubscriptionIds and a working copy, mSubscriptionChangeIds. Grade
 * taps change only the copy, and the options menu shows the copy's size. A save sends the copy
 * and, on success, makes it the new baseline and broadcasts LOGIN_SUCCESS_ACTION. Leaving by back
 * or home while the two lists differ opens a dialog that either discards or saves the changes.
 */
package com.peldario.base.core.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.Grade;
import com.peldario.base.core.base.bean.Subject4Subscription;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.SaveSubscriptionForm;
import com.peldario.base.core.base.network.response.GetSubscriptionListResult;
import com.peldario.base.core.base.network.response.SaveSubscriptionResult;
import com.peldario.base.core.ui.adapter.GradeAdapter;
import com.peldario.base.core.ui.adapter.SubjectAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 订阅管理（选择订阅年级）
 */
public class SubscriptionManagerActivity extends BaseActivity {
	// 最大订阅数量
	private final int MAX_SUBSCRIPTION = 6;
	/**
	 * Compared with getPackageName() to decide whether the subject column and the count title are
	 * shown.
	 */
	private final String K12_PACKAGE_NAME = "com.coolstudy.app";

	/**
	 * getSubscriptionList 接口请求相关变量
	 */
	private String request_key_getSubscriptionList = UUID.randomUUID().toString();
	/**
	 * saveSubscription 接口请求相关变量
	 */
	private String request_key_saveSubscription = UUID.randomUUID().toString();

	// / 服务器返回的用户订阅年级列表
	private ArrayList<String> mSubscriptionIds;
	// / 用户改变了的订阅年级列表
	private ArrayList<String> mSubscriptionChangeIds;
	// / 按科目分类的年级列表
	private Map<String, ArrayList<Grade>> mGradeMap;

	private ListView mSubjectListView;
	private ListView mGradeListView;
	private View subjectView;
	private boolean isK12App;

	/**
	 * This stays true unless the user chose save in the leave dialog; when it is false, a
	 * successful save also closes the activity. A failed save sets it back to true.
	 */
	private boolean isSaveSubscriptionBack = true;

	@Override
	public void handleCommunicationMessage(Message message) {
		String request = message.getData().getString("request_key");
		if (request_key_getSubscriptionList.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<GetSubscriptionListResult> responseResult = (ResponseResult<GetSubscriptionListResult>) message.obj;

			GetSubscriptionListResult result = responseResult.getData();

			mSubscriptionIds = result.getSubscriptionIds();
			// A null list from the server is treated as no subscriptions.
			if (mSubscriptionIds == null) {
				mSubscriptionIds = new ArrayList<String>();
			}

			if (mSubscriptionChangeIds == null) {
				mSubscriptionChangeIds = new ArrayList<String>();
			} else {
				mSubscriptionChangeIds.clear();
			}
			// The working copy starts equal to the server list, so matchSubscription reports no
			// changes until the user taps a grade.
			mSubscriptionChangeIds.addAll(mSubscriptionIds);

			// 强制选项菜单更新
			invalidateOptionsMenu();

			createGradeMap(result.getSubjectList());
			updateSubjectView(result.getSubjectList());
		} else if (request_key_saveSubscription.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<SaveSubscriptionResult> responseResult = (ResponseResult<SaveSubscriptionResult>) message.obj;
			SaveSubscriptionResult result = responseResult.getData();
			// On success the sent copy becomes the new baseline, so matchSubscription then reports
			// no unsaved changes.
			if (result.isSuccess()) {
				displayToast("订阅成功");
				mSubscriptionIds.clear();
				mSubscriptionIds.addAll(mSubscriptionChangeIds);

				Intent intent = new Intent(LoginActivity.LOGIN_SUCCESS_ACTION);
				sendBroadcast(intent);
				if (!isSaveSubscriptionBack) {
					finish();
				}
				return;
			} else {
				displayToast("订阅失败");
				isSaveSubscriptionBack = true;
				return;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_subscription_manager);
		
		subjectView = (View) findViewById(R.id.subject_view);
		mSubjectListView = (ListView) findViewById(R.id.subject_lv);
		isK12App = K12_PACKAGE_NAME.equals(getPackageName());
		if (isK12App) {
			subjectView.setVisibility(View.VISIBLE);
			mSubjectListView.setVisibility(View.VISIBLE);
		}
		mGradeListView = (ListView) findViewById(R.id.grade_lv);

		// 科目列表绑定监听器
		mSubjectListView.setOnItemClickListener(subjectItemClickListener);
		// 年级列表绑定监听器
		mGradeListView.setOnItemClickListener(gradItemClickListener);

		// 从网络获取数据
		AppContext.getSubscriptionList(this, request_key_getSubscriptionList);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.subscription_menu, menu);
		MenuItem menuItem = menu.findItem(R.id.subscription_numbers);
		if (isK12App) {
			// The title starts at 0 here; onPrepareOptionsMenu replaces it with the current count
			// after each invalidateOptionsMenu.
			menuItem.setTitle(getResources().getString(R.string.subscription_numbers, 0));
		} else {
			menuItem.setTitle("保存");
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.subscription_numbers);
		int chooseCount = 0;
		if (mSubscriptionChangeIds != null) {
			chooseCount = mSubscriptionChangeIds.size();
		}
		if (isK12App) {
			menuItem.setTitle(getResources().getString(R.string.subscription_numbers, chooseCount));
		} else {
			menuItem.setTitle("保存");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == R.id.subscription_numbers) {
			// 保存到服务器
			saveSubscription();
		} else if (itemId == android.R.id.home) {
			boolean isMatch = matchSubscription();
			// With no unsaved changes the screen closes directly; otherwise the dialog is shown
			// and false is returned instead of the default handling.
			if (isMatch) {
				onBackPressed();
				return super.onOptionsItemSelected(item);
			} else {
				showSaveSubscriptionDialog();
				return false;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * 更新科目列表
	 */
	private void updateSubjectView(ArrayList<Subject4Subscription> subjectList) {
		SubjectAdapter adapter = new SubjectAdapter(this, subjectList);
		mSubjectListView.setAdapter(adapter);
		// The first subject's grades are shown by default. An empty subject list shows no grades.
		if (!subjectList.isEmpty()) {
			updateGradListview(subjectList.get(0).getSubjectName());
		}
	}

	/*
	 * 更新年级列表
	 */
	private void updateGradListview(String subjectName) {
		// Grades are looked up by subject name, so createGradeMap must run for a response before
		// this method.
		GradeAdapter adapter = new GradeAdapter(this, mGradeMap.get(subjectName));
		mGradeListView.setAdapter(adapter);
	}

	/*
	 * 按科目分类 年级
	 */
	private void createGradeMap(ArrayList<Subject4Subscription> subjectList) {
		if (mGradeMap == null) {
			mGradeMap = new HashMap<String, ArrayList<Grade>>();
		}
		// Keyed by subject name, so a repeated name keeps the later grade list. The map is never
		// cleared, so entries from an earlier response stay unless they are overwritten.
		for (int i = 0; i < subjectList.size(); i++) {
			Subject4Subscription subject = subjectList.get(i);
			mGradeMap.put(subject.getSubjectName(), subject.getGradeList());
		}
	}

	/*
	 * 科目列表 监听器
	 */
	private AdapterView.OnItemClickListener subjectItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SubjectAdapter adapter = (SubjectAdapter) parent.getAdapter();
			// The adapter records the chosen row before the grade list is switched to that
			// subject.
			adapter.chooseSubject(position);
			Subject4Subscription subject = (Subject4Subscription) adapter.getItem(position);
			updateGradListview(subject.getSubjectName());
		}
	};

	/*
	 * 从订阅列表中移除一个Id
	 */
	private boolean removeSubscriptionForSspChangIds(String removeGradeId) {
		int gradeIndex = -1;
		// A linear search finds the first matching id; if the id is absent, nothing changes and
		// false is returned, so the row is not toggled.
		for (int i = 0; i < mSubscriptionChangeIds.size(); i++) {
			String gradeId = mSubscriptionChangeIds.get(i);
			if (removeGradeId.equals(gradeId)) {
				gradeIndex = i;
				break;
			}
		}
		if (gradeIndex > -1) {
			mSubscriptionChangeIds.remove(gradeIndex);
			// 强制选项菜单更新
			invalidateOptionsMenu();
			return true;
		}
		return false;
	}

	/*
	 * 向订阅列表中添加一个ID
	 */
	private boolean addSubscriptionToSspChangIds(String gradeId) {
		boolean addSuccess = false;
		// With 6 ids already held, tapping an unsubscribed grade shows the limit toast and returns
		// false; removing one first frees a slot.
		if (mSubscriptionChangeIds.size() < MAX_SUBSCRIPTION) {
			addSuccess = mSubscriptionChangeIds.add(gradeId);
			// 强制选项菜单更新
			invalidateOptionsMenu();
		} else {
			displayToast("已到达订阅上限");
		}
		return addSuccess;
	}

	/* 
	 * 点击年级 监听器
	 */
	private AdapterView.OnItemClickListener gradItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GradeAdapter adapter = (GradeAdapter) parent.getAdapter();
			Grade grade = (Grade) adapter.getItem(position);
			// The row's own subscription flag decides between add and remove;
			// mSubscriptionChangeIds is not searched for the choice.
			boolean isSubscription = grade.isSubscription();
			boolean addOrRemoveSuccess;
			if (isSubscription) {
				addOrRemoveSuccess = removeSubscriptionForSspChangIds(grade.getGradeId());
			} else {
				addOrRemoveSuccess = addSubscriptionToSspChangIds(grade.getGradeId());
			}
			// 只有操作成功，才更新选中状态
			if (addOrRemoveSuccess) {
				adapter.chooseGrade(position);
			}

		}

	};

	// 比较 服务器端 和 改变之后的 订阅列表是否相同
	private boolean matchSubscription() {

		// Before the server list arrives there is nothing to compare, so leaving is allowed
		// without a prompt.
		if (mSubscriptionIds == null) {
			return true;
		}
		boolean isMatch = mSubscriptionIds.size() == mSubscriptionChangeIds.size();
		if (!isMatch) {
			return false;
		}

		// Equal sizes plus every server id present means the lists match regardless of order:
		// server [a,b] and copy [b,a] match, while [a,b] against [a,c] fails on b.
		for (int i = 0; i < mSubscriptionChangeIds.size(); i++) {
			if (!mSubscriptionChangeIds.contains(mSubscriptionIds.get(i))) {
				return false;
			}
		}

		return isMatch;
	}

	/*
	 * 提示用户保存
	 */
	private void showSaveSubscriptionDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(SubscriptionManagerActivity.this);

		builder.setMessage(R.string.not_save_subscription);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Calling onBackPressed directly bypasses onKeyDown, so the changes are discarded
				// without the dialog showing again.
				onBackPressed();
			}
		});

		builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Marks this save as coming from the leave dialog, so a success finishes the
				// activity.
				isSaveSubscriptionBack = false;
				saveSubscription();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/*
	 * 把选择提交到服务器
	 */
	private void saveSubscription() {

		// Null means the list has not loaded yet, so there is nothing to send.
		if (mSubscriptionChangeIds == null) {
			return;
		}
		SaveSubscriptionForm saveSubscriptionForm = new SaveSubscriptionForm();
		saveSubscriptionForm.setSubscriptionIds(mSubscriptionChangeIds);
		// 重新初始化请求Key
		request_key_saveSubscription = UUID.randomUUID().toString();
		// With a fresh key per save, a late response to an earlier save no longer matches and is
		// ignored.
		AppContext.saveSubscription(saveSubscriptionForm, this, request_key_saveSubscription);
		
		// The analytics event records the count being sent, whether or not the save later
		// succeeds.
		PeldarioApplication.getInstance().getPeldarioAnalytics()
		.subscriptionSubject(mSubscriptionChangeIds.size());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean disPatchEvent = false;
		// Only a back press with unsaved changes is consumed (true is returned) and opens the
		// dialog; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && !matchSubscription()) {
			disPatchEvent = true;
			showSaveSubscriptionDialog();
		}
		return disPatchEvent ? disPatchEvent : super.onKeyDown(keyCode, event);
	}

}
