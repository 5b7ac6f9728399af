/*
 * Shows the videos of one search category and narrows them as the user types. onCreate takes the
 * category and search word from the Intent, keeps the category's own video list and sends a search
 * request tagged with a fresh random key. handleCommunicationMessage accepts only the reply
 * carrying that key and replaces the list with the first returned category's videos. Text typed in
 * the action-bar SearchView is kept in mSearchQuery and filtered by onSearchEditChange, so a reply
 * that arrives after typing is filtered by the same text. Tapping a row opens UnitDetailActivity
 * for that video's unit.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.bean.SearchVideoCatetory;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.SearchVideoForm;
import com.peldario.base.core.base.network.response.SearchVideoResult;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchVideoByResultActivity extends BaseActivity{
	private SearchVideoCatetory mSearchVideoCatetory;
	private ArrayList<PeldarioVideo> mVideoList;
	private ListView mVideoLv;
	private VideoAdapter adapter;
	private String mSearchWord;
	private String mSearchQuery;
	private View mEmptyView;
	/**
	 * Replaced in onCreate just before the request is sent, then compared with the "request_key"
	 * of each reply so that replies to other requests are ignored.
	 */
	private String searchVideoRequestKey=UUID.randomUUID().toString();
	@Override
	public void handleCommunicationMessage(Message message) {
		Bundle bundle=message.getData();
		String request=bundle.getString("request_key");
		if(searchVideoRequestKey.equals(request)){
			ResponseResult<SearchVideoResult> result=(ResponseResult<SearchVideoResult>)message.obj;
			SearchVideoResult searchVideoResult=result.getData();
			// Only the first category of the reply is used; a null or empty category list leaves
			// the current list and view as they were.
			ArrayList<SearchVideoCatetory> searchVideoCatetories=searchVideoResult.getSubject_list();
			if(searchVideoCatetories!=null&&searchVideoCatetories.size()>0){
				InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				mVideoList=searchVideoCatetories.get(0).getVideo_list();
				// A query typed before the reply arrived is applied to the new list; otherwise the
				// whole list is shown.
				if(mSearchQuery!=null&&mSearchQuery.length()>0){
					onSearchEditChange(mSearchQuery);
				}else{
					updateSearchVideoView();
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_video_by_result);
		mSearchVideoCatetory=(SearchVideoCatetory) getIntent().getSerializableExtra("searchVideoCatetory");
		mSearchWord=getIntent().getStringExtra("search_key");
		mVideoLv=(ListView) findViewById(R.id.video_lv);
		mVideoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from whichever VideoAdapter is current, so the position refers to
				// the filtered list on screen.
				PeldarioVideo video=(PeldarioVideo) parent.getAdapter().getItem(position);
				Intent intent=new Intent(SearchVideoByResultActivity.this,UnitDetailActivity.class);
				intent.putExtra("unitId", video.getUnit_id());//普通unit的id
				intent.putExtra("unitName", video.getUnit_name());//普通unit的名称
				intent.putExtra("categoryColor", video.getSubject_color());//unit所属小目标的颜色name
				startActivity(intent);
				
				// Any exception from the analytics call is swallowed, and by then the detail
				// screen has already been started.
				try{
					PeldarioApplication.getInstance().getPeldarioAnalytics().selectUnit(
							Analytics.SelectUnitEntranceEnum.SearchResult, video.getUnit_id(),video.getUnit_name());
				}catch(Exception e){
					
				}
			}
		});
		
		// Until the reply arrives, typing filters this video list passed in the Intent; no adapter
		// is set here, so rows appear only after the reply or the first text change.
		mVideoList=mSearchVideoCatetory.getVideo_list();
		SearchVideoForm form=new SearchVideoForm();
		form.setSearch_value(mSearchWord);
		form.setCategory_id(mSearchVideoCatetory.getSubject_id());
		searchVideoRequestKey=UUID.randomUUID().toString();
		AppContext.searchVideo(form, this, searchVideoRequestKey);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_search_activity, menu);
		
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView=(SearchView) MenuItemCompat.getActionView(searchItem);
        ImageView searchBtn=(ImageView) searchView.findViewById(R.id.search_go_btn);
        searchBtn.setImageResource(R.drawable.ico_search);
		//去除submit按钮，使软键盘上显示"搜索"
		searchView.onActionViewExpanded();
		searchView.setSubmitButtonEnabled(false);
		
		//事件监听
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submission to the SearchView's default handling, because
				// filtering already happens on each text change.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Storing the text lets handleCommunicationMessage apply it again when the search
				// reply lands.
				mSearchQuery=newText;
				onSearchEditChange(newText);
				return false;
			}
			
		});
		
		//设置展开/收起监听
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Returning true from both callbacks lets the action view expand and collapse.
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				return true;
			}
		});
		
		return super.onCreateOptionsMenu(menu);
	}
	
	private void updateSearchVideoView(){
		// The adapter gets its own copy of mVideoList, so a later reply that replaces the field
		// does not change the rows already shown.
		adapter = new VideoAdapter(new ArrayList<PeldarioVideo>(mVideoList));
		mVideoLv.setAdapter(adapter);
	}
	private void onSearchEditChange(String searchKey){
		// 按字面文本匹配，避免输入中的正则特殊字符导致异常
		Pattern p=Pattern.compile(Pattern.quote(searchKey));
		Matcher m=null;
		ArrayList<PeldarioVideo> videoList=new ArrayList<PeldarioVideo>();
		for(int i=0;i<mVideoList.size();i++){
			PeldarioVideo video=mVideoList.get(i);
			m=p.matcher(video.getVideo_title());
			if(m.find()){
				videoList.add(video);
			}
		}
		
		// An empty result detaches the adapter and shows the empty view instead of leaving the
		// previous rows on screen.
		if(videoList.size()>0){
			adapter=new VideoAdapter(videoList);
			mVideoLv.setAdapter(adapter);
		}else{
			showNoSearchResultView();
		}
		// Recorded on every text change, whether or not anything matched.
		PeldarioApplication.getInstance().getPeldarioAnalytics().searchVideoBySearchResult();
	}
	
	private void showNoSearchResultView(){
		// Looked up once and then cached in the field.
		if(mEmptyView==null){
			mEmptyView=findViewById(R.id.empty_view);
		}
		mEmptyView.setVisibility(View.VISIBLE);
		if(adapter!=null){
			mVideoLv.setAdapter(null);
		}
		// Once an empty view is registered, the ListView hides it when a later adapter has rows
		// and shows it again when one has none.
		mVideoLv.setEmptyView(mEmptyView);
	}
	class VideoAdapter extends BaseAdapter{
		ArrayList<PeldarioVideo> videoList;
		public VideoAdapter(ArrayList<PeldarioVideo> videoList){
			this.videoList=videoList;
		}
		@Override
		public int getCount() {
			return videoList.size();
		}

		@Override
		public PeldarioVideo getItem(int position) {
			return videoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PeldarioVideo video=getItem(position);
			// A row is inflated only when no recycled view is passed in, and its TextView is
			// cached in the tag so reused rows skip findViewById.
			if(convertView==null){
				convertView=LayoutInflater.from(SearchVideoByResultActivity.this).inflate(R.layout.search_video_list_item, null);
				HolderView holderView=new HolderView();
				holderView.videoNameTx=(TextView) convertView.findViewById(R.id.video_name_tx);
				convertView.setTag(holderView);
			}
			HolderView holderView=(HolderView) convertView.getTag();
			holderView.videoNameTx.setText(video.getVideo_title());
			return convertView;
		}
		
		class HolderView{
			TextView videoNameTx;
		}
		
	}
}
