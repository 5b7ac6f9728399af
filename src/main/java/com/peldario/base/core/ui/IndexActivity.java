/*
 * Shows a video feed: a pull-to-refresh list of videos under an auto-scrolling banner header, with
 * a radio group choosing between two feeds. Each request goes out through AppContext with a fresh
 * random key. handleCommunicationMessage matches the reply's "request_key" against the current
 * keys, so replies to superseded requests fall through unhandled. The shared form carries the feed
 * type and the start index. Successful video pages append to videoList and advance the index by
 * one page, while pull-down, a tab change or creation restart it at zero. Failures on the first
 * page show a tappable error view that re-issues the requests.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.ContainViewPagerHeaderListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldario.base.core.R;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.bean.Banner;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.GetVideoListForm;
import com.peldario.base.core.base.network.response.BannerListData;
import com.peldario.base.core.base.network.response.VideoListData;
import com.peldario.base.core.ui.adapter.RecommendAdapter;
import com.peldario.base.core.ui.adapter.VideoAdapter;
import com.peldario.base.core.ui.fragment.BaseFragment;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.view.AutoScrollViewPager;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.UUID;

public class IndexActivity extends BaseFragment {
	private final String TAG = "IndexActivity";
	/**
	 * Page size sent in the form and also the step added to the start index after each video page:
	 * from 0, a first page moves it to 10; the next pull-up asks from 10 and then moves it to 20.
	 */
	private final int MAX_VIDEO_COUNT = 10;
	private PullToRefreshListView mPullRefreshListView;
	private RadioGroup videoTypeRadioGroup;
	/**
	 * Shared request state: type 1 selects the latest feed and any other value the hottest; the
	 * radio listener replaces it and pull-down resets its index to 0.
	 */
	private GetVideoListForm form;
	private AutoScrollViewPager recommendViewPager;
	private CirclePageIndicator indicator;
	/**
	 * Each key holds the random id of the most recent request of its kind; the hottest key stays
	 * null until that feed is first requested.
	 */
	private String request_key_getLatestVideo;
	private String request_key_getHottestVideo;
	private String request_key_getRecommendVideo;
	private VideoAdapter adapter;
	/**
	 * Pages received since the last reset, in arrival order; it is also the list the current
	 * VideoAdapter shows, so it is nulled together with adapter.
	 */
	private ArrayList<PeldarioVideo> videoList;
	private View searchBtn;

	private ArrayList<Banner> recommendList;
	private ContainViewPagerHeaderListView videolistview;

	private View connectErrorView;

	@Override
	public void handleCommunicationMessage(Message message) {
		// Every successful reply hides the connect-error view, even one whose key no longer
		// matches any branch below.
		hideConnectErrorView();

		String request = message.getData().getString(
				"request_key");
		// The hottest key may still be null, so that branch checks request for null and calls
		// equals on it instead.
		if (request_key_getLatestVideo.equals(request)) {
			mPullRefreshListView.onRefreshComplete();
			@SuppressWarnings("unchecked")
			ResponseResult<VideoListData> responseResult = (ResponseResult<VideoListData>) message.obj;
			VideoListData videoListData = responseResult.getData();
			ArrayList<PeldarioVideo> responseVideoList = videoListData
					.getVideo_list();
			updateResponseListData(responseVideoList);
			// Advances only after the page has been appended, so the next pull-up continues where
			// this page ended.
			form.setStartIndex(form.getStartIndex() + MAX_VIDEO_COUNT);
		} else if (request_key_getRecommendVideo.equals(request)) {
			mPullRefreshListView.onRefreshComplete();
			@SuppressWarnings("unchecked")
			ResponseResult<BannerListData> responseResult = (ResponseResult<BannerListData>) message.obj;
			BannerListData videoListData = responseResult.getData();
			// Banner replies replace the header content rather than appending to it.
			ArrayList<Banner> recommendList = videoListData.getVideo_list();
			updateRecommendListData(recommendList);
		} else if (request != null && request.equals(request_key_getHottestVideo)) {
			mPullRefreshListView.onRefreshComplete();
			@SuppressWarnings("unchecked")
			ResponseResult<VideoListData> responseResult = (ResponseResult<VideoListData>) message.obj;
			VideoListData videoListData = responseResult.getData();
			ArrayList<PeldarioVideo> responseVideoList = videoListData
					.getVideo_list();
			updateResponseListData(responseVideoList);
			form.setStartIndex(form.getStartIndex() + MAX_VIDEO_COUNT);
		}
	}

	@Override
	public void handleCommunicationMessageOfFailure(Message msg) {
		mPullRefreshListView.onRefreshComplete();
		if (msg != null) {
			// Only a failure while startIndex is still 0, before any page of the current feed has
			// loaded, gets the toast or error view here; later failures go to the base class
			// handling.
			if (form.getStartIndex() == 0) {
				Bundle bundle = msg.getData();
				Object requestKey = bundle
						.get("request_key");
				if (request_key_getLatestVideo.equals(requestKey)) {
					mPullRefreshListView.onRefreshComplete();
				}

				Object o = msg.obj;
				// A String payload is shown as a toast; AppException types 1 to 4 and 6 show the
				// connect-error view, and other types or payloads show nothing.
				if (o instanceof String) {
					getBaseActivity().displayToast(o.toString());
				} else if (o instanceof AppException) {
					AppException e = (AppException) o;
					switch (e.getType()) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 6:
						onHttpError();
						break;
					default:
						break;
					}
				}
			} else {
				super.handleCommunicationMessageOfFailure(msg);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Any exception while setting the logo is ignored, so creation goes on without it.
		try {
			actionbar.setLogo(getResources().getDrawable(R.drawable.logo_white));
		} catch (Exception e) {
		}
		form = new GetVideoListForm();
		form.setPageSize(MAX_VIDEO_COUNT);
		form.setStartIndex(0);
		form.setType(1);

		// The first latest-feed page and the banners are requested here, before onCreateView; the
		// reply handlers rely on the views created there.
		request_key_getLatestVideo = UUID.randomUUID().toString();
		request_key_getRecommendVideo = UUID.randomUUID().toString();

		AppContext.getLatestVideo(form, this, request_key_getLatestVideo);
		AppContext.getRecommendVideo(form, this, request_key_getRecommendVideo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.index_activity, null);
		initScreenView(v);
		initPullRefreshListView(v);
		return v;
	}

	private void initScreenView(View screenView) {
		connectErrorView = screenView.findViewById(R.id.connect_error_layout);
		// Tapping the error view hides it and repeats the current feed request with the form as it
		// stands, plus the banner request under its existing key.
		connectErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (form != null) {
					v.setVisibility(View.GONE);
					if (form.getType() == 1) {
						request_key_getLatestVideo = UUID.randomUUID()
								.toString();
						AppContext.getLatestVideo(form, IndexActivity.this,
								request_key_getLatestVideo);
					} else {
						request_key_getHottestVideo = UUID.randomUUID()
								.toString();
						AppContext.gethottestVideo(form, IndexActivity.this,
								request_key_getHottestVideo);
					}
					AppContext.getRecommendVideo(form, IndexActivity.this,
							request_key_getRecommendVideo);
				}
			}
		});
		RadioButton newRb = (RadioButton) screenView
				.findViewById(R.id.video_new_radiobtn);
		newRb.setChecked(true);
		videoTypeRadioGroup = (RadioGroup) screenView
				.findViewById(R.id.video_type_rgs);
		videoTypeRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Switching feeds drops the adapter and list and builds a new form, so the
						// next reply creates a new adapter from index 0. Both feed keys are
						// renewed, so a reply still pending for the other feed matches nothing.
						if (checkedId == R.id.video_new_radiobtn) {
							adapter = null;
							videoList = null;
							form = new GetVideoListForm();
							form.setPageSize(10);
							form.setStartIndex(0);
							form.setType(1);
							request_key_getHottestVideo = UUID.randomUUID()
									.toString();
							request_key_getLatestVideo = UUID.randomUUID()
									.toString();
							AppContext.getLatestVideo(form,
									IndexActivity.this,
									request_key_getLatestVideo);
						} else if (checkedId == R.id.video_hot_radiobtn) {
							adapter = null;
							videoList = null;
							form = new GetVideoListForm();
							form.setType(2);
							form.setPageSize(10);
							form.setStartIndex(0);
							request_key_getLatestVideo = UUID.randomUUID()
									.toString();
							request_key_getHottestVideo = UUID.randomUUID()
									.toString();
							AppContext.gethottestVideo(form,
									IndexActivity.this,
									request_key_getHottestVideo);
							// An analytics event is recorded only when the hot tab is chosen.
							MobclickAgent.onEvent(getBaseActivity(),
									"hot_video_onclick");
						}
					}
				});
		searchBtn = screenView.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseActivity(), SearchResultActivity.class);
				intent.putExtra("title_key", "酷学习");
				startActivity(intent);

				MobclickAgent.onEvent(getBaseActivity(), "open_search");
			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initPullRefreshListView(View v) {
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down to reload and pull-up to fetch the next page, both handled by
		// mOnRefreshListener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(mOnRefreshListener);
		LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
		View header = inflater.inflate(R.layout.video_list_header, null);
		recommendViewPager = (AutoScrollViewPager) header
				.findViewById(R.id.recommend_header_viewpager);
		int realwidth = CoolStudyUtil
				.getPixbyPercent(1.0, getBaseActivity(), 0);
		// 16:9 banner height
		int realheight = (int) (realwidth * 0.5625);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, realheight);
		recommendViewPager.setLayoutParams(params);
		indicator = (CirclePageIndicator) header.findViewById(R.id.indicator);
		indicator.setSnap(true);
		indicator.setStrokeWidth(0.0f);
		indicator.setFillColor(0xfff7cb0d);
		indicator.setPageColor(0xffffffff);
		videolistview = mPullRefreshListView.getRefreshableView();
		// The banner pager lives in the list header, so it scrolls together with the videos.
		videolistview.addHeaderView(header);
	}

	private void updateResponseListData(ArrayList<PeldarioVideo> responseVideoList) {
		// A null or empty page leaves the list unchanged and shows a toast; otherwise the items
		// are appended, creating the list first after a reset.
		if (responseVideoList != null) {
			if (responseVideoList.size() == 0) {
				getBaseActivity().displayToast("没有更多视频");
			} else {
				if (videoList == null) {
					videoList = new ArrayList<PeldarioVideo>();
				}
				videoList.addAll(responseVideoList);
				updateVideoListData();
			}
		} else {
			getBaseActivity().displayToast("没有更多视频");
		}
	}

	private void updateVideoListData() {
		// The adapter is built once per reset around the videoList instance, so later appends to
		// that same list only need a change notification.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new VideoAdapter(getBaseActivity(), videoList);
			mPullRefreshListView.setAdapter(adapter);
		}
	}

	private void updateRecommendListData(ArrayList<Banner> videoList) {
		// A null list keeps the current banners; otherwise a new adapter replaces the old one,
		// auto-scroll runs every 5000 ms, and the indicator is bound after the pager has its
		// adapter.
		if (videoList != null) {
			recommendList = videoList;
			RecommendAdapter adatper = new RecommendAdapter(getBaseActivity(),
					this, recommendList);
			recommendViewPager.setAdapter(adatper);
			recommendViewPager.setInterval(5000);
			recommendViewPager.startAutoScroll();
			indicator.setViewPager(recommendViewPager);
		}
	}

	public void toTop() {
		videolistview.setSelection(0);
	}

	PullToRefreshBase.OnRefreshListener2<ContainViewPagerHeaderListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ContainViewPagerHeaderListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ContainViewPagerHeaderListView> refreshView) {
			// Pull-down discards everything loaded and refetches the current feed from index 0;
			// the banners are not refetched.
			adapter = null;
			videoList = null;
			form.setStartIndex(0);
			if (form.getType() == 1) {
				request_key_getLatestVideo = UUID.randomUUID().toString();
				AppContext.getLatestVideo(form, IndexActivity.this,
						request_key_getLatestVideo);
			} else {
				request_key_getHottestVideo = UUID.randomUUID().toString();
				AppContext.gethottestVideo(form, IndexActivity.this,
						request_key_getHottestVideo);
			}

		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ContainViewPagerHeaderListView> refreshView) {
			// Pull-up keeps the form's current start index, which each successful page has already
			// advanced.
			if (form.getType() == 1) {
				request_key_getLatestVideo = UUID.randomUUID().toString();
				AppContext.getLatestVideo(form, IndexActivity.this,
						request_key_getLatestVideo);
			} else {
				request_key_getHottestVideo = UUID.randomUUID().toString();
				AppContext.gethottestVideo(form, IndexActivity.this,
						request_key_getHottestVideo);
			}
		}
	};

	private void onHttpError() {
		// 显示连接错误界面，点击后重连
		showConnectErrorView();
	}

	private void showConnectErrorView() {
		connectErrorView.setVisibility(View.VISIBLE);
	}

	private void hideConnectErrorView() {
		connectErrorView.setVisibility(View.GONE);
	}
}
