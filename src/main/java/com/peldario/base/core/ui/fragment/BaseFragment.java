/*
 * Base for the app's fragments. It turns HTTP callbacks into Message objects and routes them to
 * two overridable hooks, tracks page views with two analytics agents, and registers with EventBus
 * for its lifetime. A subclass passes itself and a key to a request call and gets an
 * AsyncHttpResponseHandler from getResponseHandler. That handler then calls
 * handleCommunicationMessage for a reply with data, or handleCommunicationMessageOfFailure for
 * anything else, with the key in the bundle's "request_key" entry. Between onStart and onFinish
 * the handler can show a progress dialog that the back key cancels. Login and VIP checks read the
 * current user from the application.
 */
package com.peldario.base.core.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.peldario.base.core.R;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.EventMessage;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.http.AsyncHttpResponseHandler;
import com.peldario.base.core.base.network.requestForm.RequestFormBase;
import com.peldario.base.core.ui.BaseActivity;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.reflect.Type;

import org.apache.http.Header;

public class BaseFragment extends Fragment {
    public static final String TAG = "BaseFragment";
    public ActionBar actionbar;
    /**
     * Routes a message by its what value: 1 goes to the success hook, and anything else, including
     * the 0 and 2 set by the HTTP callbacks below, goes to the failure hook. Those callbacks call
     * the hooks directly instead of posting here.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                handleCommunicationMessage(msg);
            } else {
                handleCommunicationMessageOfFailure(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the action bar from the hosting activity, so the host must be a BaseActivity by
        // now or the cast in getBaseActivity fails.
        actionbar = getBaseActivity().actionbar;

        // greenrobot EventBus needs at least one public onEvent method on a registered subscriber,
        // which the empty onEvent below supplies. onDestroy undoes the registration.
        EventBus.getDefault().register(this);
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The default success hook does nothing. Subclasses override it and compare the message's
     * request_key with the key of the request they care about.
     */
    public void handleCommunicationMessage(Message message) {

    }

    /**
     * A String payload is shown as a toast and an AppException shows its own toast. Any other
     * payload, or a null message, is ignored.
     */
    public void handleCommunicationMessageOfFailure(Message message) {
        if (message != null) {
            Object obj = message.obj;
            if (obj instanceof String) {
                getBaseActivity().displayToast(obj.toString());
            } else if (obj instanceof AppException) {
                ((AppException) obj).makeToast(getBaseActivity());
            }
        }
    }

    public BaseActivity getBaseActivity() {
        // Casts the host activity. The result is null while the fragment is detached.
        BaseActivity baseActivity = (BaseActivity) super.getActivity();
        return baseActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both agents are keyed by the runtime subclass name, so each subclass is tracked as its
        // own page. onPause closes the same names.
        MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
        TCAgent.onPageStart(getBaseActivity(), this.getClass().getSimpleName());
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            new Intent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        TCAgent.onPageEnd(getBaseActivity(), this.getClass().getSimpleName());
    }

    /**
     * Each overload fills one default and passes on (showProgressBar true, tag null, form null),
     * ending in the five-argument version that builds the handler.
     */
    public AsyncHttpResponseHandler getResponseHandler(final Type type, final String requestKey) {
        return getResponseHandler(type, requestKey, true);
    }

    public AsyncHttpResponseHandler getResponseHandler(final Type type, Object TAG, final String requestKey) {
        return getResponseHandler(type, TAG, requestKey, true);
    }

    /**
     * 如果不需要Loading弹窗，扔进来一个false
     *
     * @param type
     * @param requestKey
     * @param showProgressBar
     * @return
     */
    public AsyncHttpResponseHandler getResponseHandler(final Type type, final String requestKey, final boolean showProgressBar) {
        return getResponseHandler(type, null, requestKey, showProgressBar);
    }

    public AsyncHttpResponseHandler getResponseHandler(final Type type, Object TAG, final String requestKey, final boolean showProgressBar) {
        return getResponseHandler(type, TAG, requestKey, null, showProgressBar);
    }

    /**
     * The returned handler carries requestKey, tag and form back to the hooks. tag must be null or
     * Serializable because onSuccess casts it into the bundle before its try block.
     */
    public AsyncHttpResponseHandler getResponseHandler(final Type type, final Object tag, final String requestKey, final RequestFormBase form, final boolean showProgressBar) {
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            public Dialog m_Dialog;

            @Override
            public void onStart() {
                // The dialog is built on the first start and reused. It is created even when
                // showProgressBar is false, but then it is never shown.
                if (m_Dialog == null) {
                    View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.progressdialog, null);
                    m_Dialog = new Dialog(getBaseActivity(), R.style.indeterminate_dialog);
                    m_Dialog.setCanceledOnTouchOutside(false);
                    m_Dialog.setContentView(view);
                }
                if (showProgressBar)
                    m_Dialog.show();

                // The key listener is attached only while the dialog is visible. Back cancels a
                // showing dialog or else goes to the activity, and either way the key event is
                // consumed.
                if (m_Dialog.isShowing()) {
                    m_Dialog.setCancelable(true);
                    m_Dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            boolean isIntercept = false;
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (m_Dialog.isShowing()) {
                                    m_Dialog.cancel();
                                } else {
                                    getBaseActivity().onBackPressed();
                                }
                                isIntercept = true;
                            }
                            return isIntercept;
                        }
                    });
                }
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("request_key", requestKey);
                bundle.putSerializable("request_param1", (Serializable) tag);
                msg.setData(bundle);

                // Decodes the body with the platform's default charset.
                String responseContent = new String(res);
                Log.i(TAG, "TAG:" + tag + "\nSuccess! responseContent:" + responseContent);
                try {
                    // type must describe a ResponseResult, since the result is read through
                    // getData, getError_code and getError_message.
                    ResponseResult responseObj = getBaseActivity().gson.fromJson(responseContent, type);

                    // A parsed reply without data becomes a type 8 AppException carrying the
                    // server's error code and message, so subclasses receive it as a failure.
                    if (responseObj.getData() == null) {
                        throw new AppException((byte) 8, responseObj.getError_code(), responseObj.getError_message());
                    } else {
                        msg.what = 1;
                        msg.obj = responseObj;
                        handleCommunicationMessage(msg);
                        // Recorded only after the success hook returns without throwing.
                        getBaseActivity().mSpManager.saveLong("last_intenet_success", System.currentTimeMillis());
                    }
                } catch (AppException e) {
                    msg.what = 0;
                    msg.obj = e;
                    handleCommunicationMessageOfFailure(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only a reply that could not be read is a failed request; what is 1 once it was handled.
                    if (msg.what != 1) {
                        msg.what = 0;
                        // A body that cannot be parsed becomes the same type 3 AppException as a
                        // transport failure, with the status code and an empty message.
                        msg.obj = new AppException((byte) 3, statusCode, "");
                        handleCommunicationMessageOfFailure(msg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                try {
                    // The try keeps a missing error body from stopping the failure path before the
                    // message is built.
                    Log.i(TAG, "Failure! statusCode:" + statusCode + ", errorResponse: " + new String(errorResponse));
                } catch (Exception ec) {
                }

                String internalServerMsg = "";
                // Only status 500 gets a fixed message. Every other status passes an empty one.
                if (statusCode == 500)
                    internalServerMsg = "系统开了个小差";

                Message msg = new Message();
                // Unlike onSuccess, this bundle holds the request form instead of the tag, and
                // what is set to 2.
                msg.what = 2;
                msg.obj = new AppException((byte) 3, statusCode, internalServerMsg);
                Bundle bundle = new Bundle();
                bundle.putString("request_key", requestKey);
                bundle.putSerializable("request_form", form);
                msg.setData(bundle);
                handleCommunicationMessageOfFailure(msg);

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Cancels the dialog after either onSuccess or onFailure, even if it was never
                // shown.
                if (m_Dialog != null)
                    m_Dialog.cancel();
            }
        };
        handler.setRequestKey(requestKey);
        return handler;
    }

    public boolean isLogin() {
        User user = PeldarioApplication.getInstance().getUser_2();
        // A user object held by the application counts as logged in, and null counts as logged
        // out.
        if (user != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isVip() {
        if (isLogin()) {
            User user = PeldarioApplication.getInstance().getUser_2();
            if (user.isVip()) {
                return true;
            }
        }
        return false;
    }

    public boolean isK12App() {
        return getBaseActivity().isK12App();
    }

    public void onEvent(EventMessage message) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
