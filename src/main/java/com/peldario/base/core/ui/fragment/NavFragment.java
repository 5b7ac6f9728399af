/*
 * Loads the top-level category list from the network and shows it in an expandable list, with a
 * search entry and a retry view for network errors. onCreate sends the category request tagged
 * with a random key, and handleCommunicationMessage accepts only a response carrying the latest
 * key before filling categoryList and building the adapter once. A failure either shows a toast or
 * shows the connect-error view, and clicking that view sends the request again under a new key. A
 * group click either expands a category that has units or passes the category to the host
 * activity, which onAttach requires to implement OnSubCategoryOnclickListener.
 */
package com.peldario.base.core.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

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

public class NavFragment extends BaseFragment {

	/**
	 * Shown by onHttpError and hidden by every successful message; clicking it hides it and
	 * resends the category request.
	 */
	private View connectErrorView;// 网络错误
	private ExpandableListView navListView;


	/**
	 * Built once in onCreate and reused by the retry click, so a retry repeats the same category
	 * id.
	 */
	private GetCategoryForm form;
	/**
	 * Null until the first usable response arrives. After that, later responses refill this same
	 * list object instead of replacing it.
	 */
	private ArrayList<Category> categoryList;
	private NavAdapter navAdapter;
	private SubCategoryAdatper categoryAdatper;

	/**
	 * Key of the most recent category request. It is replaced before each send, so a late reply to
	 * an older request fails the equality check below and is ignored.
	 */
	private String requestKey;
	private View searchView;
	private TextView searchTitleTx;


	@Override
	public void handleCommunicationMessage(Message msg) {
		hideConnectErrorView();
		String getRequestKey = msg.getData().getString("request_key");

		// 获取分类请求
		if (requestKey.equals(getRequestKey)) {
			ResponseResult<CategoryListData> result = (ResponseResult<CategoryListData>) msg.obj;

			CategoryListData categoryListData = result.getData();
			if (categoryListData != null) {
				ArrayList<Category> data = categoryListData.getCategory_list();
				if (data != null) {
					// 更新列表
					if (categoryList != null) {
						categoryList.clear();
						categoryList.addAll(data);
					} else {
						categoryList = data;
					}
					// 更新界面
					updateContentView();
					
				}
			}
		}
	}

	@Override
	public void handleCommunicationMessageOfFailure(Message msg) {
		if (msg != null && msg.obj != null) {
			if (msg.obj instanceof String) {
				this.getBaseActivity().displayToast(msg.obj.toString());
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

	// 搜索按钮监听
	View.OnClickListener searchViewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("title_key",
					"酷学习");
			intent.setClass(getBaseActivity(), SearchActivity.class);
			startActivity(intent);
			PeldarioApplication.getInstance().getPeldarioAnalytics().openSearch(Analytics.OpenSearchEnum.FirstDirectory);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.nav_fragment, container, false);


		navListView = (ExpandableListView) view.findViewById(R.id.nav_listview);

		// 网络错误显示
		connectErrorView = view.findViewById(R.id.connect_error_layout);
		connectErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.setVisibility(View.GONE);
				// 请求分类
				requestKey = UUID.randomUUID().toString();
				AppContext.getCategory(form, NavFragment.this,requestKey);
			}
		});

		// 搜索view 
		searchView = view.findViewById(R.id.search_view);
		searchView.setOnClickListener(searchViewListener);
		//搜索text
		searchTitleTx = (TextView) view.findViewById(R.id.search_title_tx);
		searchTitleTx.setText(getBaseActivity().getString(R.string.search_title, "酷学习"));

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		
		// When the view is rebuilt after the first load, the adapter kept in the field is attached
		// again at once. Otherwise updateContentView attaches one when data arrives.
		initListView();
		if (categoryAdatper != null) {
			navListView.setAdapter(categoryAdatper);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 启动时加载一级分类列表
		form = new GetCategoryForm();
		if (isK12App()) {
			form.setCategory_id("");
		}else {
			form.setCategory_id("0");
		}		
		requestKey = UUID.randomUUID().toString();
		AppContext.getCategory(form, this, requestKey);
	}

	private void initListView() {
		// 点击后不自动展开列表
		navListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Category category = (Category) parent.getExpandableListAdapter().getGroup(groupPosition);
				boolean result = true;
				if (category.getUnit_list()!= null && category.getUnit_list().size() > 0 ) {
					// 拦截事件   返回false则展开group 		统计分类
					result = false;
					PeldarioApplication.getInstance().getPeldarioAnalytics().SelectCategory(category.getCategory_id(), category.getCategory_name());
				}
				else {
					mCallback.onClick(category);		
					PeldarioApplication.getInstance().getPeldarioAnalytics().SelectCategory(category.getCategory_id(), category.getCategory_name());

					result = true;
				}
				
				return result;
			}

		});
		// 子item点击事件
		navListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				SubCategoryAdatper adapter = (SubCategoryAdatper) parent.getExpandableListAdapter();
				Category categroy = (Category) adapter.getGroup(groupPosition);
				Unit unit = (Unit) adapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent(getBaseActivity(), UnitListActivity.class);
				intent.putExtra("CategoryId", unit.getUnit_id());
				intent.putExtra("CategoryName", unit.getUnit_name());
				intent.putExtra("categoryColor", categroy.getCategory_color());
				startActivity(intent);
				PeldarioApplication.getInstance().getPeldarioAnalytics().SelectCategory(unit.getUnit_id(), unit.getUnit_name());

				
				return false;
			}
		});

		
	}

	/**
	 * Creates and attaches the adapter only on the first usable response. Later calls do nothing,
	 * because handleCommunicationMessage has already refilled categoryList in place.
	 */
	private void updateContentView() {
		if (categoryAdatper == null) {
			categoryAdatper = new SubCategoryAdatper(getBaseActivity(), categoryList, null);
			navListView.setAdapter(categoryAdatper);
		}

	}

	/**
	 * Assigned in onAttach to the host activity; the group click listener calls it.
	 */
	OnSubCategoryOnclickListener mCallback;
	
	public interface OnSubCategoryOnclickListener {
		public void onClick(Category category);
		public void setActionBarTitle(String title);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnSubCategoryOnclickListener) activity;
		}catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * 一级目录列表
	 *
	 */
	class NavAdapter extends BaseExpandableListAdapter {

		private ArrayList<Category> mCategoryList;
		private Context mContext;
		private String categoryColor;
		private LayoutInflater inflater;
		class ViewHolder {
			View colorView;
			TextView navNameTx;
		}

		public NavAdapter(Context context, ArrayList<Category> categrogyList, String color) {
			mContext = context;
			mCategoryList = categrogyList;
			inflater = LayoutInflater.from(mContext);
			categoryColor = color;
		}

		@Override
		public int getGroupCount() {
			return mCategoryList.size();
		}

		/**
		 * Reporting zero children means no group of this adapter ever expands.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		@Override
		public Category getGroup(int groupPosition) {
			return mCategoryList.get(groupPosition);
		}

		@Override
		public Unit getChild(int groupPosition, int childPosition) {
			// Casts the unit at the given position in the group category's unit list.
			return (Unit) getGroup(groupPosition).getUnit_list().get(childPosition);
		}

		/**
		 * Every id is 0, and hasStableIds returns false so the list does not rely on them.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Category category = getGroup(groupPosition);
			if (convertView == null) {
				convertView = LayoutInflater.from(getBaseActivity()).inflate(
						R.layout.nav_item, null);
				ViewHolder holder = new ViewHolder();
				holder.colorView = convertView.findViewById(R.id.color_view);
				holder.navNameTx = (TextView) convertView.findViewById(R.id.nav_name);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder)convertView.getTag();

			holder.navNameTx.setText(category.getCategory_name());
	
			
			StateListDrawable sd = new StateListDrawable();  

			
			convertView.setBackgroundDrawable(sd);
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			final Unit unit = getChild(groupPosition, childPosition);
			childHolderView childHolder;
			if (convertView == null) {
				childHolder = new childHolderView();
				convertView = inflater.inflate(R.layout.unit_child_item, null);
				childHolder.unitNameTx = (TextView) convertView.findViewById(R.id.unit_name_tx);
				childHolder.unitOriginPriceTx = (TextView) convertView.findViewById(R.id.unit_origin_price_tx);
				childHolder.unitActualPriceTx = (TextView) convertView.findViewById(R.id.unit_actual_price_tx);

				convertView.setTag(childHolder);
			}
			
			childHolder = (childHolderView) convertView.getTag();	
			childHolder.unitNameTx.setText(unit.getUnit_name());
			
			// 全价
		
			if (unit.isPurchased()) {
				childHolder.unitOriginPriceTx.setText("已购买");
				childHolder.unitActualPriceTx.setVisibility(View.GONE);
			}else {
				if (unit.getDiscount() == 100) {
					childHolder.unitActualPriceTx.setVisibility(View.GONE);
					childHolder.unitOriginPriceTx.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
					
				}else {		
					childHolder.unitActualPriceTx.setVisibility(View.VISIBLE);
					childHolder.unitActualPriceTx.setText("￥"+ unit.getActual_price());
					childHolder.unitOriginPriceTx.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
				}
				childHolder.unitOriginPriceTx.setText("￥"+ unit.getOrigin_price());
				childHolder.unitOriginPriceTx.setVisibility(View.GONE);
				childHolder.unitActualPriceTx.setVisibility(View.GONE);

			}		
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		
		/**
		 * Holds the three text views of a unit row so recycled child views skip findViewById.
		 */
		class childHolderView {
			TextView unitNameTx;
			TextView unitOriginPriceTx;
			TextView unitActualPriceTx;
		}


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


	/**
	 * Only logs the lifecycle event to standard output.
	 */
	@Override
	public void onPause() {
		super.onPause();
		System.out.println("NavFargment onPause");
	}

	@Override
	public void onStart() {
		super.onStart();
		System.out.println("NavFargment onStart");
	}

}
