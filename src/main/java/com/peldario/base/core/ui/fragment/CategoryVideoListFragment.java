/*
 * Shows a paged list of videos for one raster id and loads the next page of ten whenever the user
 * pulls up at the end of the list. newInstance stores the id and title as arguments, onCreate
 * reads them, and onCreateView sets up the pull-to-refresh list and sends the first request. Each
 * reply under the current key is appended to mVideoList and the adapter is created or notified.
 * The shared form's start index then advances by ten for the next pull.
 */
package com.peldario.base.core.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldario.base.core.R;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.GetRaterVideoListForm;
import com.peldario.base.core.base.network.response.VideoListData;
import com.peldario.base.core.ui.adapter.VideoAdapter;

import java.util.ArrayList;
import java.util.UUID;

//
// Use the {@link CategoryVideoListFragment#newInstance} factory method to
// create an instance of this fragment.
//
public class CategoryVideoListFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "raster_id";
    private static final String ARG_PARAM2 = "title";

    /**
     * Used both as the page size sent to the server and as the amount the start index advances
     * after each reply.
     */
    private final int MAX_VIDEO_COUNT = 10;

    private String mRasterId;
    private String mTitle;

    private PullToRefreshListView mPullRefreshListView;
    private ArrayList<PeldarioVideo> mVideoList;

    /**
     * Created by the first request and then kept, so its start index carries the paging position
     * across pulls and view recreations.
     */
    private GetRaterVideoListForm mForm;
    private String request_key_getRaterVideoList;
    private VideoAdapter mAdapter;

    public CategoryVideoListFragment() {
        super();
        // Gives the key a value before any request. getCategoryVideoList replaces it on every
        // call.
        request_key_getRaterVideoList = UUID.randomUUID().toString();
    }

    public static CategoryVideoListFragment newInstance(String rasterId, String title) {
        CategoryVideoListFragment fragment = new CategoryVideoListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, rasterId);
        args.putString(ARG_PARAM2, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleCommunicationMessage(Message message) {
        Bundle data = message.getData();
        String request_key = data.getString("request_key");
        if (request_key_getRaterVideoList.equals(request_key)) {
            //关闭正在刷新的状态
            mPullRefreshListView.onRefreshComplete();
            ResponseResult<VideoListData> responseResult = (ResponseResult<VideoListData>) message.obj;
            VideoListData videoListData = responseResult.getData();
            ArrayList<PeldarioVideo> responseVideoList = videoListData.getVideo_list();

            updateResponseListData(responseVideoList);
            // Advances by a full page whatever the reply held. A first reply moves the index from
            // 0 to 10 and the next from 10 to 20, and an empty reply also moves it on.
            mForm.setStartIndex(mForm.getStartIndex() + MAX_VIDEO_COUNT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mRasterId = getArguments().getString(ARG_PARAM1);
            mTitle = getArguments().getString(ARG_PARAM2);
            // actionbar was set by BaseFragment.onCreate just above, so the title goes to the
            // host's action bar when both are present.
            if (mTitle != null && actionbar != null) {
                actionbar.setTitle(mTitle);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_video_list, container, false);
        initPullRefreshListView(view);
        return view;
    }

    private void initPullRefreshListView(View parentView) {
        mPullRefreshListView = (PullToRefreshListView) parentView.findViewById(R.id.pull_refresh_list);
        // Only a pull from the end triggers a refresh, so the gesture means load more, not reload.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        //上拉加载更多
        mPullRefreshListView.setOnRefreshListener(mOnRefreshListener);
        // When the view is recreated, the existing adapter and its list are reattached instead of
        // rebuilt.
        if (mAdapter != null) {
            mPullRefreshListView.setAdapter(mAdapter);
        }

        //init VideoListData
        getCategoryVideoList();
    }

    PullToRefreshBase.OnRefreshListener mOnRefreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            getCategoryVideoList();
        }
    };

    private void getCategoryVideoList() {
        if (mForm == null) {
            mForm = new GetRaterVideoListForm();
            mForm.setPageSize(MAX_VIDEO_COUNT);
            mForm.setStartIndex(0);
            mForm.setRasterId(mRasterId);
        }
        // A fresh key per request means only the reply to the latest request is applied.
        request_key_getRaterVideoList = UUID.randomUUID().toString();
        AppContext.getRaterVideoList(mForm, this, request_key_getRaterVideoList);
    }

    private void updateResponseListData(ArrayList<PeldarioVideo> responseVideoList) {
        // A null or empty page adds nothing and shows a toast instead.
        if (responseVideoList != null && responseVideoList.size() > 0) {
            if (mVideoList == null) {
                mVideoList = new ArrayList<PeldarioVideo>();
            }
            mVideoList.addAll(responseVideoList);

            updateVideoListData();
        } else {
            getBaseActivity().displayToast("没有更多视频");
        }
    }

    private void updateVideoListData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            // The adapter is created on the first non-empty page and holds mVideoList itself, so
            // later pages only need notifyDataSetChanged.
            mAdapter = new VideoAdapter(getBaseActivity(), mVideoList);
            mPullRefreshListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
