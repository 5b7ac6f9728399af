/*
 * Shows the K12 subjects as the groups of an expandable list and routes taps on them. onCreate
 * builds the adapter over categoryList and sends the category request before any view exists. A
 * reply whose key matches the latest request refills that list, while a listed failure type
 * reveals a retry view that resends with a new key. A subject with units expands to show them, a
 * subject without units goes to the host through OnSubCategoryOnclickListener, and a tapped unit
 * opens UnitListActivity. The host activity must implement that listener, or onAttach throws.
 */
package com.peldario.base.core.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.peldario.base.config.PeldarioConfig;
import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.Category;
import com.peldario.base.core.base.bean.Unit;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.GetCategoryForm;
import com.peldario.base.core.base.network.response.CategoryListData;
import com.peldario.base.core.ui.SearchActivity;
import com.peldario.base.core.ui.UnitListActivity;
import com.peldario.base.core.ui.adapter.SubCategoryAdatper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * K12 学科列表 (the nav tab in K12 mode). Same layout and adapter as NavFragment: a subject with
 * units expands, one without is handed to the host.
 */
public class K12SubjectFragment extends BaseFragment {

	/**
	 * Null until onCreateView runs, which is why hideConnectErrorView checks it before use.
	 */
	private View connectErrorView;// 网络错误
	private ExpandableListView subjectListView;

	private GetCategoryForm form;
	private ArrayList<Category> categoryList = new ArrayList<Category>();
	private SubCategoryAdatper categoryAdatper;

	/**
	 * Key of the latest category request; each load makes a new random one, so a late reply to an
	 * earlier request is dropped.
	 */
	private String requestKey;

	OnSubCategoryOnclickListener mCallback;

	public interface OnSubCategoryOnclickListener {
		public void onClick(Category category);
		public void setActionBarTitle(String title);
	}

	@Override
	public void handleCommunicationMessage(Message msg) {
		hideConnectErrorView();
		// Replies carry the key they were sent with, and only the current one is used; a null
		// category list leaves the shown subjects unchanged.
		if (requestKey.equals(msg.getData().getString("request_key"))) {
			ResponseResult<CategoryListData> result = (ResponseResult<CategoryListData>) msg.obj;
			ArrayList<Category> data = result.getData().getCategory_list();
			if (data != null) {
				categoryList.clear();
				categoryList.addAll(data);
				categoryAdatper.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void handleCommunicationMessageOfFailure(Message msg) {
		// Only the listed AppException types show the retry view and skip the base handling; other
		// types, and failures that carry no AppException, go to the base class.
		if (msg != null && msg.obj instanceof AppException) {
			// Network-type errors show the retry view, as in NavFragment.
			switch (((AppException) msg.obj).getType()) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
				connectErrorView.setVisibility(View.VISIBLE);
				return;
			}
		}
		super.handleCommunicationMessageOfFailure(msg);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Keeps the host as the click target; a host of another type fails here, with a
			// message naming it.
			mCallback = (OnSubCategoryOnclickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSubCategoryOnclickListener");
		}
	}

	/**
	 * The subjects are the top level of the K12 tree, asked for with an empty category id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter keeps this list, so replies only refill it.
		categoryAdatper = new SubCategoryAdatper(getBaseActivity(), categoryList, null);
		// The same form object is reused for every retry, always with the empty id.
		form = new GetCategoryForm();
		form.setCategory_id("");
		loadSubjects();
	}

	private void loadSubjects() {
		requestKey = UUID.randomUUID().toString();
		AppContext.getCategory(form, this, requestKey);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nav_fragment, container, false);
		subjectListView = (ExpandableListView) view.findViewById(R.id.nav_listview);

		connectErrorView = view.findViewById(R.id.connect_error_layout);
		connectErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the retry view before resending; a new failure shows it again.
				v.setVisibility(View.GONE);
				loadSubjects();
			}
		});

		view.findViewById(R.id.search_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens search with the configured title and records that it was opened from the
				// first directory level.
				Intent intent = new Intent();
				intent.putExtra("title_key", PeldarioConfig.SEARCH_TITLE);
				intent.setClass(getBaseActivity(), SearchActivity.class);
				startActivity(intent);
				PeldarioApplication.getInstance().getPeldarioAnalytics().openSearch(Analytics.OpenSearchEnum.FirstDirectory);
			}
		});
		TextView searchTitleTx = (TextView) view.findViewById(R.id.search_title_tx);
		searchTitleTx.setText(getBaseActivity().getString(R.string.search_title, PeldarioConfig.SEARCH_TITLE));

		subjectListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Category category = (Category) parent.getExpandableListAdapter().getGroup(groupPosition);
				PeldarioApplication.getInstance().getPeldarioAnalytics().SelectCategory(category.getCategory_id(), category.getCategory_name());
				// false lets a subject with units expand
				if (category.getUnit_list() != null && category.getUnit_list().size() > 0) {
					return false;
				}
				// Returning true marks the tap as handled, so the group neither expands nor
				// collapses.
				mCallback.onClick(category);
				return true;
			}
		});
		subjectListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				SubCategoryAdatper adapter = (SubCategoryAdatper) parent.getExpandableListAdapter();
				Category category = adapter.getGroup(groupPosition);
				Unit unit = adapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent(getBaseActivity(), UnitListActivity.class);
				intent.putExtra("CategoryId", unit.getUnit_id());
				intent.putExtra("CategoryName", unit.getUnit_name());
				// The unit screen gets the unit's id and name under the category keys, plus the
				// parent subject's color.
				intent.putExtra("categoryColor", category.getCategory_color());
				startActivity(intent);
				PeldarioApplication.getInstance().getPeldarioAnalytics().SelectCategory(unit.getUnit_id(), unit.getUnit_name());
				return false;
			}
		});
		// The adapter was made in onCreate, so subjects from a reply that came before the view
		// existed are already in it.
		subjectListView.setAdapter(categoryAdatper);
		return view;
	}

	private void hideConnectErrorView() {
		if (connectErrorView != null) {
			connectErrorView.setVisibility(View.GONE);
		}
	}
}
