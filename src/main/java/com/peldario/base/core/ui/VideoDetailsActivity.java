/*
 * Shows one video's detail screen: cover, title, description, play count, like count, favorite
 * state, related videos, comments with nested replies, and play, share and cache buttons. The
 * video id comes from the launching intent, and a details request is sent through AppContext. The
 * reply arrives in handleCommunicationMessage, which fills the views through
 * updateVideoDetailView. Each request type carries its own UUID key and replies are routed by
 * matching it, so refreshing a key before a new request makes replies to the older one match no
 * branch. mVideoDetails stays null until the first reply and again after init, and most click
 * handlers do nothing while it is null. Login, related-video and comment screens report back
 * through onActivityResult, which reloads details or resumes the action that needed login.
 */
package com.peldario.base.core.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.GetDownload;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.bean.ShareContent;
import com.peldario.base.core.base.bean.UnitDetail;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.bean.VideoComment;
import com.peldario.base.core.base.bean.VideoDetails;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.base.download.FileUtils;
import com.peldario.base.core.base.download.IntentServiceDemo;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.CollectVideoForm;
import com.peldario.base.core.base.network.requestForm.GetDownloadForm;
import com.peldario.base.core.base.network.requestForm.GetVideoDetailForm;
import com.peldario.base.core.base.network.requestForm.PlayVideoForm;
import com.peldario.base.core.base.network.requestForm.PraiseVideoForm;
import com.peldario.base.core.base.network.response.AppLaunchResult;
import com.peldario.base.core.base.network.response.CollectVideoResult;
import com.peldario.base.core.base.network.response.PlayVideoResult;
import com.peldario.base.core.base.network.response.PraiseVideoResult;
import com.peldario.base.core.ui.adapter.RelatedAdapter;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.peldario.base.core.view.RelatedGridView;

import java.util.ArrayList;
import java.util.UUID;

public class VideoDetailsActivity extends BaseActivity {

	/**
	 * Holds the cover bitmap captured when the share button is clicked; being static it outlives
	 * this activity instance and is replaced on the next share click.
	 */
	public static Bitmap shareBitmap;
	
	/**
	 * Video passed in the intent or picked from related videos; its title and image are shown at
	 * once, before the details reply arrives.
	 */
	private PeldarioVideo mPeldarioVideo;
	
	/**
	 * Null until a details reply arrives and again after init; click handlers and dialogs test it
	 * before reading price, title or flags.
	 */
	private VideoDetails mVideoDetails;
	
	private View commentParentView;
	
	private View addCommentView; 
	
	/**
	 * Request codes for startActivityForResult that onActivityResult switches on; REQUEST_PLAY has
	 * no case there, so returning from that login only updates recoveryImg.
	 */
	public static final int REQUEST_LOGIN_ON_COLLECT = 1;
	
	public static final int REQUEST_LOGIN_ON_ADD_COMMEND = 2;
	
	public static final int REQUEST_RELATED = 3;
	
	public static final int REQUEST_ADDCOMMEND_FROM_PARENTVIEW = 4;
	
	public static final int REQUEST_DOWNLOAD = 5;
	
	public static final int REQUEST_PLAY = 6;
	
	public static final int REQUEST_ADDCOMMENT_SUCCESS = 7;
	
	/**
	 * Form of the latest details request, replaced on every reload from onCreate, init or the
	 * REQUEST_DOWNLOAD result.
	 */
	private GetVideoDetailForm form;
	
	//屏幕宽度
	private int fullWidth;
	
	//屏幕高度
	private int fullHeight;
	
	//视频高度
	private int videoHeight;
	
	private ScrollView scrollView;
	
	private ImageView backImg;
	
	private ImageView videoImg;
	
	private TextView videoTitleTx;
	
	private ImageView playImg;
	
	private LinearLayout commentView;
	
	private View commentLayout;
	
	private View allCommentView;
	
	private TextView playCountTx;
	
	private TextView descriptionTx;

	private View moreRelatedView;
	
	private RelatedGridView relatedGridView;
	
	private View relatedView;
	
	private View favoriteView;
	
	private View shareView;
	
	private View downloadView;
	
	private ImageView downloadImg;
	
	private ImageView praiseImg;
	
	private TextView praiseTotalTx;
	
	private ImageView recoveryImg;
	
	private String mVideoId;
	
	/**
	 * Set only by init; the details reply scrolls to the top when it is 0 or less.
	 */
	private int mScrollY;
	
	/**
	 * Each key tags one kind of request so its reply can be told apart in the message handlers;
	 * most are regenerated just before sending, while praiseVideoRequestKey and
	 * appLaunchRequestKey keep their initial value for the activity's life.
	 */
	private String getVideoDetailRequestKey = UUID.randomUUID().toString();
	
	private String collectVideoRequestKey = UUID.randomUUID().toString();
	
	private String unCollectVideoRequestKey = UUID.randomUUID().toString();
	
	private String getDownloadRequestKey = UUID.randomUUID().toString();
	
	private String appLaunchRequestKey = UUID.randomUUID().toString();
	
	private String playVideoRequestKey = UUID.randomUUID().toString();
	
	private String praiseVideoRequestKey = UUID.randomUUID().toString();
	
	@Override
	public void handleCommunicationMessage(Message message) {
		Bundle bundle = message.getData();
		String request = bundle.getString("request_key");
		if (getVideoDetailRequestKey.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<VideoDetails> result = (ResponseResult<VideoDetails>)message.obj;
			// mVideoId is taken from the reply, so every later request uses the id the server
			// returned.
			mVideoDetails = result.getData();
			mVideoId = mVideoDetails.getVideoId();
			updateVideoDetailView(mVideoDetails);
			// A related-video switch passes 0 through init and returns to the top, while a reload
			// after adding a comment passes the view height and keeps the current scroll.
			if (mScrollY <= 0) {
			    scrollView.scrollTo(0, 0);
			}
		} else if (collectVideoRequestKey.equals(request)) {
			// favoriteView was disabled when the request was sent; it is enabled again whether or
			// not the server reports success.
			favoriteView.setEnabled(true);
			@SuppressWarnings("unchecked")
			ResponseResult<CollectVideoResult> result = (ResponseResult<CollectVideoResult>)message.obj;
			CollectVideoResult collectVideoResult = result.getData();
			if (collectVideoResult.isSuccess()) {
				updateFavoriteView(true);
			} else {
				displayToast("\u6536\u85cf\u89c6\u9891\u5931\u8d25");
			}
		} else if (unCollectVideoRequestKey.equals(request)) {
			favoriteView.setEnabled(true);
			@SuppressWarnings("unchecked")
			ResponseResult<CollectVideoResult> result = (ResponseResult<CollectVideoResult>)message.obj;
			CollectVideoResult collectVideoResult = result.getData();
			if (collectVideoResult.isSuccess()) {
				updateFavoriteView(false);
			} else {
				displayToast("\u53d6\u6d88\u6536\u85cf\u89c6\u9891\u5931\u8d25");
			}
		} else if (getDownloadRequestKey.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<GetDownload> result = (ResponseResult<GetDownload>)message.obj;
			GetDownload getDownload = result.getData();
			// download() inserts the database row before updateDownloadView runs, so the button
			// then shows the cached state and the loading animation started by getDownloadUrl is
			// cleared.
			String balance = getDownload.getBalance();
			SharedPreferencesManager spManager = new SharedPreferencesManager(this);
			spManager.saveString("Balance", balance);
			mVideoDetails.setIs_download(true);
			download(getDownload);
			updateDownloadView();
		}  else if (appLaunchRequestKey.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<AppLaunchResult> result = (ResponseResult<AppLaunchResult>)message.obj;
			AppLaunchResult appLaunchResult = result.getData();
			// The fetched free play count replaces the -100 marker cached in the application, so
			// later plays skip this request, and freePlay then decides whether this play is
			// allowed.
			int freePlayCount = appLaunchResult.getFree_count();
			PeldarioApplication.getInstance().setFreePlayCount(freePlayCount);
			freePlay(freePlayCount);
		} else if (playVideoRequestKey.equals(request)) { 
			//获取播放地址成功，播放视频
			@SuppressWarnings("unchecked")
			ResponseResult<PlayVideoResult> result = (ResponseResult<PlayVideoResult>)message.obj;
			PlayVideoResult playVideoResult = result.getData();
			// Opens the player with the returned URL, then copies the returned balance onto the
			// logged-in user, if any, and stores that user back in the application.
			playVideoOnWebView(playVideoResult.getPlay_url());
		    //处理芝士券
            User user = PeldarioApplication.getInstance().getUser_2();
			if (user != null) {
				user.setBalance(playVideoResult.getBalance());
				PeldarioApplication.setUser(user);
			}
		} else if (praiseVideoRequestKey.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<PraiseVideoResult> result = (ResponseResult<PraiseVideoResult>)message.obj;
			PraiseVideoResult praiseVideoResult = result.getData();
			// The server's count replaces the shown total and the like button is locked in the
			// liked state so it cannot be pressed again.
			updatePraiseTotalTx(praiseVideoResult.getPraiseCount());
			praiseImg.setImageResource(R.drawable.liked);
			praiseImg.setEnabled(false);
			//如果没有登录，则在点赞后需要把视频id保存到本地
			if (!isLogin()) {
				praiseVideo();
			}
		}
	}
	
	private void updatePraiseTotalTx(String praiseTotal) {
		praiseTotalTx.setText(praiseTotal);
	}
	
	@Override
	public void handleCommunicationMessageOfFailure(Message message) {
		String request = message.getData().getString("request_key");
		if (collectVideoRequestKey.equals(request) || unCollectVideoRequestKey.equals(request)) {
			//如果收藏失败是因为已收藏了，则在错误回调中处理为已收藏
		    if ((message.obj instanceof AppException) && "\u5df2\u6536\u85cf".equals(((AppException)message.obj).getErrorinfo())) {
			    updateFavoriteView(true);
		    }
		} else if (getDownloadRequestKey.equals(request)) {
			updateDownloadView();//更新按钮状态
		}
		// Re-enabled after every failure, not only collect ones, since the collect click and
		// initView both leave it disabled.
		favoriteView.setEnabled(true);	
		// Error code -1043 from any request opens the dialog built by
		// createCheeseCouponsNotEnoughDialog; every other failure goes to BaseActivity's default
		// handling.
		if ((message.obj instanceof AppException) && -1043 == (((AppException)message.obj).getCode())) {
			createCheeseCouponsNotEnoughDialog();
		} else {
			super.handleCommunicationMessageOfFailure(message);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videodetail);
		actionbar.hide();
		// The id is resolved in order: a serialized video extra, then a videoId string extra, then
		// a videoId query parameter on the data URI; if all are absent mVideoId stays null and the
		// details request is still sent.
		mPeldarioVideo = (PeldarioVideo) getIntent().getSerializableExtra("video"); 
		if (mPeldarioVideo != null) {
			mVideoId = mPeldarioVideo.getVideoId();
		} else {
			//从分享文档中查询或从消息中查询到的videoId
			mVideoId = getIntent().getStringExtra("videoId");
			if (mVideoId == null) {
				//如果该数据为空则视为从网页的分享中点进来的
				Uri uri = getIntent().getData();
				if (uri != null) {
					mVideoId = uri.getQueryParameter("videoId");
				} 
			}
		}
		
		// Runs after the id is resolved because getPraiseImgResId inside initView reads mVideoId,
		// and before the early title and image are set because it looks up those views.
		initView();
		if (mPeldarioVideo != null) {
			videoTitleTx.setText(mPeldarioVideo.getVideo_title());
			MyImageLoader.getInstance().displayImage(mPeldarioVideo.getVideo_image(), 
					videoImg, 0, MyImageLoader.executorService);
		}
		form = new GetVideoDetailForm();
		form.setVideoId(mVideoId);
		// A fresh key is made for this request even though the field initializer already made one.
		getVideoDetailRequestKey = UUID.randomUUID().toString();
		AppContext.getVideoDetail(form, this, getVideoDetailRequestKey);
	}

	private void initView() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		backImg = (ImageView)findViewById(R.id.back_img);
		backImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		downloadImg = (ImageView) findViewById(R.id.download_img);
		videoImg = (ImageView) findViewById(R.id.video_img);
		playImg = (ImageView) findViewById(R.id.play_img);
		videoTitleTx = (TextView)findViewById(R.id.video_title_tx);
		playCountTx = (TextView)findViewById(R.id.play_count_tx);
		descriptionTx = (TextView)findViewById(R.id.videodetails_summary_tx);
		moreRelatedView = (View) findViewById(R.id.more_related_view);
		relatedGridView = (RelatedGridView) findViewById(R.id.related_video_gv);
		commentLayout = findViewById(R.id.comment_layout);
		addCommentView = findViewById(R.id.add_comment_view);
		addCommentView.setOnClickListener(addCommentOnclickListener);
		commentParentView = findViewById(R.id.comment_parent_view);
		allCommentView = findViewById(R.id.all_comment_view);
		allCommentView.setOnClickListener(seeAllCommentOnclikListener);
		commentView = (LinearLayout)findViewById(R.id.comment_view);
		// The tip is positioned by a layout listener only while key_download_view_clicked is
		// false; the download click sets it and hides the tip.
		downloadTipView = findViewById(R.id.download_tip_view);
		SharedPreferencesManager spManage = new SharedPreferencesManager(this);
		boolean clicked = spManage.getBoolean("key_download_view_clicked");
		if (!clicked) {
			downloadTipView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		}
		
		favoriteView = findViewById(R.id.favorite_view);
		favoriteView.setOnClickListener(collectViewOnClickListener);
		// Stays disabled until updateVideoDetailView runs, because the collect click needs
		// mVideoDetails.
		favoriteView.setEnabled(false);
		shareView = findViewById(R.id.share_view);
		shareView.setOnClickListener(shareOnclickListener);
		downloadView = findViewById(R.id.download_view);
		downloadView.setOnClickListener(downloadOnclickListener);
		relatedView = findViewById(R.id.related_view);
		//计算视频大小以及动态设置控件的长宽
		fullWidth = CoolStudyUtil.getPixbyPercent(1.0, this, 0);
		fullHeight = CoolStudyUtil.getPixbyPercent(1.0, this, 1);
		// Example: a width of 1080 px gives 1080 * 0.5625 = 607.5, truncated to 607 px.
		videoHeight = (int) (fullWidth * 0.5625);//动态设置视频的宽高，宽高比例为16：9
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
		videoImg.setLayoutParams(params);
		playImg.setOnClickListener(playOnClickListener);
		praiseImg = (ImageView)findViewById(R.id.praise_img);
		praiseTotalTx = (TextView) findViewById(R.id.praise_total_tx);
		praiseTotalTx.setVisibility(View.INVISIBLE);
		// The like state is first read from the local database; a video already liked there gets a
		// disabled image and no click listener, others get praiseClickeLister.
		int praiseImgResId = getPraiseImgResId();
		praiseImg.setImageResource(praiseImgResId);
		if (praiseImgResId == R.drawable.liked) {
			praiseImg.setEnabled(false);
		} else {
			praiseImg.setOnClickListener(praiseClickeLister);
		}
		recoveryImg = (ImageView) findViewById(R.id.recovery_img);
		// Shown only to logged-in users; onActivityResult reveals it after a successful login.
		if (isLogin()) {
			recoveryImg.setVisibility(View.VISIBLE);
		}
		recoveryImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mVideoDetails != null) {
					Intent intent = new Intent(VideoDetailsActivity.this, VideoErrorActivity.class);
					intent.putExtra("videoId", mVideoId);
					intent.putExtra("videoName", mVideoDetails.getVideo_title());
					startActivity(intent);
					// The analytics call runs after the report screen is started, and any
					// exception from it is ignored.
					try {
						PeldarioApplication.getInstance().getPeldarioAnalytics().videoErrorBtnClick(mVideoDetails.getVideoId(), mVideoDetails.getVideo_title());
					} catch (Exception e) {}
				}
			}
		});
	}
	
	private View downloadTipView;
	
	/**
	 * The parameter shadows the field, but updateFavoriteView, updateCommentView,
	 * updateMoreRelatedView and updateDownloadView read the field, so the caller sets
	 * mVideoDetails first.
	 */
	private void updateVideoDetailView(VideoDetails mVideoDetails) {
		//填充数据
		MyImageLoader.getInstance().displayImage(mVideoDetails.getVideo_image(), 
				videoImg, 0, MyImageLoader.executorService);
		videoTitleTx.setText(mVideoDetails.getVideo_title());
		descriptionTx.setText(mVideoDetails.getVideo_description());
		updateRelatedVideoView(mVideoDetails.getRelated_video());
		updateCommentView(mVideoDetails.getComment_list());
		updateFavoriteView(mVideoDetails.isCollected());
		playCountTx.setText(String.format(getResources().getString(R.string.play_count), mVideoDetails.getPlay_count()));
		favoriteView.setEnabled(true);
		updateMoreRelatedView();
		updateDownloadView();
		praiseTotalTx.setVisibility(View.VISIBLE);
		praiseTotalTx.setText(mVideoDetails.getPraise_count());
		// An enabled praiseImg means no like is stored locally, so the server's isPraise decides
		// image and state; a disabled one means a local like exists and only the count text is
		// adjusted.
		if (praiseImg.isEnabled()) {
			if (mVideoDetails.isPraise()) {
				praiseImg.setImageResource(R.drawable.liked);
				praiseImg.setEnabled(false);
			} else {
				praiseImg.setImageResource(R.drawable.like);
				praiseImg.setEnabled(true);
			}
		} else {
			//如果是服务端返回的0值则显示为1，如果有值的话就直接显示
			if ("0".equals(mVideoDetails.getPraise_count())) {
				praiseTotalTx.setText("1");
			} else {
				praiseTotalTx.setText(mVideoDetails.getPraise_count());
			}
		}
	}
	
	private void updateFavoriteView(boolean isFavorited) {
		// Writes the flag into mVideoDetails as well as the views, so the next favorite click
		// chooses collect or uncollect from it; mVideoDetails must be non-null here.
		mVideoDetails.setCollected(isFavorited);
		ImageView favoriteImg = (ImageView) favoriteView.findViewById(R.id.favorite_img);
		TextView favoriteTx = (TextView) favoriteView.findViewById(R.id.favorite_tx);
		favoriteImg.setImageResource(isFavorited ? R.drawable.btn_favorited : R.drawable.btn_favorite);
		favoriteTx.setText(isFavorited ? "\u5df2\u6536\u85cf" : "\u6536\u85cf");
	}

	private void updateMoreRelatedView() {
		// The link opens RelatedVideoActivity for a result; the chosen video comes back under
		// REQUEST_RELATED and reloads this screen through init.
		if (mVideoDetails.isHas_more_related()) {
			moreRelatedView.setVisibility(View.VISIBLE);
			moreRelatedView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PeldarioApplication.getInstance().getPeldarioAnalytics().onMoreRelatedViewClick();
					Intent intent = new Intent();
					intent.setClass(VideoDetailsActivity.this, RelatedVideoActivity.class);
					intent.putExtra("videoId", mVideoId);
					startActivityForResult(intent, REQUEST_RELATED);
				}
			});
		} else {
			moreRelatedView.setVisibility(View.GONE);
		}
	}
	
	private void updateRelatedVideoView(ArrayList<PeldarioVideo> videoList) {
		// A null or empty list hides the whole related section instead of showing an empty grid.
		if (videoList != null && videoList.size() > 0) {
			relatedView.setVisibility(View.VISIBLE);
			RelatedAdapter relatedAdapter = new RelatedAdapter(this, videoList);
	        relatedGridView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
	        relatedGridView.setAdapter(relatedAdapter);
		} else {
			relatedView.setVisibility(View.GONE);
		}
	}



	/**
	 * Appends rows to commentView without clearing it, so every reload path calls
	 * commentView.removeAllViews first to avoid duplicate comments.
	 */
	private void updateCommentView(ArrayList<VideoComment> commentList) {
		commentParentView.setVisibility(View.VISIBLE);
		if (commentList == null || commentList.size() == 0) {
			commentParentView.setVisibility(View.GONE);
		} else {
			// The see-all link appears only when the total exceeds 3: a total of 4 shows it, 3
			// hides it; the rows shown are exactly the returned list.
			if (mVideoDetails.getTotal_comment() <=3) {
				allCommentView.setVisibility(View.GONE);
			} else {
				allCommentView.setVisibility(View.VISIBLE);
				commentParentView.setVisibility(View.VISIBLE);
			}
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < commentList.size(); i++) {
				View lineView = new View(this);
				// Each comment is preceded by a 1 px full-width grey divider, so n comments add 2n
				// children.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				lineView.setLayoutParams(params);
				lineView.setBackgroundColor(0xffc8c8c8);
				commentView.addView(lineView);
				final VideoComment comment = commentList.get(i);
				View view = inflater.inflate(R.layout.comment_view, null);
				View parentCommentView = view.findViewById(R.id.parent_comment_view);
				TextView contentTx = (TextView)view.findViewById(R.id.comment_content_tx);
				contentTx.setMaxLines(4);
				TextView nicknameTx = (TextView)view.findViewById(R.id.nickname_tx);
				TextView timeTx = (TextView)view.findViewById(R.id.time_tx);
				final ImageView portraitImg = (ImageView)view.findViewById(R.id.portrait_img);
				ImageView commentImg = (ImageView)view.findViewById(R.id.comment_img);
				// The avatar falls back to the user_portrait drawable; getComment_user() must be
				// non-null for every comment.
				MyImageLoader.getInstance().displayImage(comment.getComment_user().getAvatar(), portraitImg, 
						R.drawable.user_portrait, MyImageLoader.executorService);
				
				
				// A comment with an image shows its thumbnail, and tapping opens the full image in
				// ShowBigCommentImageActivity with show_or_edit 1; without one the view is removed
				// from layout.
				if (!TextUtils.isEmpty(comment.getImage())) {
					commentImg.setVisibility(View.VISIBLE);
					commentImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(VideoDetailsActivity.this, ShowBigCommentImageActivity.class);
							i.putExtra("show_or_edit", 1);
							i.putExtra("img_url", comment.getImage()); 

							startActivity(i);		
						}
					});
					
					MyImageLoader.getInstance().displayImage(comment.getThumbnail(), commentImg, 
							0, MyImageLoader.executorService);
				} else {
					commentImg.setVisibility(View.GONE);
				}
				
				contentTx.setText(comment.getContent());
				nicknameTx.setText(comment.getComment_user().getNickname());
				timeTx.setText(comment.getComment_date());
				View subCommentView = view.findViewById(R.id.subcomment_view);
				int replyCount = comment.getReply_count();
				// The reply count appears only above 3 replies, e.g. 5 is formatted into the
				// reply_count string; it, the reply list and the reply button all open
				// CommentDetailActivity for this comment.
				if (replyCount > 3) {
					TextView replyCountTx = (TextView) view.findViewById(R.id.replay_count_tx);
					replyCountTx.setVisibility(View.VISIBLE);
					replyCountTx.setText(String.format(getResources().getString(R.string.reply_count), replyCount));
					replyCountTx.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							if (mVideoDetails != null) {
							    //已登录或未登录均可直接跳转
								addCommentFormParentView(comment.getComment_id(), comment.getComment_user().getNickname());
							}
						}
					});
				}
				View replayView = parentCommentView.findViewById(R.id.replay_view);
				// Fills this row's nested replies; the subcomment view is hidden when the comment
				// has none.
				updateSubCommentView(comment.getSub_comment(), subCommentView);
				subCommentView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if (mVideoDetails != null) {
						    //已登录或未登录均可直接跳转
							addCommentFormParentView(comment.getComment_id(), comment.getComment_user().getNickname());
						}
					}
				});
				
				replayView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if (mVideoDetails != null) {
							//已登录或未登录均可直接跳转
							addCommentFormParentView(comment.getComment_id(), comment.getComment_user().getNickname());
						}
					}
				});
				commentView.addView(view);
			}
		}
	}
	
	/**
	 * Inflates one comment_item row per reply into subcomment_content_view of the given row.
	 */
	private void updateSubCommentView(ArrayList<VideoComment> commentList, View subCommentView) {
		if (commentList != null && commentList.size() > 0) { 
			LinearLayout subCommentContentView = (LinearLayout) subCommentView.findViewById(R.id.subcomment_content_view);
			LayoutInflater inflater = LayoutInflater.from(this);
		    for (int i = 0; i < commentList.size(); i++) {
				final VideoComment comment = commentList.get(i);
				View view = inflater.inflate(R.layout.comment_item, null);
				if (i != 0) {
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.comment_item_topview).getLayoutParams();
				}
				// Each reply row's own reply button is hidden.
				view.findViewById(R.id.replay_view).setVisibility(View.GONE);
				TextView contentTx = (TextView)view.findViewById(R.id.comment_content_tx);
				contentTx.setMaxLines(4);
				TextView nicknameTx = (TextView)view.findViewById(R.id.nickname_tx);
				TextView timeTx = (TextView)view.findViewById(R.id.time_tx);
				final ImageView portraitImg = (ImageView)view.findViewById(R.id.portrait_img);
				ImageView commentImg = (ImageView)view.findViewById(R.id.comment_img);
				MyImageLoader.getInstance().displayImage(comment.getComment_user().getAvatar(), portraitImg, 
						R.drawable.user_portrait, MyImageLoader.executorService);
				

				
				if (!TextUtils.isEmpty(comment.getImage())) {
					commentImg.setVisibility(View.VISIBLE);
					commentImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(VideoDetailsActivity.this, ShowBigCommentImageActivity.class);
							i.putExtra("show_or_edit", 1);
							i.putExtra("img_url", comment.getImage()); 
							startActivity(i);		
						}
					});
					MyImageLoader.getInstance().displayImage(comment.getThumbnail(), commentImg, 
							0, MyImageLoader.executorService);
				} else {
					commentImg.setVisibility(View.GONE);
				}
				
				if (comment.getReply_user() != null) {
					// The blue span covers the @ and the nickname only: nickname abc with content
					// hi gives "@abc hi" and colors indices 0 to 4, that is "@abc".
					Spannable WordtoSpan = new SpannableString(
							"@" + comment.getReply_user().getNickname() + " " + comment.getContent());
					WordtoSpan.setSpan(new
					ForegroundColorSpan(Color.BLUE), 0, comment.getReply_user().getNickname().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentTx.setText(WordtoSpan);
				} else {
					contentTx.setText(comment.getContent());
				}
				
				nicknameTx.setText(comment.getComment_user().getNickname());
				timeTx.setText(comment.getComment_date());
				subCommentContentView.addView(view);
			}
		} else {
			subCommentView.setVisibility(View.GONE);
		}
		
	}
	
	View.OnClickListener playOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			boolean isWIFI;
			try {
				isWIFI = CoolStudyUtil.isWIFI(VideoDetailsActivity.this);
			} catch (AppException e) {
				Toast.makeText(VideoDetailsActivity.this, "\u8054\u7f51\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
				return;
			}
			if (isWIFI) {
				playVideo();
			} else {
				createPlayVideoDialog();
			}
		}
	};
	
	/**
	 * Only the positive button calls playVideo; the negative one just closes the dialog.
	 */
	public void createPlayVideoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u5f53\u524d\u4e3a\u79fb\u52a8\u7f51\u7edc\uff0c\u7ee7\u7eed\u4f7f\u7528\u5c06\u4ea7\u751f\u6d41\u91cf\u8d39\u7528");
		builder.setTitle("\u63d0\u9192");
		builder.setNegativeButton("\u53d6\u6d88", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				
			}
		});
		builder.setPositiveButton("\u7ee7\u7eed", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				playVideo();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Guests use the free-play allowance, and -100 means the count was never fetched, so an
	 * app-launch request is sent and its reply calls freePlay; logged-in users request a play URL
	 * at once with the cached free count.
	 */
	private void playVideo() {
		if (mVideoDetails != null) {
			boolean isLogin = isLogin();
			if (!isLogin) {
				int freePlayCount = PeldarioApplication.getInstance().getFreePlayCount();
				if (freePlayCount == -100) {
					//尚未请求到数据，此时需要请求接口判断
					AppContext.appLaunch(null, this, appLaunchRequestKey);
				} else {
					freePlay(freePlayCount);
				}
			} else {
				int freePlayCount = PeldarioApplication.getInstance().getFreePlayCount();
				PlayVideoForm form = new PlayVideoForm();
				form.setVideo_id(mVideoId);
				form.setFree_count(freePlayCount);
				playVideoRequestKey = UUID.randomUUID().toString();
				AppContext.playVideo(form, this, playVideoRequestKey);
			}
		}
	}
	
	/**
	 * Receives the URL from the play reply and launches LocVieoPlayerActivity with type 2 and the
	 * full details object; an analytics failure is printed and does not block playback.
	 */
	private void playVideoOnWebView(String playVideoUrl) {
		try {
			PeldarioApplication.getInstance().getPeldarioAnalytics().playVideo(Analytics.PlayVideoEnum.Online,mVideoId, mVideoDetails.getVideo_title());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("path", playVideoUrl);
		intent.putExtra("type", 2);
		intent.putExtra("peldarioVideo", mVideoDetails);
		intent.setClass(VideoDetailsActivity.this, LocVieoPlayerActivity.class);
		startActivity(intent);		
	}
	
	/**
	 * Only sends the play request with playTotal as free_count; the URL arrives later in
	 * handleCommunicationMessage and reaches the String overload.
	 */
	private void playVideoOnWebView(int playTotal) {
		PlayVideoForm form = new PlayVideoForm();
		form.setVideo_id(mVideoId);
		form.setFree_count(playTotal);
		playVideoRequestKey = UUID.randomUUID().toString();
		AppContext.playVideo(form, this, playVideoRequestKey);
	}

	/**
	 * Counts guest plays in play_total_key. Example: with 3 free plays, a stored total of 2 sends
	 * the request and saves 3; the next click finds 3 not below 3 and shows the dialog with 3. A
	 * negative stored value counts as 0.
	 */
	private void freePlay(int freePlayCount) {
		SharedPreferencesManager spManager = new SharedPreferencesManager(this);
		int playTotal = spManager.getInt("play_total_key");
		if (playTotal < 0) {
			playTotal = 0;
		}
		if (playTotal < freePlayCount) {
			playVideoOnWebView(playTotal);
			playTotal ++;
			spManager.saveInt("play_total_key", playTotal);
		} else {
			createFreeCountDialog(playTotal);
		}
	}

	/**
	 * 弹出判定框
	 */
	private void createFreeCountDialog(int playTotal) {
		// The dialog is shown before its content and size are set; width becomes 80% of the
		// display width, e.g. 864 px on a 1080 px screen, and login_btn starts login with
		// REQUEST_PLAY.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		Window window = dialog.getWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.free_paly_cout_dialog, null);
		TextView tipTx = (TextView)view.findViewById(R.id.tip_tx);
		tipTx.setText(String.format("\u554a\u54e6\uff0c\u4f60\u628a%d\u6b21\u8bd5\u64ad\u673a\u4f1a\u7ed9\u7528\u5b8c\u4e86", playTotal));
		window.setContentView(view);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高 
		android.view.WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.8); 
		p.alpha = 1.0f; 
		window.setAttributes(p);
		window.setGravity(Gravity.CENTER);
		
		Button loginBtn = (Button)window.findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goLoginActivity(REQUEST_PLAY);
				dialog.dismiss();
			}
		});
		
		Button knowBtn = (Button)window.findViewById(R.id.know_btn);
		knowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Built like the free-count dialog but from a fixed layout; its login_btn opens
	 * PeldarioStoreActivity instead of the login screen.
	 */
	private void createCheeseCouponsNotEnoughDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.cheese_not_enough_dialog);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高 
		android.view.WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.8); 
		p.alpha = 1.0f; 
		window.setAttributes(p);
		window.setGravity(Gravity.CENTER);
		
		Button loginBtn = (Button)window.findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//购买芝士券
				Intent intent = new Intent(VideoDetailsActivity.this, PeldarioStoreActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		Button knowBtn = (Button)window.findViewById(R.id.know_btn);
		knowBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Guests go to login with REQUEST_LOGIN_ON_COLLECT; logged-in users toggle by isCollected, and
	 * the button stays disabled until a reply or failure handler enables it.
	 */
	View.OnClickListener collectViewOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (mVideoDetails != null) {
				boolean isLogin = isLogin();
				if (!isLogin) {
					goLoginActivity(REQUEST_LOGIN_ON_COLLECT);
				} else {
					CollectVideoForm form = new CollectVideoForm();
					form.setVideo_id(mVideoId);
					if (mVideoDetails.isCollected()) {
						unCollectVideo(form);
					} else {
						collectVideo(form);
					}
					favoriteView.setEnabled(false);
				}
			}
		}
	};
	
	/**
	 * 取得点赞图片的资源id，已赞时为“已赞”图片，否则为“赞”图片
	 */
	public int getPraiseImgResId() {
		// Reads the local like record for the current mVideoId, so the id must already be set;
		// init calls it again when the video changes.
		DataBaseManager dbManager = new DataBaseManager(this);
		boolean isPraise = dbManager.isPraise(mVideoId);
		
		return isPraise ? R.drawable.liked : R.drawable.like;
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results act; a cancelled login or picker changes nothing.
		if (resultCode == RESULT_OK) {
			boolean isLogin = isLogin();
			if (isLogin) {
				recoveryImg.setVisibility(View.VISIBLE);
			}
			switch (requestCode) {
			// After login from the favorite button the video is collected, not toggled, and only
			// if details had loaded.
			case REQUEST_LOGIN_ON_COLLECT:
				if (mVideoDetails != null) {
					CollectVideoForm form = new CollectVideoForm();
					form.setVideo_id(mVideoId);
					collectVideo(form);
				}
				break;
				
			case REQUEST_LOGIN_ON_ADD_COMMEND:
				addComment();
				break;
				
			case REQUEST_RELATED:
				// data is read without a null check, so a RESULT_OK from RelatedVideoActivity must
				// carry a video extra.
				PeldarioVideo peldarioVideo = (PeldarioVideo) data.getSerializableExtra("video");
				init(peldarioVideo, 0);
				break;
				
			case REQUEST_ADDCOMMEND_FROM_PARENTVIEW:
				String parentId = data.getStringExtra("parentId");
				String replayNickname = data.getStringExtra("replayNickname");
				addCommentFormParentView(parentId, replayNickname);
				break;
			// After login for a download the details are reloaded instead of retrying the
			// download, so the button and price reflect the logged-in user; comments are cleared
			// first because updateCommentView appends.
			case REQUEST_DOWNLOAD:
				commentView.removeAllViews();
				form = new GetVideoDetailForm();
				form.setVideoId(mVideoId);
				getVideoDetailRequestKey = UUID.randomUUID().toString();
				AppContext.getVideoDetail(form, this, getVideoDetailRequestKey);
				break;
				
			case REQUEST_ADDCOMMENT_SUCCESS:
				// Passing the scroll view height as y keeps the screen from scrolling to the top
				// while the same video reloads to show the new comment.
				int y = scrollView.getHeight();
				init(mVideoDetails, y);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Switches the screen to a video and requests its details: like state comes from the database,
	 * title and cover show at once, and mVideoDetails is cleared so handlers wait for the new
	 * reply. Comment rows and related grid children are removed before the reload refills them.
	 */
	public void init(PeldarioVideo peldarioVideo, int y) {
		//初始化一些标志和数据
		mScrollY = y;
		if (mScrollY == 0) {
		    scrollView.scrollTo(0, 0);
		}
		mPeldarioVideo = peldarioVideo;
		mVideoId = mPeldarioVideo.getVideoId();
		int praiseImgResId = getPraiseImgResId();
		praiseImg.setImageResource(praiseImgResId);
		// The listener is attached even when disabled; a disabled view does not deliver clicks.
		praiseImg.setEnabled(praiseImgResId != R.drawable.liked);
		praiseImg.setOnClickListener(praiseClickeLister);
		videoTitleTx.setText(mPeldarioVideo.getVideo_title());
		MyImageLoader.getInstance().displayImage(mPeldarioVideo.getVideo_image(), videoImg, 
				0, MyImageLoader.executorService);
		mVideoDetails = null;
		commentView.removeAllViews();
		relatedGridView.removeAllViews();
		//重新请求数据
		form = new GetVideoDetailForm();
		form.setVideoId(mVideoId);
		getVideoDetailRequestKey = UUID.randomUUID().toString();
		AppContext.getVideoDetail(form, this, getVideoDetailRequestKey);
	}


	/**
	 * A new key per collect means only the latest reply updates the view; the analytics call reads
	 * mVideoDetails and any exception from it is only printed.
	 */
	private void collectVideo(CollectVideoForm form) {
		collectVideoRequestKey = UUID.randomUUID().toString();
		AppContext.collectVideo(form, this, collectVideoRequestKey);
		try {
			PeldarioApplication.getInstance().getPeldarioAnalytics().collectVideo(form.getVideo_id(), mVideoDetails.getVideo_title());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void unCollectVideo(CollectVideoForm form) {
		unCollectVideoRequestKey = UUID.randomUUID().toString();
		AppContext.unCollectVideo(form, this, unCollectVideoRequestKey);
		try {
			PeldarioApplication.getInstance().getPeldarioAnalytics().unCollectVideo(form.getVideo_id(), mVideoDetails.getVideo_title());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Works only after details load: packs share URL, cover URL and title into a ShareContent plus
	 * the unit id and name, and stores the current cover bitmap in shareBitmap when the image view
	 * holds a drawable, before starting ShareActivity.
	 */
	View.OnClickListener shareOnclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (mVideoDetails != null) {
				Intent intent = new Intent();
				intent.setClass(VideoDetailsActivity.this, ShareActivity.class);
				ShareContent shareContent = new ShareContent();
				shareContent.setShareUrl(mVideoDetails.getShare_url());
				shareContent.setShareImgUrl(mVideoDetails.getVideo_image());
				shareContent.setShareTitle(mVideoDetails.getVideo_title());
				shareContent.setShareWeiboDescription(mVideoDetails.getVideo_title());
				UnitDetail unitDetail = new UnitDetail();
				unitDetail.setUnit_id(mVideoDetails.getUnit_id());
				unitDetail.setUnit_name(mVideoDetails.getUnit_name());
				intent.putExtra("shareContent", shareContent);
				intent.putExtra("unitDetail", unitDetail);
				BitmapDrawable bitmapDrawable = (BitmapDrawable) videoImg.getDrawable();
				if (bitmapDrawable != null) {
					shareBitmap = ((BitmapDrawable) videoImg.getDrawable()).getBitmap();
				}
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Runs on every layout pass while the tip is not dismissed and places downloadTipView
	 * right-aligned above download_view. Example: screen 1080, share right edge 700, iconHalfWidth
	 * 75 and tip width 642 give 642*88/321 = 176 and marginRight 1080-700-75-176 = 129;
	 * multiplying before dividing keeps integer precision.
	 */
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			SharedPreferencesManager spManage = new SharedPreferencesManager(VideoDetailsActivity.this);
			boolean clicked = spManage.getBoolean("key_download_view_clicked");
			if (!clicked) {
				int downloadTipViewMatchWidth = downloadTipView.getWidth();
				int downloadTipViewRightPartWidth = downloadTipViewMatchWidth * 88 / 321;
				//获取位置
				Rect r = new Rect();
				shareView.getGlobalVisibleRect(r);
				int right = r.right;
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				int matchWidth = CoolStudyUtil.getPixbyPercent(1.0, VideoDetailsActivity.this, 0);
				int iconHalfWidth =  CoolStudyUtil.dip2px(VideoDetailsActivity.this, 25f);
				int marginRight = matchWidth - right - iconHalfWidth - downloadTipViewRightPartWidth ;
				int marginBottom = CoolStudyUtil.dip2px(VideoDetailsActivity.this, 10f);
				params.addRule(RelativeLayout.ABOVE, R.id.download_view);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// The negative bottom margin pulls the tip 10 dp down over the top of
				// download_view.
				params.setMargins(0, 0, marginRight, -marginBottom);
				downloadTipView.setLayoutParams(params);
				downloadTipView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	View.OnClickListener downloadOnclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The first click dismisses the tip for good; a video already in the download table
			// only gets a toast, with state 103 also logging Downloaded analytics.
			SharedPreferencesManager spManage = new SharedPreferencesManager(VideoDetailsActivity.this);
			spManage.saveBoolean("key_download_view_clicked", true);
			downloadTipView.setVisibility(View.GONE);
			DataBaseManager dbManager = new DataBaseManager(VideoDetailsActivity.this);
			// 转义单引号，防止SQL注入
			String where = "video_id = '" + String.valueOf(mVideoId).replace("'", "''") + "'";
			ArrayList<DownLoadVideo> videoList = dbManager.getDownVideoList(where, null);
			if (videoList != null && videoList.size() > 0) {
				DownLoadVideo video = videoList.get(0);
				int state = video.getState();
				switch (state) {
				case 103:
					displayToast("\u8be5\u89c6\u9891\u5df2\u7f13\u5b58\u5b8c\u6210");
					try {
						PeldarioApplication.getInstance().getPeldarioAnalytics().downloadVideo(mVideoId, mVideoDetails.getVideo_title(), Analytics.EDownloadType.Downloaded);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					displayToast("\u8be5\u89c6\u9891\u5df2\u5728\u60a8\u7684\u7f13\u5b58\u5217\u8868\u4e2d");
					break;
				}
			} else {
				//如果未登录，则需要先登录
				if (mVideoDetails != null) {
					boolean isLogin = isLogin();
					if (!isLogin) {
						goLoginActivity(REQUEST_DOWNLOAD);
						return;
					}
				}
				try {
					// On Wi-Fi, videos flagged isDownload and VIP users fetch the URL at once,
					// others confirm the price in createDownDialog; on other networks
					// create2GDialog asks first.
					Boolean isWIFI = CoolStudyUtil.isWIFI(VideoDetailsActivity.this);
					if (isWIFI) {
						if (mVideoDetails != null) {
							if (mVideoDetails.isDownload()) {
								 getDownloadUrl();
								 try {
										PeldarioApplication.getInstance().getPeldarioAnalytics().downloadVideo(mVideoId, mVideoDetails.getVideo_title(), Analytics.EDownloadType.Cloud);
									} catch (Exception e) {
										e.printStackTrace();
									}
							} else {
								User user = PeldarioApplication.getInstance().getUser_2();
								boolean isVip = user.isVip();
								if (!isVip) {
									createDownDialog();
									try {
										PeldarioApplication.getInstance().getPeldarioAnalytics().downloadVideo(mVideoId, mVideoDetails.getVideo_title(), Analytics.EDownloadType.Cheese);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									getDownloadUrl();
									try {
										PeldarioApplication.getInstance().getPeldarioAnalytics().downloadVideo(mVideoId, mVideoDetails.getVideo_title(), Analytics.EDownloadType.VIP);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					} else {
						create2GDialog();
					}
				} catch (AppException e) {
					e.printStackTrace();
					Toast.makeText(VideoDetailsActivity.this, "\u8054\u7f51\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
				}
			}
			
	    }
	};

	View.OnClickListener addCommentOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Analytics is recorded before the null check, so clicks count even before details
			// load.
			PeldarioApplication.getInstance().getPeldarioAnalytics().onJoinDiscussionClick(Analytics.JoinDiscussionEnum.Videodetails);
			if (mVideoDetails != null) {
				boolean login = isLogin();
				if (!login) {
					goLoginActivity(REQUEST_LOGIN_ON_ADD_COMMEND);
				} else {
					addComment();
				}
			}
		}
	};
	
	View.OnClickListener praiseClickeLister = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The reply handler updates the count and locks the button; the analytics call reads
			// the title from mVideoDetails, and its failure is only printed.
			PraiseVideoForm form = new PraiseVideoForm();
			form.setVideo_id(mVideoId);
			AppContext.praiseVideo(form, VideoDetailsActivity.this, praiseVideoRequestKey);
			try {
				PeldarioApplication.getInstance().getPeldarioAnalytics().onPraiseVideoClick(mVideoId, mVideoDetails.getVideo_title());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	View.OnClickListener seeAllCommentOnclikListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Opens CommentListActivity with the video id under category_id; nothing opens until
			// details load, though analytics is still recorded.
			PeldarioApplication.getInstance().getPeldarioAnalytics().onShowAllCommentClick();
			if (mVideoDetails != null) {
					Intent intent = new Intent();
					intent.putExtra("category_id", mVideoId);
					intent.putExtra("unitTitle", mVideoDetails.getVideo_title());
					intent.setClass(VideoDetailsActivity.this, CommentListActivity.class);
					startActivity(intent);
			}
		}
	};
	
	/**
	 * Opens CommentDetailActivity for one comment thread of this video; it reads mVideoDetails,
	 * which the click handlers check before calling.
	 */
	private void addCommentFormParentView(String parentId, String replayNickname) {
		Intent intent = new Intent();
		intent.putExtra("commentId", parentId);
		intent.putExtra("videoId", mVideoId);
		intent.putExtra("videoTitle", mVideoDetails.getVideo_title());
		intent.setClass(VideoDetailsActivity.this, CommentDetailActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The video id is passed as categoryId; on RESULT_OK onActivityResult reloads through init
	 * while keeping the scroll position.
	 */
	private void addComment() {
		if (mVideoDetails != null) {
			Intent intent = new Intent();
			intent.setClass(VideoDetailsActivity.this, AddCommentVideoActivity.class);
			intent.putExtra("categoryId", mVideoId);
			intent.putExtra("unitTitle", mVideoDetails.getVideo_title());
			startActivityForResult(intent, REQUEST_ADDCOMMENT_SUCCESS);//需要在回调处更新数据
		}
	}

	/**
	 * Click listener bound to one comment id that opens CommentDetailActivity like
	 * addCommentFormParentView; it reads mVideoDetails, so it must only fire after details load.
	 */
	class CommentItemOnclick implements View.OnClickListener {
		
	    private String commentId;
	    
	    public CommentItemOnclick(String commentId) {
			super();
			this.commentId = commentId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("commentId", commentId);
			intent.putExtra("videoId", mVideoId);
			intent.putExtra("videoTitle", mVideoDetails.getVideo_title());
			intent.setClass(VideoDetailsActivity.this, CommentDetailActivity.class);
			startActivity(intent);
		}
	}


	/**
	 * 跳转登录界面
	 */
	private void goLoginActivity(int type) {
		Intent intent = new Intent();
		intent.setClass(VideoDetailsActivity.this, LoginActivity.class);
		intent.putExtra("from", 1);
		startActivityForResult(intent, type);
	}
	
	/**
	 * 获取下载地址连接，如果用户有权限获取到连接，则进行下一步下载处理
	 */
	private void getDownloadUrl() {
		// Starts the loading animation on the download icon; updateDownloadView clears it on
		// success or failure.
		GetDownloadForm form = new GetDownloadForm();
		form.setVideo_id(mVideoId);
		getDownloadRequestKey = UUID.randomUUID().toString();
		AppContext.getDownload(form, this, getDownloadRequestKey);
		downloadImg.setImageResource(R.drawable.ico_download_loading);
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.loading);
		downloadImg.startAnimation(anim1);
		
	}
	
	/**
	 * 将视频添加至数据库中
	 * @param getDownload
	 */
	private void download(GetDownload getDownload) {
		displayToast("\u5df2\u6dfb\u52a0\u81f3\u7f13\u5b58\u5217\u8868");
		DataBaseManager dbManager = new DataBaseManager(VideoDetailsActivity.this);
		DownLoadVideo video = new DownLoadVideo();
		FileUtils fileUtils = new FileUtils();
		String downLoadUrl = getDownload.getDownload_url();
		video.setVideoId(mVideoId);
		video.setPath(fileUtils.getVideoPath(this,mVideoId));
		video.setVideo_image(mVideoDetails.getVideo_image());
		video.setVideo_title(mVideoDetails.getVideo_title());
		video.setVideoUrl(downLoadUrl);
		video.setVideoSize(getDownload.getVideo_size());
		video.setState(102);
		video.setTime(System.currentTimeMillis());
		video.setSubject_id(getDownload.getSubject_id());
		video.setSubject_name(getDownload.getSubject_name());
		video.setUnit_id(getDownload.getUnit_id());
		video.setUnit_name(getDownload.getUnit_name());
		video.setGrade_name(getDownload.getGrade_name());
		video.setOrderby(getDownload.getOrderby());
		dbManager.insertDownLoadVideo(video);
		
		Intent intent = new Intent();
		intent.putExtra("message_type", 1);
		intent.putExtra("downloadvideo", video);
		intent.putExtra("message_videoId", mVideoId.hashCode());
		intent.setClass(this, IntentServiceDemo.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);
	}
	
	
	/**
	 * 弹出下载Dialog
	 */
	public void createDownDialog(){
		// The price from mVideoDetails goes into the confirmation text; only the positive button
		// requests the download URL.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u662f\u5426\u786e\u8ba4\u6263\u9664" + mVideoDetails.getPrice() + "\u829d\u58eb\u5238\u7f13\u5b58\u672c\u89c6\u9891?");
		builder.setTitle("\u6263\u9664\u829d\u58eb\u5238");
		builder.setNegativeButton("\u53d6\u6d88", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("\u786e\u5b9a", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 getDownloadUrl();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * 弹出移动网络下载Dialog
	 */
	public void create2GDialog(){
		// Confirming here calls getDownloadUrl with no VIP or price check.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\u4f60\u5f53\u524d\u7684\u7f51\u7edc\u662f\u79fb\u52a8\u7f51\u7edc\uff0c\u662f\u5426\u7ee7\u7eed\u7f13\u5b58?");
		builder.setNegativeButton("\u53d6\u6d88", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("\u7ee7\u7eed\u7f13\u5b58", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getDownloadUrl();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	/**
	 * 根据已获取的相应数据调整下载提示文案和图片资源<br/>
	 * 1) 如果已缓存至数据库中，则显示为“已缓存”<br/>
	 * 2) 如果视频已可下载，则显示云下载图标和“缓存”<br/>
	 * 3) 如果用户为VIP，则显示“缓存”<br/>
	 * 4) 否则显示“xx芝士券”，数额部分为红色<br/>
	 */
	private void updateDownloadView() {
		downloadImg.clearAnimation();
		TextView downloadTx = (TextView)downloadView.findViewById(R.id.download_tx);
		DataBaseManager dbManager = new DataBaseManager(this);
		// 转义单引号，防止SQL注入
		String where = "video_id='" + String.valueOf(mVideoId).replace("'", "''") + "'";
		ArrayList<DownLoadVideo> videoList = dbManager.getDownVideoList(where, null);
		if (videoList != null && videoList.size() > 0) {
			//已缓存
			downloadImg.setImageResource(R.drawable.ico_downloaded);
			downloadTx.setText("\u5df2\u7f13\u5b58");
		} else {
			if (mVideoDetails != null) {
				//未缓存
				User user = PeldarioApplication.getInstance().getUser_2();
				if (mVideoDetails.isDownload()) {
					downloadImg.setImageResource(R.drawable.ico_cloud_download);
			        downloadTx.setText("\u7f13\u5b58");
				} else if (user != null && user.isVip()) {
				    downloadImg.setImageResource(R.drawable.share_download);
				    downloadTx.setText("\u7f13\u5b58");
				} else {
				    downloadImg.setImageResource(R.drawable.share_download);
				    Spannable WordtoSpan = new SpannableString(mVideoDetails.getPrice() + "\u829d\u58eb\u5238");
				    WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, String.valueOf(mVideoDetails.getPrice()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				    WordtoSpan.setSpan(new AbsoluteSizeSpan(18,true),0,String.valueOf(mVideoDetails.getPrice()).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					downloadTx.setText(WordtoSpan);
				}
			}
		}
	}
	
	/**
	 * Records the like in the local database and locks the button; called after a guest's like
	 * succeeds, so getPraiseImgResId shows it as liked the next time this video opens.
	 */
	private void praiseVideo() {
		if (mVideoDetails != null) {
			DataBaseManager dbManager = new DataBaseManager(this);
			String videoName = "";
			if ( mVideoDetails != null ) {
				videoName = mVideoDetails.getVideo_title();
			}
			dbManager.praiseVideo(mVideoId, videoName);
			praiseImg.setImageResource(R.drawable.liked);
			praiseImg.setEnabled(false);
		}
	}
}
