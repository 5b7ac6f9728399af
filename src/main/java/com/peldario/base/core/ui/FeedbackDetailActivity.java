/*
 * Shows one feedback thread and lets the user reply to it. onCreate reads the Feedback passed as
 * the "feedback" extra, adds a header for the original text and date, and requests the details.
 * The detail response fills the header and replaces the chat list. A reply is sent with its own
 * request key, and on success the input is cleared and the details are fetched again with the same
 * form, so the new message appears. Two request keys tell the two kinds of response apart in
 * handleCommunicationMessage.
 */
package com.peldario.base.core.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.Feedback;
import com.peldario.base.core.base.bean.FeedbackChat;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.GetFeedbackDetailForm;
import com.peldario.base.core.base.network.requestForm.ReplyFeedbackForm;
import com.peldario.base.core.base.network.response.GetFeedbackDetailResult;
import com.peldario.base.core.base.network.response.ReplyFeedbackResult;

import java.util.ArrayList;
import java.util.UUID;

public class FeedbackDetailActivity extends BaseActivity {

	private  TextView feedbackContentTx;
	private  TextView feedbackDateTx;
	
	private ListView feedbackListView;
	private View mHeaderView;
	private FeedbackChatAdapter mAdapter;
	private ArrayList<FeedbackChat> mFeedBackChatList;
	
	private Feedback mFeedback;
	/**
	 * Built once in onCreate and reused to refresh the thread after each successful reply.
	 */
	private GetFeedbackDetailForm form;

	private EditText addFeedbackEt;
	private ImageButton addFeedbackBtn;

	private String request_key_getFeedbackDetail = UUID.randomUUID().toString();
	/**
	 * Replaced with a new value on each reply, so only the latest reply's response is matched.
	 */
	private String request_key_replyFeedback = UUID.randomUUID().toString();
	@Override
	public void handleCommunicationMessage(Message msg) {
		String key = msg.getData().getString("request_key");
		if (request_key_getFeedbackDetail.equals(key)) {
			ResponseResult<GetFeedbackDetailResult> mGetFeedbackDetailResult = (ResponseResult<GetFeedbackDetailResult>) msg.obj;
			GetFeedbackDetailResult getFeedbackDetailResult = mGetFeedbackDetailResult.getData();
			// updateView ignores a null result, leaving the screen unchanged.
			updateView(getFeedbackDetailResult);
		} else if (request_key_replyFeedback.equals(key)) {
			ResponseResult<ReplyFeedbackResult> mReplyFeedbackResult = (ResponseResult<ReplyFeedbackResult>) msg.obj;
			ReplyFeedbackResult replyFeedbackResult = mReplyFeedbackResult.getData();
			if (replyFeedbackResult.isSuccess()) {
				addFeedbackEt.setText("");
				displayToast("发送意见反馈成功");
				// Re-fetching reloads the whole thread, including the reply that was just sent.
				AppContext.getFeedbackDetail(form, FeedbackDetailActivity.this, request_key_getFeedbackDetail);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_details);
		mFeedback = (Feedback) getIntent().getSerializableExtra("feedback");
		feedbackListView = (ListView) findViewById(R.id.feedback_listview);
		
		addFeedbackEt = (EditText) findViewById(R.id.content_et);
		addFeedbackBtn = (ImageButton) findViewById(R.id.send_img_btn);
		addFeedbackBtn.setOnClickListener(addCommentClickListener);
		
		addFeedbackEt.addTextChangedListener(new MyTextWatcher(addFeedbackBtn));
		
		addHeaderView();
		
		form  = new GetFeedbackDetailForm(mFeedback.getFeedback_id());
		AppContext.getFeedbackDetail(form ,this, request_key_getFeedbackDetail);
	}

	private void updateView(GetFeedbackDetailResult getFeedbackDetailResult) {
		if (getFeedbackDetailResult != null) {
			updateFeedbackListView(getFeedbackDetailResult.getChats_list());
			feedbackContentTx.setText(getFeedbackDetailResult.getFeedback_content());
			feedbackDateTx.setText(getFeedbackDetailResult.getFeedback_date());
		}
	}

	private  void updateFeedbackListView(ArrayList<FeedbackChat> chatList) {

		if (chatList == null) {
			chatList = new ArrayList<FeedbackChat>();
		}
		// The first call creates the backing list and adapter; later calls clear and refill that
		// same list, so notifyDataSetChanged sees the new rows without a new adapter.
		if (mAdapter == null) {
			mFeedBackChatList = new ArrayList<FeedbackChat>();
			mFeedBackChatList.addAll(chatList);
			mAdapter = new FeedbackChatAdapter(mFeedBackChatList);
			feedbackListView.setAdapter(mAdapter);
		} else {
			mFeedBackChatList.clear();
			mFeedBackChatList.addAll(chatList);
			mAdapter.notifyDataSetChanged();
		}
		// The header takes position 0, so with 4 chats position 4 is the last chat row, which
		// scrolls the list to the newest message.
		feedbackListView.setSelection(mFeedBackChatList.size());
	}
	private void addHeaderView() {
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.feedback_title_headerview, null);
		feedbackContentTx = (TextView) mHeaderView.findViewById(R.id.feedback_content_tx);
		feedbackDateTx = (TextView) mHeaderView.findViewById(R.id.feedback_date_tx);
		// Added in onCreate before any adapter is set on the list; passing false makes the header
		// non-selectable.
		feedbackListView.addHeaderView(mHeaderView,null,false);
	}
	View.OnClickListener addCommentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String content = addFeedbackEt.getText().toString();
			// Checks for empty text even though the watcher also disables the button, because the
			// button starts out enabled before any text change.
			if (TextUtils.isEmpty(content)) {
				displayToast("反馈的内容不能为空!");
			} else {
				addFeedback(content);
			}
		}
	};

	private void addFeedback(String content) {
		ReplyFeedbackForm form = new ReplyFeedbackForm();
		form.setFeedback_id(mFeedback.getFeedback_id());
		form.setChat_content(content);
		// A new key per reply lets handleCommunicationMessage ignore responses to earlier replies.
		request_key_replyFeedback = UUID.randomUUID().toString();
		AppContext.replyFeedback(form, this, request_key_replyFeedback);
		
		// 用户反馈回复统计
		PeldarioApplication.getInstance().getPeldarioAnalytics().feedbackdetailReply();
	}

	class MyTextWatcher implements TextWatcher {

		private CharSequence temp;
		View view;

		public MyTextWatcher(View view) {
			this.view = view;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Enables the passed-in view only while the input has text.
			if (temp.length() > 0) {
				view.setEnabled(true);
			} else {
				view.setEnabled(false);
			}
		}
	}
	class FeedbackChatAdapter extends BaseAdapter {
		ArrayList<FeedbackChat> chatList;

		public FeedbackChatAdapter(ArrayList<FeedbackChat> chatList) {
			this.chatList = chatList;
		}

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public FeedbackChat getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedbackChat chat = getItem(position);
			// Inflates a row and caches its views in a ViewHolder tag only when no recycled view
			// is supplied; recycled rows reuse the cached holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(FeedbackDetailActivity.this).inflate(R.layout.feedback_chat_list_item, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.portraitImg = (ImageView) convertView.findViewById(R.id.portrait_img);
				viewHolder.nickNameTx = (TextView) convertView.findViewById(R.id.nickname_tx);
				viewHolder.contentTx = (TextView) convertView.findViewById(R.id.feedback_content_tx);
				viewHolder.dateTx = (TextView) convertView.findViewById(R.id.time_tx);
				convertView.setTag(viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			// Chat type 0 is the user's own message, shown with the user portrait and a
			// first-person label; every other type gets the app's portrait and name.
			if(chat.getChat_type() == 0 ){
				viewHolder.portraitImg.setImageResource(R.drawable.user_portrait);
				viewHolder.nickNameTx.setText("我");
			}else{
				viewHolder.portraitImg.setImageResource(R.drawable.user_peldario);
				viewHolder.nickNameTx.setText("酷学习");
			}
			
			viewHolder.contentTx.setText(chat.getChat_content());
			viewHolder.dateTx.setText(chat.getChat_date());
			return convertView;
		}

		class ViewHolder {
			ImageView portraitImg;
			TextView nickNameTx;
			TextView contentTx;
			TextView dateTx;
		}
	}
}
