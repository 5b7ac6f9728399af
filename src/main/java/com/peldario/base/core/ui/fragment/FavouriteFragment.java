/*
 * Shows the user's favourite videos in a list and lets them remove favourites one at a time or in
 * batches. Every server call through AppContext carries a fresh random request key, and replies
 * come back to handleCommunicationMessage, which picks the branch whose key matches. The
 * fragment's videoList is handed to FavorVideoAdapter when the adapter is built, so every change
 * edits that list in place and then refreshes the adapter. In edit mode the adapter reports the
 * chosen videos through chooseVideo, and a confirmed batch delete removes those videos from
 * videoList once the server reports success.
 */
package com.peldario.base.core.ui.fragment;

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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.CollectVideoForm;
import com.peldario.base.core.base.network.requestForm.DeleteCollectVideoForm;
import com.peldario.base.core.base.network.response.CollectVideoResult;
import com.peldario.base.core.base.network.response.DeleteCollectVideoResult;
import com.peldario.base.core.base.network.response.VideoListData;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.adapter.FavorVideoAdapter;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Implements the two adapter callbacks, so the adapter reports row delete taps and selection
 * changes back to this fragment.
 */
public class FavouriteFragment extends BaseFragment implements FavorVideoAdapter.OnDeleteViewClickListener,
		FavorVideoAdapter.OnChooseVideoListListener {

	private View connectErrorView;;
	private View emptyView;
	private ListView favListView;
	/**
	 * Created in onCreate and passed to the adapter by reference, so it is edited in place and
	 * never reassigned.
	 */
	private ArrayList<PeldarioVideo> videoList;
	private FavorVideoAdapter adapter;
	private View editView;
	private boolean isEdit;

	/**
	 * Each key is replaced just before its request is sent, so a reply is matched only against the
	 * latest request of its kind.
	 */
	private String getFavoruitesRequestKey = UUID.randomUUID().toString();
	private String unCollectVideoRequestKey = UUID.randomUUID().toString();
	private String deleteCollectVideoRequestKey = UUID.randomUUID().toString();
	/**
	 * Row waiting for an uncollect reply; -1 means none is pending.
	 */
	private int mDeletePosition = -1;
	private View mChooseAllView;
	private View mDeleteCollectVideoView;
	/**
	 * The list the adapter last passed to chooseVideo; it stays null until the first selection
	 * change.
	 */
	private ArrayList<PeldarioVideo> mChooseVideoList;

	@Override
	public void handleCommunicationMessage(Message message) {
		// Any successful reply hides the connection error view, whichever request it answers.
		hideConnectErrorView();
		Bundle bundle = message.getData();
		String request = bundle.getString("request_key");
		if (getFavoruitesRequestKey.equals(request)
				|| getFavoruitesRequestKey.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<VideoListData> responseResult = (ResponseResult<VideoListData>) message.obj;
			VideoListData videoListData = responseResult.getData();
			ArrayList<PeldarioVideo> videoList = videoListData.getVideo_list();
			// Clears and refills instead of assigning a new list, because the adapter holds this
			// same instance.
			this.videoList.clear();
			this.videoList.addAll(videoList);
			updateFavListView();
		} else if (unCollectVideoRequestKey.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<CollectVideoResult> responseResult = (ResponseResult<CollectVideoResult>) message.obj;
			CollectVideoResult collectVideoResult = responseResult.getData();
			if (collectVideoResult.isSuccess()) {
				// Acts only when a row was recorded, then resets to -1 so a later reply cannot
				// remove a second row.
				if (mDeletePosition > -1) {
					videoList.remove(mDeletePosition);
					adapter.notifyDataSetChanged();
					mDeletePosition = -1;
				}
			} else {
				// Shows a toast when the server refuses the uncollect; the row stays in the list.
				getBaseActivity().displayToast("取消收藏视频失败");
			}
		} else if (deleteCollectVideoRequestKey.equals(request)) {
			@SuppressWarnings("unchecked")
			ResponseResult<DeleteCollectVideoResult> responseResult = (ResponseResult<DeleteCollectVideoResult>) message.obj;
			DeleteCollectVideoResult result = responseResult.getData();
			if (result.isSuccess()) {
				onDeleteCollectVideoSuccess();
			}
		}
	}

	/**
	 * Removes the chosen videos by equality, then refreshes and leaves edit mode. For example,
	 * choosing 2 of 5 leaves 3 rows; choosing all 5 leaves none, so updateFavListView shows the
	 * empty view.
	 */
	private void onDeleteCollectVideoSuccess() {
		for (PeldarioVideo peldarioVideo:mChooseVideoList) {
			videoList.remove(peldarioVideo);
		}
		mChooseVideoList.clear();
		updateFavListView();
		cancelEdit();
	}

	/**
	 * A String payload is shown as a toast. AppException types 1, 2, 3, 4 and 6 show the error
	 * view only when nothing has loaded yet, so a list already on screen stays visible. Other
	 * types are ignored.
	 */
	@Override
	public void handleCommunicationMessageOfFailure(Message message) {
		if (message != null) {
			Bundle bundle = message.getData();
			Object obj = message.obj;
			if (obj instanceof String) {
				getBaseActivity().displayToast(obj.toString());
			} else if (obj instanceof AppException) {
				AppException e = (AppException) obj;
				switch (e.getType()) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
					if (adapter == null || videoList == null
							|| videoList.size() <= 0) {
						onHttpError(bundle.getString("request_key"));
					}
					break;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than in onCreateView, so the loaded list outlives a recreated view;
		// setHasOptionsMenu enables the edit menu item.
		videoList = new ArrayList<PeldarioVideo>();
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.favvideo_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The edit item toggles only when a non-empty list is loaded; otherwise the tap is passed
		// on unchanged.
		if (item.getItemId() == R.id.edit
				&& adapter != null && videoList != null && videoList.size() != 0) {
			if (!isEdit) {
				edit();
			} else {
				cancelEdit();
			}
			// Updates the title right away; onPrepareOptionsMenu applies the same rule whenever
			// the menu is invalidated.
			item.setTitle(isEdit ? "取消" : "编辑");
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem editItem = menu.findItem(R.id.edit);
		editItem.setTitle(isEdit ? "取消" : "编辑");
	}
	
	/**
	 * Shows the bottom edit bar and switches the adapter into selection mode.
	 */
	private void edit() {
		editView.setVisibility(View.VISIBLE);
		adapter.edit();
		isEdit = true;
	}

	private void cancelEdit() {
		editView.setVisibility(View.GONE);
		adapter.cancelEdit();
		isEdit = false;
		// Invalidating the menu resets the title, because this method is also reached after a
		// batch delete, not only from the menu.
		getBaseActivity().invalidateOptionsMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.favourite_fragment, null);
		editView = contentView.findViewById(R.id.edit_view);
		mChooseAllView = contentView.findViewById(R.id.choose_all_view);
		mChooseAllView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles select-all: if every video is already chosen the selection is cleared,
				// otherwise all are chosen. The adapter then reports the new selection through
				// chooseVideo, which relabels this button.
				if (mChooseVideoList != null
						&& mChooseVideoList.size() == videoList.size()) {
					adapter.clearChooesList();
				} else {
					adapter.chooseAll();
				}
			}
		});
		mDeleteCollectVideoView = contentView
				.findViewById(R.id.delete_collect_video_view);
		mDeleteCollectVideoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleMultCollectVideo();
			}
		});
		favListView = (ListView) contentView.findViewById(R.id.fav_listview);
		// Reset so updateFavListView inflates an empty view for this new view hierarchy rather
		// than reusing one attached to an old view.
		emptyView = null;
		favListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode a tap flips the row's checkbox; outside edit mode it opens the
				// video's unit.
				if (isEdit) {
					CheckBox chooseCb = (CheckBox) view.findViewById(R.id.choose_cb);
					chooseCb.setChecked(!chooseCb.isChecked());
				} else {
					PeldarioVideo peldarioVideo = (PeldarioVideo) parent
							.getAdapter().getItem(position);
					onListItemClick(peldarioVideo);
				}
			}

		});
		favListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press enters edit mode with the pressed row already chosen, then
				// refreshes the rows and the menu title.
				edit();
				adapter.addToChooseList((PeldarioVideo) parent.getAdapter()
						.getItem(position));
				adapter.notifyDataSetChanged();
				getBaseActivity().invalidateOptionsMenu();
				return true;
			}
		});
		connectErrorView = contentView
				.findViewById(R.id.connect_error_layout);
		return contentView;
	}

	private void deleMultCollectVideo() {
		// Does nothing when no video is chosen, so no dialog appears.
		if (mChooseVideoList == null || mChooseVideoList.size() == 0) {
			return;
		}
		createDeleteMultCollectVideoDialog();
	}
	
	private void deleMultCollectVideoByDialogConfirm() {
		DeleteCollectVideoForm deleteCollectVideoForm = new DeleteCollectVideoForm();
		deleteCollectVideoForm.setVideo_id_list(getDeleteCollectVideoList());
		// A new key for each send, so only the reply to this request triggers
		// onDeleteCollectVideoSuccess.
		deleteCollectVideoRequestKey = UUID.randomUUID().toString();
		AppContext.deleteCollectVideo(deleteCollectVideoForm, this, deleteCollectVideoRequestKey);
	}
	
	private ArrayList<String> getDeleteCollectVideoList() {
		ArrayList<String> videoIdList = new ArrayList<String>();
		for (PeldarioVideo peldarioVideo: mChooseVideoList) {
			videoIdList.add(peldarioVideo.getVideoId());
		}
		return videoIdList;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches the favourites again on every resume, so changes made on other screens appear
		// when returning here.
		initFavorListView();
	}

	private void initFavorListView() {
		getFavoruitesRequestKey = UUID.randomUUID().toString();
		AppContext.getFavorites(null, this, getFavoruitesRequestKey);
	}

	private void updateFavListView() {
		// When the list is empty, the empty view is inflated once, centred, and added to the
		// list's parent. The layout params assume that parent is a RelativeLayout.
		if (videoList.size() == 0) {
			if (emptyView == null) {
				emptyView = getBaseActivity().getLayoutInflater().inflate(R.layout.fav_empty, null);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				emptyView.setLayoutParams(layoutParams);
				((ViewGroup) favListView.getParent()).addView(emptyView);
			}
			favListView.setEmptyView(emptyView);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			return;
		}
		// The adapter is created lazily, the first time the list has items.
		if (adapter == null) {
			adapter = new FavorVideoAdapter(getBaseActivity(),
					videoList, this, this, false);
		}
		// The footer is added once, before setAdapter; after that getAdapter is non-null, so later
		// updates only notify.
		if (favListView.getAdapter() == null) {
			View footerView = LayoutInflater.from(getBaseActivity())
					.inflate(R.layout.fav_list_footer_view, null);
			favListView.addFooterView(footerView, null, false);
			favListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void onHttpError(String requestkey) {
		showConnectErrorView();
		// Only a failed favourites fetch makes the error view retry on tap; other failed requests
		// just show it.
		if (requestkey.equals(getFavoruitesRequestKey)) {
			connectErrorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					hideConnectErrorView();
					initFavorListView();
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
	 * Records the row, then sends the uncollect request; the row is removed only when a successful
	 * reply arrives.
	 */
	@Override
	public void onDelieteViewClick(int position, String videoId) {
		mDeletePosition = position;
		CollectVideoForm collectVideoForm = new CollectVideoForm();
		collectVideoForm.setVideo_id(videoId);
		unCollectVideo(collectVideoForm);
	}

	private void unCollectVideo(CollectVideoForm collectVideoForm) {
		unCollectVideoRequestKey = UUID.randomUUID().toString();
		AppContext.unCollectVideo(collectVideoForm, this,
				unCollectVideoRequestKey);
	}
	
	/**
	 * Asks the user to confirm before removing one favourite; the confirm button leads to
	 * onDelieteViewClick with the same position and video id.
	 */
	public void createUnCollectVideoDialog(final int position, final PeldarioVideo peldarioVideo) {
		String positiveBtnName = "取消收藏";
		String message = "确定取消收藏\"" + peldarioVideo.getVideo_title() + "\"吗？";
		AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
		builder.setMessage(message);
		builder.setPositiveButton(positiveBtnName, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onDelieteViewClick(position, peldarioVideo.getVideoId());
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Confirms a batch delete; the negative button has an empty handler, so the dialog just
	 * closes.
	 */
	public void createDeleteMultCollectVideoDialog() {
		String positiveBtnName = "确定";
		String message = "确定删除所选收藏吗？";
		AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
		builder.setMessage(message);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(positiveBtnName, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleMultCollectVideoByDialogConfirm();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Opens the video's unit screen, passing the unit id, unit name and subject colour as extras,
	 * then records the selection with the favourites entrance for analytics.
	 */
	public void onListItemClick(PeldarioVideo peldarioVideo) {
		Intent intent = new Intent(getBaseActivity(),
				UnitDetailActivity.class);
		intent.putExtra("unitId", peldarioVideo.getUnit_id());
		intent.putExtra("unitName", peldarioVideo.getUnit_name());
		intent.putExtra("categoryColor", peldarioVideo
				.getSubject_color());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		PeldarioApplication.getInstance().getPeldarioAnalytics().selectVideo(Analytics.SelectVideoEntranceEnum.FavorVideo, peldarioVideo.getVideoId(), peldarioVideo.getVideo_title());
	}

	/**
	 * Enables delete only when at least one video is chosen, and relabels the select-all button.
	 * For example, 3 chosen out of 3 loaded gives the clear-all label; 2 of 3 gives select-all.
	 */
	@Override
	public void chooseVideo(ArrayList<PeldarioVideo> videoList) {
		mChooseVideoList = videoList;
		if (mChooseVideoList != null && mChooseVideoList.size() > 0) {
			mDeleteCollectVideoView.setEnabled(true);
		} else {
			mDeleteCollectVideoView.setEnabled(false);
		}
		if (mChooseVideoList.size() == this.videoList.size()) {
			((TextView) mChooseAllView).setText("取消全选");
		} else {
			((TextView) mChooseAllView).setText("全选");
		}
	}
}
