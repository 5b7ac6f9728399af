/*
 * Lists a video's comments ten at a time, with pull-down to reload and pull-up for the next page.
 * One GetVideoCommentForm carries the category id, page size and start index. Each non-empty
 * response under getVideoCommentRequestKey moves the start index forward by 10 and appends to
 * mCommentList, which the adapter shares. Adding a comment goes through login if needed and then
 * the compose screen, whose OK result reloads from the first page. Tapping a row's reply view
 * opens CommentDetailActivity for that comment.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.ContainViewPagerHeaderListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.VideoComment;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.GetVideoCommentForm;
import com.peldario.base.core.base.network.response.GetVideoCommentResult;
import com.peldario.base.core.ui.adapter.CommentAdapter;
import com.peldario.base.core.util.CoolStudyUtil;

import java.util.ArrayList;
import java.util.UUID;

public class CommentListActivity extends BaseActivity implements CommentAdapter.OnReplayViewClickListener{
	private String mCategoryId;
	private String mUnitTitle;
	private PullToRefreshListView mPullRefreshListView;
	private ContainViewPagerHeaderListView subCommentlistview;
	private CommentAdapter adapter;
	/**
	 * Random key that tags every list request, so handleCommunicationMessage only acts on list
	 * responses.
	 */
	private String getVideoCommentRequestKey = UUID.randomUUID().toString();
	private GetVideoCommentForm form;
	private ArrayList<VideoComment> mCommentList = new ArrayList<VideoComment>();
	private View emptyView;
	public static final int REQUEST_LOGIN_ON_ADD_COMMEND = 1;
	public static final int REQUEST_CODE_ADDCOMMENT = 2;


	@Override
	public void handleCommunicationMessage(Message message) {
		// Ends the pull indicator for any response before checking which request it was.
		mPullRefreshListView.onRefreshComplete();
		String request = message.getData().getString(
				"request_key");
		if (getVideoCommentRequestKey.equals(request)) {
			ResponseResult<GetVideoCommentResult> result = (ResponseResult<GetVideoCommentResult>) message.obj;
			GetVideoCommentResult videoCommentResult = result.getData();
			ArrayList<VideoComment> commentList = videoCommentResult
					.getCommentList();
			if (commentList != null && commentList.size() > 0) {
				// The offset moves by 10, matching the page size. After two non-empty pages
				// start_index is 20, while an empty page leaves the offset where it was.
				form.setStart_index(form.getStart_index() + 10);
				updateVideoListData(commentList);
			} else if (form.getStart_index() == 0) {
				mPullRefreshListView.setEmptyView(emptyView);
			}
		}
		super.handleCommunicationMessage(message);
	}

	@Override
	public void handleCommunicationMessageOfFailure(Message message) {
		// Failures also end the pull indicator so the user can pull again.
		mPullRefreshListView.onRefreshComplete();
		super.handleCommunicationMessageOfFailure(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);

		mCategoryId = getIntent().getStringExtra("category_id");
		mUnitTitle = getIntent().getStringExtra("unitTitle");
		if(mUnitTitle!=null){
			actionbar.setTitle(mUnitTitle);
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setDisplayUseLogoEnabled(false);
		}
		initPullRefreshListView();
		emptyView = findViewById(R.id.empty_view);
		form = new GetVideoCommentForm();
		form.setCategory_id(mCategoryId);
		// The first request asks for ten comments starting at offset 0.
		form.setPage_size(10);
		form.setStart_index(0);
		AppContext.getUnitCommentList(form, this, getVideoCommentRequestKey);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The inflated menu supplies the add_comment item handled below.
		getMenuInflater().inflate(R.menu.comment_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.add_comment) {
			if (!isLogin()) {
				// 请登录
				goLoginActivity(REQUEST_LOGIN_ON_ADD_COMMEND);
			} else {
				PeldarioApplication.getInstance().getPeldarioAnalytics().onJoinDiscussionClick(Analytics.JoinDiscussionEnum.CommentList);
				// Logged-in users log an analytics event and go straight to the compose screen.
				addComment();
			}
			return true;
		}else if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return true;
	}

	private void goLoginActivity(int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		// Origin 5 plus the video id and title let the login screen return to commenting on this
		// video.
		intent.putExtra("from", 5);// 发表视频评论
		intent.putExtra("videoId", mCategoryId);
		intent.putExtra("videoTitle", mUnitTitle);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Started for REQUEST_CODE_ADDCOMMENT so that a successful post reloads the list.
	 */
	private void addComment() {
		if (mCommentList != null) {
			Intent intent = new Intent();
			intent.setClass(CommentListActivity.this,
					AddCommentVideoActivity.class);
			intent.putExtra("categoryId", mCategoryId);
			intent.putExtra("unitTitle", mUnitTitle);
			startActivityForResult(intent, REQUEST_CODE_ADDCOMMENT);
		}
	}

	private void initPullRefreshListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		// BOTH turns on pull-down and pull-up, and each is routed to mOnRefreshListener.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(mOnRefreshListener);
		int width = CoolStudyUtil.getPixbyPercent(1, CommentListActivity.this, 0);
		int height = (int)(width*0.5625);
		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		subCommentlistview = mPullRefreshListView.getRefreshableView();

	}

	PullToRefreshBase.OnRefreshListener2<ContainViewPagerHeaderListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2<ContainViewPagerHeaderListView>() {
		
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ContainViewPagerHeaderListView> refreshView) {
			// Clearing and notifying first drops the old rows right away, and the offset goes back
			// to 0 for a fresh first page.
			mCommentList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			form.setPage_size(10);
			form.setStart_index(0);
			AppContext.getUnitCommentList(form, CommentListActivity.this,
					getVideoCommentRequestKey);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ContainViewPagerHeaderListView> refreshView) {
			// Pull-up reuses the current offset, which the last non-empty response has already
			// advanced.
			AppContext.getUnitCommentList(form, CommentListActivity.this,
					getVideoCommentRequestKey);
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == android.app.Activity.RESULT_OK) {
			switch (requestCode) {
			// Forwards the parent id, reply id and nickname from the returned data to the compose
			// screen.
			case 5:
				String parentId = data.getStringExtra("parentId");
				String replyId = data.getStringExtra("replyId");
				String replayNickname = data.getStringExtra("replayNickname");
				addCommentFormParentView(parentId, replyId, replayNickname);
				break;
			case REQUEST_CODE_ADDCOMMENT:
				// Clears the rows and refetches from offset 0. The adapter sees the change when
				// the response's items are appended and notified.
				mCommentList.clear();
				form.setPage_size(10);
				form.setStart_index(0);
				AppContext.getUnitCommentList(form, this,
						getVideoCommentRequestKey);
				
			}
		}
	}

	private void addCommentFormParentView(String parentId, String replyId, String replayNickname) {
		// 进入添加视频评论界面

		Intent intent = new Intent();
		intent.putExtra("videoId", mCategoryId);
		// Both branches put parentId, and replyId is added only when a parent id exists.
		if(parentId!=null){
			intent.putExtra("parentId", parentId);
			intent.putExtra("replyId", replyId);
		}else{
			intent.putExtra("parentId", parentId);
		}
		
		intent.putExtra("replayNickname", replayNickname);
		intent.setClass(CommentListActivity.this,
				AddCommentVideoActivity.class);
		startActivity(intent);

	}

	/**
	 * The first non-empty page creates the adapter over mCommentList, and later pages append and
	 * notify it.
	 */
	private void updateVideoListData(ArrayList<VideoComment> commentList) {

		if (adapter != null) {
			mCommentList.addAll(commentList);
			adapter.notifyDataSetChanged();
		} else {
			if (mCommentList == null) {
				mCommentList = new ArrayList<VideoComment>();
			}
			mCommentList.addAll(commentList);
			adapter = new CommentAdapter(CommentListActivity.this, this,
					mCommentList, mCategoryId, mUnitTitle, null, 5);
			mPullRefreshListView.setAdapter(adapter);
			

		}

	}

	/**
	 * Opens the detail screen for the tapped comment, passing the video id and title along.
	 */
	@Override
	public void onReplayViewClick(View view, VideoComment videoComment) {
		Intent intent = new Intent();
		intent.putExtra("commentId",videoComment.getComment_id());
		intent.putExtra("videoId", mCategoryId);
		intent.putExtra("videoTitle", mUnitTitle);
		intent.setClass(CommentListActivity.this,
				CommentDetailActivity.class);
		startActivity(intent);
	}
}
