/*
 * Builds the settings screen by adding SettingsFragment to content_root_view. The fragment's rows
 * open the download directory, QQ group and share-app screens, and the update row asks the server
 * whether a newer build exists. The reply reaches handleCommunicationMessage, which matches it by
 * request key and then either starts the update prompt or reports that the app is current.
 */
package com.peldario.base.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.response.UpdateAppResult;
import com.peldario.base.core.ui.fragment.BaseFragment;
import com.umeng.update.UmengUpdateAgent;

import java.util.UUID;

/**
 * 设置界面：下载目录、加入QQ群、分享应用、检查更新。Logging out lives in UserInfoActivity.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppContext.updateApp only takes a fragment, so the items live in one.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content_root_view, new SettingsFragment()).commit();
	}

	/**
	 * The fragment is static so the system can recreate it, which needs a public no-argument
	 * constructor on a class that is not inner.
	 */
	public static class SettingsFragment extends BaseFragment {

		/**
		 * Starts as a random key so that no reply matches until a check is sent; each check
		 * replaces it.
		 */
		private String updateAppRequestKey = UUID.randomUUID().toString();

		@Override
		public void handleCommunicationMessage(Message message) {
			// Only the reply carrying the key of the latest check is handled, and a reply to an
			// earlier check falls through unused.
			if (updateAppRequestKey.equals(message.getData().getString("request_key"))) {
				ResponseResult<UpdateAppResult> result = (ResponseResult<UpdateAppResult>) message.obj;
				if (result.getData().isNeed_update()) {
					getBaseActivity().displayToast(getString(R.string.settings_new_version));
					// The same update prompt MainActivity starts on launch.
					try {
						// Any exception from the update agent is swallowed, so if the prompt fails
						// the user sees only the toast.
						UmengUpdateAgent.update(getBaseActivity());
					} catch (Exception e) {
					}
				} else {
					getBaseActivity().displayToast(getString(R.string.settings_latest_version));
				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.activity_settings, container, false);
			view.findViewById(R.id.download_dir_item).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking the download directory is handed to SetDownloadDirActivity; this
					// screen gets no result back.
					startActivity(new Intent(getBaseActivity(), SetDownloadDirActivity.class));
				}
			});
			view.findViewById(R.id.join_qqgroup_item).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PeldarioApplication.getInstance().getPeldarioAnalytics().onJoinQQGroupViewClick();
					startActivity(new Intent(getBaseActivity(), JoinQQGroupActivity.class));
				}
			});
			view.findViewById(R.id.share_app_item).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getBaseActivity(), ShareAppActivity.class));
				}
			});
			view.findViewById(R.id.check_update_item).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PeldarioApplication.getInstance().getPeldarioAnalytics().onCheckUpdateItemClick();
					// Each tap gets a new key, so only the newest check is acted on; after two
					// quick taps the reply to the first is ignored.
					updateAppRequestKey = UUID.randomUUID().toString();
					AppContext.updateApp(null, SettingsFragment.this, updateAppRequestKey);
				}
			});
			return view;
		}
	}
}
