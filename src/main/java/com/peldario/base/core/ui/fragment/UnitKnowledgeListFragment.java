/*
 * Shows the lessons of one unit on the player screen as a vertical list. Each knowledge point gets
 * a header and one row per video, marked free or VIP and flagged when a finished download of it is
 * recorded in the local database. Tapping a row checks the free label, login and VIP state, then
 * either plays the downloaded file in LocVieoPlayerActivity or asks the server for a play address,
 * first confirming when not on Wi-Fi. That server request and its asynchronous reply share the
 * request key and mPlayVideo, and the reply picks a direct stream, a web player page or an error
 * toast. The online path casts the host activity to UnitDetailActivity.
 */
package com.peldario.base.core.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.Knowledge;
import com.peldario.base.core.base.bean.PeldarioVideo;
import com.peldario.base.core.base.bean.UnitDetail;
import com.peldario.base.core.base.database.DataBaseManager;
import com.peldario.base.core.base.download.DownLoadVideo;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.PlayVideoForm;
import com.peldario.base.core.base.network.response.PlayVideoResult;
import com.peldario.base.core.ui.PeldarioStoreActivity;
import com.peldario.base.core.ui.LocVieoPlayerActivity;
import com.peldario.base.core.ui.LoginActivity;
import com.peldario.base.core.ui.UnitDetailActivity;
import com.peldario.base.core.ui.WebViewPlayVideoActivity;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.view.KxxDialog;
import com.peldario.base.core.view.KxxDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * 播放页面的课时列表
 *
 */
public class UnitKnowledgeListFragment extends BaseFragment {
	/**
	 * Replaced with a fresh UUID before each play request, so only the reply to the latest request
	 * passes the check in handleCommunicationMessage; replies to earlier taps are ignored.
	 */
	private String playVideoRequestKey = UUID.randomUUID().toString(); // 播放视频请求标识
	private static final String UNITID_PARAM = "unit_id";
	private static final String ARG_PARAM2 = "param2";
	private String mUnitId;
	private String mParam2;
	private LinearLayout mKnowledgeView;
	private ArrayList<Knowledge> mKnowledgeList;
	private UnitDetail mUnitDetail; // 课时详情
	private DataBaseManager mDBManager;
	/**
	 * Set by playVideoOnNetWork and read later by playVideoOnline when the reply arrives, so it
	 * always holds the most recently requested video.
	 */
	private PeldarioVideo mPlayVideo; // 请求播放的视频

	private OnFragmentInteractionListener mListener;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 *
	 * @param unitDetail
	 *            课时详情
	 * @return A new instance of fragment UnitKnowledgeListFragment.
	 */
	public static UnitKnowledgeListFragment newInstance(
			UnitDetail unitDetail) {
		UnitKnowledgeListFragment fragment = new UnitKnowledgeListFragment();
		Bundle args = new Bundle();
		// The whole UnitDetail is stored, not only its id; onCreate and setKnowledgeList both use
		// this same key.
		args.putSerializable(UNITID_PARAM, unitDetail);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void handleCommunicationMessage(Message msg) {
		String request_key = msg.getData().getString("request_key");
		// Messages for other requests, or with no key at all, fall through untouched.
		if (playVideoRequestKey.equals(request_key)) {
			ResponseResult<PlayVideoResult> responseResult = (ResponseResult<PlayVideoResult>) msg.obj;
			PlayVideoResult playVideoResult = responseResult.getData();
			// A direct stream address wins over a web player page; only when both are empty does
			// the user get the error toast.
			if (!TextUtils.isEmpty(playVideoResult.getPlay_url())) {
				// 播放视频
				playVideoOnline(playVideoResult.getPlay_url());
			} else if (!TextUtils.isEmpty(playVideoResult.getPlay_web_url())) {

				Intent intent = new Intent(getBaseActivity(),
						WebViewPlayVideoActivity.class);
				intent.putExtra("url", playVideoResult.getPlay_web_url());
				startActivity(intent);

			} else {
				getBaseActivity().displayToast("系统出小差");
			}
		}
	}

	public UnitKnowledgeListFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("UnitKnowledgeListFragment", "UnitKnowledgeListFragment onCreate()");
        // 获取参数
		if (getArguments() != null) {
			// Without arguments, or with a null unit, the list fields stay null and
			// updateKnowledgeListView draws nothing.
			mUnitDetail = (UnitDetail) getArguments()
					.getSerializable(UNITID_PARAM);
			if (mUnitDetail != null) {
				mUnitId = mUnitDetail.getUnit_id();
				mKnowledgeList = mUnitDetail.getKnowledge_list();
			}
		}

		// 初始化本地数据库
		mDBManager = new DataBaseManager(getBaseActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater
				.inflate(R.layout.fragment_unit_knowledge_list, null);

		mKnowledgeView = (LinearLayout) view.findViewById(R.id.knowledge_View);

		// Runs after onCreate, so mDBManager already exists when the download query runs; nothing
		// is drawn if no unit was supplied.
		updateKnowledgeListView();

		return view;
	}

	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("UnitKnowledgeListFragment", "UnitKnowledgeListFragment onAttach()");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * unitDetail must not be null. Called before onCreate or onCreateView, it only keeps the unit
	 * (in the arguments too, which onCreate reads), and onCreateView then draws its list.
	 */
	public void setKnowledgeList(UnitDetail unitDetail) {
		// getArguments() is null for a fragment built with the plain constructor, so this needs an
		// instance made by newInstance.
		getArguments().putSerializable(UNITID_PARAM, unitDetail);
		mUnitDetail = unitDetail;
		mUnitId = mUnitDetail.getUnit_id();
		mKnowledgeList = mUnitDetail.getKnowledge_list();

		// When the view already exists the list is redrawn at once; before onCreateView
		// mKnowledgeView is still null and this call does nothing.
		updateKnowledgeListView();

	}

	/**
	 * 根据数据进行填充知识点列表
	 */
	private void updateKnowledgeListView() {
		if (mKnowledgeList != null && mKnowledgeView != null) {
			// One query per redraw fetches this unit's finished downloads, which every row then
			// searches for its own video.
			ArrayList<DownLoadVideo> downloadVideoList = mDBManager.getDoneDownVideoList(mUnitId);
			// Clearing first keeps repeated calls from stacking duplicate rows.
			mKnowledgeView.removeAllViews();
			for (Knowledge knowledge : mKnowledgeList) {
				View knowledgeView = getKnowledgeItemView(knowledge, downloadVideoList);
				mKnowledgeView.addView(knowledgeView);
			}
		}
	}

	/**
	 *
	 * @param knowledge
	 * 				 章节
	 * @param downloadVideoList
	 * 				已下载的视频
	 * @return
	 */
	private View getKnowledgeItemView(Knowledge knowledge, ArrayList<DownLoadVideo> downloadVideoList) {
		LayoutInflater mInflater = LayoutInflater.from(getBaseActivity());
		LinearLayout knowledgeItemView = (LinearLayout) mInflater
				.inflate(R.layout.knowledge_item_view, null);
		TextView knowledgeNameTx = (TextView) knowledgeItemView
				.findViewById(R.id.knowledge_name_tx);
		knowledgeNameTx.setText(knowledge.getKnowledge_name());
		LinearLayout layout1 = (LinearLayout) knowledgeItemView.findViewById(R.id.video_parent_view);


		final ArrayList<DownLoadVideo> finalDownloadVideoList = downloadVideoList;
		// A knowledge point with a null or empty video list gets one placeholder row instead of
		// video rows.
		if (knowledge.getVideo_list() == null
				|| knowledge.getVideo_list().size() <= 0) {
			View view = mInflater.inflate(R.layout.know_empty_view, null);
			TextView  txView = (TextView)view.findViewById(R.id.description_tx);
			txView.setText("<课程即将上线> \u0e05(\u0333\u2022\u25e1\u2022\u0333)\u0e05");
			knowledgeItemView.addView(view);
		} else {

			for (final PeldarioVideo video : knowledge.getVideo_list()) {

				View videoItemView = mInflater.inflate(
						R.layout.knowledge_video_item_view, null);

				//显示播放、上锁的图标的View
				ImageView view = (ImageView) videoItemView.findViewById(R.id.play_img);
				//显示“已下载”logo
				ImageView locImg = (ImageView) videoItemView.findViewById(R.id.loc_img);

				TextView videoNameTx = (TextView) videoItemView
						.findViewById(R.id.video_name_tx);
				TextView videoTotalTimeTx = (TextView) videoItemView
						.findViewById(R.id.video_total_time_tx);
				final TextView freeTx = (TextView) videoItemView.findViewById(R.id.free_tx);

				TextView vipTipView = (TextView) videoItemView
						.findViewById(R.id.vip_tip_tx);
				//是否为收费课程提示
				if(video.isIs_free()){
					freeTx.setVisibility(View.VISIBLE);
					vipTipView.setVisibility(View.GONE);
				}else{
					freeTx.setVisibility(View.GONE);
					vipTipView.setVisibility(View.VISIBLE);
				}
				videoNameTx.setText(video.getVideo_title());
				//显示时间长度
				if(video.getVideo_length() > 0) {
					videoTotalTimeTx.setText(CoolStudyUtil.secondToFormatStr(video
							.getVideo_length()));
				}else{
					videoTotalTimeTx.setVisibility(View.INVISIBLE);
				}


				// Stays -1 when no finished download has this video's id; otherwise it is the
				// first matching position, e.g. 2 when the third download matches.
				int matchDownLoadVideoIndex = -1;
				for(int i=0 ; i<downloadVideoList.size() ; i++){
					DownLoadVideo downLoadVideo = downloadVideoList.get(i);
					if(downLoadVideo.getVideoId().equals(video.getVideoId())){
						matchDownLoadVideoIndex = i ;
						//显示已下载logo
						locImg.setVisibility(View.VISIBLE);
						break;
					}
				}

				// The index is captured when the row is built and is not recomputed if downloads
				// change before the tap.
				final int finalMatchDownLoadVideoIndex = matchDownLoadVideoIndex;
				videoItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//免费课程
						if (freeTx.getVisibility() == View.VISIBLE) {
							playVideo(video);

							try {
								PeldarioApplication.getInstance()
										.getPeldarioAnalytics().onFreeVideoPlay(video.getVideoId(), video.getVideo_title());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						//vip课程
						else {
							//未登录
							if(!isLogin()){
								Intent intent = new Intent(getBaseActivity(), LoginActivity.class);
								startActivity(intent);
							}else{
								boolean isVipUser = PeldarioApplication.getInstance().getUser_2().isVip();
								if(isVipUser){
									// A logged-in VIP user gets the local file when a download
									// matched, passing the whole download list and its index;
									// otherwise the online request.
									if(finalMatchDownLoadVideoIndex != -1){
										playVideo(finalDownloadVideoList.get(finalMatchDownLoadVideoIndex)  , finalMatchDownLoadVideoIndex, finalDownloadVideoList);
										PeldarioApplication.getInstance().getPeldarioAnalytics().playVideo(Analytics.PlayVideoEnum.UnitDetail_OnDownload , video.getVideoId(), video.getVideo_title());
									}else{
										playVideo(video);
										PeldarioApplication.getInstance().getPeldarioAnalytics().playVideo(Analytics.PlayVideoEnum.UnitDetail_Online , video.getVideoId(), video.getVideo_title());
									}
								}else{

									// This branch is reached only when the free label is hidden,
									// which follows a false free flag, so non-VIP users get the
									// upgrade dialog here.
									if(video.isIs_free()){
										playVideo(video);
									}else{
										createNotBuyCoursesDialog();
									}
								}
							}
						}
					}
				});
				knowledgeItemView.addView(videoItemView);
			}
		}
		return knowledgeItemView;
	}

	/**
	 *
	 * 在线播放
	 * @param video
	 */
	private void playVideo(PeldarioVideo video) {
		try {
			// isWIFI may throw AppException, which becomes a network error toast, and no playback
			// starts.
			boolean result = CoolStudyUtil.isWIFI(getBaseActivity());
			if (result) {
				playVideoOnNetWork(video);
			} else {
				// On mobile data the request waits until the user confirms in the dialog.
				createPlayVideoDialog(video);
			}
		} catch (AppException e) {
			Toast.makeText(getBaseActivity(), "联网错误，请检查网络", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 *
	 * 播放本地下载好的视频
	 * @param video
	 * @param position
	 * @param downLoadVideoList
     */
	private void playVideo(DownLoadVideo video, int position, ArrayList<DownLoadVideo> downLoadVideoList){
		File file = new File(video.getPath());
		// A recorded download may no longer have its file on storage; such a tap shows the
		// explanatory dialog instead of opening the player.
		if(!file.exists()){
			showErrorDialog();
		}else{
			Intent intent = new Intent();
			intent.putExtra("path", video.getPath());
			// The full list and the current position go along with the path, e.g. a list of three
			// with index 1 for the second video.
			intent.putExtra("videoPathList", downLoadVideoList);
			intent.putExtra("currPlayPathIndex", position);
			intent.putExtra("title", video.getVideo_title());
			// 1： 本地 2：网络
			intent.putExtra("type", 1);
			intent.setClass(getBaseActivity(), LocVieoPlayerActivity.class);
			startActivity(intent);

			try {
				PeldarioApplication.getInstance().getPeldarioAnalytics().playVideoOnDownload(
						CoolStudyUtil.getNetWorkState(getBaseActivity()));
				PeldarioApplication.getInstance().getPeldarioAnalytics().playVideo(Analytics.PlayVideoEnum.Download , video.getVideoId(), video.getVideo_title());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//无法播放视频，视频丢失
	private void showErrorDialog(){
		String errorMsg = "注意：如果你使用了第三方清理软件，很有可能会造成课件被清理，请用户谨慎使用。我们也会继续努力改进这个问题。";
		AlertDialog.Builder builder  = new AlertDialog.Builder(getBaseActivity());
		builder.setTitle("哎呀，课件跑到外太空去了");
		builder.setMessage(errorMsg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * 在线播放
	 * @param video
	 */
	private void playVideoOnNetWork(final PeldarioVideo video) {
		((UnitDetailActivity) getBaseActivity()).studyVideoName = video
				.getVideo_title();
		// The title goes to the host activity and the video to mPlayVideo before the request,
		// because playVideoOnline reads both only when the reply comes back.
		mPlayVideo = video;
		PlayVideoForm playVideoForm = new PlayVideoForm();
		playVideoForm.setVideo_id(video.getVideoId());

		// A new key per request makes any pending reply from an earlier request fail the key
		// check.
		playVideoRequestKey = UUID.randomUUID().toString();
		AppContext.playVideo(playVideoForm, this, playVideoRequestKey);
	}

	public void createPlayVideoDialog(final PeldarioVideo video) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
		builder.setMessage("当前为移动网络，继续使用将产生流量费用");
		builder.setTitle("提醒");

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					// Cancel only closes the dialog, so no request is sent.
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton("继续",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						playVideoOnNetWork(video);
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 *  播放视频
	 * @param url
	 */
	private void playVideoOnline(String url) {
		((UnitDetailActivity) getBaseActivity()).isPlayed = true;
		// Title and video come from the latest playVideoOnNetWork call, which matches the only
		// reply the key check lets through.
		Intent intent = new Intent();
		intent.putExtra("path", url);
		intent.putExtra("title",
				((UnitDetailActivity) getBaseActivity()).studyVideoName);
		// 1： 本地 2：网络
		intent.putExtra("type", 2);
		intent.putExtra("peldarioVideo", mPlayVideo);
		intent.setClass(getBaseActivity(), LocVieoPlayerActivity.class);
		startActivity(intent);
	}

	private void createNotBuyCoursesDialog(){

		final KxxDialog kxxDialog = new KxxDialogBuilder(getBaseActivity())
				.setTitle("提醒")
				.setMsg("需要升级成VIP才能继续观看课程内容。")
				.setLeftBtnText("再看看")
				.setRightBtnText("升级VIP")
				.build();
		// Only the right button gets a listener here; it opens the store and then closes the
		// dialog.
		kxxDialog.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseActivity(), PeldarioStoreActivity.class);
				startActivity(intent);
				kxxDialog.dismiss();
			}
		});
		kxxDialog.show();

	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
