/*
 * Lists the server endpoints as paths relative to one API base, and getAbsoluteUrl joins a path
 * onto that base. ApiClient uses whatever URL it is given, so callers must pass these paths
 * through getAbsoluteUrl first. The base comes from the app.api.url system property, which is read
 * on every call. videoUrlBase is separate from this scheme and is not affected by the property.
 */
package com.peldario.base.core.base.network;

/**
 * 通信连接
 */
public class URLs
{

    /**
     * 参数：{@link com.peldario.base.core.base.network.requestForm.RegisterForm}
     * 用户注册接口
     */
    public static final String REGISTER = "user/register.aspx";

    /**
     * 忘记密码接口
     */
    public static final String FORGOT_PWD = "user/forgot_password.aspx";

    /**
     * 参数{@link com.peldario.base.core.base.network.requestForm.LoginRequestForm}
     * 用户登录
     */
    public static final String LOGIN = "user/login.aspx";

    /**
     * 第三方登录
     */
    public static final String THIRDPART_LOGIN = "user/thirdpart_login.aspx";

    /**
     * 获取用户信息
     */
    public static final String GET_USER_DETAIL = "user/get_user_detail.aspx";

    /**
     * 参数{@link com.peldario.base.core.base.network.requestForm.UpdateUserInfoForm}
     * 修改用户信息接口
     */
    public static final String UPDATE_USER_INFO = "user/update_user_info.aspx";

    /**
     * 参数{@link com.peldario.base.core.base.network.requestForm.UpdatePwdForm}
     * 修改密码接口
     */
    public static final String UPDATE_PASSWORD = "user/update_password.aspx";

    // 应用展示
    public final static String APP_FAMILY = "system/get_app_family.aspx";

    // 获取历史记录
    public final static String GET_STUDY_HISTORY = "user/get_study_history.aspx";

    // 搜索视频
    public final static String SEARCH_VIDEO = "video/search_video.aspx";

    // 清空历史记录
    public final static String CLEAR_HISTORY = "user/clear_history.aspx";

    // 分享视频
    public final static String SHARE_VIDEO = "user/share_video.aspx";

    // 同步历史记录
    public final static String SYNC_HISTORY = "user/sync_history.aspx";

    // 获取视频列表
    public final static String GET_VIDEOLIST = "video/get_video_list.aspx";

    // 同步系列课
    public final static String SYNC_MY_COURSES = "user/sync_my_courses.aspx";

    // 创建订单
    public final static String GET_PAY_SIGN = "purchases/purchases_vip_sign.aspx";

    // 阿里支付
    @Deprecated
    public final static String ALIPAY_SIGN = "purchases/alipay_sign.aspx";

    // 微信支付
    public final static String WXPAY_SIGN = "purchases/wxpay_sign.aspx";

    // 银联支付
    public final static String GET_UNIONPAY_TN = "purchases/unionpay_sign.aspx";

    // 签到接口
    public final static String CHECK_IN = "user/check_in.aspx";

    // 保存订阅
    public final static String SAVE_SUBSCRIPTION = "subscription/user_subscription.aspx";

    // 订阅管理页
    public final static String GET_SUBSCRIPTION_LIST = "subscription/get_subscription_list.aspx";

    // 获取首页（今日活动）
    public final static String GET_TODAY_ACTIVITY_LIST = "activity/get_today_activity.aspx";

    // 取消收藏
    public final static String DELETE_COLLECT_VIDEO = "user/delete_collect_video.aspx";

    // 广告记录
    public final static String CLICK_AD = "user/click_ad.aspx";

    // 意见反馈
    public final static String FEEDBACK = "system/feedback.aspx";

    // 查看应用消息
    public final static String OPEN_NEWS = "logger/view_app_news.aspx";

    /**
     * Relative path in the same system/ group as FEEDBACK. Like every constant here, it has no
     * leading slash because the base ends with one.
     */
    public final static String REPLY_FEEDBACK = "system/reply_feedback.aspx";

    // 获取问题列表
    public final static String GET_FEEDBACK_LIST = "system/get_feedback_list.aspx";

    // 获取问题详情
    public final static String GET_FEEDBACK_DETAIL = "system/get_feedback_detail.aspx";

    // 视频纠错
    public final static String VIDEO_CORRECTION = "video/video_correction.aspx";

    // 讨论区评论
    public final static String ADD_COMMENT = "comment/write_comment.aspx";

    // QQ群
    public final static String GET_QQ_GROUPS = "system/get_qq_groups.aspx";

    // 播放视频
    public final static String PLAY_VIDEO = "video/play_video.aspx";

    // 兑换券
    public final static String REDEEM_COUPON = "promotion/redeem_coupon.aspx";

    // 我的奶酪币
    public final static String MY_CHEESE = "user/my_cheese_coupons.aspx";

    // 奶酪币商品
    /** 取得奶酪币商城商品*/
    public final static String CHEESE_COUPON_SHOP = "system/cheese_coupon_shop.aspx";

    // 收藏视频
    public final static String COLLECT_VIDEO = "user/collect_video.aspx";

    // 取消收藏视频
    public final static String UNCOLLECT_VIDEO = "user/uncollect_video.aspx";

    // 获取一级分类
    public final static String GET_CATEGORY = "category/get_category.aspx";

    // 获取二级分类
    public final static String GET_UNIT_LIST = "category/get_unit_list.aspx";

    // 获取分类页面
    public final static String GET_UNIT_DETAIL = "category/get_unit_detail.aspx";

    /**
     * Relative path under video/, used the same way as the other video endpoints through
     * getAbsoluteUrl.
     */
    public final static String GET_RASTER_VIDEO = "video/get_raster_video.aspx";

    // 加入课程
    public final static String JOIN_COURSE = "category/join_course.aspx";

    // 检查更新
    public final static String UPDATE_APP = "system/check_update.aspx";

    // 最新更新
    public final static String GET_LATEST_VIDEO = "video/get_latest_video.aspx";

    // 推荐视频
    public final static String GET_RECOMMEND_VIDEO = "video/get_recommend_video.aspx";

    // 最热视频
    public final static String GET_HOTTEST_VIDEO = "video/get_hottest_video.aspx";

    // 视频相关
    public final static String GET_RELATED_VIDEO = "video/get_related_video.aspx";

    // 修改年龄接口
    public static final String UPDATE_AGE = "user/update_age.aspx";

    // 获取首页分类列表
    public static final String GET_HOME_CATEGORY_LIST = "video/get_home_category_list.aspx";

    // 根据分类id获取首页视频列表
    public static final String GET_HOME_VIDEO_BY_CATEGORY_ID = "video/get_home_video.aspx";

    // 视频详情
    public final static String GET_VIDEO_DETAIL = "video/get_video.aspx";
    // 收藏列表
    public final static String GET_FAVORITES = "user/get_favorites.aspx";
    // 获取关注列表
    public final static String GET_ATTENTION_LIST = "user/get_user_category_favorites"
            + ".aspx";

    // 取消收藏分类
    public final static String UNCOLLECT_CATEGORY = "user/uncollect_category"
            + ".aspx";

    /**
     * Relative path under user/, sitting beside UNCOLLECT_CATEGORY in the user/ group.
     */
    public static final String COLLECT_CATEGORY = "user/collect_category.aspx";

    /**
     * This path is under category/ rather than user/, so it sits beside GET_CATEGORY and
     * JOIN_COURSE on the server side.
     */
    public static final String PRAISE_CATEGORY = "category/praise_category.aspx";

    /**
     * Relative path under user/, beside UPDATE_USER_INFO and UPDATE_NICKNAME.
     */
    public static final String UPDATE_AVATAR = "user/update_avatar.aspx";

    /**
     * Relative path under user/; it is resolved through getAbsoluteUrl like the others.
     */
    public static final String UPDATE_NICKNAME = "user/update_nickname.aspx";

    // 获取单元的评论列表
    public static final String GET_UNIT_COMMENT_LIST = "comment/get_category_comment.aspx";
    // 获取单元评论详情
    public static final String GET_UNIT_COMMENT_DETAIL = "comment/get_category_comment_detail.aspx";

    // 写单元评论
    public static final String ADD_UNIT_COMMENT = "comment/write_category_comment.aspx";

    // 获取已下载过的视频的信息
    public static final String GET_DOWNLOADED_VIDEO_INFO = "video/get_downloaded_video_info.aspx";

    // 获取一集视频的评论列表
    public static final String GET_VIDEO_COMMENT = "comment/get_video_comment.aspx";

    // 获取评论列表下的回复的评论
    public static final String GET_COMMENT_DETAIL = "comment/get_comment_detail.aspx";

    // 获取下载地址
    public static final String DOWNLOAD = "video/get_download_url.aspx";

    /**
     * This field is not final, so any code can reassign it at runtime. It ends in a vid= query
     * parameter, so a video id is appended directly after it. It is a complete URL and must not be
     * passed to getAbsoluteUrl.
     */
    public static String videoUrlBase = "http://api.learning-app.example/player/youkuplayer.html?vid=";

    /**
     * 得到完整的url
     * @param relativeUrl 接口相对于基本地址的路径
     */
    public static String getAbsoluteUrl(String relativeUrl)
    {
        // Concatenates directly with no separator, so a base set through app.api.url must end with
        // a slash; otherwise "user/login.aspx" is glued onto the base's last path segment. Because
        // the property is read on each call, changing it affects URLs built afterward, not ones
        // already built. A null relativeUrl appends the text "null".
        return System.getProperty("app.api.url", "http://api.learning-app.example/") + relativeUrl;
    }
}
