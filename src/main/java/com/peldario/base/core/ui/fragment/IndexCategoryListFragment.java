/*
 * Shows one category's items as a paged list, fetching pages from the server as the user scrolls
 * to the bottom and appending them. A single request form is kept across pages. After each
 * non-empty page its start index is set to the number of items held, so the next request continues
 * from there. The host activity must implement the scroll-listener interface, which is told on
 * every scroll whether the list sits at its top. Tapping an item opens either a unit detail screen
 * or a web page, depending on the item's type.
 */
package com.peldario.base.core.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.Banner;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.GetRaterVideoListForm;
import com.peldario.base.core.base.network.requestForm.OpenNewsForm;
import com.peldario.base.core.base.network.response.VideoListData;
import com.peldario.base.core.ui.BannerUrlActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.YouzanWebActivity;
import com.peldario.base.core.ui.adapter.IndexCategoryAdapter;

import github.chenupt.dragtoplayout.AttachUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.UUID;

public class IndexCategoryListFragment extends BaseFragment {
	/**
	 * Argument key that newInstance writes and onCreate reads back.
	 */
	private static final String KEY_CATEGORY_ID = "category_id";

	private String mCategoryId;

	private ListView mCategoryListView;

	private OnListViewScrollListener mListener;

	private IndexCategoryAdapter mAdapter;

	private ArrayList<PeldarioVideo> mCategoryVideoList;

	private GetRaterVideoListForm form;

	/**
	 * Regenerated before each page request; replies carrying any other key are ignored by both
	 * handlers.
	 */
	private String request_key_getRaterVideoList = UUID.randomUUID().toString();

	private LoadMoreListViewContainer mLoadMoreListViewContainer;

	/**
	 * Passes the category id through the fragment arguments, so it survives recreation of the
	 * fragment.
	 */
	public static IndexCategoryListFragment newInstance(String categoryId) {
		IndexCategoryListFragment fragment = new IndexCategoryListFragment();
		Bundle args = new Bundle();
		args.putString(KEY_CATEGORY_ID, categoryId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void handleCommunicationMessage(Message message) {
		String request = message.getData().getString("request_key");
		if (request_key_getRaterVideoList.equals(request)) {
			ResponseResult<VideoListData> result = (ResponseResult) message.obj;
			VideoListData videoListData = result.getData();

			ArrayList<PeldarioVideo> responseVideoList = videoListData
					.getVideo_list();
			if (this.mCategoryVideoList == null) {
				this.mCategoryVideoList = new ArrayList<PeldarioVideo>();
			}
			// Example: 20 items held and a reply of 10 gives 30 items and a next start index of
			// 30. An empty or null page instead shows a toast and reports the end to the footer,
			// with flags different from those of a full page.
			if (responseVideoList != null && responseVideoList.size() > 0) {
				this.mCategoryVideoList.addAll(responseVideoList);
				form.setStartIndex(mCategoryVideoList.size());
				updateListView();
				mLoadMoreListViewContainer.loadMoreFinish(false, true);
			}else{
				getBaseActivity().displayToast("没有更多的课程了");
				mLoadMoreListViewContainer.loadMoreFinish(true, false);
			}
		}

	}

	@Override
	public void handleCommunicationMessageOfFailure(Message message) {
		// Base failure handling runs first; a failed page fetch then puts the footer into its
		// error state.
		super.handleCommunicationMessageOfFailure(message);
		String request = message.getData().getString("request_key");
		if (request_key_getRaterVideoList.equals(request)) {
			mLoadMoreListViewContainer.loadMoreError(0, "");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mCategoryId = getArguments().getString(KEY_CATEGORY_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.index_category_list_item, null);
		mCategoryListView = (ListView) view
				.findViewById(R.id.category_listview);
		mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				PeldarioVideo peldarioVideo = (PeldarioVideo) adapterView
						.getAdapter().getItem(position);
				// Type 1 items open the unit detail screen and report the unit selection; type 2
				// items are news links; any other type does nothing on tap.
				if (peldarioVideo.getType() == 1) {
					Intent intent = new Intent(getBaseActivity(),
							UnitDetailActivity.class);
					intent.putExtra("unitId", peldarioVideo.getUnit_id());
					intent.putExtra("unitName", peldarioVideo.getUnit_name());
					intent.putExtra("categoryColor",
							peldarioVideo.getSubject_color());
					intent.addFlags(268435456);
					startActivity(intent);

					// Analytics errors are caught here, so they cannot disturb navigation that has
					// already started.
					try {
						String unitId = peldarioVideo.getUnit_id();
						String unitName = peldarioVideo.getUnit_name();
						PeldarioApplication
								.getInstance()
								.getPeldarioAnalytics()
								.selectUnit(
										Analytics.SelectUnitEntranceEnum.IndexVideoList,
										unitId, unitName);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (peldarioVideo.getType() == 2) {
					OpenNewsForm form = new OpenNewsForm();
					form.setNews_id(peldarioVideo.getNews_id());

					// Tells the server the news item was opened. Its fresh key matches no field,
					// so the reply is ignored by this fragment.
					AppContext.openNews(form, IndexCategoryListFragment.this,
							UUID.randomUUID().toString());

					Intent intent = new Intent();
					// Links containing this substring open in YouzanWebActivity and all others in
					// BannerUrlActivity; both receive the same Banner and extras.
					if (peldarioVideo.getNews_link().contains("koudaitong")) {
						intent.setClass(getBaseActivity(),
								YouzanWebActivity.class);
					} else {
						intent.setClass(getBaseActivity(),
								BannerUrlActivity.class);
					}
					Banner banner = new Banner();
					banner.setVideo_desc(peldarioVideo.getNews_desc());
					banner.setActivityUrl(peldarioVideo.getNews_link());
					banner.setVideo_title(peldarioVideo.getVideo_title());
					banner.setVideo_image(peldarioVideo.getVideo_image());
					intent.putExtra("banner", banner);
					intent.putExtra("cheese_description_url",
							peldarioVideo.getNews_link());
					intent.putExtra("title", peldarioVideo.getVideo_title());
					startActivity(intent);
				}
			}
		});
		mLoadMoreListViewContainer = (LoadMoreListViewContainer) view
				.findViewById(R.id.load_more_list_view_container);
		mLoadMoreListViewContainer.useDefaultFooter();
		mLoadMoreListViewContainer.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Reports on every scroll whether the list is at its top, using AttachUtil on the
				// scrolled view.
				mListener.onCategoryListViewScroll(AttachUtil
						.isAdapterViewAttach(view));
			}

			public void onScrollStateChanged(AbsListView absListView, int i) {
			}
		});
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// No page is requested until the form exists; the first load in onCreateView
				// creates it.
				if (form != null) {
					getCategoryList();
				}
			}
		});
		// Reattaches an adapter kept from an earlier view, so the items already loaded reappear.
		if (mAdapter != null) {
			mCategoryListView.setAdapter(mAdapter);
		}
		// A page is requested each time the view is created, starting at the form's current start
		// index.
		getCategoryList();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time if the host does not implement the listener, because onScroll
			// calls mListener without a null check.
			mListener = (OnListViewScrollListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Creates the adapter over mCategoryVideoList on first use. Later pages are appended to that
	 * same list, so notifying the adapter is enough.
	 */
	private void updateListView() {
		if (mCategoryVideoList == null) {
			mCategoryVideoList = new ArrayList<PeldarioVideo>();
		}
		if (mAdapter == null) {
			mAdapter = new IndexCategoryAdapter(getBaseActivity(),
					mCategoryVideoList);
			mCategoryListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The form is built once with the category id and then reused, so the start index carries over
	 * between pages.
	 */
	private void getCategoryList() {
		if (form == null) {
			form = new GetRaterVideoListForm();
			form.setRasterId(mCategoryId);
		}
		request_key_getRaterVideoList = UUID.randomUUID().toString();
		AppContext.getRaterVideoList(form, this,
				request_key_getRaterVideoList);
	}

	public interface OnListViewScrollListener {
		public void onCategoryListViewScroll(boolean atTop);
	}

	public View getListView() {
		return mCategoryListView;
	}

	/**
	 * Returns the category id as the title.
	 */
	public String getTitle() {
		return mCategoryId;
	}
}
