/*
 * Runs an Android sign-up screen that registers an account with an email and password, or signs
 * the user in through QQ or WeChat. Both paths send a form through AppContext with a request key,
 * and handleCommunicationMessage tells the replies apart by that key. The WeChat path has three
 * stages: a tap sends an auth request, a broadcast later delivers a code, and two background tasks
 * exchange that code for a token and then for a profile. Text watchers, focus listeners and a
 * touch listener keep the clear icons, password hint, eye icon and register button in step with
 * the typed text. The host activity must implement OnRegisterCompleteListener.
 */
package com.peldario.base.core.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldario.base.config.PeldarioConfig;
import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.EventMessage;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.network.ApiClient;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.RegisterForm;
import com.peldario.base.core.base.network.requestForm.ThirdpartLoginForm;
import com.peldario.base.core.ui.PrivacyPolicyActivity;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.MD5Util;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment {

    public static final String USER_PRIVILEGE_URL = "http://studyapp.example/registered_user_power.html";

    public static final String USERLISENCE_URL = "http://www.studyapp.example/userlisence.html";

    /**
     * Action of the broadcast that carries a WeChat auth code back to this fragment. It is
     * prefixed with the configured cache directory string.
     */
    public static final String ACTION_REGISETER_FRAGMENT_WECHAT_LOGIN_CALLBACK=
            PeldarioConfig.cache_dir+"_wechat_login_register_fragment_call_back";
    // Held only by apps signed as this one, so no other app can hand the screen a sign-in code.
    public static final String WECHAT_LOGIN_CALLBACK_PERMISSION="com.coolstudy.app.permission.WECHAT_LOGIN_CALLBACK";
    private EditText emailEt, pwdEt;
    private ImageView clearEmalImg, clearPwdImg, eyeImg;
    private View registerBtn;
    private TextView userlisenceTx;
    private View pwdTipView;
    private View qqLoginView;
    private View weChatLoginView;

    /**
     * Created once in onCreate and reused for every register tap. handleCommunicationMessage reads
     * its login name again after the reply arrives.
     */
    private RegisterForm form;
    /**
     * Built in onCreate by initWXLogin and used by onWeChatloginItemClick to send the auth
     * request.
     */
    private IWXAPI mIWXAPI;

    /**
     * 注册延时请求key
     */
    private String registerRequestKey = UUID.randomUUID().toString();
    /**
     * 第三方登录延时请求key
     */
    private String thridpartLoginRequestKey = UUID.randomUUID().toString();

    /**
     * 注册成功回调
     */
    OnRegisterCompleteListener mCallback;
    /**
     * The host activity must implement this; onAttach fails fast otherwise. It is called only for
     * email registration, because third-party sign-in finishes the activity instead.
     */
    public interface OnRegisterCompleteListener {
        public void onRegisterComplete(User user);
    }


    @Override
    public void handleCommunicationMessage(Message message) {
        // The "request_key" string in the bundle decides the branch. A message whose key matches
        // neither field is ignored. The register key is replaced on every tap, so a reply to an
        // earlier tap no longer matches; QQ and WeChat replies share the fixed third-party key.
        Bundle data = message.getData();

        if (registerRequestKey.equals(data.getString("request_key"))) {
            //---注册完成的回调
            ResponseResult<User> result = (ResponseResult<User>) message.obj;
            User user = result.getData();

            // The balance toast appears only when the returned amount is positive, formatted into
            // the add_balance string.
            if(user.getAmount()>0){
                getBaseActivity().displayToastLong(getResources().getString(R.string.add_balance,user.getAmount()));
            }

            // Saves the login name under "user_name_key" before handing the user to the host
            // activity.
            SharedPreferencesManager spManager = new SharedPreferencesManager(getBaseActivity());
            spManager.saveString("user_name_key",form.getLoginName());
            mCallback.onRegisterComplete(user);
        }else if(thridpartLoginRequestKey.equals(data.getString("request_key"))){
            //---------第三方登录完成的回调
            ResponseResult<User> result = (ResponseResult<User>) message.obj;
            User user = result.getData();
            // Unlike registration, this path stores the user app-wide itself, posts event 17 on
            // EventBus and closes the activity, without calling mCallback.
            PeldarioApplication.setUser(user);
            if(user.getAmount()>0){
                getBaseActivity().displayToastLong(getResources().getString(R.string.add_balance,user.getAmount()));
            }
            EventBus.getDefault().post(new EventMessage(17));
            getBaseActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        form = new RegisterForm();
        initWXLogin();

        // The receiver is registered here and removed in onDestroy, so it listens for the whole
        // fragment lifetime, not only while the view exists. Only senders holding the permission
        // can reach it.
        IntentFilter filter=new IntentFilter();
        filter.addAction(ACTION_REGISETER_FRAGMENT_WECHAT_LOGIN_CALLBACK);
        myBroadcastReceiver=new MyBroadcastReceiver();
        getBaseActivity().registerReceiver(myBroadcastReceiver, filter, WECHAT_LOGIN_CALLBACK_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        // Must stay paired with the registerReceiver call in onCreate; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        getBaseActivity().unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_fragment, container, false);
        emailEt = (EditText) view.findViewById(R.id.et_email);
        pwdEt = (EditText) view.findViewById(R.id.et_pwd);

        clearEmalImg = (ImageView) view.findViewById(R.id.clearemail_img);
        clearPwdImg = (ImageView) view.findViewById(R.id.clearpwd_img);
        // The clear and eye icons start hidden; the watchers and focus listeners show them once a
        // field has text.
        clearEmalImg.setVisibility(View.GONE);
        clearPwdImg.setVisibility(View.GONE);

        eyeImg = (ImageView) view.findViewById(R.id.eye_img);
        eyeImg.setVisibility(View.GONE);
        eyeImg.setOnTouchListener(eyeTouchListener);

        emailEt.addTextChangedListener(new MyTextWatcher(clearEmalImg));
        pwdEt.addTextChangedListener(new MyTextWatcher(clearPwdImg));
        // Focusing the email field hides the password's clear and eye icons, so only the focused
        // field shows its controls.
        emailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearPwdImg.setVisibility(View.GONE);
                    eyeImg.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(emailEt.getText().toString())) {
                        clearEmalImg.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearEmalImg.setVisibility(View.GONE);
                }
            }
        });
        // The eye icon appears only with a non-empty password. Losing focus hides the clear icon
        // but leaves the eye icon as it was.
        pwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearEmalImg.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(pwdEt.getText().toString())) {
                        clearPwdImg.setVisibility(View.VISIBLE);
                        eyeImg.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearPwdImg.setVisibility(View.GONE);
                }
            }
        });

        userlisenceTx = (TextView) view.findViewById(R.id.userlisence_tx);
        userlisenceTx.setPaintFlags(TextPaint.UNDERLINE_TEXT_FLAG);
        userlisenceTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), PrivacyPolicyActivity.class);
                // PrivacyPolicyActivity receives the license page under the
                // "cheese_description_url" extra key.
                intent.putExtra("cheese_description_url", USERLISENCE_URL);
                startActivity(intent);
            }
        });

        pwdTipView = view.findViewById(R.id.pwd_tip_view);

        registerBtn = view.findViewById(R.id.btn_register);
        registerBtn.setOnClickListener(registerListener);

        clearEmalImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEt.setText("");
            }
        });
        clearPwdImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdEt.setText("");
            }
        });

        qqLoginView=view.findViewById(R.id.login_qq_view);
        qqLoginView.setOnClickListener(qqLoginListener);

        weChatLoginView=view.findViewById(R.id.login_wechat_view);
        // The WeChat button is shown and wired only when isK12App() is true; otherwise its
        // visibility stays as the layout sets it.
        if(isK12App()) {
            weChatLoginView.setVisibility(View.VISIBLE);
            weChatLoginView.setOnClickListener(weChatLoginListener);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnRegisterCompleteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRegisterCompleteListener");
        }
    }

    /**
     * 点击发送注册请求
     */
    View.OnClickListener registerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The analytics event is logged on every tap, even when validation then fails.
            PeldarioApplication.getInstance().getPeldarioAnalytics().onRegisterViewClick();
            String pwd = pwdEt.getText().toString();

            // An empty string means every check passed; otherwise it holds the first failure
            // message only.
            String verMsg = verification();
            if (!"".equals(verMsg))
                getBaseActivity().displayToast(verMsg);
            else {
                // Login name and password are sent as typed, while verification measured their
                // trimmed text. For example, " abc12 " has trimmed length 5 and is rejected, but
                // "abc123 " passes and is hashed with its trailing space.
                form.setLoginName(emailEt.getText().toString());
                form.setPassword(MD5Util.GetMD5Code(pwd));
                // A fresh key per tap means only the latest request's reply is handled.
                registerRequestKey=UUID.randomUUID().toString();
                AppContext.register(form,RegisterFragment.this,registerRequestKey);
            }
        }
    };

    /**
     * The checks run in a fixed order, and the first failure wins: empty email, email format,
     * empty password, then password length. A password length outside 6 to 20 inclusive also
     * reveals the password tip; 5 and 21 fail, while 6 and 20 pass.
     */
    private String verification() {
        StringBuffer sb = new StringBuffer();
        String email = emailEt.getText().toString().trim();
        String content = pwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(email))
            sb.append("邮箱地址不能为空!");
        else if (email.contains("＠")) {// 全角＠字符自动转换为半角@
            StringBuffer sb1 = new StringBuffer();
            for (char c : email.toCharArray()) {
                if (c == '＠')
                    c = '@';
                sb1.append(c);
            }
            email = sb1.toString();
            emailEt.setText(email);
            if (!CoolStudyUtil.checkEmail(email))
                sb.append("邮箱格式不正确!");
            else if (TextUtils.isEmpty(content))
                sb.append("密码不能为空!");
            else if (content.length() < 6 || content.length() > 20) {
                sb.append("密码长度为6-20位!");
                pwdTipView.setVisibility(View.VISIBLE);
            }
        } else if (!CoolStudyUtil.checkEmail(email))
            sb.append("邮箱格式不正确!");
        else if (TextUtils.isEmpty(content))
            sb.append("密码不能为空!");
        else if (content.length() < 6 || content.length() > 20) {
            sb.append("密码长度为6-20位!");
            pwdTipView.setVisibility(View.VISIBLE);
        }
        return sb.toString();
    }

    /**
     * 设置邮箱输入框内容
     */
    public void setEmail(String email) {
        // The field exists only after onCreateView, so this must be called after the view is
        // created.
        emailEt.setText(email);
    }

    // QQ登录
    private Tencent mTencent;

    /**
     * 当QQ登陆icon点击时
     */
    View.OnClickListener qqLoginListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sign-in starts before analytics, and any analytics exception is caught so it cannot
            // stop the sign-in.
            onQQloginItemClick();
            try {
                PeldarioApplication.getInstance().getPeldarioAnalytics().thirdpartLogin(Analytics.ThirdpartLoginEnum.QQLogin);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    public void onQQloginItemClick() {
        // A new Tencent instance is created on each tap. If the session is still valid, the login
        // screen is skipped and the profile is fetched directly.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getBaseActivity().getApplicationContext());
        if (!mTencent.isSessionValid()) {
            IUiListener listener = new QQLoginUiListener();
            mTencent.login(this, "all", listener);
        } else {
            getQQUserInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the QQ SDK, which routes a login result to a new
        // QQLoginUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, new QQLoginUiListener());
    }

    /**
     * 从QQ网站获取登陆用户的信息
     */
    public void getQQUserInfo() {
        // Relies on mTencent holding a token, so it runs only after onQQloginItemClick.
        UserInfo mInfo = new UserInfo(getBaseActivity(), mTencent.getQQToken());
        mInfo.getUserInfo(new BaseUIListener());
    }

    /**
     * Handles the first QQ stage: a token arrives, and then the profile request starts.
     */
    class QQLoginUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Log.d("QQLogin", "得到token");
            getQQUserInfo();
        }

        @Override
        public void onError(UiError e) {
            getBaseActivity().displayToast("QQ登录失败");
        }

        /**
         * A cancelled QQ login ends silently, with no toast.
         */
        @Override
        public void onCancel() {

        }
    }

    /**
     * Handles the second QQ stage: the profile JSON is passed on to qqLogin.
     */
    class BaseUIListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            Log.d("QQLogin", "获取QQ信息成功");
            qqLogin(o);
        }

        @Override
        public void onError(UiError uiError) {
            getBaseActivity().displayToast("QQ登录失败");
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * QQ登录回调
     */
    private void qqLogin(Object o) {

        try {
            JSONObject jsonObject = (JSONObject) o;
            // The QQ open id serves as the login token.
            String login_token = mTencent.getQQToken().getOpenId();
            String nickname = jsonObject.getString("nickname");
            String avatar = jsonObject.getString("figureurl_qq_2");
            // Falls back to figureurl_qq_1 when figureurl_qq_2 is empty.
            if(TextUtils.isEmpty(avatar))
                avatar=jsonObject.getString("figureurl_qq_1");
            // Gender mapping: "女" gives 0, "男" gives 1, and anything else stays 2. The WeChat path
            // uses the same 0/1/2 encoding.
            int sex = 2;
            String sexStr = jsonObject.getString("gender");
            if ("女".equals(sexStr))
                sex = 0;
            else if ("男".equals(sexStr))
                sex = 1;

            ThirdpartLoginForm form = new ThirdpartLoginForm();
            form.setAvatar(avatar);
            form.setLogin_token(login_token);
            form.setNickname(nickname);
            // Login type 1 marks QQ here; the WeChat path sends 2.
            form.setLogin_type(1);
            form.setSex(sex);

            AppContext.thirdpartLogin(form,RegisterFragment.this,thridpartLoginRequestKey);

        } catch (JSONException e) {
            e.printStackTrace();
            getBaseActivity().displayToast("QQ登录失败");
        }
    }

    /**************************************/
    /**********微信登录****************/
    /**************************************/

    /**
     * 初始化微信登录
     *
     */
    private void initWXLogin() {
        // The SDK handle is created and the app id registered before any auth request is sent.
        mIWXAPI = WXAPIFactory.createWXAPI(getBaseActivity(), "YOUR_WECHAT_APP_ID", false);
        mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
    }

    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Receives the auth code broadcast. A missing or empty code is ignored, so a cancelled WeChat
     * login produces no feedback.
     */
    class MyBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String code=intent.getStringExtra("code");
            Log.e("LoginActivity", "微信登录 code " + (TextUtils.isEmpty(code) ? "empty" : "received"));
            if (!TextUtils.isEmpty(code)) {
                getWxToken(code);
            }
        }
    }

    /**
     * 获取微信token
     */
    private void getWxToken(String code) {
        new GetWxTokenTask().execute(code);
    }

    public void onWeChatloginItemClick() {
        // The reply to this request does not return here. It arrives later as the code broadcast
        // handled by MyBroadcastReceiver.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "peldario";
        req.transaction="login_from_register_fragment";
        mIWXAPI.sendReq(req);
    }

    /**
     * Runs the code-for-token exchange off the main thread. The HTTP result is parsed in
     * onPostExecute on the main thread, which then starts GetWxUserTask.
     */
    private class GetWxTokenTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String code = params[0];

            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + Uri.encode(code) + "&grant_type=authorization_code";
            // On an AppException the result stays "". new JSONObject("") then throws JSONException
            // in onPostExecute, and the user sees the failure toast.
            String result = "";
            try {
                result = ApiClient.http_get(url);
            } catch (AppException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                String access_token = jsonObject.getString("access_token");
                String openid = jsonObject.getString("openid");
                // Chains the profile request with the token and openid, in the order GetWxUserTask
                // reads them from params.
                new GetWxUserTask().execute(access_token, openid);
            } catch (JSONException e) {
                e.printStackTrace();
                getBaseActivity().displayToast("微信登录失败");
            }
            Log.e("GetWxTokenTask", "GetWxTokenTask result received");
        }
    }

    /**
     * Fetches the WeChat profile in the background, then builds and sends the third-party form on
     * the main thread.
     */
    private class GetWxUserTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String access_token = params[0];
            String openid = params[1];
            String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
            String result = "";
            try {
                result = ApiClient.http_get(url);
            } catch (AppException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                String login_token = jsonObject.getString("openid");
                String avatar = jsonObject.getString("headimgurl");
                String nickname = jsonObject.getString("nickname");
                // WeChat sex 1 maps to 1 and 2 maps to 0; any other value, such as 0, maps to 2.
                int wxSex = jsonObject.getInt("sex");

                int sex;
                if (wxSex == 1) {//男
                    sex = 1;
                } else if (wxSex == 2) {
                    sex = 0;
                } else
                    sex = 2;

                ThirdpartLoginForm form = new ThirdpartLoginForm();
                form.setAvatar(avatar);
                form.setLogin_token(login_token);
                form.setNickname(nickname);
                // Login type 2 marks WeChat.
                form.setLogin_type(2);
                form.setSex(sex);

                AppContext.thirdpartLogin(form,RegisterFragment.this,thridpartLoginRequestKey);

            } catch (JSONException e) {
                e.printStackTrace();
                getBaseActivity().displayToast("微信登录失败");
            }
        }
    }

    /**
     * 微信登录按钮点击listener
     */
    View.OnClickListener weChatLoginListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onWeChatloginItemClick();
            try {
                PeldarioApplication.getInstance().getPeldarioAnalytics().thirdpartLogin(Analytics.ThirdpartLoginEnum.WeChatLogin);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * edittext对应的TextWatcher
     */
    class MyTextWatcher implements TextWatcher {
        /**
         * Holds the latest text from onTextChanged; afterTextChanged uses only its length.
         */
        private CharSequence temp;
        View clearView;

        public MyTextWatcher(View clearView) {
            this.clearView = clearView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The register button's state is recomputed on every edit to either field.
            checkLoginNameAndPwd();
            if (temp.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
                // Both fields share this class, so an identity check on clearView decides whether
                // the eye icon follows too.
                if (clearView == clearPwdImg) {
                    eyeImg.setVisibility(View.VISIBLE);
                }
            } else {
                clearView.setVisibility(View.GONE);
                if (clearView == clearPwdImg) {
                    eyeImg.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hold-to-reveal: pressing shows the password as plain text and hides the tip. Releasing or
     * cancelling masks it again and reruns checkLoginNameAndPwd, which may bring the tip back.
     */
    View.OnTouchListener eyeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pwdTipView.setVisibility(View.GONE);
                    pwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    break;
                case MotionEvent.ACTION_UP:
                    pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    checkLoginNameAndPwd();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    pwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    checkLoginNameAndPwd();
                    break;
            }
            pwdEt.postInvalidate();
            // Moves the caret to the end of the text after the transformation changes.
            CharSequence charSequence = pwdEt.getText();
            if (charSequence instanceof Spannable) {
                Spannable spanText = (Spannable) charSequence;
                Selection.setSelection(spanText, charSequence.length());
            }
            // Returning true consumes the touch, so the eye icon gets no click events.
            return true;
        }
    };

    /**
     * 检查用户名与密码
     *
     */
    private void checkLoginNameAndPwd() {
        // The button is enabled only for a valid email and an untrimmed password length of 6 to
        // 20, e.g. 5 characters disables it and 6 enables it. The tip changes only while the
        // password field has focus.
        String email = emailEt.getText().toString(),
                pwd = pwdEt.getText().toString();
        if (CoolStudyUtil.checkEmail(email)) {
            if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6 && pwd.length() <= 20) {
                setRegisterBtnEnable(true);
            } else
                setRegisterBtnEnable(false);
        } else
            setRegisterBtnEnable(false);
        if (pwdEt.hasFocus()) {
            if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
                pwdTipView.setVisibility(View.VISIBLE);
            } else {
                pwdTipView.setVisibility(View.GONE);
            }

        }
    }


    private void setRegisterBtnEnable(boolean enable) {
        registerBtn.setEnabled(enable);
    }

}
