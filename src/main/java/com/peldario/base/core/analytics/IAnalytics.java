/*
 * Declares the tracking hooks called for user actions: page opens, button clicks, playback,
 * downloads, sharing, store purchases, profile edits, sorting, search and feedback. Many events
 * come in pairs, a no-argument method and an overload taking an id, a name or an Analytics enum,
 * so an implementation must supply both forms. Every method returns void, so callers get nothing
 * back. Event details use the Analytics enums plus ProductEnum and EPayType.
 */
package com.peldario.base.core.analytics;

import com.peldario.base.core.base.bean.ProductEnum;
import com.peldario.base.core.base.pay.EPayType;

public interface IAnalytics {

    /**
     * The no-argument form gives an implementation no entrance; openSearch(OpenSearchEnum) carries
     * it, and both must be implemented.
     */
    public void openSearch();//打开搜索

    public void openSearch(Analytics.OpenSearchEnum entrance);//打开搜索来源

    public void bannerWebShareBtnClick();//点击H5分享按钮

    public void activityPageBackBtnClick();//活动页面回退按钮点击

    public void activityPageGoForwardBtnClick();//活动页面前进按钮点击

    public void activityPageRefreshBtnClick();//活动页面刷新按钮点击

    public void activityPageCancelBtnClick();//活动页面取消按钮点击

    /**
     * Banner events take the item's id and name as Strings, in that order.
     */
    public void onBannerVieoClick(String id, String name);//首页Banner视频点击

    public void onBannerActivityClick(String id, String name);//首页Banner活动点击

    public void onBannerViewClick();//Banner点击

    public void SelectCategory();//选择分类

    /**
     * Unlike the String id and name events, the subject arrives as a bare int id with no name.
     */
    public void subscriptionSubject(int subjectId);//订阅科目

    public void onSubscriptionViewClick(Analytics.OpenSubscriptionEnum state);//点击订阅

    /**
     * Overload of SelectCategory() carrying the chosen category's id and name.
     */
    public void SelectCategory(String id, String name);//选择分类

    public void onHotViewClick();//热点TAB点击

    public void onAttentionUnitClick(String id, String name);//关注课程点击

    public void onUnAttentionUnitClick(String id, String name);//取消关注课程点击

    public void onPraiseVideoClick(String id, String name);//赞赏视频点击

    public void onPraiseUnitClick(String id, String name);//赞赏课程点击

    /**
     * Receives the payment method as an EPayType value rather than a string.
     */
    public void payType(EPayType payType);//支付方式点击

    public void onCheeseStoreItemClick();//芝士商城点击

    public void onProductClick();//商品点击

    /**
     * Argument order is product kind, name, then id, the reverse of the id-then-name order every
     * other id and name event here uses; buyProdect follows the same order.
     */
    public void onProductClick(ProductEnum product, String productName, String productId);//商城商品点击

    public void buyProdect();//商品详情--兑换按钮点击

    public void buyProdect(ProductEnum product, String productName, String productId);//商品详情--兑换按钮点击

    public void onRedeemCouponClick();//兑换券点击

    /**
     * Takes the download page and an int chooseCount; downloadDeleteBtnClick takes the same pair.
     */
    public void downloadChooseAllBtnClick(Analytics.EDownloadPage downloadPage, int chooseCount);//选择全部按钮点击

    public void downloadDeleteBtnClick(Analytics.EDownloadPage downloadPage, int chooseCount);//删除选中文件按钮点击

    public void downloadUnitItemClick(String id, String name);//点击单元跳转到下载界面

    public void downloadEditBtnClick(Analytics.EDownloadPage downloadPage);//编辑按钮点击

    public void downloadSubjectItemClick(String id, String name);//点击学科打开下载界面

    public void downloadCancelBtnClick(Analytics.EDownloadPage downloadPage);//取消按钮点击

    public void downloadActivityDownloadedBtnClick();//下载页面已缓存按钮点击

    public void onUnitDownloadViewClick(String id, String name);//单元下载点击

    public void multiVideoDownloadClick(String id, String name);//多视频下载点击

    public void multiVideoDownloadChooseAllClick();//多视频下载全选点击

    public void multiVideoDownloadCancelChooseAllClick();//多视频下载取消全选点击

    /**
     * Full playback event: entry point, then video id and name; playVideo() is the bare form.
     */
    public void playVideo(Analytics.PlayVideoEnum way, String videoId, String videoName);//播放视频

    public void playVideo();//播放视频

    /**
     * Only the network state is passed here, with no video id or name.
     */
    public void playVideoOnDownload(Analytics.NetWorkStateEnum netState);//缓存列表中视频播放时的网络状态

    public void startDownloadVideo();//启动下载

    public void pauseDownloadVideo();//暂停下载

    /**
     * Adds the download route as an EDownloadType after the id and name.
     */
    public void downloadVideo(String id, String name, Analytics.EDownloadType type);//下载视频

    public void downloadVideo();//下载视频

    public void DownVideoShare();//下载视频后分享

    public void DownVideoCancelShare();//下载视频后取消分享

    public void collectVideo(String id, String name);//收藏视频

    public void collectVideo();//收藏视频

    public void unCollectVideo(String id, String name);//取消收藏视频

    public void unCollectVideo();//取消收藏视频

    public void playNextVideo();//切集功能的下一集播放

    public void playPrevVideo();//切集功能的前一集播放

    public void autoPlayNextVideo();//自动连播功能跳转到下一集播放

    public void selectUnit(Analytics.SelectUnitEntranceEnum entrance, String id, String name);//单元选择

    public void selectVideo(Analytics.SelectVideoEntranceEnum entrance, String id, String name);//视频选择

    /**
     * Same id, name and channel order as share(String, String, ShareChannelEnum), but for a unit;
     * shareWeb takes only the channel.
     */
    public void shareUnit(String id, String name, Analytics.ShareChannelEnum channel);//选择单元分享

    public void selectVideo();//视频选择

    public void share(String id, String name, Analytics.ShareChannelEnum channel);//分享视频

    public void share();//分享视频

    public void shareWeb(Analytics.ShareChannelEnum channel);//分享网页

    public void studyDoneShare();//学习完成分享

    public void studyDoneCancelShare();//学习完成取消分享

    public void showCommentBigPic();//查看评论图片大图

    public void showMoreSearchResult();//查看更多搜索结果

    public void showMe();//查看我自己

    public void onAgeViewClick();//年龄点击

    public void onNickNameViewClick();//个人信息编辑昵称点击

    public void onForgotPwdViewClick();//忘记密码点击

    public void onForgotPwdNextStepBtnClick();//忘记密码下一步点击

    public void onGoRegisterViewClick();//去注册按钮点击

    public void onSexViewClick();//性别点击

    public void onSchoolViewClick();//学校点击

    public void onRegionViewClick();//地区点击

    public void indexSubscriptionItemClick(String name);//首页点击订阅科目

    /**
     * Sort results and the two sortNow button events all pass the sort choice as a plain int
     * sortType.
     */
    public void sortDoneSuccess(int sortType);//排序成功

    public void sortDoneFail(int sortType);//排序失败

    public void sortCancelBtnClickByAlert();//弹窗中取消按钮点击

    public void sortCancelBtnClickByFirstAlert();//首次弹窗中取消按钮点击

    public void sortNowBtnClickByAlert(int sortType);//弹窗中立即排序按钮点击

    public void sortNowBtnClickByFirstAlert(int sortType);//首次弹窗中立即排序按钮点击

    public void topSortBtnClick();//顶部排序按钮点击

    /**
     * Carries how the search started and the keyword text; searchVideo() is the bare form.
     */
    public void searchVideo(Analytics.SearchEnum way, String keyword);//搜索视频

    public void searchVideo();//搜索视频

    public void searchVideoBySearchResult();//从搜索结果中选视频

    public void searchVideoBySearchHistory();//历史记录去搜索

    public void addComment(Analytics.AddCommentEnum addCommentEnum);//添加评论

    /**
     * Takes the video's id and name followed by an err string.
     */
    public void submitVideoError(String videoId, String videoName, String err);//视频提出纠错

    public void videoErrorBtnClick(String id, String name);//视频纠错按钮点击

    public void vipActivityJumpStore();//VIP活动跳转商城

    public void vipActivityBuyProduct(String productName);//VIP活动开通商品

    public void onFreeVideoPlay(String id, String name);//免费视频播放

    public void storeVIPActivityClick(String VIPProductName);//商城会员活动兑换

    public void playVipCenterVoice();//会员中心播放语音

    public void copyCheeseCode();//兑换码复制

    public void goto_cheese_store();//去商城购买

    public void selectDownloadDir(Analytics.DownloadDirEnum dir);//选择下载目录

    public void joinQQGroup(String id, String name);//加入社群

    public void onJoinQQGroupViewClick();//加入QQ群点击

    public void onFollowWechatClick();//关注微信点击

    public void onPeldarioShopViewClick();//商店点击

    public void onPortraitImgViewClick();//点击头像

    public void onLoginViewClick();//点击登录

    public void onRegisterViewClick();//点击注册

    public void onLogoutViewClick();//点击登出

    public void thirdpartLogin(Analytics.ThirdpartLoginEnum type);//第三方登录

    public void onOpenPeldarioWebsiteViewClick();//打开官方网站

    public void onMoreRelatedViewClick();//查看更多相关

    public void onRecommendAPPViewClick();//推荐APP点击

    public void onMePageAttentionItemClick();//“我的关注”课程点击

    public void onFaviconsItemClick();//“我的收藏”item点击

    /**
     * Apps are identified by package name, not by id and name, here and in downloadAPP.
     */
    public void openAPPByRecommendAPP(String packageName);//从推荐APP打开应用

    public void downloadAPP(String packageName);//下载应用

    public void onCheckInViewClick(Analytics.CheckinEnum way);//点击签到

    public void onProfessionViewClick();//职业点击

    public void onSpecialtyViewClick();//专业点击

    public void onSettingItemClick();//点击“设置”

    public void onFeedBackItemClick();//点击“建议反馈”

    public void onGradeAppClick();//APP打分

    public void onCheckUpdateItemClick();//检查更新

    /**
     * The feedback text itself is passed in.
     */
    public void sendFeedBack(String feedBackContent);//提交新的建议反馈

    public void openFeedBackDetail();//打开建议反馈详情

    public void onNewFeedbackBtnClick();//新建反馈按钮点击

    public void updateSchool(String school);//更新学校信息

    public void updateRegion(String region);//更新区域信息

    /**
     * Age arrives as an int, while the school, region, profession and specialty updates pass
     * Strings.
     */
    public void updateAge(int age);//更新年龄信息

    public void updateProfession(String profession);//更新职业

    public void updateSpecialty(String specialty);//更新专业

    /**
     * Gender and portrait-source updates pass Analytics enums instead of free text.
     */
    public void updateSex(Analytics.UpdateSexEnum sexEnum);//更新性别

    public void updatePortraitImage(Analytics.UpdatePortraitEnum way);//头像更新

    public void onUpdatePwdDoneViewClick();//修改密码完成按钮点击

    public void resendEmailViewClick();//重新发送邮件点击

    public void onUdpatePwdViewViewClick();//点击“修改密码”

    public void clearSearchHistory();//点击“清除历史记录”

    public void showMyCheese();//查看我的芝士券

    public void onShowAllCommentClick();//查看全部评论

    /**
     * Receives the entrance as a JoinDiscussionEnum.
     */
    public void onJoinDiscussionClick(Analytics.JoinDiscussionEnum entrance);//参与讨论

    public void feedbackdetailReply();//反馈页面点击回复按钮

    /**
     * Takes no parameters, so which feedback entry was tapped is not passed in.
     */
    public void feedbackListItemClick();//反馈页面点击列表项

}
