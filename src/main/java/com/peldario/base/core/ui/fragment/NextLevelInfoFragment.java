/*
 * Shows the contents of one category: its subcategories in an expandable list when it has a next
 * level, and otherwise its videos in a list view added at runtime. onCreate reads the category and
 * its color from the arguments, and getResponseData sends either the category request or the video
 * request, each under a fresh UUID key. handleCommunicationMessage routes each reply by comparing
 * its key with requestCategoryKey and requestVideoListKey. A failure shows a toast or the
 * connect-error view, whose click reruns getResponseData, and clicks are reported through the host
 * activity that NavFragment's callback interface requires.
 */
package com.peldario.base.core.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.Category;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.bean.Unit;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.GetCategoryForm;
import com.peldario.base.core.base.network.requestForm.GetVideoListByCategoryForm;
import com.peldario.base.core.base.network.response.CategoryListData;
import com.peldario.base.core.base.network.response.VideoListData;
import com.peldario.base.core.ui.SearchActivity;
import com.peldario.base.core.ui.UnitListActivity;
import com.peldario.base.core.ui.adapter.SubCategoryAdatper;
import com.peldario.base.core.ui.adapter.VideoAdapter;

import java.util.ArrayList;
import java.util.UUID;

@SuppressLint("NewApi")
public class NextLevelInfoFragment extends BaseFragment {
	
	private final String TAG = "NextLevelInfoFragment";
	private ExpandableListView mListView;
	private String id_2;
	private String title;
	private int level ;
	private Category mCategory;
	private String categoryColor;
	
	/**
	 * Both keys start as random values so that no reply can match them before a request is sent;
	 * getResponseData replaces one of them on each send.
	 */
	private String requestCategoryKey = UUID.randomUUID().toString();
	private String requestVideoListKey = UUID.randomUUID().toString();

	private View connectErrorView;
	
	private ArrayList<PeldarioVideo> videoList;
	private VideoAdapter videoAdapter;
	private ArrayList<Category> categoryList;
	private SubCategoryAdatper categoryAdatper;

	private View searchView;
	private TextView searchTitleTx;


	@Override
	public void handleCommunicationMessage(Message message) {
		hideConnectErrorView();
		String getRequestKey = message.getData().getString("request_key");
		// 获取二级目录请求
		if (requestCategoryKey.equals(getRequestKey)) {
			ResponseResult<CategoryListData> result = (ResponseResult<CategoryListData>) message.obj;
			CategoryListData categoryListData = result.getData();
			if (categoryListData != null) {
				categoryList = categoryListData.getCategory_list();
				if (categoryList != null) {
					if (categoryList != null && categoryList.size() > 0) {
						updateCategoryList();
					}
				}
			}
		}// 获取课程数据请求
		else if (requestVideoListKey.equals(getRequestKey)) {
			ResponseResult<VideoListData> result = (ResponseResult<VideoListData>) message.obj;
			VideoListData videoListData = result.getData();
			if (videoListData != null) {
				videoList = videoListData.getVideo_list();
				if (videoList != null) {
					if (videoList != null && videoList.size() > 0) {
						updateVideoList();
					}
				}
			}
		}
	}

	@Override
	public void handleCommunicationMessageOfFailure(Message msg) {
		if (msg != null && msg.obj != null) {
			if (msg.obj instanceof String) {
				getBaseActivity().displayToast(msg.obj.toString());
			} else if (msg.obj instanceof AppException) {
				AppException e = (AppException) msg.obj;
				switch (e.getType()) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
					onHttpError();
					break;
				}
			}

		}
	}
	
	/**
	 * Passes this category's name and id to the search screen and records that search was opened
	 * from a subcategory.
	 */
	View.OnClickListener searchViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getBaseActivity(), SearchActivity.class);
			intent.putExtra("title_key", mCategory.getCategory_name());
			intent.putExtra("categoryId_key", mCategory.getCategory_id());
			startActivity(intent);
			PeldarioApplication.getInstance().getPeldarioAnalytics().openSearch(Analytics.OpenSearchEnum.SubCatory);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nextlevelinfo_fragment, container, false);
		searchTitleTx = (TextView)view.findViewById(R.id.search_title_tx);
		// title is set in onCreate, which the fragment lifecycle runs before onCreateView.
		searchTitleTx.setText(getBaseActivity().getString(R.string.search_title, title));
		searchView = view.findViewById(R.id.search_view);
		searchView.setOnClickListener(searchViewListener);
		mListView = (ExpandableListView) view.findViewById(R.id.nextleveinfo_lv);
	
		// Always returns false, so every group click expands or collapses. A category with no
		// units is also passed to the host activity, and every click is recorded.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Category category = (Category) parent.getExpandableListAdapter().getGroup(groupPosition);
				if (category.getUnit_list()!= null && category.getUnit_list().size() > 0 ) {
					// 统计分类
					PeldarioApplication.getInstance().getPeldarioAnalytics().SelectCategory(category.getCategory_id(), category.getCategory_name());
				}
				else {
					mCallback.onClick(category);	
					PeldarioApplication.getInstance().getPeldarioAnalytics().SelectCategory(category.getCategory_id(), category.getCategory_name());
				}
				
				return false;
					
			}
		});
		// The color sent with the unit comes from this fragment's category, not from the group
		// that was clicked.
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				Unit unit = (Unit) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				Intent intent = new Intent(getBaseActivity(), UnitListActivity.class);
				intent.putExtra("CategoryId", unit.getUnit_id());
				intent.putExtra("CategoryName", unit.getUnit_name());
				intent.putExtra("categoryColor", mCategory.getCategory_color());
				startActivity(intent);
				PeldarioApplication.getInstance().getPeldarioAnalytics().SelectCategory(unit.getUnit_id(), unit.getUnit_name());

				return false;
			}
		});
		// 网络错误显示
		connectErrorView = view.findViewById(R.id.connect_error_layout);
		connectErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retries the same request that getResponseData chose for this category.
				if (mCategory != null) {
					getResponseData();	
				}
			}
		});
		
		// Reattaches the existing category adapter when the view is rebuilt, because no new reply
		// will arrive to do it.
		if (categoryAdatper != null) {
			updateCategoryList();
		}
		return view;
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (NavFragment.OnSubCategoryOnclickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}
	
	
	NavFragment.OnSubCategoryOnclickListener mCallback;	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must contain a Category under "category", because its id, level and name
		// are read directly on the next lines.
		mCategory = (Category) getArguments().getSerializable("category");
		categoryColor = getArguments().getString("categoryColor");
		id_2 = mCategory.getCategory_id();
		level = mCategory.getLevel();
		title = mCategory.getCategory_name();
		getResponseData();

	}
	
	
	private void getResponseData() {
		//如果有下级
		if (mCategory.isHas_next_level()) {
			GetCategoryForm form = new GetCategoryForm();
			form.setCategory_id(mCategory.getCategory_id());
			form.setCategory_level(String.valueOf(mCategory.getLevel() +1)) ;
			requestCategoryKey = UUID.randomUUID().toString();
			AppContext.getCategory(form, this,requestCategoryKey);
		} else {
		// 如果没有下级		
			GetVideoListByCategoryForm form = new GetVideoListByCategoryForm();
			form.setCategory_id(mCategory.getCategory_id());			
			requestVideoListKey = UUID.randomUUID().toString();		
			AppContext.getVideoList(form, this,requestVideoListKey);
		}
	}
	/**
	 * Creates the adapter once, from the first non-empty category list and the category color, and
	 * then sets it on the current list view on every call.
	 */
	private void updateCategoryList() {
		if (categoryAdatper == null) {
			categoryAdatper = new SubCategoryAdatper(getBaseActivity(), categoryList, categoryColor);
		}
		mListView.setAdapter(categoryAdatper);
	}
	
	/**
	 * Like updateCategoryList, this creates the adapter only once. Each call to getResponseData sends
	 * only one of the two requests.
	 */
	private void updateVideoList() {
		// Inserts a new ListView at index 0 of the expandable list's parent, using the same layout
		// params, and hides the expandable list so the videos take its place.
		if (videoAdapter == null) {
			videoAdapter = new VideoAdapter(getBaseActivity(), videoList);
			ListView videoListView = new ListView(getBaseActivity());
			videoListView.setAdapter(videoAdapter);
			((ViewGroup) mListView.getParent()).addView(videoListView, 0, mListView.getLayoutParams());
			mListView.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onResume() {
		if (actionbar != null) {
			actionbar.show();	
		}
		super.onResume();
	}
	
	private void onHttpError() {
		showConnectErrorView();
	}

	private void showConnectErrorView() {
		connectErrorView.setVisibility(View.VISIBLE);
	}

	private void hideConnectErrorView() {
		connectErrorView.setVisibility(View.GONE);
	}
}
