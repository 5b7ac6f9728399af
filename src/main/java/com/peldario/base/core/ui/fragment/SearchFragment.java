/*
 * Runs a search screen: a search box in the action bar that switches between an idle and an active
 * look as it gains and loses focus, with rows of tags for past queries and for given popular words
 * below it. A query sent from the keyboard or the search button is appended to a JSON list of
 * strings in shared preferences, then SearchResultActivity is opened for a result. When it returns
 * OK, the bar is reset and the history rows are rebuilt from storage. Tags are laid out in two
 * passes: each is first added to a temporary layout so Android measures it, a global-layout
 * callback counts the measured views, and once the count reaches the expected size updateView
 * wraps copies into horizontal rows. The views held in fields are bound in onCreateView and
 * initSearchView, so the listeners and methods rely on that having run first.
 */
package com.peldario.base.core.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldario.base.core.R;
import com.peldario.base.core.ui.SearchResultActivity;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.SharedPreferencesManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SearchFragment extends BaseFragment {
	
	public final  static  String TAG = "SearchFragment";

	/**
	 * actionbar中的搜索输入框
	 */
	 private EditText mSearchEt;

	/**
	 * 搜索框的hint
	 */
	private View hintView;
	
	/**
	 * 搜索框后退
	 */
	private View backImg;
	
	private View actionbar;
	
	/*
	 * 搜索框退出后的后退
	 */
	private View backView;
	
	private ImageView logoView;
	
	private View searchButton;
	
	private View searchBtnLy;

	/**
	 * 历史纪录模块，全体布局
	 */
	private LinearLayout history_full_ly;

	/**
	 * 历史纪录﹐布局
	 */
	private LinearLayout historyLy;
	/**
	 * 历史纪录﹐临时布局
	 */
	private LinearLayout historytemply;
	/**
	 * 历史纪录﹐全部为文字view
	 */
	private ArrayList<TextView> historyTxList;
	/**
	 * 历史纪录条数
	 */
	private int historySize;

	/**
	 * 热门搜素模块布局
	 */
	private LinearLayout hotLy;
	/**
	 * 热门搜素标签计算用临时布局
	 */
	private LinearLayout hottemply;
	/**
	 * 宽度已经计算完成的热门搜索标签文字view
	 */
	private ArrayList<TextView> hotTxList;
	/**
	 * 热门搜索标签个数
	 */
	private int hotSize;

	private ImageView clearSearchView;
	/**
	 * 清除全部搜素历史
	 */
	private TextView clearHistoryTx;
	/**
	 * Preferences key under which past queries are kept as a Gson-encoded ArrayList of String,
	 * oldest first; an empty string means no history.
	 */
	private final String HISTORYSKEY = "historys";

	private Gson gson = new Gson();
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int REQUEST_SEARCH_RESULT = 1;
	/**
	 * 搜索框文字改变监听
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		
		// Set in onTextChanged and read in afterTextChanged; TextWatcher always calls
		// onTextChanged first, so temp holds the current text by then.
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			 // When there is text, the clear icon is shown and the right padding grows to 35dp so
			 // typed text does not run under it; with no text, both paddings go back to 5dp.
			 if (temp .length()>0)
			 {
				 clearSearchView.setVisibility(View.VISIBLE);
				 int paddingleft = CoolStudyUtil.dip2px(getBaseActivity(), 5);
				 int paddingright = CoolStudyUtil.dip2px(getBaseActivity(), 35);
				 mSearchEt.setPadding(paddingleft, 0, paddingright, 0);
			 }
			 else
			 {
				 int paddingleft = CoolStudyUtil.dip2px(getBaseActivity(), 5);
				 int paddingright = CoolStudyUtil.dip2px(getBaseActivity(), 5);
				 mSearchEt.setPadding(paddingleft, 0, paddingright, 0);
				 clearSearchView.setVisibility(View.GONE);
			 }
		}
	};
	
	/**
	 * 搜索框回车搜索监听
	 */
	OnEditorActionListener onSearchEditTextListener = new TextView.OnEditorActionListener() {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the key-down part of a hardware Enter triggers a search; other key actions are
			// consumed and return true, so one Enter press does not start two searches. A null
			// event means an IME action button, which is handled at once.
			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			boolean haveRead = false;
			String query = mSearchEt.getText().toString();
			// An empty query shows a toast and returns false, leaving the event unconsumed.
			if ("".equals(query)) {
				Toast.makeText(getBaseActivity(), "请输入关键字", Toast.LENGTH_SHORT)
						.show();
			} else {
				int width = 0;
				if (historytemply.getChildCount() > 0) {
					width = historytemply
							.getChildAt(historytemply.getChildCount() - 1).getWidth();
				}
				// The query is stored before the result screen opens, so the rebuild in
				// onActivityResult already includes it.
				savequery(query);
				goSearchResult(query);
				haveRead = true;
			}
			return haveRead;
		}
	};
	
	@Override
	public void handleCommunicationMessage(Message msg) {
		String action_name = msg.getData().getString("action_name");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.search_fragment, null);
		
		actionbar = view.findViewById(R.id.action_bar);
		initSearchView(actionbar);

		history_full_ly = (LinearLayout) view
				.findViewById(R.id.history_full_ly);
		historyLy = (LinearLayout) view.findViewById(R.id.history_ly);
		historytemply = (LinearLayout) view.findViewById(R.id.historytemply);

		hotLy = (LinearLayout) view.findViewById(R.id.hot_ly);
		hottemply = (LinearLayout) view.findViewById(R.id.hottemply);
		
		// Declared final because the clear-history listener below captures it.
		final SharedPreferencesManager spManager = new SharedPreferencesManager(getBaseActivity());
		String historyStr = spManager.getString(HISTORYSKEY);
		if (historyStr != null && historyStr.length() > 0) {
			updateHistoryView(historyStr);
		}
		
		clearHistoryTx = (TextView) view.findViewById(R.id.clear_history_tx);
		clearHistoryTx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores an empty string rather than an empty JSON list; the load paths treat a
				// null or empty string as no history and skip parsing.
				spManager.saveString(HISTORYSKEY, "");
				historyLy.removeAllViews();
				historytemply.removeAllViews();
				history_full_ly.setVisibility(View.GONE);
			}
		});

		return view;
	}

	private void goSearchResult(String query) {
		Intent intent = new Intent();
		intent.putExtra("search_key", query);
		intent.setClass(getBaseActivity(), SearchResultActivity.class);
		startActivityForResult(intent, REQUEST_SEARCH_RESULT);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the bar and the history rows as they are.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SEARCH_RESULT:

				reStartSearchView();
				// Both the row layout and the temporary measuring layout are emptied before
				// rebuilding; otherwise the old tags would stay and the new ones would be added
				// after them.
				clearHistoryLy();
				String historyStr = new SharedPreferencesManager(
						getBaseActivity()).getString(HISTORYSKEY);
				if (historyStr != null && historyStr.length() > 0) {
					updateHistoryView(historyStr);
				}
				break;
			}
		}
	}
	
	private void clearHistoryLy() {
		historyLy.removeAllViews();
		historytemply.removeAllViews();
		history_full_ly.setVisibility(View.GONE);

	}

	private void updateHistoryView(String str) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Type type = new TypeToken<ArrayList<String>>() {
		}.getType();
		// Returns the stored list in saved order; duplicates are kept because savequery never
		// checks for them.
		ArrayList<String> historyList = (ArrayList<String>) gson.fromJson(str,
				type);
		// historySize is the count the measuring callbacks wait for before laying out the rows.
		historySize = historyList.size();
		historyTxList = new ArrayList<TextView>();
		if (historyList.size() > 0) {
			history_full_ly.setVisibility(View.VISIBLE);
			for (String history : historyList) {

				final View view = LayoutInflater.from(getBaseActivity())
						.inflate(R.layout.history_view, null);
				view.setLayoutParams(params);
				final TextView queryTx = (TextView) view
						.findViewById(R.id.query_tx);
				queryTx.setText(history);
				queryTx.getMeasuredWidth();
				historytemply.addView(view);
				ViewTreeObserver vto2 = view.getViewTreeObserver();

				vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					@SuppressLint("NewApi")
					public void onGlobalLayout() {
						// On API 16 and up the listener removes itself on its first call, so each
						// tag is added to historyTxList once.
						if (Build.VERSION.SDK_INT >= 16) {
							view.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
					}
						historyTxList.add(queryTx);
						// Rows are built only when the last tag has been measured; with three
						// stored queries, the third callback finds size 3 equal to historySize and
						// calls updateView.
						if (historyTxList.size() == historySize) {
							updateView(historyLy, historyTxList);
						}
				}

				});

			}
		} else {
			history_full_ly.setVisibility(View.GONE);
		}

	}

	private void updateHotView(ArrayList<String> words) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// hotSize plays the same role for popular words as historySize does for history: the
		// callback count at which the rows are built.
		hotSize = words.size();
		hotTxList = new ArrayList<TextView>();
		for (String history : words) {

			final View view = LayoutInflater.from(getBaseActivity()).inflate(
					R.layout.history_view, null);
			view.setLayoutParams(params);
			final TextView queryTx = (TextView) view
					.findViewById(R.id.query_tx);
			queryTx.setText(history);
			queryTx.getMeasuredWidth();
			// The text size is set before the view is added, so the width measured in the
			// temporary layout reflects 16sp.
			queryTx.setTextSize(16);

			hottemply.addView(view);
			ViewTreeObserver vto2 = view.getViewTreeObserver();

			vto2.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				@SuppressLint("NewApi")
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= 16) {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(
								this);
					}

					hotTxList.add(queryTx);
					if (hotTxList.size() == hotSize) {
						updateView(hotLy, hotTxList);
					}
				}

			});
		}
	}

	private void updateView(LinearLayout contentLy,
			ArrayList<TextView> textViewList) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The usable row width is the value from getPixbyPercent minus 30dp converted to pixels.
		int fullwidth = CoolStudyUtil.getPixbyPercent(1, getBaseActivity(), 0);
		int px = CoolStudyUtil.dip2px(getBaseActivity(), 30);
		fullwidth = fullwidth - px;
		int totalwidth = 0;
		// A first empty row is added up front so the loop always finds a row as the last child of
		// contentLy.
		LinearLayout firstlly = new LinearLayout(getBaseActivity());
		firstlly.setOrientation(LinearLayout.HORIZONTAL);
		contentLy.addView(firstlly);

		for (int i = 0; i < textViewList.size(); i++) {
			// The current row is always the last child; a row created in an earlier iteration
			// receives its padding here when the next tag is placed.
			LinearLayout lly = (LinearLayout) contentLy.getChildAt(contentLy
					.getChildCount() - 1);
			lly.setOrientation(LinearLayout.HORIZONTAL);
			lly.setPadding(0, 20, 0, 20);

			TextView tempTx = textViewList.get(i);

			// A new tag view is inflated instead of reusing tempTx, because the measured views
			// already belong to the temporary layout, and Android refuses to add a view that has a
			// parent.
			final View view = LayoutInflater.from(getBaseActivity()).inflate(
					R.layout.history_view, null);
			view.setLayoutParams(params);
			final TextView queryTx = (TextView) view
					.findViewById(R.id.query_tx);
			queryTx.setText(tempTx.getText().toString());
			// A tag that would push the row past fullwidth starts a new row; exactly reaching
			// fullwidth still fits. With fullwidth 700 and widths 300, 300, 200, the first two
			// share a row (total 600), and the third gives 800 > 700, so it opens a new row and
			// totalwidth restarts at 200.
			if (tempTx.getWidth() + totalwidth > fullwidth) {
				LinearLayout nextlly = new LinearLayout(getBaseActivity());
				nextlly.setOrientation(LinearLayout.HORIZONTAL);
				nextlly.addView(view);
				contentLy.addView(nextlly);
				totalwidth = tempTx.getWidth();
			} else {
				totalwidth = totalwidth + tempTx.getWidth();
				lly.addView(view);
			}
			
			queryTx.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a tag searches its text again without calling savequery, so it is
					// not appended to the history a second time.
					goSearchResult(queryTx.getText().toString());
				}
			});
		}

	}

	private void savequery(String query) {
		SharedPreferencesManager spManager = new SharedPreferencesManager(getBaseActivity());
		String historys = spManager.getString(HISTORYSKEY);
		ArrayList<String> historyList;
		if (historys != null && historys.length() > 0) {
			Type type = new TypeToken<ArrayList<String>>() {
			}.getType();
			historyList = (ArrayList<String>) gson.fromJson(historys, type);
		} else {
			historyList = new ArrayList<String>();
		}
		// New queries are always appended at the end, so the same query searched twice appears
		// twice.
		historyList.add(query);
		String saveHistoryStr = gson.toJson(historyList);
		spManager.saveString(HISTORYSKEY, saveHistoryStr);
	}
	
	private void initSearchView(View view) {
		mSearchEt = (EditText) view.findViewById(R.id.search_et);
		
		hintView = (View) view.findViewById(R.id.hint_view);
		backImg = (View) view.findViewById(R.id.ab_back);
		
		logoView = (ImageView) view.findViewById(R.id.ab_logo);
		
		searchButton = view.findViewById(R.id.search_btn);
		searchBtnLy = view.findViewById(R.id.search_btn_ly);
		setSearchOnclick(searchButton);
		


		clearSearchView = (ImageView) view.findViewById(R.id.search_clear);
		clearSearchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchEt.setText("");
			}
		});

		// Single-line mode lets Enter reach the editor action listener instead of inserting a line
		// break.
		mSearchEt.setSingleLine(true);
		mSearchEt.setOnEditorActionListener(onSearchEditTextListener);
		mSearchEt.addTextChangedListener(mTextWatcher);
		mSearchEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus switches the bar to its active look: the back arrow, the other
				// logo and the search button become visible, and the hint view gives way to an
				// inline hint.
				if (hasFocus) {
					hintView.setVisibility(View.GONE);
					mSearchEt.setHint("请输入搜索关键字");
					backImg.setVisibility(View.VISIBLE);
					logoView.setImageResource(R.drawable.actionbarlogo);
					searchButton.setVisibility(View.VISIBLE);
					searchBtnLy.setVisibility(View.VISIBLE);
				} else {
					// Losing focus restores the idle look, clears the text and the clear icon,
					// resets padding to 5dp, and hides the soft keyboard for the search box's
					// window.
					hintView.setVisibility(View.VISIBLE);
					mSearchEt.setHint("");
					mSearchEt.setText("");
					backImg.setVisibility(View.INVISIBLE);
					logoView.setImageResource(R.drawable.logo_white);
					searchButton.setVisibility(View.GONE);
					searchBtnLy.setVisibility(View.GONE);
					clearSearchView.setVisibility(View.GONE);
					int paddingleft = CoolStudyUtil.dip2px(getBaseActivity(),
							5);
					int paddingright = CoolStudyUtil.dip2px(getBaseActivity(),
							5);
					mSearchEt.setPadding(paddingleft, 0, paddingright, 0);
					InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEt.getWindowToken(), 0);
				}
			}
		});

		backView = (View) view.findViewById(R.id.back_view);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back view just resets the bar; the text and keyboard are cleared by the
				// focus listener once the EditText loses focus.
				reStartSearchView();
			}
		});
	}

	public void reStartSearchView() {
		backImg.setVisibility(View.INVISIBLE);
		logoView.setImageResource(R.drawable.logo_white);
		// Making the action bar focusable and requesting focus takes focus away from the EditText,
		// which runs its lost-focus branch and finishes the reset.
		actionbar.setFocusable(true);
		actionbar.setFocusableInTouchMode(true);
		actionbar.requestFocus();
	}
	
	private void setSearchOnclick(View searchButton) {
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String query = mSearchEt.getText().toString();
				if (query.length() == 0) {
					Toast.makeText(getBaseActivity(), "请输入关键字",
							Toast.LENGTH_SHORT).show();
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					int width = 0;
					// A view is added to the temporary layout here; it is removed only when
					// history is cleared or rebuilt.
					if (historytemply.getChildCount() > 0) {
						width = historytemply
								.getChildAt(historytemply.getChildCount() - 1).getWidth();

					}
					final View view = LayoutInflater.from(getBaseActivity())
							.inflate(R.layout.history_view, null);
					view.setLayoutParams(params);
					final TextView queryTx = (TextView) view
							.findViewById(R.id.query_tx);
					queryTx.setText(query);
					queryTx.getMeasuredWidth();
					historytemply.addView(view);
					// Same order as the Enter path: store first, then open results.
					savequery(query);
					goSearchResult(query);

				}

			}
		});
	}

	/**
	 * Handles Back only while the back arrow is visible, which happens once the search box has
	 * gained focus; returns true only when it consumed the press by resetting the bar.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean haveRead = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& backImg.getVisibility() == View.VISIBLE) {
			reStartSearchView();
			haveRead = true;
		} 
		return haveRead;
	}



	
}
