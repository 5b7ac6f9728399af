/*
 * Shows the user's earlier feedback entries in a list and refreshes it from the server each time
 * the activity resumes. onResume reads a JSON array of feedback IDs from shared preferences and
 * sends it with requestKey_getFeedbackList through AppContext. The reply comes back in
 * handleCommunicationMessage, which passes a non-empty list to updateFeedbackListView. That method
 * copies the entries into mFeedbackList, creates the adapter on the first reply and notifies it
 * after that, then stores in preferences whether any reply is unread; onDestroy stores it again. A
 * footer, plus an empty view when no IDs are stored, opens a Tencent SDK chat, and a button opens
 * the new-feedback form.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.Feedback;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.GetFeedbackListForm;
import com.peldario.base.core.base.network.response.GetFeedbackListResult;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * 意见反馈列表
 */

public class FeedbackListActivity extends BaseActivity {

    /** 获取反馈列表的请求key */
    private String requestKey_getFeedbackList = UUID.randomUUID().toString();

    /** 反馈listview */
    private ListView mFeedbackListView;

    /** 反馈列表 */
    private ArrayList<Feedback> mFeedbackList;

    /** listview的适配器 */
    private FeedbackAdapter mAdapter;

    /** 新增反馈按钮 */
    private View mAddFeedbackBtn;

    /**
     * Opens the feedback form; when the user comes back, onResume runs again and refetches the
     * list.
     */
    View.OnClickListener addFeedbackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FeedbackListActivity.this, FeedBackActivity.class);
            startActivity(intent);

            // Logged after startActivity, so the analytics call does not hold up navigation.
            PeldarioApplication.getInstance().getPeldarioAnalytics().onNewFeedbackBtnClick();
        }
    };

    /**
     * Replies to every request this activity makes arrive here; only the reply tagged with
     * requestKey_getFeedbackList is handled, and other keys are ignored.
     */
    @Override
    public void handleCommunicationMessage(Message message) {
        String request_key = message.getData().getString("request_key");
        if (requestKey_getFeedbackList.equals(request_key)) {
            // Unchecked cast that relies on the network layer putting a
            // ResponseResult<GetFeedbackListResult> in obj for this key.
            ResponseResult<GetFeedbackListResult> result = (ResponseResult<GetFeedbackListResult>) message.obj;
            GetFeedbackListResult responseData = result.getData();

            // A null or empty list leaves the rows already shown as they are instead of clearing
            // them.
            if (responseData.getFeedback_list() != null
                    && responseData.getFeedback_list().size() > 0) {

                // 获取反馈列表成功，初始化listview adapter
                updateFeedbackListView(responseData.getFeedback_list());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acitivity_feed_back_list);

        // Must be assigned before initFeedbackListView, which attaches listeners, the empty view
        // and the footer to this list.
        mFeedbackListView = (ListView) findViewById(R.id.feedback_listview);
        mAddFeedbackBtn = findViewById(R.id.add_feedback_btn);
        mAddFeedbackBtn.setOnClickListener(addFeedbackListener);

        initFeedbackListView();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including right after onCreate, so coming back from the form or
        // the detail screen fetches fresh data.
        String feedbackIDListJson = new SharedPreferencesManager(this).getString(
                "feedback_list_key");
        // With no stored IDs no request is sent, and the empty view added in initFeedbackListView
        // stays visible.
        if (!TextUtils.isEmpty(feedbackIDListJson)) {

          /*
           * 读取本地 feedback id 列表，从服务器获取最新的反馈列表数据
           */
            GetFeedbackListForm form = new GetFeedbackListForm();
            // The anonymous TypeToken subclass keeps ArrayList<String> at runtime so Gson builds a
            // list of strings; for example, the stored JSON ["a","b"] becomes a two-element list.
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> feedbackIdList = gson.fromJson(feedbackIDListJson, type);
            form.setFeedback_ids(feedbackIdList);

            // The answer arrives asynchronously in handleCommunicationMessage and is matched by
            // requestKey_getFeedbackList.
            AppContext.getFeedbackList(form, this, requestKey_getFeedbackList);
        }
    }



    /**
     * 使用来自服务器的数据来更新ListView
     *
     * @param feedbackList
     */
    private void updateFeedbackListView(ArrayList<Feedback> feedbackList) {
        // 更新feedback列表
        if (mAdapter == null) {
            // The adapter is bound to this list object, so later updates must change its contents
            // rather than replace it.
            mFeedbackList = new ArrayList<>();
            mFeedbackList.addAll(feedbackList);
            mAdapter = new FeedbackAdapter(mFeedbackList);
            mFeedbackListView.setAdapter(mAdapter);
        } else {
            // Clearing and refilling keeps the object the adapter holds, and notifyDataSetChanged
            // then redraws the rows.
            mFeedbackList.clear();
            mFeedbackList.addAll(feedbackList);
            mAdapter.notifyDataSetChanged();
        }

        // Recomputed after each refresh so the stored flag follows the server's latest reply
        // states.
        updateHasNewFeedbackReplyState();
    }

    /**
     * 初始化反馈消息列表
     */
    private void initFeedbackListView() {

        // 设置条目点击的事件
        mFeedbackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because a footer is present, the list wraps the adapter, and positions still map
                // to data rows first; the footer is added as not selectable, so it never reaches
                // this cast.
                Feedback feedback = (Feedback) parent.getAdapter().getItem(position);

                Intent intent = new Intent(FeedbackListActivity.this, FeedbackDetailActivity.class);
                // The Feedback object travels as an Intent extra, so it has to be Serializable or
                // Parcelable for this putExtra overload.
                intent.putExtra("feedback", feedback);

                startActivity(intent);

                // 统计埋点 - 反馈列表条目点击
                try {
                    // Exceptions from analytics are swallowed so a tracking failure cannot
                    // interrupt the click.
                    PeldarioApplication.getInstance().getPeldarioAnalytics()
                            .feedbackListItemClick();
                } catch (Exception e) {
                }
            }
        });

        // 是否有本地反馈列表数据，初始化空布局
        String feedbackIDListJson = new SharedPreferencesManager(this).getString(
                "feedback_list_key");
        // The empty view is installed only when no IDs are stored; if IDs exist but the server
        // returns nothing, no empty view is shown.
        if (TextUtils.isEmpty(feedbackIDListJson)) {
            setListViewEmptyView();
        }

        // add footer view
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view_feedbacklist, null);
        View qqView = footerView.findViewById(R.id.qq_view);
        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Tencent instance is created on each click to open the WPA chat.
                Tencent mTencent = Tencent
                        .createInstance("YOUR_TENCENT_APP_ID", FeedbackListActivity.this);
                mTencent.startWPAConversation(FeedbackListActivity.this, "YOUR_QQ_NUMBER", "");
            }
        });

        // This is added in onCreate, before updateFeedbackListView sets the adapter, which older
        // ListView versions require; passing false makes the footer unselectable, so tapping it
        // fires no onItemClick.
        mFeedbackListView.addFooterView(footerView, null, false);
    }

    /**
     * 设置listview的空数据布局
     */
    private void setListViewEmptyView() {
        // Inflated without a parent, so its layout params are set by hand below.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.feedback_list_empty, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The centring rule takes effect only if the list's parent is a RelativeLayout.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        emptyView.setLayoutParams(params);

        View qqView = emptyView.findViewById(R.id.qq_view);
        qqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tencent mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", FeedbackListActivity.this);
                mTencent.startWPAConversation(FeedbackListActivity.this, "YOUR_QQ_NUMBER", "");
            }
        });

        // 在mFeedbackListView的父视图上添加空数据视图，然后设置为mFeedbackListView的EmptyView
        ViewGroup parent = (ViewGroup) mFeedbackListView.getParent();
        // setEmptyView only toggles visibility, so the view must already be in the hierarchy
        // before the list can show it.
        parent.addView(emptyView);
        mFeedbackListView.setEmptyView(emptyView);
    }

    /**
     * 本Activity被销毁时，更新新消息阅读状态
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Saves the flag again on exit so it matches the last list that was loaded.
        updateHasNewFeedbackReplyState();
    }

    /**
     * 更新是否有新的意见反馈回复信息的状态
     */
    private void updateHasNewFeedbackReplyState() {

        // If no reply has loaded yet, mFeedbackList is null; the exception is caught and printed,
        // and the stored flag is left unchanged.
        try {
            // 逐条保存新回复状态
            SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(this);
            // Writes each entry's flag in order and stops at the first unread one, so the stored
            // value is true if any entry is unread, else the last entry's false; for example,
            // flags [false,true,false] stop at index 1 and store true, and an empty list writes
            // nothing.
            for (Feedback feedback : mFeedbackList) {
                sharedPreferencesManager.saveBoolean("key_has_new_feedback_reply",
                        feedback.isHas_new_reply());

                // 只要还有一个未读过，就保持新消息提醒状态
                if (feedback.isHas_new_reply()) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads directly from the list it is given, so changes to mFeedbackList appear after
     * notifyDataSetChanged.
     */
    class FeedbackAdapter extends BaseAdapter {
        ArrayList<Feedback> feedbackList;

        public FeedbackAdapter(ArrayList<Feedback> feedbackList) {
            this.feedbackList = feedbackList;
        }

        @Override
        public int getCount() {
            return feedbackList.size();
        }

        @Override
        public Feedback getItem(int position) {
            return feedbackList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row ID because Feedback IDs are not used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Feedback feedback = getItem(position);
            ViewHolder viewHolder = null;
            // Only freshly inflated rows look up their child views; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(FeedbackListActivity.this).inflate(
                        R.layout.feedback_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.newMsgTipView = convertView.findViewById(R.id.new_msg_tip);
                viewHolder.msgContentTx = (TextView) convertView.findViewById(R.id.msg_content_tx);
                viewHolder.msgDateTx = (TextView) convertView.findViewById(R.id.date_tx);
                convertView.setTag(viewHolder);
            }

            // Covers both new and recycled views, since the tag was set when the row was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
            if (feedback.isHas_new_reply()) {
                viewHolder.newMsgTipView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the dot's space, so the text lines up in every
                // row.
                viewHolder.newMsgTipView.setVisibility(View.INVISIBLE);
            }

            // For type "Bug" and content "crash" the text is "Bug:crash"; a null part is appended
            // as "null".
            StringBuffer sb = new StringBuffer();
            sb.append(feedback.getFeedback_type_name());
            sb.append(":");
            sb.append(feedback.getFeedback_content());
            String content = sb.toString();
            viewHolder.msgContentTx.setText(content);

            viewHolder.msgDateTx.setText(feedback.getFeedback_date());

            return convertView;
        }

        class ViewHolder {
            View newMsgTipView;
            TextView msgContentTx;
            TextView msgDateTx;
        }
    }

}
