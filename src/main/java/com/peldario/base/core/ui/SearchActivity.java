/*
 * Lists the user's stored search words and turns a typed or tapped word into a start of
 * SearchResultActivity. onCreate reads the title and category from the launching intent, initView
 * wires taps on list rows, and onResume and onStop reload the list from DataBaseManager through
 * updateSearchHistoryListView. Text submitted in the menu's search view goes to submitSearch,
 * which stores the word before searching, while a tapped history row is searched without being
 * stored again. searchTitle and categoryId are set once in onCreate and passed on with every
 * search.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.ui.adapter.SearchWordAdapter;

import java.util.ArrayList;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity {
	public final String TAG = "SearchActivity";
	/**
	 * Intent extra names; SearchResultActivity reads the same three strings through its own copies
	 * of these constants.
	 */
	public static final String SEARCH_KEY = "search_key";
	public static final String TITLE_KEY = "title_key";
	public static final String CATEGORYID_KEY = "categoryId_key";

	public static final int STATE_SEARCH_VIEW_OPEN = 0;
	public static final int STATE_SEARCH_VIEW_CLOSE = 1;
	private int search_view_state = STATE_SEARCH_VIEW_CLOSE;
	private final String HISTORYSKEY = "historys";
	private Gson gson = new Gson();
	private SearchWordAdapter mSearchAdapter;
	private ArrayList<String> mSearchWordList;
	private View headerView;
	private View footerView;

	private ListView videoListView;
	private View mEmptyView;
	private int historySize;
	String searchTitle;
	String categoryId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		getIntent().getStringExtra("search_key");
		// An absent or empty title is replaced by a default subject phrase, which then appears in
		// the search hint and is forwarded with each search.
		searchTitle = getIntent().getStringExtra(TITLE_KEY);

		if (TextUtils.isEmpty(searchTitle)) {
			searchTitle = "一个课题、单元、知识点";
		}
		categoryId = getIntent().getStringExtra(CATEGORYID_KEY);

		// A missing category becomes an empty string, so the extra put into every search intent is
		// never null.
		if (categoryId == null) {
			categoryId = "";
		}

		// initView looks views up in the layout, so it has to run after setContentView.
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_search_activity, menu);
		MenuItem item = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

		ImageView searchBtn = (ImageView) searchView
				.findViewById(R.id.search_go_btn);
		searchBtn.setImageResource(R.drawable.ico_search);

		// Expanding the action view at once shows the text field open, with no need to tap a
		// search icon first.
		searchView.onActionViewExpanded();
		searchView.setSubmitButtonEnabled(true);
		searchView.setQueryHint("搜索" + searchTitle);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				submitSearch(query);
				// Returning false lets the SearchView also perform its default submit action after
				// submitSearch has started the result screen.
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

	public void initView() {

		mEmptyView = findViewById(R.id.empty_view);

		videoListView = (ListView) findViewById(R.id.video_lv);

		videoListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// parent.getAdapter() is the ListView's header/footer wrapper, so the
						// position, which counts the header row, is mapped to the right word in
						// mSearchWordList.
						searchVideo((String) parent.getAdapter().getItem(position));

						// A history tap logs two analytics events: a plain history-search event
						// and a search event tagged SearchByHistory with the word.
						PeldarioApplication.getInstance().getPeldarioAnalytics()
								.searchVideoBySearchHistory();
						PeldarioApplication
								.getInstance()
								.getPeldarioAnalytics()
								.searchVideo(Analytics.SearchEnum.SearchByHistory,
										(String) parent.getAdapter().getItem(position));
					}
				});

	}

	/**
	 * Reloads search words from the database on each call. A non-null list, even an empty one,
	 * fills a new adapter, and the header and the clear-history footer are added only once because
	 * the views are kept in fields; a null list shows the empty view instead.
	 */
	private void updateSearchHistoryListView() {
		DataBaseManager dbManager = new DataBaseManager(this);
		ArrayList<String> searchWordList = dbManager.getSearchHistory();

		if (searchWordList != null) {

			if (headerView == null) {
				headerView = LayoutInflater.from(this).inflate(
						R.layout.search_history_list_header_view, null);
				headerView.setVisibility(View.VISIBLE);
				// The false argument makes the header row unselectable, so it produces no item
				// clicks.
				videoListView.addHeaderView(headerView, null, false);
			}

			if (footerView == null) {
				footerView = LayoutInflater.from(this).inflate(
						R.layout.clear_search_word_footer_view, null);
				footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						DataBaseManager dbManager = new DataBaseManager(
								SearchActivity.this);
						dbManager.clearSearchHistory();
						// Reloading after the clear makes the screen match the database; whether
						// an empty list or the empty view appears depends on what getSearchHistory
						// returns when there are no rows.
						updateSearchHistoryListView();
						PeldarioApplication.getInstance().getPeldarioAnalytics()
								.clearSearchHistory();
					}
				});

				videoListView.setVisibility(View.VISIBLE);
				videoListView.addFooterView(footerView);
			}
			if (mSearchWordList == null) {
				mSearchWordList = new ArrayList<String>();
			}
			// mSearchWordList is kept across refreshes and refilled with the latest words from the
			// database.
			mSearchWordList.clear();
			mSearchWordList.addAll(searchWordList);
			mEmptyView.setVisibility(View.GONE);
			mSearchAdapter = new SearchWordAdapter(this, mSearchWordList);
			videoListView.setAdapter(mSearchAdapter);
		} else {
			showNoSearchWordView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here makes words stored while this screen was hidden, such as queries
		// submitted on SearchResultActivity, appear on return.
		updateSearchHistoryListView();
	}

	private void savequery(String query) {
		DataBaseManager dbManager = new DataBaseManager(this);
		dbManager.addSearchWord(query);
	}

	@Override
	public void onBackPressed() {
		// Hands RESULT_OK and an intent naming MainActivity back to whichever activity started
		// this one for a result.
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		this.setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * An empty query only shows a toast; otherwise the word is stored, searched and logged as an
	 * input search, in that order.
	 */
	private void submitSearch(String query) {
		if (query.length() == 0) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
		} else {
			savequery(query);
			searchVideo(query);
			PeldarioApplication.getInstance().getPeldarioAnalytics()
					.searchVideo(Analytics.SearchEnum.SearchByInput, query);
		}
	}

	/**
	 * Starts SearchResultActivity with the word plus the current title and category, and turns off
	 * the transition animation so the switch is instant.
	 */
	private void searchVideo(String searchWord) {
		Intent intent = new Intent();
		intent.setClass(this, SearchResultActivity.class);
		intent.putExtra(SearchActivity.SEARCH_KEY, searchWord);
		intent.putExtra(SearchActivity.TITLE_KEY, searchTitle);
		intent.putExtra(SearchActivity.CATEGORYID_KEY, categoryId);
		this.startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		updateSearchHistoryListView();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
	}

	/**
	 * Shows the placeholder and drops any adapter so no stale words remain; after setEmptyView the
	 * ListView itself shows the placeholder whenever its adapter is missing or empty.
	 */
	public void showNoSearchWordView() {
		mEmptyView.setVisibility(View.VISIBLE);
		if (mSearchAdapter != null) {
			videoListView.setAdapter(null);
		}
		videoListView.setEmptyView(mEmptyView);
	}
}
