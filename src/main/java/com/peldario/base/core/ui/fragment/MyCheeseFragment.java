/*
 * Drives a coupon rewards screen: it requests the user's coupon data through AppContext, and
 * handleCommunicationMessage routes each reply by the request key it was sent with, using one
 * random key per request type. A loaded MyCheeseResult is cached and drives the task rows, today's
 * earnings and the purchase tiles. Balance and VIP state are written back to the application's
 * user object, and balance is also written to SharedPreferences. Check-in, coupon redemption and
 * tile clicks start further requests or PayActivity, and their replies update the same views and
 * stored state. A connectivity receiver registered in onCreate and removed in onDestroy reloads
 * the data on every network change, and so does a returned payment.
 */
package com.peldario.base.core.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldario.base.core.R;
import com.peldario.base.core.analytics.Analytics;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.bean.CheeseProduct;
import com.peldario.base.core.base.bean.Product;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.bean.VIPProduct;
import com.peldario.base.core.base.network.AppContext;
import com.peldario.base.core.base.network.ResponseResult;
import com.peldario.base.core.base.network.requestForm.RedeemCouponForm;
import com.peldario.base.core.base.network.response.CheckInResult;
import com.peldario.base.core.base.network.response.ClickAdsResult;
import com.peldario.base.core.base.network.response.MyCheeseResult;
import com.peldario.base.core.base.network.response.RedeemCouponResult;
import com.peldario.base.core.ui.BannerUrlActivity;
import com.peldario.base.core.ui.CheeseDescriptionActivity;
import com.peldario.base.core.ui.PayActivity;
import com.peldario.base.core.util.CoolStudyUtil;
import com.peldario.base.core.util.SharedPreferencesManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

/**
 * @description my cheese view
 */
@SuppressLint("InflateParams") public class MyCheeseFragment extends BaseFragment {
    /**
     * Each request type gets its own random key, created per fragment instance.
     * handleCommunicationMessage compares a reply's request_key against these, so a reply carrying
     * any other key falls through every branch and is ignored.
     */
    private String getMycheeseKey = UUID.randomUUID().toString();

    private String getAlipaySignKey = UUID.randomUUID().toString();

    private String checkInKey = UUID.randomUUID().toString();

    private String redeemCouponKey = UUID.randomUUID().toString();

    /**
     * Key for ad-click reward replies; the last branch of handleCommunicationMessage handles
     * replies tagged with it.
     */
    private String request_click_ad = UUID.randomUUID().toString();

    ImageView cheese1Img;

    ImageView cheese2Img;

    ImageView cheese3Img;

    ImageView vipImg;

    View taskCheckinDoneView;

    View taskLaunchDoneView;

    View taskShareVideoDoneView;

    View taskCommentDoneView;

    LinearLayout taskCheckinItemView;

    LinearLayout taskLaunchAppItemView;

    LinearLayout taskShareItemView;

    LinearLayout taskCommentItemView;

    private Context mContext;

    TextView todayGetTx;

    TextView todayCheckinGetTx;

    TextView traskShareTx;

    TextView checkin1Tx;

    TextView checkin3Tx;

    TextView launchRewardTx;

    TextView registerRewardTx;

    TextView taskCommentTx;

    View taskCheckinView;

    View exchangeView;

    View taskLaunchView;

    View cheeseDescriptionView;

    View activityCodeTipView;

    Dialog redeemCouponDialog;

    private SharedPreferencesManager spManager;

    /**
     * Last data returned by getMyCheese. It stays null until the first reply arrives, and the
     * purchase tiles and the rules link do nothing while it is null.
     */
    private MyCheeseResult myCheeseResult;

    private NetWorkChangeBroadcastReceiver mNetWorkChangeBroadcastReceiver;

    public static final int REQUEST_CODE_PAY = 2;

    public static final int RQF_PAY = 1;

    public Timer mTimer = new Timer();

    public int mm = 30;

    private RelativeLayout adBottomRootView;

    private View adsRootView;

    @Override
    public void handleCommunicationMessage(Message msg) {
        // The key put into the message data when the request was made selects which response type
        // msg.obj is cast to.
        String request_key = msg.getData().getString("request_key");
        if (getMycheeseKey.equals(request_key)) {
            @SuppressWarnings("unchecked")
            ResponseResult<MyCheeseResult> responseResult = (ResponseResult<MyCheeseResult>) msg.obj;
            // A full reload replaces the cached result before updateView runs, because updateView
            // and updateCheckinView read every value from this field.
            myCheeseResult = responseResult.getData();
            saveBalance(myCheeseResult.getBalance());
            setVip(myCheeseResult.isVip());
            updateView();
        } else if (checkInKey.equals(request_key)) {
            @SuppressWarnings("unchecked")
            ResponseResult<CheckInResult> responseResult = (ResponseResult<CheckInResult>) msg.obj;
            CheckInResult signResult = responseResult.getData();
            final int amount = signResult.getAmount();
            // A zero or negative amount means no reward was granted, so nothing is updated and no
            // dialog is shown.
            if (amount > 0) {
                // Passing true takes the done branch, which uses the returned info and does not
                // depend on the cached result.
                updateCheckinView(true, signResult.getCheckin_info());
                saveBalance(signResult.getBalance());
                updateTodayGet(signResult.getToday_get());
                showCheckinSuccessDialog(amount);
            }
        } else if (redeemCouponKey.equals(request_key)) {
            // The redeem dialog is closed on any reply to a redeem request, before its result is
            // read.
            if (null != redeemCouponDialog) {
                redeemCouponDialog.dismiss();
            }
            @SuppressWarnings("unchecked")
            ResponseResult<RedeemCouponResult> responseResult = (ResponseResult<RedeemCouponResult>) msg.obj;
            RedeemCouponResult result = responseResult.getData();
            // A VIP grant takes priority: the coupon amount and balance in the same reply are not
            // applied. The cached validity is updated so later reads of it see the new date.
            if (result.isIs_vip()) {
                setVip(result.isIs_vip());
                getBaseActivity().displayToastLong(
                        "兑换成功，会员有限期：" + result.getValidity());
                if (null != myCheeseResult) {
                    myCheeseResult.setValidity(result.getValidity());
                }
            } else if (result.getAmount() > 0) {
                getBaseActivity().displayToastLong("兑换成功， 芝士券+" + result.getAmount());
                saveBalance(result.getBalance());
                updateTodayGet(result.getToday_get());
            }
        } else if (request_click_ad.equals(request_key)) {
            @SuppressWarnings("unchecked")
            ResponseResult<ClickAdsResult> responseResult = (ResponseResult<ClickAdsResult>) msg.obj;
            ClickAdsResult clickAdsResult = responseResult.getData();
            if (clickAdsResult.getAmount() > 0) {
                getBaseActivity().displayToast("芝士券 +" + clickAdsResult.getAmount());
                saveBalance(clickAdsResult.getBalance());
                try {
                    // Today's total is recomputed from the displayed text, for example "12" plus
                    // an amount of 5 shows "17". If the text is not an integer, the balance is
                    // still saved but today's count stays as it was.
                    final int today_get = Integer.valueOf(todayGetTx.getText().toString());
                    updateTodayGet(String.valueOf(today_get + clickAdsResult.getAmount()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void handleCommunicationMessageOfFailure(Message msg) {
        super.handleCommunicationMessageOfFailure(msg);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is used as the context for dialogs, the receiver and preferences
        // throughout.
        mContext = getBaseActivity();
        // register the broadcast receiver
        IntentFilter filter = new IntentFilter();
        // network changed
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetWorkChangeBroadcastReceiver = new NetWorkChangeBroadcastReceiver();
        // Registered on the activity, so onDestroy must unregister it from the same activity.
        getBaseActivity().registerReceiver(mNetWorkChangeBroadcastReceiver, filter);
        spManager = new SharedPreferencesManager(getBaseActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_my_cheese, null);
        initView(convertView);
        // Data is requested on every view creation; the views are filled in later, when the reply
        // reaches handleCommunicationMessage.
        AppContext.getMyCheese(this, getMycheeseKey, true);
        adBottomRootView = (RelativeLayout) convertView.findViewById(R.id.ad_bottom_root_view);
        adsRootView = convertView.findViewById(R.id.ads_root_View);
        // The ad area starts hidden.
        adsRootView.setVisibility(View.GONE);
        return convertView;
    }

    private void initView(View view) {
        // cheese store view
        View cheeseStoreView = view.findViewById(R.id.cheeseshop_img);
        cheeseStoreView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a login nothing happens. Otherwise the store page opens in
                // BannerUrlActivity with a URL that carries the current user id, and sharing and
                // bottom controls are turned off.
                if (isLogin()) {
                    String storeUrl = getStoreUrl();
                    Intent intent = new Intent();
                    intent.setClass(getBaseActivity(), BannerUrlActivity.class);
                    intent.putExtra("cheese_description_url", storeUrl);
                    intent.putExtra("title", "芝士券商城");
                    intent.putExtra("showShareView", false);
                    intent.putExtra("showBottomControlView", false);
                    startActivity(intent);
                    PeldarioApplication.getInstance().getPeldarioAnalytics().goto_cheese_store();
                }
            }
        });

        // today get label textView
        todayGetTx = (TextView) view.findViewById(R.id.todayget_tx);
        // go to buy cheese
        cheese1Img = (ImageView) view.findViewById(R.id.cheese1_img);
        cheese2Img = (ImageView) view.findViewById(R.id.cheese2_img);
        cheese3Img = (ImageView) view.findViewById(R.id.cheese3_img);
        cheese1Img.setOnClickListener(cheeseOnClickListener);
        cheese2Img.setOnClickListener(cheeseOnClickListener);
        cheese3Img.setOnClickListener(cheeseOnClickListener);
        // vip view
        vipImg = (ImageView) view.findViewById(R.id.vip_img);
        // task checkin item
        taskCheckinItemView = (LinearLayout) view.findViewById(R.id.task_checkin_item_View);
        // task launch app item
        taskLaunchAppItemView = (LinearLayout) view.findViewById(R.id.task_launchapp_item_View);
        // task share item
        taskShareItemView = (LinearLayout) view.findViewById(R.id.task_share_item_View);
        // task student comment item
        taskCommentItemView = (LinearLayout) view.findViewById(R.id.task_comment_item_View);
        // task_comment_done_view
        taskCommentDoneView = view.findViewById(R.id.task_comment_done_view);
        // reward when comment
        taskCommentTx = (TextView) view.findViewById(R.id.task_comment_tx);
        // checkin text view
        taskCheckinView = view.findViewById(R.id.task_checkin_view);
        // checkin dont view
        taskCheckinDoneView = view.findViewById(R.id.task_checkin_done_view);
        // launch view
        taskLaunchView = view.findViewById(R.id.task_launch_app_tx);
        // task_launch_done_view
        taskLaunchDoneView = view.findViewById(R.id.task_launch_done_view);
        // task_launch share done view
        taskShareVideoDoneView = view.findViewById(R.id.task_share_video_done_view);
        // traskShareTx
        traskShareTx = (TextView) view.findViewById(R.id.task_share_tx);
        // today chechin get view
        todayCheckinGetTx = (TextView) view.findViewById(R.id.today_checkin_get_tx);
        // first chechin get
        checkin1Tx = (TextView) view.findViewById(R.id.checkin1_tx);
        // third chechin get
        checkin3Tx = (TextView) view.findViewById(R.id.checkin3_tx);
        // launch reward
        launchRewardTx = (TextView) view.findViewById(R.id.launch_reward_tx);
        // register reward
        registerRewardTx = (TextView) view.findViewById(R.id.register_reward_tx);
        // Shows a reward of 0 until updateView fills in the value from the server.
        registerRewardTx.setText(getString(R.string.register_reward, 0));
        // exchange view
        exchangeView = view.findViewById(R.id.exchange_view);
        exchangeView.setOnClickListener(onExchangeClickListener);
        cheeseDescriptionView = view.findViewById(R.id.cheese_description_view);
        cheeseDescriptionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules link comes from loaded data, so a tap before the first reply, or when
                // the link is empty, does nothing.
                if (null != myCheeseResult) {
                    String cheeseDescriptionUrl = myCheeseResult.getCc_rules();
                    if (!TextUtils.isEmpty(cheeseDescriptionUrl)) {
                        Intent intent = new Intent(getBaseActivity(), CheeseDescriptionActivity.class);
                        intent.putExtra("cheese_description_url", cheeseDescriptionUrl);
                        startActivity(intent);
                    }
                }
            }
        });
        activityCodeTipView = view.findViewById(R.id.activity_code_tip_tx);
        activityCodeTipView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showActivityCodeTipDialog();
            }
        });

        taskCheckinView.setOnClickListener(checkinOnClickListener);
        // Tile sizes are set in code after the views are found, replacing whatever the layout gave
        // them.
        initCheeseView();
    }

    private void initCheeseView() {
        int fullWidth = CoolStudyUtil.getPixbyPercent(1.0d, getBaseActivity(), 0);
        int paddingWidth = CoolStudyUtil.dip2px(getBaseActivity(), 45);
        // Two square tiles share the width left after 45dp of padding. With fullWidth 1080 and 135
        // pixels of padding, each tile is (1080 - 135) / 2 = 472 pixels wide and high, after
        // integer division.
        int imgWidth = (fullWidth - paddingWidth) / 2;
        int imgheight = imgWidth * 1;
        // The third tile spans the width less 30dp, and its height is a fixed fraction of that
        // width. With 990 pixels of width it is 286 pixels high after truncation.
        int chesse3Width = fullWidth - CoolStudyUtil.dip2px(getBaseActivity(), 30);

        int cheese3Height = ((int) (chesse3Width * 0.2896551724137931));

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(imgWidth, imgheight);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(imgWidth, imgheight);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(chesse3Width, cheese3Height);
        params3.topMargin = CoolStudyUtil.dip2px(getBaseActivity(), 15);
        params3.leftMargin = CoolStudyUtil.dip2px(getBaseActivity(), 15);

        cheese1Img.setLayoutParams(params1);
        cheese2Img.setLayoutParams(params2);
        cheese3Img.setLayoutParams(params3);
    }

    /**
     * update all view
     */
    private void updateView() {
        // Requires myCheeseResult to be loaded. Each task row switches to its done or pending look
        // from the matching flag or count.
        updateCheckinView(myCheeseResult.isCheckin(), myCheeseResult.getCheckin_info());
        updateTodayGet(myCheeseResult.getToday_get());
        updateLaunchView(myCheeseResult.isLaunch());
        // Sharing counts as done as soon as the share count is not zero.
        updateShareView(0 != myCheeseResult.getShare_video_count());
        updateCommentView(myCheeseResult.isComment());
        launchRewardTx.setText(String.valueOf(myCheeseResult.getLaunch_reward()));
        registerRewardTx.setText(getString(R.string.register_reward, myCheeseResult.getRegister_reward()));
    }

    private void updateTodayGet(String todayGetTxt) {
        todayGetTx.setText(todayGetTxt);
    }

    /**
     * Done: the button is disabled and hidden, the info moves to the third label and the row's
     * texts take the done color. Not done: the label is filled from myCheeseResult, which must
     * then be non-null.
     */
    private void updateCheckinView(boolean isCheckinDone, String CheckinInfo) {
        if (isCheckinDone) {
            final int checkinBtn = R.drawable.btn_checkin_done;
        } else {
            final int checkinBtn = R.drawable.btn_checkin_red;
        }
        if (isCheckinDone) {
            taskCheckinView.setEnabled(false);
            checkin3Tx.setText(CheckinInfo);
            checkin1Tx.setVisibility(View.GONE);
            todayCheckinGetTx.setVisibility(View.GONE);
            taskCheckinDoneView.setVisibility(View.VISIBLE);
            taskCheckinView.setVisibility(View.GONE);
            // Only the done branches recolor texts. The pending branches restore visibility but
            // leave text colors as they are.
            setTaskDone(taskCheckinItemView);
        } else {
            taskCheckinView.setEnabled(true);
            todayCheckinGetTx.setText(myCheeseResult.getCheckin_info());
            taskCheckinDoneView.setVisibility(View.GONE);
            taskCheckinView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same done/pending switch as the check-in row: it swaps the done marker with the reward label
     * and recolors the row when done.
     */
    private void updateLaunchView(boolean launchApp) {
        if (launchApp) {
            taskLaunchDoneView.setVisibility(View.VISIBLE);
            taskLaunchView.setVisibility(View.GONE);
            setTaskDone(taskLaunchAppItemView);
        } else {
            taskLaunchDoneView.setVisibility(View.GONE);
            taskLaunchView.setVisibility(View.VISIBLE);
        }
    }

    private void updateShareView(boolean shared) {
        if (shared) {
            taskShareVideoDoneView.setVisibility(View.VISIBLE);
            traskShareTx.setVisibility(View.GONE);
            setTaskDone(taskShareItemView);
        } else {
            taskShareVideoDoneView.setVisibility(View.GONE);
            traskShareTx.setVisibility(View.VISIBLE);
        }
    }

    private void updateCommentView(boolean commented) {
        if (commented) {
            taskCommentDoneView.setVisibility(View.VISIBLE);
            taskCommentTx.setVisibility(View.GONE);
            setTaskDone(taskCommentItemView);
        } else {
            taskCommentDoneView.setVisibility(View.GONE);
            taskCommentTx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A countdown of 0 gives the fixed prefix followed by the validity date. Otherwise, for
     * example with 3, it gives HTML with the 3 inside a red font tag, which needs HTML parsing
     * before the color shows in a TextView.
     */
    private String getVipValidity() {
        StringBuffer sb = new StringBuffer();
        if (myCheeseResult.getVip_countdown() == 0) {
            sb.append("有效期至");
            sb.append(myCheeseResult.getValidity());
        } else {
            sb.append("还有 ");
            sb.append("<font color=\"red\">");
            sb.append(myCheeseResult.getVip_countdown());
            sb.append("</font>");
            sb.append(" 天到期");
        }
        return sb.toString();
    }

    /**
     * Walks the whole subtree depth-first. Nested groups are recursed into, and every TextView
     * leaf, which includes Button and EditText subclasses, takes the done color.
     */
    private void setTaskDone(ViewGroup taskItemView) {
        for (int i = 0; i < taskItemView.getChildCount(); i++) {
            View childView = taskItemView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                setTaskDone((ViewGroup) childView);
            } else if (childView instanceof TextView) {
                ((TextView) childView).setTextColor(getResources().getColor(R.color.cheese_task_done_text_color));
            }
        }
    }

    /**
     * Only successful results are handled, and only for the pay request code; cancels and other
     * codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PAY:
                    onPayResult(data.getStringExtra("pay_result"));
                    break;
                default:
                    break;
            }
        }
    }

    private void onPayResult(String result) {
        // PayActivity returns RESULT_OK only for a paid order, with its message as a String:
        // reload balance and VIP state, and show any non-empty message.
        AppContext.getMyCheese(this, getMycheeseKey, true);
        if (!TextUtils.isEmpty(result)) {
            getBaseActivity().displayToast(result);
        }
    }

    /**
     * go to buy cheese OnClickListener
     */
    View.OnClickListener cheeseOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Product codes come from the loaded data, so taps before it arrives are ignored.
            if (null != myCheeseResult) {
                Intent intent = new Intent(getBaseActivity(), PayActivity.class);
                Map<String, String> map = new HashMap<String, String>();
                // The current user id goes with each tile's analytics event.
                map.put("UserId", PeldarioApplication.getInstance().getUser_2().getUserId());

                // The tapped view's id selects the code label, the product code and the event
                // name; each of the three tiles has its own branch.
                int id = v.getId();
                if (id == R.id.cheese1_img) {
                    intent.putExtra("cheese_code", "cheese_100_product_code");
                    intent.putExtra("productId", myCheeseResult.getCheese_100_product_code());
                    MobclickAgent.onEvent(getBaseActivity(), "cheese100_onclick", map);
                } else if (id == R.id.cheese2_img) {
                    intent.putExtra("cheese_code", "cheese_1000_product_code");
                    intent.putExtra("productId", myCheeseResult.getCheese_1000_product_code());
                    MobclickAgent.onEvent(getBaseActivity(), "cheese1000_onclick", map);
                } else if (id == R.id.cheese3_img) {
                    intent.putExtra("cheese_code", "vip_product_code");
                    intent.putExtra("productId", myCheeseResult.getVip_product_code());
                    MobclickAgent.onEvent(getBaseActivity(), "cheese_vip_onclick", map);
                }
                // PayActivity reads the product under "product_key": the tile's code is its id
                Product product = id == R.id.cheese3_img ? new VIPProduct() : new CheeseProduct();
                product.setProduct_id(intent.getStringExtra("productId"));
                intent.putExtra("product_key", product);
                startActivityForResult(intent, REQUEST_CODE_PAY);
            }
        }
    };

    /**
     * save balance
     * 
     * @param balance
     */
    private void saveBalance(String balance) {
        // Updates both the in-memory user and the stored "Balance" string, so the two hold the
        // same value after every reward, redeem or reload.
        PeldarioApplication.getInstance().getUser_2().setBalance(balance);
        // save balance
        SharedPreferencesManager spm = new SharedPreferencesManager(getBaseActivity());
        spm.saveString("Balance", balance);
    }

    /**
     * checkin button OnClickListener
     */
    View.OnClickListener checkinOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A request is sent on every tap, and its reply is handled under checkInKey. Only a
            // reply with a positive amount changes the row.
            AppContext.checkIn(MyCheeseFragment.this, checkInKey);

            // Analytics records the tap only when it came from the task row's check-in view.
            if (v.getId() == taskCheckinView.getId()) {
                PeldarioApplication.getInstance().getPeldarioAnalytics()
                        .onCheckInViewClick(Analytics.CheckinEnum.TASK_CHECKIN);
            }
        }
    };

    /**
     * set user vip
     * 
     * @param isVip
     */
    private void setVip(boolean isVip) {
        // Changes the shared user object and then hands it back through setUser.
        User user = PeldarioApplication.getInstance().getUser_2();
        user.setIsVip(isVip);
        PeldarioApplication.setUser(user);
    }

    /**
     * redeem button onclick listener
     */
    View.OnClickListener onExchangeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens a new redeem dialog on each tap and then logs the click.
            onCreateExChangeDialog();
            PeldarioApplication.getInstance().getPeldarioAnalytics().onRedeemCouponClick();
        }
    };

    /**
     * when redeem button pressed ,redeem dialog pop up
     */
    private void onCreateExChangeDialog() {

        // A new dialog is created on each call and stored in the field, replacing any earlier one.
        // The redeem reply dismisses whichever dialog is stored at that time.
        redeemCouponDialog = new Dialog(getBaseActivity());
        redeemCouponDialog.setCanceledOnTouchOutside(false);
        // The no-title feature has to be requested before show() creates the window's content.
        redeemCouponDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        redeemCouponDialog.show();
        Window window = redeemCouponDialog.getWindow();
        // The layout is set on the live window after show(); the close and redeem views below are
        // found in that layout.
        window.setContentView(R.layout.exchange_dialog);
        WindowManager wm = (getBaseActivity()).getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 80% of the display width, for example 864 pixels on a 1080-pixel display. Height is left
        // as the window gives it.
        lp.width = (int) (d.getWidth() * 0.8);
        lp.alpha = 1f;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        View closeView = window.findViewById(R.id.close_img);
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                redeemCouponDialog.dismiss();
            }
        });

        final EditText couponCodeEt = (EditText) window.findViewById(R.id.coupon_code_et);

        Button redeemBtn = (Button) window.findViewById(R.id.redeem_btn);
        redeemBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String couponCode = couponCodeEt.getText().toString();
                // An empty code shows a prompt and sends no request.
                if (TextUtils.isEmpty(couponCode)) {
                    getBaseActivity().displayToast("请输入兑换码");
                } else {
                    RedeemCouponForm redeemCouponForm = new RedeemCouponForm();
                    redeemCouponForm.setCoupon_code(couponCodeEt.getText().toString());
                    // The reply arrives under redeemCouponKey, which closes this dialog and
                    // applies the VIP grant or the coupon amount.
                    AppContext.redeemCoupon(redeemCouponForm, MyCheeseFragment.this, redeemCouponKey);
                }
            }
        });
    }

    /**
     * showing actitity code tip dialog
     */
    private void showActivityCodeTipDialog() {
        // A simple informational alert about redeem codes; its only button closes it.
        String errorMsg = "兑换码可以用来兑换芝士券和VIP。参与我们的官方活动，就可以免费获赠兑换码，更多精彩活动请关注我们的官方微信：示例学堂（DemoStudy1）";
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setMessage(errorMsg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 展示用户点击广告获得芝士券之前弹出的对话框
     */
    private void showAdsTipDialog() {
        // Same single-button alert pattern as the redeem-code tip, with a message about earning
        // coupons by clicking ads.
        String errorMsg = "点击广告即可获得芝士券";
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setMessage(errorMsg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must be removed before the
        // activity goes away.
        getBaseActivity().unregisterReceiver(mNetWorkChangeBroadcastReceiver);
    }

    class NetWorkChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connectivity broadcast triggers a full reload, whether the network came up or
            // went down; the receiver does not look at the intent.
            AppContext.getMyCheese(MyCheeseFragment.this, getMycheeseKey, true);

        }
    }

    /**
     * show checkin success dialog
     * 
     * @param amount
     */
    private void showCheckinSuccessDialog(int amount) {
        final Dialog dialog = new Dialog(getBaseActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.checkin_success_dialog);
        // A fully transparent color (alpha 0) replaces the default window background, so only the
        // layout's own drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));

        WindowManager wm = (getBaseActivity()).getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (d.getWidth() * 0.8);
        lp.alpha = 1f;
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);

        TextView msgTx = (TextView) window.findViewById(R.id.msg_tx);
        // The success text is a string resource formatted with the granted amount.
        msgTx.setText(getResources().getString(R.string.checkin_success_msg, amount));
        View continueView = window.findViewById(R.id.continue_btn);

        continueView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * get store url
     * 
     * @return
     */
    private String getStoreUrl() {
        // The query carries the current user id, added without encoding, and fixed android values
        // for channel and devicesystem.
        StringBuffer sb = new StringBuffer();
        sb.append("https://www.study.example/m/cheeseshop");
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
}
