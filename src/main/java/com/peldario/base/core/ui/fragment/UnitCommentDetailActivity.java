/*
 * Shows one comment with its replies and a reply bar, and sends new replies. onCreate requests the
 * comment detail from AppContext, and handleCommunicationMessage picks each response by its
 * request key: a detail response fills the header and reply list, and an add-comment response
 * appends the returned replies. Tapping the header or a reply (through the CommentAdapter
 * callback) switches who the reply targets, saving the typed draft for the old target and
 * restoring the one for the new target. One AddCommentForm is filled step by step (video, parent,
 * reply id, date, content) before it is sent. A global layout listener scrolls the list so the
 * tapped row ends up above the input bar once the keyboard shows.
 */
package com.peldario.base.core.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.peldario.base.core.base.bean.VideoComment;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.AddCommentForm;
import com.peldario.base.core.base.network.requestForm.GetCommentDetailRequestForm;
import com.peldario.base.core.base.network.response.AddCommentResult;
import com.peldario.base.core.base.network.response.GetCommentDetailResult;
import com.peldario.base.core.ui.AddCommentVideoActivity;
import com.peldario.base.core.ui.BaseActivity;
import com.peldario.base.core.ui.LoginActivity;
import com.peldario.base.core.ui.ShowBigCommentImageActivity;
import com.peldario.base.core.ui.adapter.CommentAdapter;
import com.peldario.base.core.util.CoolStudyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

@SuppressLint("NewApi")
public class UnitCommentDetailActivity extends BaseActivity implements
        CommentAdapter.OnReplayViewClickListener {
    /**
     * Detail responses carry this key back, and handleCommunicationMessage compares against it to
     * know which request answered.
     */
    private String getCommentDetailRequestKey = UUID.randomUUID().toString();
    private ListView mCommentListView;
    /**
     * Screen y of the bottom edge of the row last tapped for a reply; zero means no scroll is
     * pending.
     */
    private int itemViewBottom;
    private View mEmptyView;
    private View addCommentView;
    private View mHeaderView;
    private ArrayList<VideoComment> mVideoCommentList;
    private VideoComment mVideoComment;
    private ImageButton mSendImgBtn;
    private EditText mCommentContentEt;
    // 评论传值参数存放的容器类
    private HashMap<String, String> mCommentMap = new HashMap<String, String>();
    /**
     * Draft map key used while replying to the top comment; reply targets use user ids as keys
     * instead.
     */
    private String commentContentKey = UUID.randomUUID().toString();
    /**
     * Replaced by a fresh UUID on every send, so only the response to the latest send matches it.
     */
    private String addCommentRequestKey = UUID.randomUUID().toString();
    private CommentAdapter mAdapter;
    /**
     * Filled over time: video and parent ids in onCreate, reply id by the tap handlers, date in
     * updateListView, and content in addComment just before sending.
     */
    private AddCommentForm form;
    private String mCommentId;
    private String mVideoId;
    private String mVideoTitle;
    /**
     * Target of the text now in the box; the next target switch stores the box text under this
     * key.
     */
    private String currMapKey = commentContentKey;
    /**
     * Passed to startActivityForResult, but onActivityResult handles no request code, so a login
     * result changes nothing here.
     */
    public static final int REQUEST_LOGIN_ON_ADD_COMMEND = 1;

    /**
     * The checks run in order: empty text first, then login, and only then the send; on the login
     * branch the typed text stays in the box.
     */
    View.OnClickListener addCommentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String content = mCommentContentEt.getText().toString();
            if (TextUtils.isEmpty(content)) {
                displayToast("评论内容不能为空!");
            } else if (!isLogin()) {
                goLoginActivity(REQUEST_LOGIN_ON_ADD_COMMEND);
            } else {
                addComment(content);
            }
        }
    };
    /**
     * Runs on every layout pass, such as when the keyboard resizes the window. For example, a row
     * bottom of 1400 and a bar top of 1100 scroll the list 300 px over 500 ms; resetting
     * itemViewBottom to 0 stops later layout passes from scrolling again.
     */
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            addCommentView.getGlobalVisibleRect(r);
            if (itemViewBottom > r.top) {
                int distance = itemViewBottom - r.top;
                itemViewBottom = 0;
                mCommentListView.smoothScrollBy(distance, 500);
            }
        }
    };

    /**
     * Messages with any other request key are ignored.
     */
    @Override
    public void handleCommunicationMessage(Message message) {
        Bundle data = message.getData();
        String request =data.getString("request_key");
        if(getCommentDetailRequestKey.equals(request)){
            // The cast assumes the data type that matches the request; neither the result nor its
            // data is checked for null.
            ResponseResult<?> result = (ResponseResult<?>) message.obj;
            GetCommentDetailResult commentDetailResult = (GetCommentDetailResult) result
                    .getData();
            // Only the detail response sets mVideoComment. Until it arrives, goLoginActivity
            // passes no reply nickname.
            mVideoComment = commentDetailResult.getComment();
            updateView();
        }else if (addCommentRequestKey.equals(data.getString("request_key"))) {
            ResponseResult<?> result = (ResponseResult<?>) message.obj;
            AddCommentResult addCommentResult = (AddCommentResult) result.getData();
            // A failed add gives no feedback, and the text and drafts stay as they are.
            if (addCommentResult.isSuccess()) {
                onAddCommentSuccess(addCommentResult.getCommentList());

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        addCommentView = findViewById(R.id.add_comment_view);
        // Registered on the input bar's tree so it sees the keyboard resize the layout.
        addCommentView.getViewTreeObserver().addOnGlobalLayoutListener(
                onGlobalLayoutListener);
        mCommentListView = (ListView) findViewById(R.id.comment_list);
        // The header goes on before updateListView sets the adapter, which older ListView versions
        // require.
        addHeaderView();
        mEmptyView = findViewById(R.id.empty_view);
        mCommentContentEt = (EditText) findViewById(R.id.content_et);
        mSendImgBtn = (ImageButton) findViewById(R.id.send_img_btn);
        mSendImgBtn.setOnClickListener(addCommentClickListener);
        mCommentContentEt
                .addTextChangedListener(new MyTextWatcher(mSendImgBtn));
        Intent intent = getIntent();
        mCommentId = intent.getStringExtra("commentId");
        mVideoId = getIntent().getStringExtra("videoId");
        mVideoTitle = getIntent().getStringExtra("videoTitle");
        // The title, home icon and logo change only when the intent supplies a title.
        if (mVideoTitle != null) {
            actionbar.setTitle(mVideoTitle);
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayUseLogoEnabled(false);
        }

        // Only the field form is kept; the form declared a few lines below is a local of another
        // type that shadows it.
        form = new AddCommentForm();
        form.setCategory_id(mVideoId);
        form.setParent_id(mCommentId);

        GetCommentDetailRequestForm form = new GetCommentDetailRequestForm();
        form.setComment_id(mCommentId);
        // The answer arrives later in handleCommunicationMessage under getCommentDetailRequestKey.
        AppContext.getCommentDetail(form, this, getCommentDetailRequestKey);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The menu action opens a separate compose screen for a top-level reply with no reply id,
        // rather than using the inline bar.
        if (itemId == R.id.add_comment) {
            if (!isLogin()) {
                goLoginActivity(REQUEST_LOGIN_ON_ADD_COMMEND);
            } else {
                addCommentFormParentView(mCommentId, null,
                        mVideoComment == null ? null
                                : mVideoComment.getComment_user().getNickname());
            }
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no item is passed on to the superclass.
        return true;
    }

    /**
     * Reads mVideoComment, so the reply nickname is passed only once the comment detail has loaded.
     */
    private void goLoginActivity(int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        // Besides the request code, the login screen gets the video, parent comment and reply
        // nickname, so it has the reply context.
        intent.putExtra("from", 4);
        intent.putExtra("videoId", mVideoId);
        intent.putExtra("parentId", mCommentId);
        intent.putExtra("replayNickname", mVideoComment == null ? null
                : mVideoComment.getComment_user().getNickname());
        startActivityForResult(intent, requestCode);
    }

    private void addHeaderView() {
        mHeaderView = LayoutInflater.from(this).inflate(
                R.layout.comment_header_view, null);
        // The header's reply button records its own bottom edge for the layout scroll, then
        // switches the target to the top comment.
        View replayView = mHeaderView.findViewById(R.id.replay_view);
        replayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rect r = new Rect();
                v.getGlobalVisibleRect(r);
                itemViewBottom = r.bottom;
                onCommentHeaderViewClick();
            }
        });
        // The header is not selectable and takes position 0, so adapter rows start at list
        // position 1.
        mCommentListView.addHeaderView(mHeaderView, null, false);
    }

    private void updateView() {
        // Nothing happens until a detail response has set the comment.
        if (mVideoComment != null) {
            updateHeaderView(mVideoComment);
            if (mVideoCommentList == null) {
                mVideoCommentList = new ArrayList<VideoComment>();
            }
            if (mVideoComment.getSub_comment() != null) {
                // Each detail response appends its sub-comments to the existing list rather than
                // replacing it.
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
        // The header shows the thumbnail, but the full-size image URL is what goes to the viewer.
        commentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UnitCommentDetailActivity.this, ShowBigCommentImageActivity.class);
                intent.putExtra("show_or_edit", 1);
                intent.putExtra("img_url", comment.getImage());
                startActivity(intent);
                PeldarioApplication.getInstance().getPeldarioAnalytics().
                showCommentBigPic();
            }
        });
        MyImageLoader.getInstance().displayImage(
                comment.getComment_user().getAvatar(), portraitImg,
                R.drawable.user_portrait, MyImageLoader.executorService);
        // The thumbnail is loaded only when the full image URL is non-empty; otherwise the image
        // view is removed from layout.
        if (!TextUtils.isEmpty(comment.getImage())) {
            MyImageLoader.getInstance().displayImage(comment.getThumbnail(),
                    commentImg, 0, MyImageLoader.executorService);
        } else {
            commentImg.setVisibility(View.GONE);
        }
        contentTx.setText(comment.getContent());
        nicknameTx.setText(comment.getComment_user().getNickname());
        timeTx.setText(comment.getComment_date());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results reach the switch, and it has only a default case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            default:
                break;
            }
        }
    }

    /**
     * Starts the compose screen without asking for a result, so replies posted there don't update
     * this list.
     */
    private void addCommentFormParentView(String parentId, String replyId,
            String replayNickname) {
        Intent intent = new Intent();
        intent.putExtra("videoId", mVideoId);
        intent.putExtra("parentId", parentId);
        intent.putExtra("replyId", replyId);
        intent.putExtra("replayNickname", replayNickname);
        intent.setClass(this, AddCommentVideoActivity.class);
        startActivity(intent);
    }

    private void updateListView() {
        // Converts 15 dp to pixels for the adapter; it is used only when the adapter is first
        // built.
        int leftpadding = CoolStudyUtil.dip2px(this, 15);
        if (mAdapter == null) {
            // Built once with this activity as both context and reply listener. Later calls only
            // notify, because the adapter holds the same list object that mVideoCommentList points
            // to.
            mAdapter = new CommentAdapter(this, this, mVideoCommentList,
                    mVideoId, mVideoTitle, mVideoComment.getComment_id(),
                    4, leftpadding);
            mCommentListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The form carries the date of the newest row, or of the top comment when there are no
        // replies. For example, with three replies the third reply's date is used.
        if (mVideoCommentList.size() > 0) {
            form.setRealDate(mVideoCommentList.get(mVideoCommentList.size() - 1)
                    .getRealDate());
            mEmptyView.setVisibility(View.GONE);
        } else {
            // Needs mVideoComment to be set; updateView checks this, and onAddCommentSuccess
            // checks it before calling.
            form.setRealDate(mVideoComment.getRealDate());
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void addComment(String content) {
        form.setContent(content);
        // A new key here means a late response to an earlier send no longer matches and is
        // dropped.
        addCommentRequestKey = UUID.randomUUID().toString();
        AppContext.addComment(form, this, addCommentRequestKey);
        PeldarioApplication.getInstance().getPeldarioAnalytics().addComment(
                Analytics.AddCommentEnum.Reply);
    }

    public void onCommentHeaderViewClick() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (!imm.hideSoftInputFromWindow(mCommentContentEt.getWindowToken(), 0)) {
            // 软键盘未显示时，切换为显示
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        mCommentContentEt.requestFocus();
        // Saves the current text under the old target before switching. For example, "hi" typed to
        // user A is stored under A's id, then the top-comment draft is loaded.
        mCommentMap.put(currMapKey, mCommentContentEt.getText().toString());
        // A null reply id addresses the reply to the top comment.
        form.setReply_id(null);
        if (!TextUtils.isEmpty(mCommentMap.get(commentContentKey))) {
            mCommentContentEt.setText(mCommentMap.get(commentContentKey));
            mCommentContentEt.setSelection(mCommentMap.get(commentContentKey)
                    .length());
        } else {
            mCommentContentEt.setText("");
        }
        mCommentContentEt.setHint("参与小伙伴们的讨论");
        currMapKey = commentContentKey;
    }

    public void onCommentItemClick(VideoComment videoComment) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (!imm.hideSoftInputFromWindow(mCommentContentEt.getWindowToken(), 0)) {
            // 软键盘未显示时，切换为显示
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        mCommentContentEt.requestFocus();
        String replayId = videoComment.getComment_id();
        // Drafts are keyed by the replied user's id, so two replies by the same user share one
        // draft.
        String mapKey = videoComment.getComment_user().getUserId();
        mCommentMap.put(currMapKey, mCommentContentEt.getText().toString());
        // From here on, a send targets this reply's comment id.
        form.setReply_id(replayId);
        if (!TextUtils.isEmpty(mCommentMap.get(mapKey))) {
            mCommentContentEt.setText(mCommentMap.get(mapKey));
            mCommentContentEt.setSelection(mCommentMap.get(mapKey).length());
        } else {
            mCommentContentEt.setText("");
        }
        mCommentContentEt.setHint("@"
                + videoComment.getComment_user().getNickname());
        // Recording the new key makes the next switch save the box text under this user.
        currMapKey = videoComment.getComment_user().getUserId();
    }

    /**
     * On success the box is cleared, the target shown is the top comment again, and all saved
     * drafts are dropped.
     */
    private void onAddCommentSuccess(ArrayList<VideoComment> videoCommentList) {
        displayToast("评论成功");
        mCommentContentEt.setText("");
        mCommentContentEt.setHint("参与小伙伴们的讨论");
        currMapKey = commentContentKey;
        mCommentMap = new HashMap<String, String>();
        if (videoCommentList != null) {
            if (mVideoCommentList == null) {
                mVideoCommentList = new ArrayList<VideoComment>();
            }
            mVideoCommentList.addAll(videoCommentList);
            // Without loaded detail the new rows wait in the list, and the list refreshes once
            // updateView adds the sub-comments.
            if (mVideoComment != null) {
                updateListView();
            }
        }
    }

    /**
     * Enables the given view only while the text is non-empty, so setText("") after a send
     * disables the send button.
     */
    class MyTextWatcher implements TextWatcher {

        View view;
        private CharSequence temp;

        public MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // onTextChanged always runs before afterTextChanged, so temp is set by the time it is
            // read.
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

    /**
     * The adapter calls this when a reply's button is tapped; the row's bottom edge is kept for
     * the keyboard scroll.
     */
    @Override
    public void onReplayViewClick(View view, VideoComment videoComment) {
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        itemViewBottom = r.bottom;
        onCommentItemClick(videoComment);
    }
}
