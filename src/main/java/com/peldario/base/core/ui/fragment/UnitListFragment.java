/*
 * Lists the units of one category. onCreate reads the category from the arguments written by
 * newInstance and sends the request for its units; the reply, matched by request key in
 * handleCommunicationMessage, fills the list view through a UnitListAdapter. Tapping a unit opens
 * UnitDetailActivity with its id, name and the category color, and the search header opens
 * SearchActivity with this category's name and id.
 */
package com.peldario.base.core.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.Unit;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.GetVideoListByCategoryForm;
import com.peldario.base.core.base.network.response.UnitListData;
import com.peldario.base.core.ui.SearchActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.adapter.UnitListAdapter;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 讲座列表
 * 
 */
public class UnitListFragment extends BaseFragment {
	/**
	 * Regenerated for each request, so only the reply to the latest one is handled.
	 */
	private String requestUnitListKey = UUID.randomUUID().toString();
	private static final String ARG_CATEGORY_ID = "categoryId";
	private static final String ARG_CATEGORY_NAME = "categoryName";
	private static final String ARG_CATEGORY_COLOR = "categoryColor";

	private String mCategoryId;
	private String mCategoryName;
	private String mCategoryColor;
	private UnitListData mUnitListData;
	private ArrayList<Unit> mUnitList;
	private ListView mUnitListView;

	private View searchView;

	private UnitListAdapter mUnitListAdapter;
	private OnFragmentInteractionListener mListener;
	private TextView searchTitleTx;

	/**
	 * 使用此工厂方法创建UnitListFragment的新实例
	 * 
	 * @param categoryId
	 *            分类ID
	 * @param categoryName
	 *            分类名称
	 * @param categoryColor
	 *            分类颜色
	 * @return 一个UnitListFragment的新实例
	 */
	public static UnitListFragment newInstance(String categoryId,
			String categoryName, String categoryColor) {
		UnitListFragment fragment = new UnitListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_CATEGORY_ID, categoryId);
		args.putString(ARG_CATEGORY_NAME, categoryName);
		args.putString(ARG_CATEGORY_COLOR, categoryColor);
		fragment.setArguments(args);
		return fragment;
	}

	public UnitListFragment() {
		// Required empty public constructor
	}

	@Override
	public void handleCommunicationMessage(Message msg) {
		String request_key = msg.getData().getString("request_key");
		if (requestUnitListKey.equals(request_key)) {
			ResponseResult<UnitListData> responseResult = (ResponseResult<UnitListData>) msg.obj;
			mUnitListData = responseResult.getData();
			// A null body or a null or empty list leaves the list view as it was; no other state
			// changes except mUnitListData.
			if (mUnitListData != null) {
				mUnitList = mUnitListData.getUnit_list();
				if (mUnitList != null && mUnitList.size() > 0) {
					updateUnitList();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mCategoryId = getArguments().getString(ARG_CATEGORY_ID);
			mCategoryName = getArguments().getString(ARG_CATEGORY_NAME);
			mCategoryColor = getArguments().getString(ARG_CATEGORY_COLOR);
		}
		// The request is sent from onCreate, once per fragment instance, after the category id has
		// been read from the arguments.
		getUnitListByCategoryId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_unit_list,
				null);

		searchTitleTx = (TextView) view.findViewById(R.id.search_title_tx);
		// The category name is filled into the search_title string resource as its format
		// argument.
		searchTitleTx.setText(getBaseActivity().getString(R.string.search_title,mCategoryName));
		searchView = view.findViewById(R.id.search_view);
		searchView.setOnClickListener(searchViewListener);
		mUnitListView = (ListView) view.findViewById(R.id.unit_listview);
		mUnitListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item is read through the adapter, so the position maps straight to
						// the Unit shown in that row.
						Unit unit = (Unit) parent.getAdapter().getItem(position);
						Intent intent = new Intent(getBaseActivity(),
								UnitDetailActivity.class);
						intent.putExtra("unitId", unit.getUnit_id());
						intent.putExtra("unitName", unit.getUnit_name());
						intent.putExtra("categoryColor", mCategoryColor);
						startActivity(intent);

						// Analytics failures are swallowed so they cannot block opening the unit.
						try{
							PeldarioApplication.getInstance().getPeldarioAnalytics().selectUnit(Analytics.SelectUnitEntranceEnum
									.CategoryVideoList, unit.getUnit_id(), unit.getUnit_name());
						}catch(Exception e){
						}
					}
				});
		
		// When the view is rebuilt after a reply already arrived, the adapter built then is bound
		// to the new list view.
		if (mUnitListAdapter != null) {
			mUnitListView.setAdapter(mUnitListAdapter);
		}
		return view;
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * 通过分类ID获取讲座列表
	 */
	private void getUnitListByCategoryId() {
		GetVideoListByCategoryForm form = new GetVideoListByCategoryForm();
		form.setCategory_id(mCategoryId);
		requestUnitListKey = UUID.randomUUID().toString();
		AppContext.getUnitListByCategoryId(form, this, requestUnitListKey);
	}

	private void updateUnitList() {
		// The adapter is built only once; onCreateView binds it to each new list view. Later calls keep the adapter that holds the
		// first mUnitList.
		if (mUnitListAdapter == null) {
			mUnitListAdapter = new UnitListAdapter(getBaseActivity(),mUnitList);

			mUnitListView.setAdapter(mUnitListAdapter);
		}
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

	View.OnClickListener searchViewListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(getBaseActivity(), SearchActivity.class);
			// Search carries this category's name and id, and the open is recorded as coming from
			// the unit list.
			intent.putExtra("title_key" , mCategoryName);
			intent.putExtra("categoryId_key" , mCategoryId);
			startActivity(intent);
			PeldarioApplication.getInstance().getPeldarioAnalytics().openSearch(Analytics.OpenSearchEnum.UnitList);
		}
	};
}
