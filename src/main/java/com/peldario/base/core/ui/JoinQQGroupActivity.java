/*
 * Lists groups fetched from the server and lets the user open one through a view intent. The
 * request key is made in the constructor and the list is requested in onCreate. The reply fills
 * the ListView through QQGroupAdapter. A tap builds a URI from the group's android key and starts
 * it, showing a toast if that fails. It records an analytics event with the group's name and code
 * whether or not the start succeeded.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.QQGroup;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.response.GetQQGroupsResult;

import java.util.ArrayList;
import java.util.UUID;

public class JoinQQGroupActivity extends BaseActivity {
	private ListView qqgroupListView;
	private String request_key_getQQGroupList;

	public JoinQQGroupActivity() {
		// Made once per instance, so only the reply to this instance's request is handled.
		request_key_getQQGroupList = UUID.randomUUID().toString();
	}

	@Override
	public void handleCommunicationMessage(Message message) {
		String request = message.getData().getString(
				"request_key");
		if (request_key_getQQGroupList.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<GetQQGroupsResult> responseResult = (ResponseResult<GetQQGroupsResult>) message.obj;
			GetQQGroupsResult getQQGroupsResult = responseResult.getData();
			ArrayList<QQGroup> qqgroupList = getQQGroupsResult.getQq_groups();
			// A null or empty group list leaves the ListView without an adapter, so it stays
			// blank.
			if (qqgroupList != null && qqgroupList.size() > 0) {
				updateQQGroupListView(qqgroupList);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_qqgroup);

		qqgroupListView = (ListView) findViewById(R.id.qqgroup_listview);
		qqgroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				QQGroup qqGroup = (QQGroup) parent.getAdapter().getItem(position);
				boolean suc = joinQQGroup(qqGroup.getGroup_key_android());
				if (!suc) {
					displayToast("未安装手机QQ或版本不支持");
				}
				PeldarioApplication.getInstance().getPeldarioAnalytics()
						.joinQQGroup(qqGroup.getGroup_name(), qqGroup.getGroup_code());
			}
		});

		AppContext.getQQGroups(this, request_key_getQQGroupList);
	}

	/**
	 * Appends key as given to a fixed URI and returns false when startActivity throws, for example
	 * when no installed activity handles that URI; true only means the start did not throw.
	 */
	public boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}

	/**
	 * Each reply builds a new adapter around the given list rather than updating an earlier one.
	 */
	private void updateQQGroupListView(ArrayList<QQGroup> qqGroupList) {
		QQGroupAdapter adapter = new QQGroupAdapter(qqGroupList);
		qqgroupListView.setAdapter(adapter);
	}

	class QQGroupAdapter extends BaseAdapter {
		private ArrayList<QQGroup> qqGroupList;

		public QQGroupAdapter(ArrayList<QQGroup> qqGroupList) {
			this.qqGroupList = qqGroupList;
		}

		@Override
		public int getCount() {
			return qqGroupList.size();
		}

		@Override
		public QQGroup getItem(int position) {
			return qqGroupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QQGroup qqGroup = getItem(position);
			ViewHolder viewHolder = null;
			// Views are inflated and looked up only for a new row; recycled rows reuse the holder
			// kept in the tag, which is read back below in both cases.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater
						.from(JoinQQGroupActivity.this);
				convertView = inflater.inflate(R.layout.qq_gourp_list_item, null);
				viewHolder.qqGroupNameTx = (TextView) convertView
						.findViewById(R.id.qqgroupname_tx);
				viewHolder.qqGroupCodeTx = (TextView) convertView
						.findViewById(R.id.qqgroup_code_tx);
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.qqGroupNameTx.setText(qqGroup.getGroup_name());
			viewHolder.qqGroupCodeTx.setText(qqGroup.getGroup_code());
			return convertView;
		}

		class ViewHolder {
			TextView qqGroupNameTx;
			TextView qqGroupCodeTx;
		}
	}
}
