/*
 * Shows the profile page: a header with nickname, avatar, VIP badge, copyable ID number and cheese
 * balance, plus rows that open other screens, some only after login. onCreateView inflates the
 * layout, binds every view and click listener and sets the "new" badges from saved flags. onResume
 * then redraws the header and feedback dot and, when logged in, asks AppContext for the cheese
 * data. Replies come back through handleCommunicationMessage, matched by random request keys, and
 * write VIP state, balance or profile fields into the application's user before the header is
 * redrawn. Saved SharedPreferences flags and the "Balance" string link the click handlers, the
 * network replies and the badge and header drawing.
 */
package com.peldario.base.core.ui.fragment;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.bean.UserInfo;
import com.peldario.base.core.base.cache.MyImageLoader;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.response.MyCheeseResult;
import com.peldario.base.core.ui.AttentionActivity;
import com.peldario.base.core.ui.BannerUrlActivity;
import com.peldario.base.core.ui.FavorActivity;
import com.peldario.base.core.ui.FeedbackListActivity;
import com.peldario.base.core.ui.HistoryActivity;
import com.peldario.base.core.ui.PeldarioAppActivity;
import com.peldario.base.core.ui.PeldarioStoreActivity;
import com.peldario.base.core.ui.LoginActivity;
import com.peldario.base.core.ui.MyCheeseActivity;
import com.peldario.base.core.ui.SettingsActivity;
import com.peldario.base.core.ui.UserInfoActivity;
import com.peldario.base.core.util.SharedPreferencesManager;

import java.util.UUID;

public class UserFragment extends BaseFragment {


    /**
     * Plain factory; the fragment takes no arguments, so no Bundle is attached.
     */
    public static UserFragment newInstance() {
        UserFragment userFragment = new UserFragment();
        return userFragment;
    }

    /**
     * Request codes for startActivityForResult; onActivityResult acts only on REQUEST_LOGIN_FAV
     * and REQUEST_LOGIN_ATTENTION, where a successful login goes on to the screen the user first
     * tapped.
     */
    private static final int REQUESET_LOGIN = 0;
    private static final int REQUEST_LOGIN_FAV = 1;
    private static final int REQUEST_LOGIN_ATTENTION = 2;
    private static final int REQUEST_LOGIN_CHEESE_STORE = 3;
    private static final int REQUEST_CODE_VIP_ACTIVITY = 4;
    /**
     * Base of the store page address; getStoreUrl appends the user id and platform query
     * parameters to it.
     */
    public static final String CHEESE_STORE_BASE_URL = "http://store.example/m/cheeseshop";
    /**
     * Random keys tag each AppContext request so handleCommunicationMessage can tell which reply a
     * message carries; the user-detail key is replaced before every new user-detail call, so a
     * reply to an older call no longer matches.
     */
    private String getMycheeseKey = UUID.randomUUID().toString();
    private String getuserDetailRequestKey = UUID.randomUUID().toString();
    /**
     * Limits updateHeaderView to one user-detail request per resume; onResume clears it, so a
     * missing ID number is fetched again the next time the page is shown.
     */
    private boolean userDetailRequested;
    private TextView username_tx;
    private ImageView avatarImg, vipImg;
    private TextView tip_tx;
    private TextView copyTx;
    private View peldarioStoreItem;
    private View cheeseStoreItem;
    private View myCheeseNewImg;
    private View cheeseStoreNewImg;
    private View balanceItem;
    private View favItem;
    private View attentionItem;
    private View studyHistoryItem;
    private View settingBtn;
    private View feedBackItem;
    private View feedbackTipView;
    private View peldarioAppItem;
    private View cheeseView;

    @Override
    public void handleCommunicationMessage(Message message) {
        // Each reply carries the key it was sent with under "request_key"; a message with any
        // other key matches neither branch and is ignored.
        String request = message.getData().getString("request_key");
        if (getMycheeseKey.equals(request)) {
            // Cheese reply: balance and VIP flag are stored on the current user first, so the
            // updateHeaderView call that follows reads the new values.
            ResponseResult<MyCheeseResult> result = (ResponseResult<MyCheeseResult>) message.obj;
            MyCheeseResult myCheeseResult = result.getData();
            saveBalance(myCheeseResult.getBalance());
            setVip(myCheeseResult.isVip());
            updateHeaderView();
        } else if (getuserDetailRequestKey.equals(request)) {
            ResponseResult<UserInfo> result = (ResponseResult<UserInfo>) message.obj;
            UserInfo mUserInfo = result.getData();
            // Profile reply copies avatar, nickname and ID number into the application's user and
            // saves it; if the reply data or the current user is null, nothing changes and the
            // header is not redrawn.
            User user = PeldarioApplication.getInstance().getUser_2();
            if (mUserInfo != null &&  user != null) {
                user.setAvatar(mUserInfo.getAvatar());
                user.setNickname(mUserInfo.getNickname());
                user.setStudent_id(mUserInfo.getStudent_id());
                PeldarioApplication.setUser(user);
                updateHeaderView();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before updateHeaderView so that it may request the user detail again if the ID
        // number is still missing.
        userDetailRequested = false;
        updateHeaderView();
        updateFeedbackView();
        // The cheese request is made only when logged in, because its reply handler writes into
        // the current user.
        if (isLogin()) {
            AppContext.getMyCheese(this, getMycheeseKey, false);
        }
    }

    private LinearLayout favor_header_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        username_tx = (TextView) view.findViewById(R.id.username_tx);
        avatarImg = (ImageView) view.findViewById(R.id.avatar_img);
        vipImg = (ImageView) view.findViewById(R.id.vip_img);
        tip_tx = (TextView) view.findViewById(R.id.tip_tx);
        copyTx = (TextView) view.findViewById(R.id.copy_tx);
        // Copies the ID number: API 11 and later use android.content.ClipboardManager, older
        // releases the deprecated android.text one; both receive the same text, then a toast
        // confirms and analytics records the copy.
        copyTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 11) {
                    ClipboardManager cmb = (ClipboardManager) getBaseActivity().
                            getSystemService(getBaseActivity().CLIPBOARD_SERVICE);
                    cmb.setText(PeldarioApplication.getInstance().getUser_2().getStudent_id());
                } else {
                    @SuppressWarnings("deprecation") android.text.ClipboardManager cmb = (android.text.ClipboardManager) getBaseActivity().
                            getSystemService(getBaseActivity().CLIPBOARD_SERVICE);
                    cmb.setText(PeldarioApplication.getInstance().getUser_2().getStudent_id());
                }
                getBaseActivity().displayToast("成功复制芝士号");
                PeldarioApplication.getInstance().getPeldarioAnalytics().copyCheeseCode();
            }
        });
        // Badge visibility is read from the saved flags right after each view is found, since the
        // helper methods dereference these fields.
        myCheeseNewImg = (View) view.findViewById(R.id.mycheese_new_img);
        cheeseStoreNewImg = (View) view.findViewById(R.id.choose_store_new_img);
        showOrHideMyCheeseNewImg();
        showOrHideCheeseStoreNewImg();
        balanceItem = (View) view.findViewById(R.id.my_purchases_item);
        mybalance_tx = (TextView) view.findViewById(R.id.mybalance_tx);
        // Assigned here, before showOrHidePeldarioStoreNewImg, which reads it.
        mPeldarioStoreNewImg = (View) view.findViewById(R.id.kuxuexistore_new_img);
        showOrHidePeldarioStoreNewImg();
        settingBtn = (View) view.findViewById(R.id.setting_btn);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getBaseActivity(), SettingsActivity.class);
                startActivity(intent);
                PeldarioApplication.getInstance().getPeldarioAnalytics().onSettingItemClick();
            }
        });
        // Logged-in users open the cheese screen and "cheese_new_showed" is saved, so
        // showOrHideMyCheeseNewImg hides that badge the next time the view is created; others are
        // sent to login.
        earnCheeseTx = (View) view.findViewById(R.id.earn_cheese_tx);
        earnCheeseTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    Intent intent = new Intent(getBaseActivity(), MyCheeseActivity.class);
                    startActivity(intent);
                    new SharedPreferencesManager(getBaseActivity()).saveBoolean("cheese_new_showed", true);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getBaseActivity(), LoginActivity.class);
                    intent.putExtra("from", REQUEST_LOGIN_CHEESE_STORE);
                    startActivityForResult(intent, REQUESET_LOGIN);
                }
            }
        });
        cheeseView = (View) view.findViewById(R.id.cheese_view);
        favor_header_view = (LinearLayout) view.findViewById(R.id.favor_header_view);
        // The header opens login when no user is stored and the profile screen otherwise; onResume
        // redraws the header when either screen returns.
        favor_header_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PeldarioApplication.getInstance().getUser_2() == null) {
                    Intent intent = new Intent();
                    intent.setClass(getBaseActivity(), LoginActivity.class);
                    intent.putExtra("from", REQUEST_LOGIN_CHEESE_STORE);
                    startActivityForResult(intent, REQUESET_LOGIN);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getBaseActivity(), UserInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        cheeseStoreItem = (View) view.findViewById(R.id.cheese_store_item);
        cheeseStoreItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store opens in the web activity with the user's address and without share or
                // bottom controls; the badge is hidden at once and its flag saved so it stays
                // hidden on later views.
                if (isLogin()) {
                    String url = getStoreUrl();
                    Intent intent = new Intent();
                    intent.setClass(getBaseActivity(), BannerUrlActivity.class);
                    intent.putExtra("cheese_description_url", url);
                    intent.putExtra("title", "芝士券商城");
                    intent.putExtra("showShareView", false);
                    intent.putExtra("showBottomControlView", false);
                    startActivityForResult(intent, REQUEST_CODE_VIP_ACTIVITY);
                    new SharedPreferencesManager(getBaseActivity()).saveBoolean("cheese_store_new_showed", true);
                    cheeseStoreNewImg.setVisibility(View.GONE);
                } else {
                    // Logged-out users are sent to login instead of the store.
                    goLoginActivity(REQUEST_LOGIN_CHEESE_STORE);
                }
                // Wrapped so an exception from analytics is printed instead of propagating out of
                // the click handler.
                try {
                    PeldarioApplication.getInstance().getPeldarioAnalytics().onCheeseStoreItemClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        peldarioStoreItem = view.findViewById(R.id.peldario_store_item);
        peldarioStoreItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getBaseActivity(), PeldarioStoreActivity.class);
                startActivity(intent);
                // Unlike the cheese rows, this store row needs no login; opening it saves its seen
                // flag and hides the badge right away.
                new SharedPreferencesManager(getBaseActivity()).saveBoolean("kuxuexistore_new_showed", true);
                mPeldarioStoreNewImg.setVisibility(View.GONE);
                PeldarioApplication.getInstance().getPeldarioAnalytics().onPeldarioShopViewClick();
            }
        });
        studyHistoryItem = view.findViewById(R.id.study_history_item);
        studyHistoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getBaseActivity(), HistoryActivity.class);
                startActivity(intent);
            }
        });
        favItem = view.findViewById(R.id.my_favorites_item);
        favItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Favorites need a user; without one, login starts with REQUEST_LOGIN_FAV, which
                // onActivityResult turns into opening favorites after RESULT_OK.
                if (PeldarioApplication.getInstance().getUser_2() == null) {
                    goLoginActivity(REQUEST_LOGIN_FAV);
                } else {
                    goFavorActivity();
                }
                PeldarioApplication.getInstance().getPeldarioAnalytics().onFaviconsItemClick();
            }
        });
        attentionItem = view.findViewById(R.id.attention_item);
        attentionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as favorites, using REQUEST_LOGIN_ATTENTION to open the followed
                // list after a successful login.
                if (PeldarioApplication.getInstance().getUser_2() == null) {
                    goLoginActivity(REQUEST_LOGIN_ATTENTION);
                } else {
                    goAttentionActivity();
                }
                PeldarioApplication.getInstance().getPeldarioAnalytics().onMePageAttentionItemClick();
            }
        });
        feedBackItem = view.findViewById(R.id.feedback_item);
        feedBackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getBaseActivity(), FeedbackListActivity.class);
                startActivity(intent);
                PeldarioApplication.getInstance().getPeldarioAnalytics().onFeedBackItemClick();
            }
        });
        feedbackTipView = (View) view.findViewById(R.id.feedback_tip_view);
        // Sets the feedback dot from "key_has_new_feedback_reply" when the view is built;
        // updateFeedbackView repeats the same check on every resume.
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getBaseActivity());
        feedbackTipView.setVisibility(sharedPreferencesManager.getBoolean("key_has_new_feedback_reply") ? View.VISIBLE : View.GONE);
        peldarioAppItem = (View) view.findViewById(R.id.kuxuexiapp_item);
        peldarioAppItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getBaseActivity(), PeldarioAppActivity.class);
                startActivity(intent);
                PeldarioApplication.getInstance().getPeldarioAnalytics().onRecommendAPPViewClick();
            }
        });
        return view;
    }

    /**
     * Builds base?userid=<id>&channel=android&devicesystem=android from the stored user, so it
     * needs a logged-in user; its only caller runs it after isLogin(). For user id 42 the result
     * ends in "?userid=42&channel=android&devicesystem=android".
     */
    private String getStoreUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(CHEESE_STORE_BASE_URL);
        sb.append("?");
        sb.append("userid=");
        sb.append(PeldarioApplication.getInstance().getUser_2().getUserId());
        sb.append("&");
        sb.append("channel=");
        sb.append("android");
        sb.append("&");
        sb.append("devicesystem=android");
        return sb.toString();
    }

    /**
     * Each badge helper hides its "new" marker (GONE) once the matching flag has been saved as
     * true and shows it otherwise; the click handlers save these flags.
     */
    private void showOrHideMyCheeseNewImg() {
        boolean showed = new SharedPreferencesManager(getBaseActivity()).getBoolean("cheese_new_showed");
        int i = showed ? View.GONE : View.VISIBLE;
        myCheeseNewImg.setVisibility(i);
    }

    private void showOrHideCheeseStoreNewImg() {
        boolean showed = new SharedPreferencesManager(getBaseActivity()).getBoolean("cheese_store_new_showed");
        int i = showed ? View.GONE : View.VISIBLE;
        cheeseStoreNewImg.setVisibility(i);
    }

    private void showOrHidePeldarioStoreNewImg() {
        boolean showed = new SharedPreferencesManager(getBaseActivity()).getBoolean("kuxuexistore_new_showed");
        int i = showed ? View.GONE : View.VISIBLE;
        mPeldarioStoreNewImg.setVisibility(i);
    }

    private TextView mybalance_tx;
    private View earnCheeseTx;
    private View mPeldarioStoreNewImg;

    /**
     * Redraws the header from the application's user and the saved balance; it runs on every
     * resume and after each network reply.
     */
    private void updateHeaderView() {
        if (PeldarioApplication.getInstance().getUser_2() != null) {
            username_tx.setText(PeldarioApplication.getInstance().getUser_2().getNickname());
            if (PeldarioApplication.getInstance().getUser_2().isVip()) {
                vipImg.setVisibility(View.VISIBLE);
            } else {
                vipImg.setVisibility(View.GONE);
            }
            // With an ID number, the tip shows it and the copy button appears; without one both
            // are hidden (INVISIBLE keeps their space) and a single user-detail request is sent
            // per resume, with a fresh key so only its reply is accepted.
            if(PeldarioApplication.getInstance().getUser_2().getStudent_id() != null) {
                tip_tx.setVisibility(View.VISIBLE);
                tip_tx.setText("芝士号: " + PeldarioApplication.getInstance().getUser_2().getStudent_id());
                copyTx.setVisibility(View.VISIBLE);
            }else {
                tip_tx.setVisibility(View.INVISIBLE);
                copyTx.setVisibility(View.INVISIBLE);
                if (!userDetailRequested) {
                    userDetailRequested = true;
                    getuserDetailRequestKey = UUID.randomUUID().toString();
                    AppContext.getUserDetail(null, this, getuserDetailRequestKey, false);
                }
            }

            // The balance comes from the "Balance" preference written by saveBalance, shown as "0"
            // when getString returns null.
            String balance = new SharedPreferencesManager(getBaseActivity()).getString("Balance");
            if (balance == null) balance = "0";
            mybalance_tx.setText(balance);
            // Loads the avatar through MyImageLoader, passing the default portrait resource and
            // the loader's own executor.
            MyImageLoader.getInstance().displayImage(PeldarioApplication.getInstance().getUser_2().getAvatar(), avatarImg, R.drawable.user_portrait, MyImageLoader.executorService);
            cheeseView.setVisibility(View.VISIBLE);
        } else {
            // Logged-out state: login prompt, default portrait, "--" as balance and no VIP badge
            // or copy button; the cheese area is visible in both branches.
            username_tx.setText("点击登录");
            tip_tx.setVisibility(View.VISIBLE);
            tip_tx.setText("登录后获得更多芝士券");
            copyTx.setVisibility(View.GONE);
            vipImg.setVisibility(View.GONE);
            avatarImg.setImageResource(R.drawable.user_portrait);
            mybalance_tx.setText("--");
            cheeseView.setVisibility(View.VISIBLE);
        }
    }

    private void updateFeedbackView() {
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getBaseActivity());
        feedbackTipView.setVisibility(sharedPreferencesManager.getBoolean("key_has_new_feedback_reply") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK continues, and only the favorites and attention codes lead on to another
        // screen; any other code is dropped.
        if (resultCode == getBaseActivity().RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN_FAV:
                    goFavorActivity();
                    break;
                case REQUEST_LOGIN_ATTENTION:
                    goAttentionActivity();
                    break;
            }
        }
    }

    /**
     * The requestCode passed in decides what onActivityResult does once login returns.
     */
    private void goLoginActivity(int requestCode) {
        Intent intent = new Intent();
        intent.setClass(getBaseActivity(), LoginActivity.class);
        intent.putExtra("from", REQUEST_LOGIN_CHEESE_STORE);
        startActivityForResult(intent, requestCode);
    }

    private void goFavorActivity() {
        Intent intent = new Intent();
        intent.setClass(getBaseActivity(), FavorActivity.class);
        startActivity(intent);
    }

    private void goAttentionActivity() {
        Intent intent = new Intent();
        intent.setClass(getBaseActivity(), AttentionActivity.class);
        startActivity(intent);
    }

    /**
     * Sets the VIP flag on the current user and saves it back through setUser, so later getUser_2
     * calls and updateHeaderView see it; the cheese reply calls it before redrawing.
     */
    private void setVip(boolean isVip) {
        User user = PeldarioApplication.getInstance().getUser_2();
        user.setIsVip(isVip);
        PeldarioApplication.setUser(user);
    }

    /**
     * The balance goes both onto the in-memory user and into the "Balance" preference, which
     * updateHeaderView reads on later resumes.
     */
    private void saveBalance(String balance) {
        PeldarioApplication.getInstance().getUser_2().setBalance(balance);
        new SharedPreferencesManager(getBaseActivity()).saveString("Balance",balance);
    }
}
