/*
 * Runs a video search for the word passed in by SearchActivity and shows the results grouped by
 * subject, each group listing its videos with an optional link to see all of them. onCreate builds
 * a SearchVideoForm from the intent extras and sends it through AppContext tagged with a random
 * request key; the reply comes back in handleCommunicationMessage, which handles it only when it
 * carries the current key. A new query typed here reuses the same form, stores the word in history
 * and replaces the key, so replies to older requests are dropped. Tapping a video opens
 * UnitDetailActivity; tapping a group's see-all link opens SearchVideoByResultActivity.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.bean.SearchVideoCatetory;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.SearchVideoForm;
import com.peldario.base.core.base.network.response.SearchVideoResult;

import java.util.ArrayList;
import java.util.UUID;

public class SearchResultActivity extends BaseActivity {
    public static final String SEARCH_KEY = "search_key";
    public static final String TITLE_KEY = "title_key";
    public static final String CATEGORYID_KEY = "categoryId_key";

    public static final int STATE_SEARCH_VIEW_OPEN = 0;
    public static final int STATE_SEARCH_VIEW_CLOSE = 1;
    private final String HISTORYSKEY = "historys";
    private View mEmptyView;
    private int historySize;
    String mSearchKey;
    String searchTitle;
    String categoryId;
    private ArrayList<PeldarioVideo> videoList;
    /**
     * Created in onCreate and reused by submitQuery, which changes only the search value, so the
     * category id set at launch applies to every later search on this screen.
     */
    private SearchVideoForm form;
    private LinearLayout mSearchVideoResultView;
    private Gson gson = new Gson();
    /**
     * Marks the reply to the latest search request; submitQuery replaces it before each new
     * request, so a late reply from an earlier search fails the equals check and is ignored.
     */
    private String searchVideoRequestKey = UUID.randomUUID().toString();

    @SuppressWarnings("unchecked")
    @Override
    public void handleCommunicationMessage(Message msg) {
        Bundle b = msg.getData();

        String action = b.getString("request_key");
        if (searchVideoRequestKey.equals(action)) {
            // msg.obj is taken to hold the result of the searchVideo request, and this unchecked
            // cast is why the method suppresses that warning.
            ResponseResult<SearchVideoResult> result = (ResponseResult<SearchVideoResult>) msg.obj;
            SearchVideoResult searchResult = result == null ? null : result.getData();
            ArrayList<SearchVideoCatetory> searchSubjectList = searchResult == null ? null
                    : searchResult.getSubject_list();

            if (searchSubjectList != null && searchSubjectList.size() > 0) {
                mEmptyView.setVisibility(View.GONE);
                updateSearchVideoView(searchSubjectList);
            } else {
                showNoResultView();
            }
        }
    }

    /**
     * Rebuilds the whole result area: old group views are removed, then one inflated group view
     * per subject is added in list order, each showing its name, total count and video rows.
     */
    private void updateSearchVideoView(
            final ArrayList<SearchVideoCatetory> searchSubjectList) {
        mEmptyView.setVisibility(View.GONE);

        mSearchVideoResultView.removeAllViews();
        mSearchVideoResultView.setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < searchSubjectList.size(); i++) {
            final SearchVideoCatetory subject = searchSubjectList.get(i);
            View subjectView = inflater.inflate(
                    R.layout.search_result_category_item_view, null);

            TextView subjectNameTx = (TextView) subjectView
                    .findViewById(R.id.category_name_tx);

            View showAllVideoView = subjectView
                    .findViewById(R.id.show_all_video_view);

            // The see-all link appears only when the server's total exceeds the videos included
            // here; for example, a total of 12 with 3 listed shows it, while a total of 3 with 3
            // listed hides it.
            if (subject.getTotal_count() > subject.getVideo_list().size()) {
                showAllVideoView.setVisibility(View.VISIBLE);
                showAllVideoView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchResultActivity.this,
                                SearchVideoByResultActivity.class);
                        intent.putExtra("searchVideoCatetory", subject);
                        intent.putExtra(SEARCH_KEY, mSearchKey);
                        startActivity(intent);
                        PeldarioApplication.getInstance().getPeldarioAnalytics()
                                .showMoreSearchResult();
                    }
                });
            } else {
                showAllVideoView.setVisibility(View.GONE);
            }

            LinearLayout videoGroupView = (LinearLayout) subjectView
                    .findViewById(R.id.sub_search_video_group_view);

            subjectNameTx.setText(subject.getSubject_name());

            TextView totalTx = (TextView) subjectView
                    .findViewById(R.id.total_tx);
            // The total count is formatted into a string resource, so the wording comes from
            // resources and only the number comes from the result.
            totalTx.setText(getResources().getString(
                    R.string.show_all_search_video, subject.getTotal_count()));
            updateSubSearchVideo(subject.getVideo_list(), videoGroupView);

            mSearchVideoResultView.addView(subjectView);
        }

    }

    /**
     * Fills one group with a row per video, each opening its unit in UnitDetailActivity when
     * tapped, with 1-pixel dividers in between. For 3 videos the children are added as video,
     * line, video, line, video.
     */
    private void updateSubSearchVideo(
            final ArrayList<PeldarioVideo> searchVideoList,
            LinearLayout videoGourpView) {
        videoGourpView.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < searchVideoList.size(); i++) {
            final PeldarioVideo video = searchVideoList.get(i);
            View videoView = inflater.inflate(R.layout.search_video_list_item,
                    null);
            TextView videoTitleTx = (TextView) videoView
                    .findViewById(R.id.video_name_tx);

            videoTitleTx.setText(video.getVideo_title());

            videoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(SearchResultActivity.this,
                            UnitDetailActivity.class);
                    intent.putExtra("unitId", video.getUnit_id());
                    intent.putExtra("unitName", video.getUnit_name());
                    intent.putExtra("categoryColor", video.getSubject_color());
                    startActivity(intent);
                    // Any exception from analytics logging is caught and ignored; startActivity
                    // has already been called, so the unit screen opens either way.
                    try {
                        PeldarioApplication
                                .getInstance()
                                .getPeldarioAnalytics()
                                .selectUnit(
                                        Analytics.SelectUnitEntranceEnum.SearchResult,
                                        video.getUnit_id(),
                                        video.getUnit_name());
                    } catch (Exception e) {
                    }
                }
            });

            videoGourpView.addView(videoView);

            // divider between items, not after the last one
            if (i != searchVideoList.size() - 1) {
                View lineView = new View(this);
                lineView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
                lineView.setBackgroundColor(0xFFC8C8C8);
                videoGourpView.addView(lineView);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        // initView runs before the request is sent, so mEmptyView and the result container are
        // already found when a reply arrives.
        initView();

        mSearchKey = getIntent().getStringExtra(SEARCH_KEY);
        searchTitle = getIntent().getStringExtra(TITLE_KEY);
        categoryId = getIntent().getStringExtra(CATEGORYID_KEY);

        // A missing category becomes an empty string so the form never carries a null category id.
        if (categoryId == null) {
            categoryId = "";
        }

        form = new SearchVideoForm();
        form.setSearch_value(mSearchKey);
        form.setCategory_id(categoryId);

        // The request is sent straight away; its reply arrives later in handleCommunicationMessage
        // and is matched by searchVideoRequestKey.
        AppContext.searchVideo(form, this, searchVideoRequestKey);

        PeldarioApplication
                .getInstance()
                .getPeldarioAnalytics()
                .searchVideo(Analytics.SearchEnum.SearchByInput,
                        mSearchKey);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_search_activity, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(item);
        ImageView searchBtn = (ImageView) searchView
                .findViewById(R.id.search_go_btn);
        searchBtn.setImageResource(R.drawable.ico_search);

        // The box opens expanded and pre-filled with the current word; the false argument to
        // setQuery fills the text without submitting it again.
        searchView.onActionViewExpanded();
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint("搜索" + searchTitle);
        searchView.setQuery(mSearchKey, false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                submitQuery(query);
                // Returning false lets the SearchView also run its default submit action after
                // submitQuery has sent the new request.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {

            @Override
            // 如果返回 true 展开,否则就不展开
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            // 如果返回 true 收起,否则就不收起
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        };

        MenuItemCompat.setOnActionExpandListener(item, expandListener);

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Finds only the placeholder and the container that updateSearchVideoView and showNoResultView
     * switch between.
     */
    public void initView() {

        mEmptyView = findViewById(R.id.empty_view);
        mSearchVideoResultView = (LinearLayout) findViewById(R.id.search_result_view);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void savequery(String query) {
        DataBaseManager dbManager = new DataBaseManager(this);
        dbManager.addSearchWord(query);
    }

    @Override
    public void onBackPressed() {
        // Hands RESULT_OK and an intent naming MainActivity back to the caller, and leaves without
        // a transition animation.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        this.setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
        super.onBackPressed();
    }

    /**
     * An empty query shows a toast and sends nothing. Otherwise the word is stored in history,
     * written into the shared form and sent under a fresh key, so any reply still pending for the
     * previous word is ignored; the category id from launch is kept.
     */
    private void submitQuery(String query) {
        if (query.length() == 0) {
            Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
        } else {
            savequery(query);
            form.setSearch_value(query);

            searchVideoRequestKey = UUID.randomUUID().toString();
            AppContext.searchVideo(form, this, searchVideoRequestKey);

            PeldarioApplication
                    .getInstance()
                    .getPeldarioAnalytics()
                    .searchVideo(Analytics.SearchEnum.SearchByInput, query);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
    }

    /**
     * Clears and hides the group container before showing the placeholder, so groups from an
     * earlier successful search do not stay on screen with it.
     */
    public void showNoResultView() {
        mSearchVideoResultView.removeAllViews();
        mSearchVideoResultView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

}
