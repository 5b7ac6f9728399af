/*
 * Defines the labelled enums that IAnalytics methods take as event details, such as entry point,
 * share channel, download page or network state. Each constant passes a Chinese display label to
 * its constructor, which stores it in a public String field named for its role (way, entrance,
 * type, state and others), so the readable text travels with the constant.
 */
package com.peldario.base.core.analytics;

public class Analytics {

    /**
     * Third-party sign-in platform passed to thirdpartLogin.
     */
    public static enum ThirdpartLoginEnum {
        QQLogin("QQ登录"),
        WeiboLogin("微博登录"),
        WeChatLogin("微信登录");
        public String loginType;
        ThirdpartLoginEnum(String loginType){
            this.loginType = loginType;
        }
    }

    public static enum BannerEnum {
        Video("视频"),
        Activity("知识屋活动");
        public String type;
        BannerEnum(String name){
            this.type = name;
        }
    }

    /**
     * Passed with the keyword to searchVideo(SearchEnum, String) to tell a history tap from typed
     * input.
     */
    public static enum SearchEnum {
        SearchByHistory("点击历史记录去搜索"),
        SearchByInput("用户输入去搜索");
        public String way;
        SearchEnum(String way){
            this.way = way;
        }
    }

    public static enum UpdateSexEnum {
        Male("男"),
        Female("女");
        public String sex;
        UpdateSexEnum(String sex){
            this.sex = sex;
        }
    }

    /**
     * Screen a download-management button sits on; the choose-all, delete, edit and cancel
     * download methods each take one.
     */
    public static enum EDownloadPage {
        SubjectPage("学科页面"), UnitPage("单元页面"), VideoPage("视频页面");
        public String page;

        EDownloadPage(String page) {
            this.page = page;
        }
    }

    /**
     * Route of a video download, reported with the video id and name through downloadVideo(String,
     * String, EDownloadType).
     */
    public static enum EDownloadType {
        Cheese("芝士券下载"), VIP("VIP下载"), Cloud("云缓存"),Downloaded("已缓存");
        public String type;

        EDownloadType(String type) {
            this.type = type;
        }
    }

    public static enum NetWorkStateEnum {
        /**
         * Constant names here are Chinese identifiers, valid in Java, and each label equals its
         * constant's name, so name() and state return the same text.
         */
        无网络("无网络"),
        WIFI("WIFI"),
        移动网络("移动网络"),
        未知网络("未知网络");
        public String state;
        NetWorkStateEnum(String state){
            this.state = state;
        }
    }

    /**
     * Where a check-in started, sent through onCheckInViewClick.
     */
    public static enum CheckinEnum {
        TOP_CHECKIN("顶部签到"),
        TASK_CHECKIN("任务列表中签到");
        public String checkinWay;
        CheckinEnum(String way){
            this.checkinWay = way;
        }
    }

    public static enum AddCommentEnum {
        JoinDiscussion("参加讨论直接发送评论"),
        Reply("回复某人发送评论");

        public String way;

        AddCommentEnum(String way) {
            this.way = way;
        }
    }

    /**
     * Screen the discussion was joined from, passed to onJoinDiscussionClick.
     */
    public static enum JoinDiscussionEnum {
        Videodetails("从视频详情页面参加讨论"),
        CommentList("从评论列表中参加讨论");

        public String entrance;

        JoinDiscussionEnum(String entrance) {
            this.entrance = entrance;
        }
    }

    /**
     * One set of eight channels serves shareUnit, share and shareWeb alike.
     */
    public static enum ShareChannelEnum {
        QQShare("QQ分享"),
        MoreShare("更多分享"),
        WeixinShare("微信分享"),
        WeixinQuanShare("微信朋友圈分享"),
        XinlangShare("新浪微博分享"),
        QQZONEShare("QQ空间分享"),
        OpenBrowser("浏览器打开"),
        CopyUrl("复制链接");

        public String channel;

        ShareChannelEnum(String channel) {
            this.channel = channel;
        }
    }

    public static enum DownloadDirEnum {
        SD("扩展SD卡"),
        DEFAULTDIR("手机内部存储");
        public String dirName;
        DownloadDirEnum(String dirName){
            this.dirName= dirName;
        }
    }

    public static enum UpdatePortraitEnum {
        ChoosePhotoAlbum("从相册中选择"),
        TakeCamera("拍照");
        public String way;
        UpdatePortraitEnum(String way){
            this.way = way;
        }
    }

    /**
     * Playback entry for playVideo(PlayVideoEnum, String, String); the two UnitDetail constants
     * split online play from playing a local cached copy.
     */
    public static enum PlayVideoEnum {
        Download("缓存列表播放视频"),
        UnitDetail_Online("单元详情在线播放"),
        UnitDetail_OnDownload("单元详情本地缓存播放"),
        Online("视频详情页面播放视频");
        public String way;
        PlayVideoEnum(String way){
            this.way = way;
        }
    }

    public static enum SelectUnitEntranceEnum {
        IndexVideoList("首页的视频列表中选择单元"),
        SearchResult("搜索结果中选择单元"),
        AttentionUnit("我的关注课程中选择单元"),
        Recommend("推荐位选择单元"),
        SubjectVideoList("栅格化分类下更多视频列表中选择单元"),
        CategoryVideoList("分类的视频列表中选择视频");

        public String entrance;
        SelectUnitEntranceEnum(String way){
            this.entrance = way;
        }
    }

    /**
     * Entry point passed to selectVideo with the video id and name; SelectUnitEntranceEnum does
     * the same job for selectUnit.
     */
    public static enum SelectVideoEntranceEnum {
        RelatedVideo("视频详情页面-相关视频选择视频"),
        RelatedVideoList("相关视频列表中选择视频"),
        SearchResult("搜索结果中选择视频"),
        FavorVideo("收藏视频中选择视频"),
        Recommend("推荐位选择视频"),
        StudyHistory("学习记录中选择视频"),
        IndexVideoList("首页的视频列表中选择视频"),
        SubjectVideoList("栅格化分类下更多视频列表中选择视频"),
        CategoryVideoList("分类的视频列表中选择视频");

        public String entrance;
        SelectVideoEntranceEnum(String way){
            this.entrance = way;
        }
    }

    /**
     * Screen level the search was opened from, for openSearch(OpenSearchEnum).
     */
    public static enum OpenSearchEnum {
        IndexSearch("首页打开搜索"),
        FirstDirectory("首级分类打开搜索"),
        SubCatory("二级以下打开搜索"),
        UnitList("单元列表打开搜索");

        public String entrance;
        OpenSearchEnum(String way){
            this.entrance = way;
        }
    }

    /**
     * Login and subscription state when the subscribe entry is tapped, reported through
     * onSubscriptionViewClick.
     */
    public static enum OpenSubscriptionEnum {
        NotLogin("未登录去订阅"),
        Login("已登录去订阅"),
        LoginHasSubScription("已登录且已有订阅去订阅");

        public String state;
        OpenSubscriptionEnum(String way){
            this.state = way;
        }
    }
}
