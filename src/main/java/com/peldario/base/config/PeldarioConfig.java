/*
 * Collects app-wide constants: the API base URL, the starting level, the search page title,
 * social-platform app identifiers, a channel tag, video directory paths and an RSA_PUBLIC key
 * string.
 */
package com.peldario.base.config;

public class PeldarioConfig {

    public static final String BASE_URL = "http://api.study-app.example/";

    public static final int START_LEVEL = 1;

    // 搜索页面的标题
    public static final String SEARCH_TITLE = "知识屋";

    public static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
    public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
    public static final String WEIBO_APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER";
    public static final String APP_CHANNEL = "android";
    // 应用目录名，须在 KIT_KAT_VIDEO_DIR 之前初始化
    public static String cache_dir = "com.coolstudy.app";
    public static final String VIDEO_DIR = "peldario/k12/";
    // 应用私有目录下的视频目录
    public static final String KIT_KAT_VIDEO_DIR = "Android/data/" + cache_dir + "/files/";

    public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCqSC4FMGkPlFe0wCFGydFevphZL3nWHcKuO4J4EKireRXZt6YUAQ28h+x6qbmTIXdJVbxvaXMykcNo1BjVjjN0GPZhr3m3tunjTUA6XJJ7gpeStHK/dy5+gEZTIh4gh60r/uqp7CbVfk8k/7pBwWX60M+P9Guo8e07X8qxC/0wTwIDAQAB";
}
