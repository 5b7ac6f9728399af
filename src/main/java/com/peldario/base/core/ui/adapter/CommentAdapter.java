/*
 * Binds a list of VideoComment objects to list rows in two layouts: comments that carry
 * sub-comments use comment_view, which nests every sub-comment as an inflated comment_item row,
 * and all others use comment_item directly. getItemViewType picks the layout, getView inflates or
 * recycles the row with its view holder, and the update methods fill in text, avatar, attached
 * image and click handlers. Taps on the reply button, the reply count or the sub-comment area all
 * go to the OnReplayViewClickListener given to the constructor, while a tap on an attached image
 * opens ShowBigCommentImageActivity with the full image URL.
 */
package com.peldario.base.core.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.bean.VideoComment;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.ui.CommentDetailActivity;
import com.peldario.base.core.ui.ShowBigCommentImageActivity;
import com.peldario.base.core.util.CoolStudyUtil;

import java.util.ArrayList;

/**
 * 评论列表适配器
 * 
 */
public class CommentAdapter extends BaseAdapter {

	/**
	 * Receives the whole row view and its comment whenever the reply button, the reply count text
	 * or the sub-comment block of a row is tapped.
	 */
	public interface OnReplayViewClickListener {
		void onReplayViewClick(View v, VideoComment cmt);
	}

	/**
	 * View type ids double as indexes into viewTypes, so 0 maps to comment_view and 1 to
	 * comment_item; ListView requires them to stay in the range 0 to getViewTypeCount() - 1.
	 */
	private final int HAS_SUBCOMMENT = 0;
	private final int NO_SUBCOMMENT = 1;
	private Context mContext;
	/**
	 * Held by reference, so later edits to the caller's list show up after notifyDataSetChanged.
	 */
	private ArrayList<VideoComment> commentList;
	private String mVideoId;
	private String mVideoTitle;
	private String mParentId;
	private int[] viewTypes = { R.layout.comment_view, // 有子评论view
			R.layout.comment_item,// 无子评论
	};
	private OnReplayViewClickListener mCallBack;
	/**
	 * Horizontal padding in pixels applied to flat rows, and only when a row is first inflated.
	 */
	private int leftpadding;
	private int from;
	public static final int FORM_COMMENTDETAIL = 10;
	public static final int FORM_COMMENTLIST = 11;

	/**
	 * 
	 * @param context
	 * @param onReplayViewClickListener
	 * @param commentList
	 *            视频评论list
	 * @param videoId
	 *            当前视频的id
	 * @param videoTitle
	 *            当前视频的标题
	 * @param parentId
	 *            父comment的id
	 */
	public CommentAdapter(Context context,
			OnReplayViewClickListener onReplayViewClickListener,
			ArrayList<VideoComment> commentList, String videoId,
			String videoTitle, String parentId, int from, int leftpadding) {
		this.mContext = context;
		mCallBack = onReplayViewClickListener;
		this.commentList = commentList;
		this.leftpadding = leftpadding;
		this.mVideoId = videoId;
		this.mVideoTitle = videoTitle;
		this.mParentId = parentId;
		this.from = from;
	}

	public CommentAdapter(Context context,
			OnReplayViewClickListener onReplayViewClickListener,
			ArrayList<VideoComment> commentList, String videoId,
			String videoTitle, String parentId, int from) {
		// Same as the full constructor with a left and right padding of 0.
		this(context, onReplayViewClickListener, commentList, videoId,
				videoTitle, parentId, from, 0);
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public VideoComment getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return viewTypes.length;
	}

	/**
	 * A comment with a null or empty sub-comment list is a flat row; one with at least one
	 * sub-comment gets the nested layout.
	 */
	@Override
	public int getItemViewType(int position) {
		VideoComment comment = getItem(position);
		ArrayList<VideoComment> subComment = comment.getSub_comment();
		if (subComment != null && subComment.size() > 0) {
			return HAS_SUBCOMMENT;
		} else {
			return NO_SUBCOMMENT;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VideoComment comment = getItem(position);
		HasSubCommentViewHolder hasSubCommentViewHolder = null;
		NoSubCommentViewHolder noSubCommentViewHolder = null;
		int viewType = getItemViewType(position);

		// ListView only hands back a recycled view of the same type, so the holder cast from its
		// tag in the else branch always matches viewType.
		if (convertView == null) {
			switch (viewType) {
			case HAS_SUBCOMMENT:
				convertView = LayoutInflater.from(mContext).inflate(
						viewTypes[0], null);
				hasSubCommentViewHolder = new HasSubCommentViewHolder();
				hasSubCommentViewHolder.contentTx = (TextView) convertView
						.findViewById(R.id.comment_content_tx);
				hasSubCommentViewHolder.nicknameTx = (TextView) convertView
						.findViewById(R.id.nickname_tx);
				hasSubCommentViewHolder.timeTx = (TextView) convertView
						.findViewById(R.id.time_tx);
				hasSubCommentViewHolder.portraitImg = (ImageView) convertView
						.findViewById(R.id.portrait_img);
				hasSubCommentViewHolder.subCommentView = convertView
						.findViewById(R.id.subcomment_view);
				hasSubCommentViewHolder.replyCountTx = (TextView) convertView
						.findViewById(R.id.replay_count_tx);
				hasSubCommentViewHolder.parentCommentView = convertView
						.findViewById(R.id.parent_comment_view);
				hasSubCommentViewHolder.commentImg = (ImageView) convertView
						.findViewById(R.id.comment_img);
				hasSubCommentViewHolder.replayView = convertView
						.findViewById(R.id.replay_view);
				convertView.setTag(hasSubCommentViewHolder);
				break;
			case NO_SUBCOMMENT:
				convertView = LayoutInflater.from(mContext).inflate(
						viewTypes[1], null);
				// Flat rows get 10dp above and below and leftpadding on both sides; because this
				// runs only on inflation, recycled rows keep the padding they were built with.
				int padding = CoolStudyUtil.dip2px(mContext, 10);
				convertView.setPadding(leftpadding, padding, leftpadding,
						padding);
				noSubCommentViewHolder = new NoSubCommentViewHolder();
				noSubCommentViewHolder.contentTx = (TextView) convertView
						.findViewById(R.id.comment_content_tx);
				noSubCommentViewHolder.nicknameTx = (TextView) convertView
						.findViewById(R.id.nickname_tx);
				noSubCommentViewHolder.timeTx = (TextView) convertView
						.findViewById(R.id.time_tx);
				noSubCommentViewHolder.portraitImg = (ImageView) convertView
						.findViewById(R.id.portrait_img);
				noSubCommentViewHolder.commentImg = (ImageView) convertView
						.findViewById(R.id.comment_img);
				noSubCommentViewHolder.replayView = convertView
						.findViewById(R.id.replay_view);
				convertView.setTag(noSubCommentViewHolder);
				break;
			}
			// The white background is also set only once per inflated row, since recycled rows
			// already have it.
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
		} else {
			switch (viewType) {
			case HAS_SUBCOMMENT:
				hasSubCommentViewHolder = (HasSubCommentViewHolder) convertView
						.getTag();
				break;
			case NO_SUBCOMMENT:
				noSubCommentViewHolder = (NoSubCommentViewHolder) convertView
						.getTag();
				break;
			}
		}
		// Kept final so the click listeners created in the update methods can hand this row view
		// to the callback.
		final View view = convertView;
		switch (viewType) {
		case HAS_SUBCOMMENT:
			updateHasSubCommentView(view, hasSubCommentViewHolder, comment);
			break;
		case NO_SUBCOMMENT:
			updateNoSubCommentView(view, noSubCommentViewHolder, comment);
			break;
		}

		return view;
	}

	private void updateNoSubCommentView(final View view,
			NoSubCommentViewHolder holder, final VideoComment comment) {

		// A reply is shown as "@nickname content" with "@" and the nickname in blue: for nickname
		// "Ann" and content "hi" the text is "@Ann hi" and the span covers indexes 0 to 4, that is
		// "@Ann".
		if (comment.getReply_user() != null) {
			Spannable WordtoSpan = new SpannableString("@"
					+ comment.getReply_user().getNickname() + " "
					+ comment.getContent());
			WordtoSpan.setSpan(
					new ForegroundColorSpan(Color.BLUE),
					0,
					comment.getReply_user().getNickname().length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.contentTx.setText(WordtoSpan);
		} else {
			holder.contentTx.setText(comment.getContent());
		}
		holder.nicknameTx.setText(comment.getComment_user().getNickname());
		holder.timeTx.setText(comment.getComment_date());
		// Blanks the image first so a recycled row doesn't show the previous comment's picture
		// while the new thumbnail loads.
		holder.commentImg.setImageDrawable(new ColorDrawable(Color.WHITE));
		if (!TextUtils.isEmpty(comment.getImage())) {
			holder.commentImg.setVisibility(View.VISIBLE);
			holder.commentImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ShowBigCommentImageActivity.class);
					intent.putExtra("show_or_edit", 1);
					intent.putExtra("img_url", comment.getImage());
					mContext.startActivity(intent);
				}
			});
			// The row shows the thumbnail, while the click above opens the full image URL from
			// getImage.
			MyImageLoader.getInstance().displayImage(
					comment.getThumbnail(),
					holder.commentImg,
					0,
					MyImageLoader.executorService);
		} else {
			holder.commentImg.setVisibility(View.GONE);
		}
		MyImageLoader.getInstance().displayImage(
				comment.getComment_user().getAvatar(), holder.portraitImg,
				R.drawable.user_portrait,
				MyImageLoader.executorService);
		// The listener is replaced on every bind, so a recycled row always reports its current
		// comment.
		holder.replayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.onReplayViewClick(view, comment);
			}
		});
	}

	private void updateHasSubCommentView(final View view,
			HasSubCommentViewHolder holder, final VideoComment comment) {
		holder.contentTx.setText(comment.getContent());
		holder.nicknameTx.setText(comment.getComment_user().getNickname());
		holder.timeTx.setText(comment.getComment_date());
		holder.commentImg.setImageDrawable(new ColorDrawable(Color.WHITE));
		holder.commentImg.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(comment.getImage())) {

			holder.commentImg.setVisibility(View.VISIBLE);
			holder.commentImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ShowBigCommentImageActivity.class);
					intent.putExtra("show_or_edit", 1);
					intent.putExtra("img_url", comment.getImage());
					mContext.startActivity(intent);
				}
			});
			MyImageLoader.getInstance().displayImage(
					comment.getThumbnail(),
					holder.commentImg,
					0,
					MyImageLoader.executorService);
		} else {
			holder.commentImg.setVisibility(View.GONE);
		}
		MyImageLoader.getInstance().displayImage(
				comment.getComment_user().getAvatar(), holder.portraitImg,
				R.drawable.user_portrait,
				MyImageLoader.executorService);

		// The reply count line appears only above 3 replies, for example 5 replies shows the
		// formatted reply_count string with 5, and then tapping it triggers the same callback as
		// the reply button.
		int replyCount = comment.getReply_count();
		if (replyCount > 3) {
			holder.replyCountTx.setVisibility(View.VISIBLE);
			holder.replyCountTx.setText(String.format(mContext.getResources()
					.getString(R.string.reply_count), replyCount));
			holder.replyCountTx.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mCallBack.onReplayViewClick(view, comment);
				}
			});
		} else {
			holder.replyCountTx.setVisibility(View.GONE);
		}
		holder.replayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.onReplayViewClick(view, comment);
			}
		});

		holder.subCommentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallBack.onReplayViewClick(view, comment);
			}
		});
		// Called last, after the parent's own fields and handlers are set.
		updateSubCommentView(comment.getSub_comment(), holder.subCommentView);
	}

	/**
	 * 更新类容为有子评论的ui部分
	 * 
	 * @param commentList
	 * @param subCommentView
	 */
	private void updateSubCommentView(ArrayList<VideoComment> commentList,
			View subCommentView) {
		if (commentList != null && commentList.size() > 0) {
			subCommentView.setVisibility(View.VISIBLE);
			LinearLayout subCommentContentView = (LinearLayout) subCommentView
					.findViewById(R.id.subcomment_content_view);
			subCommentContentView.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view;
			TextView contentTx;
			TextView timeTx;
			TextView nicknameTx;
			ImageView portraitImg;
			ImageView commentImg;
			View replayView;
			for (int i = 0; i < commentList.size(); i++) {
				VideoComment comment = commentList.get(i);

				view = inflater.inflate(R.layout.comment_item, null);
				// Every child after the first gets a 10dp top margin on its top view to space the
				// entries apart.
				if (i != 0) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
							.findViewById(R.id.comment_item_topview)
							.getLayoutParams();
					params.topMargin = CoolStudyUtil.dip2px(mContext, 10);
				}
				replayView = view.findViewById(R.id.replay_view);
				replayView.setVisibility(View.GONE);
				contentTx = (TextView) view
						.findViewById(R.id.comment_content_tx);
				contentTx.setMaxLines(4);
				nicknameTx = (TextView) view.findViewById(R.id.nickname_tx);
				timeTx = (TextView) view.findViewById(R.id.time_tx);
				portraitImg = (ImageView) view.findViewById(R.id.portrait_img);
				commentImg = (ImageView) view.findViewById(R.id.comment_img);
				commentImg.setImageDrawable(new ColorDrawable(Color.WHITE));
				if (!TextUtils.isEmpty(comment.getImage())) {
					commentImg.setVisibility(View.VISIBLE);
					MyImageLoader.getInstance().displayImage(
							comment.getImage(),
							commentImg,
							0,
							MyImageLoader.executorService);
				} else {
					commentImg.setVisibility(View.GONE);
				}
				MyImageLoader.getInstance().displayImage(
						comment.getComment_user().getAvatar(), portraitImg,
						R.drawable.user_portrait,
						MyImageLoader.executorService);
				contentTx.setText(comment.getContent());
				if (comment.getReply_user() != null) {
					Spannable WordtoSpan = new SpannableString("@"
							+ comment.getReply_user().getNickname() + " "
							+ comment.getContent());
					WordtoSpan.setSpan(
							new ForegroundColorSpan(Color.BLUE),
							0,
							comment.getReply_user().getNickname().length() + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentTx.setText(WordtoSpan);
				} else {
					contentTx.setText(comment.getContent());
				}
				nicknameTx.setText(comment.getComment_user().getNickname());
				timeTx.setText(comment.getComment_date());
				subCommentContentView.addView(view);
			}

		} else {
			// With a null or empty list the whole block is hidden.
			subCommentView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	public interface onCommentItemClickListener {
		void onCommentItemClick(String commentId);
	}

	/**
	 * Opens CommentDetailActivity for one comment, passing its id together with this adapter's
	 * video id and title as extras.
	 */
	class CommentItemOnclick implements OnClickListener {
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
			intent.putExtra("videoTitle", mVideoTitle);
			intent.setClass(mContext, CommentDetailActivity.class);
			mContext.startActivity(intent);

		}

	}

	class HasSubCommentViewHolder {
		TextView contentTx;
		TextView timeTx;
		TextView nicknameTx;
		ImageView portraitImg;
		ImageView commentImg;
		TextView replyCountTx;
		View subCommentView;
		View replayView;
		View parentCommentView;
	}

	class NoSubCommentViewHolder {
		TextView contentTx;
		TextView timeTx;
		TextView nicknameTx;
		ImageView portraitImg;
		ImageView commentImg;
		View replayView;
	}

	/**
	 * Opens CommentDetailActivity with parentId sent as the commentId extra, plus the video id and
	 * title.
	 */
	private void addCommentFormParentView(String parentId, String replyId,
			String replayNickname) {
		Intent intent = new Intent();
		intent.putExtra("commentId", parentId);
		intent.putExtra("videoId", mVideoId);
		intent.putExtra("videoTitle", mVideoTitle);
		intent.setClass(mContext, CommentDetailActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * True when the application currently holds a user from getUser_2, false when it returns null.
	 */
	private boolean isLogin() {
		User user = PeldarioApplication.getInstance().getUser_2();
		if (user == null) {
			return false;
		}
		return true;
	}

}
