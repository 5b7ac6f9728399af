/*
 * Runs the home screen: an auto-scrolling banner pager, a horizontal row of category tabs and a
 * ViewPager with one list fragment per category, all inside a drag-top layout with
 * pull-to-refresh. Each request goes through AppContext with a request key, and the success and
 * failure handlers route each response by matching that key against the current key fields. A
 * category-list response rebuilds the tab row and the pager's page list together, so tab index and
 * page position stay aligned. Tab clicks and page swipes both pass through chooseCategory to move
 * the indicator and scroll position. Login and logout broadcasts reload the categories; an OK
 * result from the VIP activity reloads balance and VIP state.
 */
package com.peldario.base.core.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.Banner;
import com.peldario.base.core.base.bean.HomeCategory;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.GetHomeCategoryListForm;
import com.peldario.base.core.base.network.requestForm.GetHomeCategoryVideoListForm;
import com.peldario.base.core.base.network.requestForm.GetRaterVideoListForm;
import com.peldario.base.core.base.network.requestForm.GetVideoListForm;
import com.peldario.base.core.base.network.response.BannerListData;
import com.peldario.base.core.base.network.response.GetHomeCategoryListResult;
import com.peldario.base.core.base.network.response.MyCheeseResult;
import com.peldario.base.core.ui.LoginActivity;
import com.peldario.base.core.ui.SearchActivity;
import com.peldario.base.core.ui.SubscriptionManagerActivity;
import com.peldario.base.core.ui.UserInfoActivity;
import com.peldario.base.core.ui.adapter.IndexCategoryAdapter;
import com.peldario.base.core.ui.adapter.RecommendAdapter;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.peldario.base.core.view.AutoScrollViewPager;
import com.peldario.base.core.view.NestRadioGroup;
import com.viewpagerindicator.CirclePageIndicator;

import github.chenupt.dragtoplayout.DragTopLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IndexFragment extends BaseFragment {
    /**
     * Page size used both for the banner request and for each category's rater-list form.
     */
    private final int MAX_VIDEO_COUNT = 10;
    /**
     * Each request_key field names the latest request of one kind. getHomeCategoryList and
     * getRecommendVideoList swap in a fresh UUID before every call, so a response to an older call
     * no longer matches any branch in the handlers and is dropped.
     */
    private String request_key_getRecommendVideo = UUID.randomUUID().toString();
    private String request_key_getHomeCategoryList = UUID.randomUUID().toString();
    private String request_key_getHomeCategoryVideoList = UUID.randomUUID().toString();
    private String request_key_getMycheeseKey = UUID.randomUUID().toString();
    private String request_key_getRaterVideoList=UUID.randomUUID().toString();
    /**
     * Paging form per category id, starting at index 0 with MAX_VIDEO_COUNT items. Entries are put
     * each time the tab row is rebuilt, and the map is not cleared there.
     */
    private Map<String, GetRaterVideoListForm> mGetRaterVideoListFormMap=new HashMap<String, GetRaterVideoListForm>();

    // 分类名字TAB样式时保存radiobutton
    private Map<Integer, String> mHomeCategoryRadioButtonMap = new HashMap<Integer, String>();
    /**
     * Category ids in tab order. The same list instance backs MainFragmentPagerAdapter, so
     * clearing and refilling it changes the pager's pages once notifyDataSetChanged runs.
     */
    private ArrayList<String> mCategoryListFragments = new ArrayList<String>();
    private ArrayList<PeldarioVideo> mCategoryVideoList = new ArrayList<PeldarioVideo>();

    // 推荐数据
    private ArrayList<Banner> recommendList;
    // 推荐控件
    private AutoScrollViewPager recommendViewPager;
    private CirclePageIndicator indicator;

    private HorizontalScrollView mCategoryChooseScrollView;
    private LinearLayout mCategoryRadioGroup;
    /**
     * Tab views for real categories only, in order. The trailing subscribe tab is never added, so
     * an index here equals a pager position.
     */
    private ArrayList<View> mCategoryChooseViewList;
    /**
     * Video lists per category id, filled by addToHomeCategoryVideoListMap and emptied on every
     * tab rebuild.
     */
    private Map<String, ArrayList<PeldarioVideo>> mHomeCategoryVideoListMap;
    /**
     * Index in mCategoryChooseViewList of the tab whose indicator is shown. It is reset to 0 when
     * the tabs are rebuilt.
     */
    private int mCurrCategoryIndex;
    /**
     * Width of one tab in pixels, the screen width divided by 4.4, used to compute the scroll
     * offset in chooseCategory.
     */
    private int mCategoryChooseViewWidth;
    /**
     * Banner height, half the screen width, computed in onCreate before any view is built.
     */
    private int mRecommendViewHeight;
    private DragTopLayout dragLayout;
    private View nointernetTopView;
    private MainFragmentPagerAdapter mCategoryListFragmentAdapter;
    private int mHeaderViewHeight;
    private LoginSuccessBroadcastReceiver loginSuccessBr;
    private LogoutBroadcastReceiver logoutBroadCastReceiver;

    /**
     * onActivityResult reloads balance and VIP state when a result with this code comes back OK.
     */
    public static final int REQUEST_CODE_VIP_ACTIVITY = 24;
    private View mHeaderView;
    private View mRecommendParentView;
    private String currCategoryId;
    private View mChooseCategoryListView;
    private View searchView;
    private ViewPager mHomeCategoryViewPager;
    private IndexCategoryAdapter mIndexCategoryAdapter;
    private PtrFrameLayout ptrFrameLayout;
    private OnFragmentInteractionListener mListener;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment IndexFragment.
     */
    public static IndexFragment newInstance(String param1, String param2) {
        // The two arguments are read back in onCreate.
        IndexFragment fragment = new IndexFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleCommunicationMessage(Message message) {
        // The "request_key" in the message data tells which request this response answers. Keys
        // that match no current field fall through untouched.
        String request=message.getData().getString("request_key");
        if(request_key_getRecommendVideo.equals(request)){
            // The banner and category responses both end the pull-to-refresh spinner, because
            // onRefreshBegin sends both requests.
            ptrFrameLayout.refreshComplete();
            // message.obj is cast without a check, so a payload of another type throws
            // ClassCastException here.
            ResponseResult<BannerListData> result=(ResponseResult<BannerListData>) message.obj;
            BannerListData videoListData=result.getData();
            // This local shadows the field; updateRecommendListData stores it into the field only
            // when it is not null.
            ArrayList<Banner> recommendList=videoListData.getVideo_list();
            updateRecommendListData(recommendList);
        }else if(request_key_getHomeCategoryList.equals(request)){
            ptrFrameLayout.refreshComplete();
            ResponseResult<GetHomeCategoryListResult> responseResult=(ResponseResult<GetHomeCategoryListResult>) message.obj;
            GetHomeCategoryListResult homeCategoryListResult=responseResult.getData();
            updateHomeCategoryRadioGroupview(homeCategoryListResult.isHasSubscription(), homeCategoryListResult.getCategoryList());
        }else if(request_key_getHomeCategoryVideoList.equals(request)){

        }else if(request_key_getMycheeseKey.equals(request)){
            ResponseResult<MyCheeseResult> result=(ResponseResult<MyCheeseResult>) message.obj;
            MyCheeseResult myCheeseResult=result.getData();
            // The balance is saved to the in-memory user and persisted, then the VIP flag is
            // updated on the same application user.
            saveBalance(myCheeseResult.getBalance());
            setVip(myCheeseResult.isVip());
        }else if(request_key_getRaterVideoList.equals(request)){

        }

    }

    @Override
    public void handleCommunicationMessageOfFailure(Message message) {
        // The base class handles the failure first; the branches below add screen-specific
        // handling.
        super.handleCommunicationMessageOfFailure(message);
        Bundle data=message.getData();
        String request=data.getString("request_key");
        if(request_key_getRecommendVideo.equals(request)){
            ptrFrameLayout.refreshComplete();
            // The retry view covers the banner area, and tapping it sends the banner request
            // again.
            nointernetTopView.setVisibility(View.VISIBLE);
        }else if(request_key_getHomeCategoryList.equals(request)){
            ptrFrameLayout.refreshComplete();
        }else if(request_key_getHomeCategoryVideoList.equals(request)){
            // The original form travels in the message as "request_form", so its category id and
            // timestamp identify which category load failed.
            GetHomeCategoryVideoListForm requestForm=(GetHomeCategoryVideoListForm) data.getSerializable("request_form");
            if(requestForm!=null){
                String categoryId=requestForm.getCategoryId();
                String timestamp=requestForm.getTimestamp();
                updateHomeCategoryItemViewForError(categoryId, timestamp);
            }
        }else if(request_key_getRaterVideoList.equals(request)){

        }
    }

    private void updateHomeCategoryItemViewForError(String categoryId, String timestamp) {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Both receivers are registered on the host activity and must be unregistered from it in
        // onDestroy. Each broadcast reloads the category list.
        IntentFilter loginfilter = new IntentFilter();
        loginfilter.addAction(LoginActivity.LOGIN_SUCCESS_ACTION);
        loginSuccessBr = new LoginSuccessBroadcastReceiver();
        getBaseActivity().registerReceiver(loginSuccessBr, loginfilter);

        IntentFilter logoutfilter = new IntentFilter();
        logoutfilter.addAction(UserInfoActivity.LOGOUT_ACTION);
        logoutBroadCastReceiver = new LogoutBroadcastReceiver();
        getBaseActivity().registerReceiver(logoutBroadCastReceiver, logoutfilter);

        // Sizes come from the full-percent pixel value. Example with width 1080: banner height
        // 540, category area (1080*140)/150.0 = 1008, header 540+1008 = 1548.
        int width=CoolStudyUtil.getPixbyPercent(1.0, getBaseActivity(), 0);
        mRecommendViewHeight = (int) (width * 0.5);
        int categoryChooseViewheight=(int)((width * 140) / 150.0);
        mHeaderViewHeight=mRecommendViewHeight+categoryChooseViewheight;
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, container, false);
        dragLayout = (DragTopLayout) view.findViewById(R.id.drag_layout);
        // Over-drag is turned off so the header cannot be pulled past its full height.
        dragLayout.setOverDrag(false);
        initPrtView(view);
        mHomeCategoryViewPager=(ViewPager) view.findViewById(R.id.viewpager);
        // Up to 10 pages on each side stay alive, so category lists are kept rather than recreated
        // while the user swipes.
        mHomeCategoryViewPager.setOffscreenPageLimit(10);
        mHomeCategoryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe updates the tab highlight. getChildAt(position) gets the matching
                // category tab, because the subscribe tab is added last and has no page.
                chooseCategory(mCategoryRadioGroup.getChildAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // initHeaderView sends the banner and category requests, so both are sent again every time
        // the view is created.
        initHeaderView(view);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_VIP_ACTIVITY:
                AppContext.getMyCheese(this, request_key_getMycheeseKey, false);
                break;
        }

    }

    /**
     * Sets up the pull-to-refresh frame with a material header and decides when a pull may start
     * refreshing.
     */
    private void initPrtView(View view) {
        ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.material_style_ptr_frame);
        final MaterialHeader header = new MaterialHeader(getBaseActivity());
        int[] colors=getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, CoolStudyUtil.dip2px(getBaseActivity(), 15.0F), 0, CoolStudyUtil.dip2px(getBaseActivity(), 10.0F));
        header.setPtrFrameLayout(ptrFrameLayout);
        // The spinner shows for at least 1000 ms and then takes 500 ms to close.
        ptrFrameLayout.setLoadingMinTime(1000);
        ptrFrameLayout.setDurationToCloseHeader(500);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        // Horizontal drags are left to the pagers instead of starting a refresh.
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setPinContent(true);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                Log.d("IndexFragment", "checkCanDoRefresh");
                try {
                    // currentFragment is set by the adapter's setPrimaryItem. The adapter stays
                    // null until the first category response arrives, so this lookup can throw;
                    // the catch keeps the check going with the previous view.
                    mChooseCategoryListView=((IndexCategoryListFragment)mCategoryListFragmentAdapter.currentFragment).getListView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The list view is kept between checks, so the fragment's content view is used
                // only if no list view was ever found.
                if(mChooseCategoryListView==null){
                    mChooseCategoryListView=content;
                }
                // Refresh is allowed only when the header is fully expanded. With a banner height
                // of 540, a content top of 300 returns false. Otherwise the default handler checks
                // whether the chosen list is scrolled to its top.
                return dragLayout.getContentTop()<mRecommendViewHeight?false:PtrDefaultHandler.checkContentCanBePulledDown(frame, mChooseCategoryListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each call gets a new key, and each response calls refreshComplete.
                getHomeCategoryList();
                getRecommendVideoList();
            }
        });
    }

    private void initHeaderView(View view){
        mCategoryChooseScrollView=(HorizontalScrollView) view.findViewById(R.id.category_choose_scrollview);
        searchView=view.findViewById(R.id.search_view);
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getBaseActivity(), SearchActivity.class);
                intent.putExtra("title_key", "酷学习");
                startActivity(intent);
                PeldarioApplication.getInstance().getPeldarioAnalytics().openSearch(Analytics.OpenSearchEnum.IndexSearch);
            }
        });
        TextView searchTitleTx=(TextView) view.findViewById(R.id.search_title_tx);
        searchTitleTx.setText(getBaseActivity().getString(R.string.search_title,"酷学习"));
        mRecommendParentView=view.findViewById(R.id.recommend_parent_view);
        // The banner container gets the height computed in onCreate.
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mRecommendViewHeight);
        mRecommendParentView.setLayoutParams(params);
        initRecommendVideoView(view);
        initCategoryRadioGroupView(view);
    }

    private void initRecommendVideoView(View view) {
        recommendViewPager = (AutoScrollViewPager) view.findViewById(R.id.recommend_header_viewpager);
        // Recomputes the same half-width height that onCreate stored in mRecommendViewHeight.
        int width=CoolStudyUtil.getPixbyPercent(1.0, getBaseActivity(), 0);
        int height=(int) (width * 0.5);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        recommendViewPager.setLayoutParams(params);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        indicator.setSnap(true);
        indicator.setStrokeWidth(0.0f);
        indicator.setFillColor(0xfff7cb0d);
        indicator.setPageColor(0xffffffff);
        nointernetTopView = view.findViewById(R.id.nointernet_top_view);
        // The retry view shares the banner's layout params, so it covers exactly the banner area.
        // It stays hidden until a banner request fails.
        nointernetTopView.setLayoutParams(params);
        nointernetTopView.setVisibility(View.GONE);
        nointernetTopView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getRecommendVideoList();
            }
        });
        getRecommendVideoList();
    }

    private void initCategoryRadioGroupView(View view) {
        mCategoryRadioGroup=(LinearLayout) view.findViewById(R.id.category_rg);
        getHomeCategoryList();
    }

    /**
     * Sends the category-list request under a fresh key; the response rebuilds the tabs through
     * updateHomeCategoryRadioGroupview.
     */
    private void getHomeCategoryList(){
        GetHomeCategoryListForm form = new GetHomeCategoryListForm();
        request_key_getHomeCategoryList = UUID.randomUUID().toString();
        AppContext.getHomeCategoryList(form, this, request_key_getHomeCategoryList);
    }

    private void getRecommendVideoList() {
        GetVideoListForm form = new GetVideoListForm();
        // Asks for the first page of MAX_VIDEO_COUNT items with type 1.
        form.setPageSize(MAX_VIDEO_COUNT);
        form.setStartIndex(0);
        form.setType(1);
        request_key_getRecommendVideo = UUID.randomUUID().toString();
        AppContext.getRecommendVideo(form, this, request_key_getRecommendVideo);
    }

    private void updateRecommendListData(ArrayList<Banner> videoList) {
        // A null list leaves the current banner and the retry view as they are.
        if (videoList != null) {
            nointernetTopView.setVisibility(View.GONE);
            this.recommendList = videoList;
            // A new adapter replaces the old one on every response. The pager auto-scrolls every
            // 5000 ms, and the indicator is bound starting at page 0.
            RecommendAdapter adatper = new RecommendAdapter(getBaseActivity(), this, recommendList);
            recommendViewPager.setAdapter(adatper);
            recommendViewPager.setInterval(5000);
            recommendViewPager.startAutoScroll();
            indicator.setViewPager(recommendViewPager, 0);
        }

    }

    /**
     * Rebuilds the whole tab row and the pager page list from a category-list response.
     */
    private void updateHomeCategoryRadioGroupview(boolean hasSubScription, ArrayList<HomeCategory> homeCategoryList){
        mCategoryChooseScrollView.smoothScrollTo(0, 0);
        mCategoryRadioGroup.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        int width=CoolStudyUtil.getPixbyPercent(1.0, getBaseActivity(), 0);
        // Example with screen width 1080: tab width (int)(1080/4.4) = 245 and height
        // (245*140)/150.0 = 228, so about 4.4 tabs fit across the screen.
        width=(int) (width/4.4);
        int height=(int) ((width * 140) / 150.0);
        mCategoryChooseViewWidth=width;
        LinearLayout.LayoutParams params = new NestRadioGroup.LayoutParams(width, height);
        // Resets the tab list, the video map and the selected index to 0 before new tabs are
        // added.
        clearCategoryListData();
        // This is the list the pager adapter reads, so the pages are replaced along with the tabs.
        mCategoryListFragments.clear();
        for (int i = 0; i < homeCategoryList.size(); i++) {
            HomeCategory category = homeCategoryList.get(i);
            View categoryRadioView = inflater.inflate(
                    R.layout.category_radio, null);
            TextView categoryChooseTx = (TextView) categoryRadioView.findViewById(R.id.category_tx);
            Drawable topDrawable=getResources().getDrawable(CoolStudyUtil.getIndexFragmentSubjectImgResId(category.getSubject_name()));
            // Icons are square, 40% of the tab width; with a 245 px tab that is 98 px.
            topDrawable.setBounds(0, 0, (int)(width*0.4), (int)(width*0.4));
            categoryChooseTx.setCompoundDrawables(null, topDrawable, null, null);
            categoryRadioView.setLayoutParams(params);
            categoryChooseTx.setText(category.getCategoryName());
            // The HomeCategory is stored as the view's tag so CategoryChooseListener can read it
            // on click.
            categoryRadioView.setTag(category);
            mHomeCategoryRadioButtonMap.put(category.getCategoryId().hashCode(), category.getCategoryId());
            categoryRadioView
                    .setOnClickListener(new CategoryChooseListener(i));
            mCategoryRadioGroup.addView(categoryRadioView);
            GetRaterVideoListForm getRaterVideoListForm=new GetRaterVideoListForm();
            getRaterVideoListForm.setPageSize(MAX_VIDEO_COUNT);
            getRaterVideoListForm.setStartIndex(0);
            getRaterVideoListForm.setRasterId(category.getCategoryId());
            mGetRaterVideoListFormMap.put(category.getCategoryId(), getRaterVideoListForm);
            // The first tab starts selected with its indicator shown, which matches
            // mCurrCategoryIndex being reset to 0.
            if(i == 0){
                currCategoryId=category.getCategoryId();
                View prevIndicatorView = categoryRadioView.findViewById(R.id.indicator_view);
                prevIndicatorView.setVisibility(View.VISIBLE);
            }
            mCategoryChooseViewList.add(categoryRadioView);
            IndexCategoryListFragment.newInstance(category.getCategoryId());
            mCategoryListFragments.add(category.getCategoryId());
        }
        // A trailing subscribe tab is added. It has no HomeCategory tag on the view, is not put in
        // mCategoryChooseViewList and has no pager page.
        View categoryRadioView = inflater.inflate(
                R.layout.category_radio, null);
        categoryRadioView
                .setOnClickListener(addSubScriptionListener);
        TextView categoryChooseTx = (TextView) categoryRadioView.findViewById(R.id.category_tx);
        categoryChooseTx.setTag("");
        Drawable topDrawable=getResources().getDrawable(R.drawable.index_subscribe);
        topDrawable.setBounds(0, 0, (int)(width*0.4), (int)(width*0.4));
        categoryChooseTx.setCompoundDrawables(null, topDrawable, null, null);
        categoryRadioView.setLayoutParams(params);
        categoryChooseTx.setText("添加订阅");
        mCategoryRadioGroup.addView(categoryRadioView);

        // The first response creates the adapter. Later ones notify it, so every page is rebuilt
        // because getItemPosition returns POSITION_NONE, and the pager returns to the first page.
        if(mCategoryListFragmentAdapter==null){
            mCategoryListFragmentAdapter=new MainFragmentPagerAdapter(getChildFragmentManager(), mCategoryListFragments);
            mHomeCategoryViewPager.setAdapter(mCategoryListFragmentAdapter);
        }else{
            mCategoryListFragmentAdapter.notifyDataSetChanged();
            mHomeCategoryViewPager.setCurrentItem(0);
        }
    }

    private void clearCategoryListData() {
        // Both collections are created on first use and cleared on later rebuilds.
        if(mCategoryChooseViewList==null){
            mCategoryChooseViewList=new ArrayList<View>();
        }else{
            mCategoryChooseViewList.clear();
        }
        if(mHomeCategoryVideoListMap==null){
            mHomeCategoryVideoListMap=new HashMap<String, ArrayList<PeldarioVideo>>();
        }else{
            mHomeCategoryVideoListMap.clear();
        }
        mCurrCategoryIndex=0;
    }

    /**
     * @param categoryId
     * @param categoryVideoList
     */
    private void addToHomeCategoryVideoListMap(String categoryId, ArrayList<PeldarioVideo> categoryVideoList) {
        if(mHomeCategoryVideoListMap==null){
            mHomeCategoryVideoListMap=new HashMap<String, ArrayList<PeldarioVideo>>();
        }
        // The first list for an id is stored as the same instance, and later lists for that id are
        // appended to it, so the caller's first list grows too.
        if(mHomeCategoryVideoListMap.get(categoryId)==null){
            mHomeCategoryVideoListMap.put(categoryId, categoryVideoList);
        }else{
            ArrayList<PeldarioVideo> videoList=mHomeCategoryVideoListMap.get(categoryId);
            videoList.addAll(categoryVideoList);
            mHomeCategoryVideoListMap.put(categoryId, videoList);
        }
    }


    /**
     * @param homeCategoryItemView
     * @param homeCategory
     */
    private void updateHomeCategoryItemView(View homeCategoryItemView, HomeCategory homeCategory) {
        // Sets only the category name on the given item view.
        TextView categoryNameTx=(TextView) homeCategoryItemView.findViewById(R.id.category_name_tx);
        categoryNameTx.setText(homeCategory.getCategoryName());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setTouchMode(boolean b){
        // Needs onCreateView to have run first, since dragLayout is assigned there.
        dragLayout.setTouchMode(b);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Matches the two registrations in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getBaseActivity().unregisterReceiver(loginSuccessBr);
        getBaseActivity().unregisterReceiver(logoutBroadCastReceiver);
    }

    View.OnClickListener addSubScriptionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            // Logged-in users go to subscription management and others to login. Analytics records
            // which path was taken.
            if (isLogin()) {
                mOpenSubscriptionEnum= Analytics.OpenSubscriptionEnum.Login;
                intent = new Intent(getBaseActivity(), SubscriptionManagerActivity.class);
                startActivity(intent);
            } else {
                mOpenSubscriptionEnum= Analytics.OpenSubscriptionEnum.NotLogin;
                intent = new Intent(getBaseActivity(),
                        LoginActivity.class);
                startActivity(intent);
            }
            PeldarioApplication.getInstance().getPeldarioAnalytics().onSubscriptionViewClick(mOpenSubscriptionEnum);
        }
    };
    private Analytics.OpenSubscriptionEnum mOpenSubscriptionEnum;

    class LogoutBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // A logout reloads the category tabs so they match the signed-out user.
            getHomeCategoryList();
        }

    }

    class LoginSuccessBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // A login reloads the category tabs so they match the signed-in user.
            getHomeCategoryList();
        }

    }

    private void saveBalance(String balance){
        // Updates the in-memory user first, then persists the value under the "Balance" key.
        PeldarioApplication.getInstance().getUser_2().setBalance(balance);
        SharedPreferencesManager mSharedPreferencesManager=new SharedPreferencesManager(getBaseActivity());
        mSharedPreferencesManager.saveString("Balance", balance);
    }


    private void setVip(boolean isVip) {
        User user=PeldarioApplication.getInstance().getUser_2();
        user.setIsVip(isVip);
        // The user is written back through setUser after its VIP flag changes.
        PeldarioApplication.setUser(user);
    }

    class CategoryChooseListener implements View.OnClickListener {

        int index;

        public CategoryChooseListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Only category tabs get this listener, so the tag is always a HomeCategory.
            HomeCategory category=(HomeCategory) v.getTag();
            chooseCategory(v);
            // When the page changes, onPageSelected calls chooseCategory again with this same
            // view. The second call hides and then reshows the same indicator, so the result does
            // not change.
            mHomeCategoryViewPager.setCurrentItem(index);
            // An analytics failure is caught so it cannot interrupt the tab switch.
            try {
                PeldarioApplication.getInstance().getPeldarioAnalytics().indexSubscriptionItemClick(category.getCategoryName());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void chooseCategory(View v) {
        // Hides the old indicator before mCurrCategoryIndex moves to the new tab.
        View prevView = mCategoryChooseViewList.get(mCurrCategoryIndex);
        View prevIndicatorView = prevView.findViewById(R.id.indicator_view);
        prevIndicatorView.setVisibility(View.GONE);
        mCurrCategoryIndex=mCategoryChooseViewList.indexOf(v);
        View currIndicatorView = v.findViewById(R.id.indicator_view);
        currIndicatorView.setVisibility(View.VISIBLE);
        if(mCurrCategoryIndex==0){
            mCategoryChooseScrollView.smoothScrollTo(0, 0);
        }else{
            // Keeps the chosen tab near the left edge. With index 3 and width 245, it scrolls to
            // 3*245-122 = 613 px. Index 0 scrolls to 0 directly, since the formula would give
            // -122.
            mCategoryChooseScrollView.smoothScrollTo(mCurrCategoryIndex*mCategoryChooseViewWidth-mCategoryChooseViewWidth/2, 0);
        }
    }

    /**
     * Builds one IndexCategoryListFragment per category id and rebuilds all of them on each data
     * change.
     */
    public class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The page currently shown, read by the pull-to-refresh check.
         */
        Fragment currentFragment;
        private ArrayList<String> titles;
        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            // The cast holds because getItem creates only IndexCategoryListFragment pages.
            currentFragment=(IndexCategoryListFragment)object;
            super.setPrimaryItem(container, position, object);
        }

        public MainFragmentPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            // Keeps a reference to the fragment's id list, not a copy, so changes made there
            // appear here after notifyDataSetChanged.
            this.titles=titles;
        }
        @Override
        public Fragment getItem(int position) {
            // Each page is created from its category id at that position.
            IndexCategoryListFragment fragment=IndexCategoryListFragment.newInstance(titles.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE; // 使notifyDataSetChanged()有效
        }
    }

    /**
     * Callback through which this fragment can pass an interaction to its host.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
