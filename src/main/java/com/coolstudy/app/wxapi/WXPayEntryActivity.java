package com.coolstudy.app.wxapi;

/**
 * WeChat hands the result of a WeChat Pay here; WXEntryActivity passes its errCode to PayActivity.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
