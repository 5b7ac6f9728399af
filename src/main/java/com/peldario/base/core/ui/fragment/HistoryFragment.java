/*
 * Shows the play history as a list, taken from the local database when no user is signed in and
 * from the server otherwise. When signed in, any locally stored entries are first uploaded by a
 * sync request. The server's reply then replaces the shown list and wipes the local copy; with
 * nothing stored locally, the history is simply fetched. Each network call is tagged with a fresh
 * random key, and the reply handlers compare the incoming key with the fields to tell fetch, sync
 * and delete replies apart. Deleting an entry goes through a confirmation dialog, then either a
 * server request or a local delete followed by a reload.
 */
package com.peldario.base.core.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.ClearHistoryForm;
import com.peldario.base.core.base.network.requestForm.SyncHistoryRequestForm;
import com.peldario.base.core.base.network.response.VideoListData;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.adapter.FavorVideoAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class HistoryFragment extends BaseFragment implements
		FavorVideoAdapter.OnDeleteViewClickListener {
	/**
	 * Request code checked in onActivityResult; a successful result carrying it reloads the
	 * history.
	 */
	private static final int REQUESET_LOGIN = 0;

	private ListView historyListView;

	/**
	 * One list instance, created in onCreate and handed to the adapter, so it is cleared and
	 * refilled in place; assigning a new list would leave the adapter showing the old items.
	 */
	private ArrayList<PeldarioVideo> videoList;
	private FavorVideoAdapter adapter;
	private View connectErrorView;

	private View emptyView;

	/**
	 * Whether the adapter is in edit mode; it is toggled only from the edit menu item.
	 */
	private boolean isEdit;

	/**
	 * Each key is regenerated right before its request is sent, so a reply carrying an older key
	 * matches none of the three fields and is ignored.
	 */
	private String getStudyHistoryRequestKey = UUID.randomUUID().toString();

	private String syncHistoryRequestKey = UUID.randomUUID().toString();

	private String clearHistoryRequestKey = UUID.randomUUID().toString();

	/**
	 * Kept so that a failed sync can be resent from the error view with the same video ids.
	 */
	private SyncHistoryRequestForm form;

	@Override
	public void handleCommunicationMessage(Message message) {
		// Every reply, of any kind, hides the error view first.
		hideConnectErrorView();
		String request = message.getData().getString("request_key");
		// Fetch and sync replies both carry the full server history, so they share one branch.
		if (getStudyHistoryRequestKey.equals(request)
				|| syncHistoryRequestKey.equals(request)) {
			ResponseResult<VideoListData> result = (ResponseResult) message.obj;
			VideoListData videoListData = result.getData();

			ArrayList<PeldarioVideo> videoList = videoListData.getVideo_list();
			this.videoList.clear();
			this.videoList.addAll(videoList);
			updatePlayHistoryListView();

			// The server copy is authoritative now; drop the local history
			DataBaseManager dbManager = new DataBaseManager(getBaseActivity());
			dbManager.clearAllHistory();
		} else if (clearHistoryRequestKey.equals(request)) {
			// A delete reply also returns the remaining list, which replaces the shown one; the
			// local database is not touched on this path.
			ResponseResult<VideoListData> result = (ResponseResult) message.obj;
			VideoListData videoListData = result.getData();

			ArrayList<PeldarioVideo> videoList = videoListData.getVideo_list();
			this.videoList.clear();
			this.videoList.addAll(videoList);
			updatePlayHistoryListView();
		}
	}

	@Override
	public void handleCommunicationMessageOfFailure(Message message) {
		if (message != null) {
			Bundle data = message.getData();
			Object obj = message.obj;
			// A String payload is shown to the user as a toast.
			if (obj instanceof String) {
				getBaseActivity().displayToast(obj.toString());
			} else if (obj instanceof AppException) {
				AppException exception = (AppException) obj;
				// For exception types 1–4 and 6 the error view appears only when nothing is on
				// screen yet, so a failed refresh keeps an already filled list visible; other
				// types are dropped silently.
				switch (exception.getType()) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
					if (this.adapter == null || videoList == null
							|| videoList.size() <= 0) {
						onHttpError(data.getString("request_key"));
					}
					return;
				default:
					return;
				}
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoList = new ArrayList<>();
		// Required for onOptionsItemSelected to receive the edit item.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.edit) {
			// Edit mode can only be toggled while the list has items; with an empty list the tap
			// changes nothing.
			if (adapter != null && videoList != null && videoList.size() != 0) {
				if (!isEdit) {
					adapter.edit();
					isEdit = true;
				} else {
					adapter.cancelEdit();
					isEdit = false;
				}
				// The item title switches between two labels to match the new mode.
				item.setTitle(isEdit ? "完成" : "编辑");
			}

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A non-null getUser_2() selects the server path. For example, signed in with 3 local entries
	 * sends one sync request with those 3 ids; signed in with none sends a plain fetch; signed out
	 * shows the local entries directly.
	 */
	private void initData() {
		DataBaseManager dbManager = new DataBaseManager(getBaseActivity());
		ArrayList<PeldarioVideo> videolist = dbManager.getPlayHistory();
		if(PeldarioApplication.getInstance().getUser_2() != null){
			if (videolist.size() > 0) {
				ArrayList<String> videoIdList = new ArrayList<String>();
				for (int i = 0; i < videolist.size(); i++) {
					videoIdList.add(videolist.get(i).getVideoId());
				}
				form = new SyncHistoryRequestForm();
				form.setVideo_ids(videoIdList);
				syncHistoryRequestKey = UUID.randomUUID().toString();
				AppContext.syncHistory(form,
						this,
						syncHistoryRequestKey);
			} else {
				getStudyHistoryRequestKey = UUID.randomUUID().toString();
				AppContext
						.getStudyHistory(
								null,
								this,
								getStudyHistoryRequestKey);
			}

		} else {
			// Signed out: the local rows are shown as they are, without any request.
			videoList.clear();
			videoList.addAll(videolist);
			updatePlayHistoryListView();
		}
	}

	/**
	 * Inflates the layout, wires the tap and long-press handlers, reattaches an adapter kept from
	 * an earlier view, then starts loading.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history_fragment, null);
		this.historyListView = ((ListView) view
				.findViewById(R.id.history_listview));
		this.historyListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						PeldarioVideo peldarioVideo = (PeldarioVideo) parent
								.getAdapter().getItem(position);
						onListItemClick(peldarioVideo);
					}
				});
		this.historyListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						final PeldarioVideo peldarioVideo = (PeldarioVideo) parent
								.getAdapter().getItem(position);
						// Long press opens the delete confirmation; returning true keeps the press
						// from also counting as a tap.
						createClearHistoryDialog(position, peldarioVideo);
						return true;
					}
				});
		this.connectErrorView = view.findViewById(R.id.connect_error_layout);
		// Reset so that a fresh empty view is inflated and attached to this layout's list parent,
		// not to an earlier one.
		this.emptyView = null;
		if (adapter != null) {
			historyListView.setAdapter(adapter);
		}
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * With no items, an empty view is inflated once and added to the list's parent with
	 * RelativeLayout parameters. With items, the adapter is created over videoList on first use,
	 * and later calls only notify it.
	 */
	private void updatePlayHistoryListView() {
		if (videoList.size() == 0) {
			if (emptyView == null) {
				emptyView = getBaseActivity().getLayoutInflater().inflate(
						R.layout.history_empty, null);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
				emptyView.setLayoutParams(params);
				((ViewGroup) historyListView.getParent()).addView(emptyView);
			}
			// setEmptyView makes the list hide itself and show this view while its adapter is
			// empty.
			historyListView.setEmptyView(emptyView);
			return;
		} else {
			if (adapter == null) {
				adapter = new FavorVideoAdapter(getBaseActivity(), videoList,
						this, null, false);
				historyListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
				return;
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result reloads; cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUESET_LOGIN:
				initData();
				break;
			}
		}

	}

	/**
	 * Shows the error view and makes a tap on it resend the failed request, using the same key
	 * and, for a sync, the stored form. Keys of other requests leave the click listener as it was.
	 */
	private void onHttpError(final String requestkey) {
		showConnectErrorView();
		if (requestkey.equals(getStudyHistoryRequestKey)) {
			connectErrorView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					hideConnectErrorView();
					AppContext
							.getStudyHistory(null, HistoryFragment.this,
									getStudyHistoryRequestKey);
				}
			});
		} else if (requestkey.equals(syncHistoryRequestKey)) {
			connectErrorView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					hideConnectErrorView();
					AppContext.syncHistory(form,
							HistoryFragment.this, syncHistoryRequestKey);
				}
			});
		}

	}

	private void showConnectErrorView() {
		connectErrorView.setVisibility(View.VISIBLE);
	}

	private void hideConnectErrorView() {
		connectErrorView.setVisibility(View.GONE);
	}

	/**
	 * Called from the adapter's delete control and from the confirmation dialog; it wraps the
	 * single id in a one-element list form.
	 */
	public void onDelieteViewClick(final int position, final String videoId) {
		mDeletePosition = position;
		ClearHistoryForm form = new ClearHistoryForm();
		ArrayList<String> videoIdList = new ArrayList<String>();
		videoIdList.add(videoId);
		form.setVideo_id_list(videoIdList);
		clearHistory(form);
	}

	private int mDeletePosition = -1;

	/**
	 * Signed in: asks the server to delete and relies on the reply to refresh the list. Signed
	 * out: deletes the row locally, using the form's first id, and reloads through initData.
	 */
	private void clearHistory(ClearHistoryForm form) {
		if (isLogin()) {
			clearHistoryRequestKey = UUID.randomUUID().toString();
			AppContext.clearHistory(form, this,
					clearHistoryRequestKey);
		} else {
			DataBaseManager dbManager = new DataBaseManager(
					getBaseActivity());
			dbManager.clearHistory((String) form.getVideo_id_list().get(0));
			initData();
		}
	}

	/**
	 * The dialog has only a confirm button; dismissing it in any other way leaves the entry in
	 * place.
	 */
	public void createClearHistoryDialog(final int position,
			final PeldarioVideo peldarioVideo) {
		String positiveBtnName = "删除";
		// The message quotes the video title, so the user sees which entry will be removed.
		String message = "确定删除记录\"" + peldarioVideo.getVideo_title() + "\"吗？";
		AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
		builder.setMessage(message);
		builder.setPositiveButton(positiveBtnName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int paramInt) {
						onDelieteViewClick(position, peldarioVideo.getVideoId());
					}
				});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Records the selection with both analytics sinks and opens the unit detail screen for the
	 * video's unit, passing its unit id, name and subject colour.
	 */
	public void onListItemClick(PeldarioVideo video) {
		HashMap<String, String> videoMap = new HashMap<String, String>();
		videoMap.put("videoId", video.getVideoId());
		videoMap.put("videoName", video.getVideo_title());
		MobclickAgent.onEvent(getBaseActivity(), "selectVideo", videoMap);
		Intent intent = new Intent(getBaseActivity(), UnitDetailActivity.class);
		intent.putExtra("unitId", video.getUnit_id());
		intent.putExtra("unitName", video.getUnit_name());
		intent.putExtra("categoryColor", video.getSubject_color());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		PeldarioApplication
				.getInstance()
				.getPeldarioAnalytics()
				.selectVideo(Analytics.SelectVideoEntranceEnum.StudyHistory,
						video.getVideoId(), video.getVideo_title());
	}
}
