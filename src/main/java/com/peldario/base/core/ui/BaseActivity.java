/*
 * Base screen for the app's activities: it inflates a shared frame with a toolbar, a top divider
 * and a content container, and routes subclass layouts into that container through the overridden
 * setContentView methods. It registers with EventBus for the activity's lifetime and reports page
 * starts and ends to two analytics agents on resume and pause. getResponseHandler builds HTTP
 * callbacks that show a progress dialog and parse JSON with the shared Gson into ResponseResult
 * objects. Those callbacks, and the handler field, pass results to the overridable
 * handleCommunicationMessage or handleCommunicationMessageOfFailure hooks. Helpers read login, VIP
 * and balance state from the application's current user.
 */
package com.peldario.base.core.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.peldario.base.core.R;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.EventMessage;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.http.AsyncHttpResponseHandler;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.Calendar;

import org.apache.http.Header;

public class BaseActivity extends AppCompatActivity {
	private final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * One Gson instance is shared by every activity and response handler, and it holds no
	 * per-request state.
	 */
	public static Gson gson = new Gson();
	private final String K12_PACKAGE_NAME = "com.coolstudy.app";
	/**
	 * rootView and contentView come from the base layout in onCreate; subclasses put their screens
	 * inside contentView and never replace the root.
	 */
	public ViewGroup rootView;
	public ViewGroup contentView;
	public ActionBar actionbar;
	/**
	 * Created at the end of onCreate; response callbacks write the time of the last successful
	 * request through it.
	 */
	public SharedPreferencesManager mSpManager;
	public View topDivider;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The support fragment manager reads this key inside super.onCreate, so it has to be
		// cleared before that call; a recreated activity then starts with no fragments, and
		// subclasses add theirs again.
		if (savedInstanceState != null) {
			// 丢弃保存的 Fragment 状态，避免系统恢复旧的 Fragment
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// Calls super directly because the overrides below would try to put the base frame inside
		// its own content container.
		super.setContentView(R.layout.activity_base);
		topDivider = findViewById(R.id.top_divider);
		rootView = (ViewGroup) findViewById(R.id.root_view);
		contentView = (ViewGroup) findViewById(R.id.content_root_view);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Must follow setSupportActionBar, otherwise getSupportActionBar has no toolbar-backed bar
		// to return; subclasses may override it to change the bar.
		initActionBar();
		mSpManager = new SharedPreferencesManager(this);

	}

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater mInflater = getLayoutInflater();
		View viewContainer = mInflater.inflate(layoutResID, null);
		// Covers a call made before onCreate has set the field.
		if (contentView == null) {
			contentView = (ViewGroup) findViewById(R.id.content_root_view);
		}
		// Clearing first means a second call replaces the previous screen instead of stacking
		// both.
		contentView.removeAllViews();
		contentView.addView(viewContainer);
	}

	@Override
	public void setContentView(View contentView) {
		// The parameter shadows the field, so this.contentView is the container; unlike the int
		// version there is no lookup when it is null, so this works only after onCreate.
		this.contentView.removeAllViews();
		this.contentView.addView(contentView);
	}

	protected void initActionBar() {
		actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setDisplayShowTitleEnabled(true);
			// The up arrow shown here is handled in onOptionsItemSelected as a back press.
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowHomeEnabled(false);
		}
	}

	/**
	 * EventBus 2 finds public methods named onEvent by reflection when onCreate registers this
	 * activity; this empty one is the hook subclasses override to receive EventMessage posts.
	 */
	public void onEvent(EventMessage event) {
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Success hook: it receives what 1, the parsed ResponseResult in obj, and the request key
	 * under "request_key" in the data bundle.
	 */
	public void handleCommunicationMessage(Message message) {
	}

	/**
	 * A String in obj is shown as a short toast and an AppException shows its own toast; a null
	 * message, a null obj or any other type is ignored.
	 */
	public void handleCommunicationMessageOfFailure(Message message) {
		if (message != null && message.obj != null) {
			if (message.obj instanceof String) {
				String errorMsg = message.obj.toString();
				displayToast(errorMsg);
			} else if (message.obj instanceof AppException) {
				((AppException) message.obj).makeToast(BaseActivity.this);
			}
		}
	}

	public void displayToast(String errorMsg) {
		Toast toast = Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void displayToastLong(String errorMsg) {
		Toast toast = Toast.makeText(this, errorMsg, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// Home still falls through to super, and super's result is returned.
			onBackPressed();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The runtime subclass name is used as the page name, so each screen is counted
		// separately; onPause ends the same name.
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);

		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);

		TCAgent.onPause(this);
	}

	public AsyncHttpResponseHandler getResponseHandler(final Type type, final String requestKey) {
		// Shows the progress dialog by default.
		return getResponseHandler(type, requestKey, true);
	}

	public AsyncHttpResponseHandler getResponseHandler(final Type type, final String requestKey, final boolean showProgressBar) {
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			// Built lazily on the first onStart and reused if the same handler starts again.
			public Dialog m_Dialog;

			@Override
			public void onStart() {
				super.onStart();
				if (m_Dialog == null) {
					View contentView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.progressdialog, null);
					m_Dialog = new Dialog(BaseActivity.this, R.style.indeterminate_dialog);
					m_Dialog.setCanceledOnTouchOutside(false);
					m_Dialog.setContentView(contentView);
				}
				// When showProgressBar is false the dialog is built but never shown, so the key
				// listener below is not set either.
				if (showProgressBar) {
					m_Dialog.show();
				}
				if (m_Dialog.isShowing()) {
					m_Dialog.setCancelable(true);
					m_Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							boolean flag = false;
							// Any back key event is consumed: a dialog that is showing is
							// cancelled, otherwise the activity finishes.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								if (m_Dialog.isShowing()) {
									m_Dialog.cancel();
								} else
									BaseActivity.this.finish();
								flag = true;
							}
							return flag;
						}

					});
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Message message = new Message();
				Bundle data = new Bundle();
				data.putString("request_key", requestKey);
				message.setData(data);

				String strResponse = new String(responseBody);
				Log.i(TAG, "Success! responseContent:" + strResponse);
				try {
					ResponseResult responseObj = null;
					// type must describe ResponseResult or a subclass, because the result is
					// assigned to that type.
					responseObj = gson.fromJson(strResponse, type);
					// An empty body makes Gson return null, and that case is treated like
					// malformed JSON.
					if (responseObj == null) {
						throw new JsonParseException("empty response");
					}
					// A parsed reply with no data counts as a server-side error: AppException kind
					// 8 carries the server's code and message and goes to the failure hook with
					// what 0.
					if (responseObj.getData() == null) {
						throw new AppException((byte) 8, responseObj.getError_code(),
								responseObj.getError_message());
					}
					message.what = 1;
					message.obj = responseObj;
					// The hook runs directly in this callback, not through handler; an
					// AppException or JsonParseException thrown by it is caught below as a
					// failure, and the timestamp is skipped.
					handleCommunicationMessage(message);
					// 保存上次成功操作服务器的时间戳
					mSpManager.saveLong("last_intenet_success", System.currentTimeMillis());
				} catch (AppException e) {
					message.what = 0;
					message.obj = e;
					handleCommunicationMessageOfFailure(message);
				} catch (JsonParseException e) {
					message.what = 2;
					// Malformed JSON reports what 2 with kind 3, the HTTP status and an empty
					// message, in the same shape that onFailure uses.
					message.obj = new AppException((byte) 3, statusCode, "");
					handleCommunicationMessageOfFailure(message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i(TAG, "Failure! statusCode:" + statusCode);
				// responseBody can be null on failure and new String(null) throws, so the logging
				// is wrapped.
				try {
					Log.i(TAG, "errorResponse: " + new String(responseBody));
				} catch (Exception e) {
				}
				String errorContent = "";
				// Only status 500 gets user-visible text; other statuses carry an empty message,
				// so a 404 gives kind 3, code 404 and "".
				if (statusCode == 500) {
					errorContent = "系统开了个小差";
				}
				Message message = new Message();
				message.what = 2;
				message.obj = new AppException((byte) 3, statusCode, errorContent);
				Bundle data = new Bundle();
				data.putString("request_key", requestKey);
				message.setData(data);
				handleCommunicationMessageOfFailure(message);
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the dialog after success or failure; it is null only if onStart never
				// ran.
				if (m_Dialog != null)
					m_Dialog.cancel();
			}
		};
		responseHandler.setRequestKey(requestKey);
		return responseHandler;
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; what 1 goes to
	 * the success hook and every other value goes to the failure hook.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				handleCommunicationMessage(msg);
			} else {
				handleCommunicationMessageOfFailure(msg);
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		intent.getCategories();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the register call in onCreate; without it EventBus keeps a
		// reference to the destroyed activity and keeps delivering events to it.
		AppContext.cancleAllRequest(this);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 不保存任何状态信息（子类可重写）
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Logged in means the application currently holds a non-null user from getUser_2.
	 */
	public boolean isLogin() {
		PeldarioApplication mPeldarioApplication = PeldarioApplication.getInstance();
		User mUser = mPeldarioApplication.getUser_2();
		return mUser != null ? true : false;
	}

	public boolean isVip() {
		boolean isVip = false;
		// Returns false whenever the user is not logged in, and this check also keeps mUser
		// non-null below.
		if (isLogin()) {
			PeldarioApplication mPeldarioApplication = PeldarioApplication.getInstance();
			User mUser = mPeldarioApplication.getUser_2();
			isVip = mUser.isVip();
		}
		return isVip;
	}

	// 判断当前应用是否为 K12 应用
	public boolean isK12App() {
		// True only when the running package matches the constant, so one build can branch on it.
		return K12_PACKAGE_NAME.equals(getPackageName());
	}

	public String getValidityTime() {
		SharedPreferencesManager mManager = new SharedPreferencesManager(getApplicationContext());
		long timeStamp = mManager.getLong("play_video_validity_timestamp");
		// Zero means no stored value or a stored zero, and it falls back to midnight of a fixed
		// calendar date in the device's default time zone; a stored 1500 would be returned as
		// "1500".
		if (timeStamp == 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(2015, 6, 1, 0, 0, 0);
			// Calendar.getInstance carries the current milliseconds and set does not clear them,
			// so without this line the fallback would differ on each call.
			calendar.set(Calendar.MILLISECOND, 0);
			timeStamp = calendar.getTimeInMillis();
		}
		return String.valueOf(timeStamp);
	}

	// 保存账户余额
	public void saveBalance(String balance) {
		// Needs a logged-in user, since a null from getUser_2 throws before anything is saved;
		// memory is updated first, then the same string is stored under "Balance".
		PeldarioApplication.getInstance().getUser_2().setBalance(balance);
		SharedPreferencesManager mManager = new SharedPreferencesManager(this);
		mManager.saveString("Balance", balance);
	}
}
