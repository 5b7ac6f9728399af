/*
 * Shows one comment with its replies and lets the user reply to it or to any reply. onCreate
 * requests the comment detail under a random key. handleCommunicationMessage matches that key,
 * stores the comment, and updateView fills the header and appends the sub-comments to the list the
 * adapter shares. Tapping the header or a reply row changes the reply target on the one shared
 * AddCommentForm and swaps the input text through mCommentMap, which keeps one unsent draft per
 * target. Sending posts the form under a fresh key, and a successful result appends the returned
 * comments and clears all drafts.
 */
package com.peldario.base.core.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.bean.VideoComment;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.AddCommentForm;
import com.peldario.base.core.base.network.requestForm.GetCommentDetailRequestForm;
import com.peldario.base.core.base.network.response.AddCommentResult;
import com.peldario.base.core.base.network.response.GetCommentDetailResult;
import com.peldario.base.core.ui.adapter.CommentAdapter;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Reply taps from CommentAdapter rows arrive through onReplayViewClick.
 */
@SuppressLint("NewApi")
public class CommentDetailActivity extends BaseActivity implements CommentAdapter.OnReplayViewClickListener {


	private ListView mCommentListView;
	private View mHeaderView;
	private View mEmptyView;
	private EditText mCommentContentEt;
	private ImageButton mSendImgBtn;
	
	/**
	 * Id of the shown comment, taken from the "commentId" extra. It is the detail request's
	 * comment_id and the parent_id of every reply posted here.
	 */
	private String mCommentId;
	private String mVideoId;
	/**
	 * Created lazily in updateView and handed by reference to the adapter, so items added here
	 * show after notifyDataSetChanged.
	 */
	private ArrayList<VideoComment> mVideoCommentList;
	private CommentAdapter mAdapter;
	private VideoComment mVideoComment;
	private String mVideoTitle;


	/**
	 * Random key that tags the detail request so its response can be told apart from add-comment
	 * responses. mCommentMap below holds drafts: the header target's draft sits under
	 * commentContentKey and a reply target's draft under that reply author's user id, with
	 * currMapKey naming the slot for the text now in the box.
	 */
	private String getCommentDetailRequestKey = UUID.randomUUID().toString();
	/**记录评论信息*/
	private HashMap<String, String> mCommentMap = new HashMap<String, String>();
	/**评论框 默认key*/
	private String commentContentKey = UUID.randomUUID().toString();
	/**评论key*/
	private String addCommentRequestKey = UUID.randomUUID().toString();
	/**保存当前的key*/
	private String currMapKey = commentContentKey;
	/**
	 * A single form reused for every post. category_id and parent_id are set once in onCreate,
	 * reply_id follows the chosen target, real date follows the last listed comment, and content
	 * is set just before sending.
	 */
	private AddCommentForm form;
	private View addCommentView;
	/**
	 * Screen bottom of the last tapped reply view. A value of 0 means no scroll is pending for the
	 * layout listener.
	 */
	private int itemViewBottom;
	public static final int REQUEST_LOGIN_ON_ADD_COMMEND = 1;
	
	
	@Override
	public void handleCommunicationMessage(Message message) {
		Bundle data = message.getData();
		// Both requests report back here, and the request_key says which one answered. A key that
		// matches neither current key is ignored.
		String request = data.getString("request_key");

		if (getCommentDetailRequestKey.equals(request)) {
			ResponseResult<GetCommentDetailResult> result = (ResponseResult<GetCommentDetailResult>) message.obj;
			GetCommentDetailResult commentDetailResult = result.getData();
			// Until this response arrives mVideoComment is null, and the menu and login paths pass
			// a null nickname.
			mVideoComment = commentDetailResult.getComment();
			updateView();
		} else if (addCommentRequestKey.equals(data
				.getString("request_key"))) {
			ResponseResult<AddCommentResult> result = (ResponseResult<AddCommentResult>) message.obj;
			AddCommentResult addCommentResult = result.getData();
			// A failed add leaves reply_id and the typed text unchanged, so the same target can be
			// sent again.
			if (addCommentResult.isSuccess()) {
				/**保存的ID清空*/
				form.setReply_id(null);
				// 评论添加成功
				onAddCommentSuccess(addCommentResult);
			}
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		addCommentView = findViewById(R.id.add_comment_view);
		// Registered up front so every later layout pass, such as the one after the keyboard
		// opens, runs the scroll check.
		addCommentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		mCommentListView = (ListView) findViewById(R.id.comment_list);
		// The header goes in before updateListView sets the adapter, which older ListView versions
		// require.
		addHeaderView();
		mEmptyView = findViewById(R.id.empty_view);
		mCommentContentEt = (EditText) findViewById(R.id.content_et);
		mSendImgBtn = (ImageButton) findViewById(R.id.send_img_btn);
		mSendImgBtn.setOnClickListener(addCommentClickListener);
		// The send button follows the box: it is enabled only while there is text.
		mCommentContentEt.addTextChangedListener(new MyTextWatcher(mSendImgBtn));
	
		
		mCommentId = getIntent().getStringExtra("commentId");
		mVideoId = getIntent().getStringExtra("videoId");
		mVideoTitle = getIntent().getStringExtra("videoTitle");
		if(mVideoTitle!=null){
			actionbar.setTitle(mVideoTitle);
			actionbar.setDisplayShowHomeEnabled(false);
			actionbar.setDisplayUseLogoEnabled(false);
		}
		// Built here so the form already carries the video and parent ids before any reply is
		// typed. The local form below shadows this field and only serves the detail request.
		this.form = new AddCommentForm();
		this.form.setCategory_id(mVideoId);
		this.form.setParent_id(mCommentId);
		GetCommentDetailRequestForm form = new GetCommentDetailRequestForm();
		form.setComment_id(mCommentId);
		AppContext.getUnitCommentDetail(form, this, getCommentDetailRequestKey);
	}
	
	/**
	 * Enables the given view after an edit when the text captured in onTextChanged is non-empty,
	 * and disables it otherwise.
	 */
	class MyTextWatcher implements TextWatcher {
		
		public MyTextWatcher(View view) {
			this.view = view;
		}

		private CharSequence temp;
		View view;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() > 0) {
				view.setEnabled(true);
			} else {
				view.setEnabled(false);
			}
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.add_comment) {
			if (!isLogin()) {
				// 请登录
				goLoginActivity(REQUEST_LOGIN_ON_ADD_COMMEND);
				return true;
			}
			// Opens the compose screen with no reply id, so that post targets the main comment.
			addCommentFormParentView(mCommentId, null, mVideoComment == null ? null : mVideoComment.getComment_user().getNickname());
			return true;
		}
		else if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		// Every item, including unknown ones, is reported as handled.
		return true;
	}

	/**
	 * The extras tell the login screen to come back to commenting on this comment: origin 4, video
	 * id, parent id and the nickname for the input hint.
	 */
	private void goLoginActivity(int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra("from", 4);//在详情页评论
		intent.putExtra("videoId", mVideoId);
		intent.putExtra("parentId", mCommentId);
		//登录之后 输入框的评论对象的Nickname
		intent.putExtra("replayNickname", mVideoComment == null ? null : mVideoComment.getComment_user().getNickname());
		startActivityForResult(intent, requestCode);
	}

	private void addHeaderView() {
		mHeaderView = LayoutInflater.from(CommentDetailActivity.this).inflate(
				R.layout.comment_header_view, null);
		View replayView = mHeaderView.findViewById(R.id.replay_view);
		replayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                // Records where the tapped view ends on screen. The layout listener uses it to
                // scroll that spot above the input bar once the keyboard appears.
                itemViewBottom = r.bottom;
                onCommentHeaderViewClick();
            }
        });
		
		// Passing false makes the header row not selectable.
		mCommentListView.addHeaderView(mHeaderView, null, false);

	}

	/**
	 * Does nothing until the detail has loaded. Sub-comments are appended to whatever the list
	 * already holds.
	 */
	private void updateView() {
		if (mVideoComment != null) {
			updateHeaderView(mVideoComment);

			if (mVideoCommentList == null) {
				mVideoCommentList = new ArrayList<VideoComment>();
			}
			if (mVideoComment.getSub_comment() != null) {
				mVideoCommentList.addAll(mVideoComment.getSub_comment());
			}
			updateListView();
		}
	}

	private void updateHeaderView(final VideoComment comment) {
		TextView contentTx = (TextView) mHeaderView
				.findViewById(R.id.comment_content_tx);
		TextView nicknameTx = (TextView) mHeaderView
				.findViewById(R.id.nickname_tx);
		TextView timeTx = (TextView) mHeaderView.findViewById(R.id.time_tx);
		ImageView portraitImg = (ImageView) mHeaderView
				.findViewById(R.id.portrait_img);
		ImageView commentImg = (ImageView) mHeaderView
				.findViewById(R.id.comment_img);
		// Tapping the image opens a full-size viewer for the comment's image URL and logs an
		// analytics event.
		commentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentDetailActivity.this, ShowBigCommentImageActivity.class);
                intent.putExtra("show_or_edit", 1);
                intent.putExtra("img_url", comment.getImage());
                startActivity(intent);
                PeldarioApplication.getInstance().getPeldarioAnalytics().showCommentBigPic();
            }
        });
		MyImageLoader.getInstance().displayImage(
				comment.getComment_user().getAvatar(), portraitImg,
				R.drawable.user_portrait, MyImageLoader.executorService);
		// The thumbnail loads only when the comment has an image URL. Otherwise the image view is
		// removed from the layout.
		if (!TextUtils.isEmpty(comment.getImage())) {
			MyImageLoader.getInstance().displayImage(
					comment.getThumbnail(), commentImg, 0,
					MyImageLoader.executorService);
		} else {
			commentImg.setVisibility(View.GONE);
		}
		contentTx.setText(comment.getContent());
		nicknameTx.setText(comment.getComment_user().getNickname());
		timeTx.setText(comment.getComment_date());
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == android.app.Activity.RESULT_OK){
			switch (requestCode) {
			default:
				break;
			}
		}
	}
	
	/**
	 * Opens the separate compose screen without asking for a result, so this screen does not
	 * refresh when it closes.
	 */
	private void addCommentFormParentView(String parentId, String replyId, String replayNickname) {
		// 进入添加视频评论界面

		Intent intent = new Intent();
		intent.putExtra("videoId", mVideoId);
		intent.putExtra("parentId", parentId);
		intent.putExtra("replyId", replyId);
		intent.putExtra("replayNickname", replayNickname);
		intent.setClass(CommentDetailActivity.this,
				AddCommentVideoActivity.class);
		startActivity(intent);

	}
	
	/**
	 * The first call creates the adapter with 15dp left padding, and later calls only notify it.
	 * The form's real date then comes from the last listed reply, or from the main comment when
	 * there are no replies. For example, with three replies it is taken from index 2.
	 */
	private void updateListView() {
		int leftpadding = CoolStudyUtil.dip2px(this, 15);
		if (mAdapter == null) {
			mAdapter = new CommentAdapter(this, this, mVideoCommentList,
					mVideoId, mVideoTitle, mVideoComment.getComment_id(), 4, leftpadding);
			mCommentListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		if (mVideoCommentList.size() > 0) {
			this.form.setRealDate(mVideoCommentList.get(
					mVideoCommentList.size() - 1).getRealDate());
			mEmptyView.setVisibility(View.GONE);
		} else {
			this.form.setRealDate(mVideoComment.getRealDate());
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empty input shows a toast and sends nothing. A logged-out user is sent to login instead of
	 * posting.
	 */
	View.OnClickListener addCommentClickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String  content = mCommentContentEt.getText().toString();
			if(!TextUtils.isEmpty(content)){
				if (!isLogin()) {
					// 请登录
					goLoginActivity(REQUEST_LOGIN_ON_ADD_COMMEND);
				} else {
					addComment(content);
				}
				
			}else{
				displayToast("评论内容不能为空!");
			}
		}

	};
	
	private void addComment(String content) {
		this.form.setContent(content);
		// A fresh key per post means a late response to an earlier post no longer matches, so it
		// is dropped.
		addCommentRequestKey = UUID.randomUUID().toString();
		AppContext.addUnitComment(this.form, this, addCommentRequestKey);
		PeldarioApplication.getInstance().getPeldarioAnalytics().addComment(Analytics.AddCommentEnum.Reply);

	}

	/**
	 * Switches the target back to the main comment. It saves the box text under the current key,
	 * clears reply_id, restores the header draft if there is one, and sets currMapKey so the next
	 * switch saves into the right slot.
	 */
	public void onCommentHeaderViewClick() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// If hideSoftInputFromWindow reports that nothing was hidden, toggleSoftInput is called so
		// the keyboard opens.
		if (!imm.hideSoftInputFromWindow(mCommentContentEt.getWindowToken(), 0)) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		mCommentContentEt.requestFocus();
		mCommentMap.put(currMapKey, mCommentContentEt.getText().toString());
		form.setReply_id(null);
		// 保存当前的value
		if (!TextUtils.isEmpty(mCommentMap.get(commentContentKey))) {
			mCommentContentEt.setText(mCommentMap.get(commentContentKey));
			mCommentContentEt.setSelection(mCommentMap.get(commentContentKey).length());
		}else{
			mCommentContentEt.setText("");
		}
		mCommentContentEt.setHint("参与小伙伴们的讨论");
		currMapKey = commentContentKey;
	}
	
	/**
	 * Same flow as the header switch, but it targets a reply. Drafts are keyed by the reply
	 * author's user id, so replies from one user share a draft. Example: typing "hi" for user A
	 * and then tapping the header stores "hi" under A's id, and tapping any of A's replies brings
	 * it back.
	 */
	public void onCommentItemClick(VideoComment videoComment) {
		
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (!imm.hideSoftInputFromWindow(mCommentContentEt.getWindowToken(), 0)) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		mCommentContentEt.requestFocus();
		String replayId = videoComment.getComment_id();
		String mapKey = videoComment.getComment_user().getUserId();
		mCommentMap.put(currMapKey, mCommentContentEt.getText().toString());
		form.setReply_id(replayId);
		// 保存当前的value
		if (!TextUtils.isEmpty(mCommentMap.get(mapKey))) {
			mCommentContentEt.setText(mCommentMap.get(mapKey));
			mCommentContentEt.setSelection(mCommentMap.get(mapKey).length());
		}else{
			mCommentContentEt.setText("");
		}
		mCommentContentEt.setHint("@" + videoComment.getComment_user().getNickname());
		currMapKey = videoComment.getComment_user().getUserId() ;
	}
	
	
	private void onAddCommentSuccess(AddCommentResult addCommentResult) {
        ArrayList<VideoComment> VideoCommentList = addCommentResult.getCommentList();
        // A positive amount means coins were awarded. The new balance is saved to shared
        // preferences and to the app's current user, if there is one.
        if(addCommentResult.getAmount()>0){
        	displayToast("评论成功 芝士券 + "+addCommentResult.getAmount());
        	SharedPreferencesManager spManager=new SharedPreferencesManager(this);
        	spManager.saveString("Balance",addCommentResult.getBalance() );
        	User user=PeldarioApplication.getInstance().getUser_2();
        	if(user!=null){
        		user.setBalance(addCommentResult.getBalance());
        		PeldarioApplication.setUser(user);
        	}
        	
        }else{
        	displayToast("评论成功");
        }
        mCommentContentEt.setText("");
        mCommentContentEt.setHint("参与小伙伴们的讨论");
        currMapKey = commentContentKey;
        // The new map drops the drafts for every target, not just the one sent.
        mCommentMap = new HashMap<String, String>();
        if(VideoCommentList!=null){
        	mVideoCommentList.addAll(VideoCommentList);
        	updateListView();

        }
    }

	@Override
	public void onReplayViewClick(View view, VideoComment videoComment) {
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		itemViewBottom = r.bottom;
		onCommentItemClick( videoComment);
	}
	



	/**
	 * Runs after each layout pass. Example: if the tapped view ends at y=1200 and the input bar
	 * now starts at y=900, the list scrolls 300px over 500ms. Resetting to 0 stops later layouts
	 * from scrolling again.
	 */
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
        	
        	Rect r = new Rect();
            addCommentView.getGlobalVisibleRect(r);
            if(itemViewBottom>r.top){
            	int distance = itemViewBottom - r.top ;
            	mCommentListView.smoothScrollBy(distance, 500);
            	itemViewBottom = 0;
            }
            
        }
    };
}
