/*
 * Forwards usage events to two analytics SDKs at once, MobclickAgent and TCAgent, behind the
 * IAnalytics interface. Every public method turns one user action into a fixed event id string. It
 * then calls one of two private onEvent overloads: either a bare id, or an id plus a label and a
 * string-to-string parameter map. The only state kept between calls is the Context given at
 * construction, which both SDK calls receive unchanged. Each detailed method builds a fresh map,
 * so no call sees another call's parameters.
 */
package com.peldario.base.core.analytics;

import android.content.Context;

import com.peldario.base.core.base.bean.ProductEnum;
import com.peldario.base.core.base.pay.EPayType;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Many actions have a no-argument overload and a detailed overload that send the same event id.
 * One report then counts the action both with and without details. Event id strings are sent
 * exactly as written, so renaming one splits its history in both SDKs.
 */
public class PeldarioAnalytics implements IAnalytics {

	/**
	 * Passed to every MobclickAgent and TCAgent call. It is assigned once in the constructor and
	 * never replaced, so this instance holds a reference to whatever Context the caller supplies
	 * for as long as the instance lives.
	 */
	private Context mContext;
	
	public PeldarioAnalytics(Context context) {
		mContext = context;
	}
	
	/**
	 * Sends a bare event id to MobclickAgent first and then to TCAgent. Both calls sit in one try
	 * block, so an exception from the first call means the second is not made. Any exception is
	 * printed and swallowed, so the public method that called this always returns normally.
	 */
	private void onEvent(String eventId) {
		 try { 
	            MobclickAgent.onEvent(mContext ,eventId); 
	            TCAgent.onEvent(mContext, eventId);
	        } 
	        catch (Exception e) { 
	            e.printStackTrace(); 
	        } 
	}
	
	/**
	 * MobclickAgent receives only the id and the map, while TCAgent also receives the label. The
	 * label value therefore reaches only TCAgent, and MobclickAgent sees only what is in the map.
	 * Exceptions are handled as in the bare overload: printed, swallowed, and the TCAgent call is
	 * skipped if MobclickAgent throws.
	 */
	private void onEvent(String eventId , String eventLabel , HashMap<String , String> map) {
		try { 
            MobclickAgent.onEvent(mContext ,eventId, map); 
            TCAgent.onEvent(mContext, eventId, eventLabel, map);
        }
        catch (Exception e) { 
            e.printStackTrace(); 
        }
	}
	
	@Override
	public void SelectCategory() {
		onEvent("selectCategory");
	}

	/**
	 * Categories have no enum, so the label repeats the event id and the details live only in the
	 * map. For example, id "7" and name "Math" send the map {categoryId=7, categoryName=Math} with
	 * label selectCategory.
	 */
	@Override
	public void SelectCategory(String categoryId, String categoryName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("categoryId", categoryId);
		umengMap.put("categoryName", categoryName);
		onEvent("selectCategory", "selectCategory", umengMap);
	}

	@Override
	public void selectVideo() {
		onEvent("selectVideo");
	}
	
	/**
	 * The enum's entrance string is both the TCAgent label and the "entrance" map entry, so both
	 * SDKs can split selectVideo by it. entranceEnum is read before onEvent's try block, so a null
	 * enum throws NullPointerException to the caller instead of being swallowed.
	 */
	@Override
	public void selectVideo(Analytics.SelectVideoEntranceEnum entranceEnum, String videoId,
			String videoName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("videoId", videoId);
		umengMap.put("videoName", videoName);
		umengMap.put("entrance", entranceEnum.entrance);
		onEvent("selectVideo", entranceEnum.entrance, umengMap);
	}

	@Override
	public void showMe() {
		onEvent("show_me");
	}

	@Override
	public void playVideo() {
		onEvent("playVideo");
	}

	/**
	 * Same shape as the detailed selectVideo. The enum's way value is the label and also the "way"
	 * map entry, and the map carries the video id and name. A null playVideoEnum throws before
	 * anything is sent.
	 */
	@Override
	public void playVideo(Analytics.PlayVideoEnum playVideoEnum, String videoId,
			String videoName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("videoId", videoId);
		umengMap.put("videoName", videoName);
		umengMap.put("way", playVideoEnum.way);
		onEvent("playVideo", playVideoEnum.way, umengMap);
	}

	@Override
	public void showMyCheese() {
		onEvent("show_my_cheese");
	}

	@Override
	public void downloadVideo() {
		onEvent("download_video");
	}

	/**
	 * Unlike playVideo, the enum value goes only into the "type" map entry, and the label repeats
	 * the event id. TCAgent therefore does not group download_video by type through the label.
	 */
	@Override
	public void downloadVideo(String videoId, String videoName,
			Analytics.EDownloadType eDownloadType) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("videoId", videoId);
		umengMap.put("videoName", videoName);
		umengMap.put("type", eDownloadType.type);
		onEvent("download_video", "download_video", umengMap);
		
	}

	@Override
	public void share() {
		onEvent("share");
	}

	/**
	 * The channel map key here is the upper-case SHARE_CHANNEL, while shareWeb uses "channel".
	 * Report filters must use the key that matches the event. The channel value also serves as the
	 * TCAgent label.
	 */
	@Override
	public void share(String videoId, String videoName,
			Analytics.ShareChannelEnum channel) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("SHARE_CHANNEL", channel.channel);
		umengMap.put("videoId", videoId);
		umengMap.put("videoName", videoName);
		onEvent("share", channel.channel , umengMap);
	}
	
	/**
	 * Mirrors the detailed share, including the SHARE_CHANNEL key and channel label, but records a
	 * unit id and name under the separate event id shareUnit.
	 */
	@Override
	public void shareUnit(String unitId, String unitName,
			Analytics.ShareChannelEnum channel) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("SHARE_CHANNEL", channel.channel);
		umengMap.put("unitId", unitId);
		umengMap.put("unitName", unitName);
		onEvent("shareUnit", channel.channel , umengMap);
	}

	@Override
	public void studyDoneShare() {
		onEvent("study_done_share");
	}

	@Override
	public void studyDoneCancelShare() {
		onEvent("study_done_cancel_share");
	}

	/**
	 * Share prompt outcomes are separate bare events, DownVideoShare/DownVideoCancelShare here and
	 * studyDoneShare/studyDoneCancelShare above, with no parameters.
	 */
	@Override
	public void DownVideoShare() {
		onEvent("down_video_share");
	}

	@Override
	public void DownVideoCancelShare() {
		onEvent("down_video_cancel_share");
	}

	@Override
	public void openSearch() {
		onEvent("open_search");
	}
	
	/**
	 * The entrance value is both the label and the only map entry, so open_search from this
	 * overload differs from the bare overload only by that entrance.
	 */
	@Override
	public void openSearch(Analytics.OpenSearchEnum openSearchEnum) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("entrance", openSearchEnum.entrance);
		onEvent("open_search", openSearchEnum.entrance , umengMap);
	}

	@Override
	public void searchVideo() {
		onEvent("search_video");
	}

	/**
	 * The caller's raw search text goes into search_key unchanged, and the enum's way is the
	 * label. Two searches for "cat" by different ways therefore share a map key but get different
	 * labels.
	 */
	@Override
	public void searchVideo(Analytics.SearchEnum searchEnum, String value) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("search_key", value);
		umengMap.put("way", searchEnum.way);
		onEvent("search_video", searchEnum.way , umengMap);
		
	}

	@Override
	public void onSettingItemClick() {
		onEvent("setting_onclick");
	}

	@Override
	public void onHotViewClick() {
		onEvent("hot_video_onclick");
	}

	/**
	 * Three methods report "bannar_onclick": this bare one and the detailed video and activity
	 * overloads below. Only the detailed ones add a "type" entry and label, which is how reports
	 * tell the banner kinds apart.
	 */
	@Override
	public void onBannerViewClick() {
		onEvent("bannar_onclick");
	}

	@Override
	public void onBannerVieoClick(String videoId, String videoName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("videoId", videoId);
		umengMap.put("videoName", videoName);
		// The type comes from the fixed constant BannerEnum.Video, not from a parameter, so every
		// call through this method gets the same label and type value.
		umengMap.put("type", Analytics.BannerEnum.Video.type);
		onEvent("bannar_onclick", Analytics.BannerEnum.Video.type , umengMap);
	}

	@Override
	public void onBannerActivityClick(String activityName, String activityUrl) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("activityName", activityName);
		umengMap.put("activityUrl", activityUrl);
		// Uses the BannerEnum.Activity constant for both label and type, and records the
		// activity's name and URL as given.
		umengMap.put("type", Analytics.BannerEnum.Activity.type);
		onEvent("bannar_onclick", Analytics.BannerEnum.Activity.type , umengMap);
	}

	@Override
	public void onRedeemCouponClick() {
		onEvent("redeem_coupon_onclick");
	}

	@Override
	public void onRecommendAPPViewClick() {
		onEvent("recommendappview_onclick");
	
	}

	/**
	 * The recommended-app events use the lower-case key "appname" with the id as label. The app
	 * name is therefore visible only as a map value.
	 */
	@Override
	public void downloadAPP(String appName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("appname", appName);
		onEvent("download_app", "download_app" , umengMap);
	}

	/**
	 * Same map layout as downloadAPP, so download and open counts for one app name can be compared
	 * under the shared key "appname".
	 */
	@Override
	public void openAPPByRecommendAPP(String appName) {
		HashMap<String , String> appMap = new HashMap<String, String>();
		appMap.put("appname", appName);
		onEvent("open_app" , "open_app" , appMap);
	}

	@Override
	public void onProductClick() {
		onEvent("product_click");
	}
	
	/**
	 * getProductType() is called twice, once for the map and once for the label. Both values come
	 * from the same eProduct, and a null eProduct throws before onEvent is reached.
	 */
	@Override
	public void onProductClick(ProductEnum eProduct, String productId,String productName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("productId", productId);
		umengMap.put("productName", productName);
		umengMap.put("productType", eProduct.getProductType());
		onEvent("product_click" , eProduct.getProductType() , umengMap);
	}
	
	@Override
	public void buyProdect() {
		onEvent("buy_product");
	}

	/**
	 * Identical layout to the detailed onProductClick but under buy_product. A product's click and
	 * buy events therefore carry matching productId, productName and productType entries.
	 */
	@Override
	public void buyProdect(ProductEnum eProduct, String productId,String productName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("productId", productId);
		umengMap.put("productName", productName);
		umengMap.put("productType", eProduct.getProductType());
		onEvent("buy_product" , eProduct.getProductType() , umengMap);
	}

	@Override
	public void collectVideo() {
		onEvent("collectVideo");
	}

	@Override
	public void collectVideo(String videoId, String videoName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("videoId", videoId);
		umengMap.put("videoName", videoName);
		onEvent("collectVideo" , "collectVideo" , umengMap);
	}

	/**
	 * Both unCollectVideo overloads send the event id "canleCollectVideo". The id differs from the
	 * method name, and it is the string that reports key on.
	 */
	@Override
	public void unCollectVideo() {
		onEvent("canleCollectVideo");

	}

	@Override
	public void unCollectVideo(String videoId, String videoName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("videoId", videoId);
		umengMap.put("videoName", videoName);
		onEvent("canleCollectVideo" , "canleCollectVideo" , umengMap);
	}

	@Override
	public void onFaviconsItemClick() {
		onEvent("faviconsItem_click");
	}

	@Override
	public void onFeedBackItemClick() {
		onEvent("feedbackItem_click");
	}

	@Override
	public void onNewFeedbackBtnClick() {
		onEvent("new_feedback_btn_click");
	}

	@Override
	public void feedbackListItemClick() {
		onEvent("feedbackListItemClick");
	}

	@Override
	public void feedbackdetailReply() {
		onEvent("feedbackdetailReply");
	}

	/**
	 * The caller's feedbackType string is used as the label directly, not taken from an enum.
	 * Every distinct string passed in becomes its own TCAgent label.
	 */
	@Override
	public void sendFeedBack(String feedbackType) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("feedbackType", feedbackType);
		onEvent("sendfeedback" , feedbackType , umengMap);
	}

	@Override
	public void openFeedBackDetail() {
		onEvent("openFeedBackDetail");
	}

	/**
	 * Only the directory name from the enum is sent, in the map. The label repeats the event id,
	 * so TCAgent does not split by directory through the label.
	 */
	@Override
	public void selectDownloadDir(Analytics.DownloadDirEnum downloadDir) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("dirName", downloadDir.dirName);
		onEvent("selectDownloadDir" , "selectDownloadDir" , umengMap);
	}

	@Override
	public void onCheckUpdateItemClick() {
		onEvent("checkUpdateItem_click");
	}

	@Override
	public void onFollowWechatClick() {
		onEvent("followWechat_click");
	}

	@Override
	public void onGradeAppClick() {
		onEvent("gradeApp_click");
	}

	@Override
	public void onOpenPeldarioWebsiteViewClick() {
		onEvent("openPeldarioWebsiteView_click");
	}

	@Override
	public void onJoinQQGroupViewClick() {
		onEvent("joinQQGroupView_click");
	}
	
	/**
	 * Records the group name and number as separate map entries under joinQQGroup, while the label
	 * stays fixed.
	 */
	@Override
	public void joinQQGroup(String qqGroupName , String qqGroupNumber) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("qqGroupName", qqGroupName);
		umengMap.put("qqGroupNumber", qqGroupNumber);
		onEvent("joinQQGroup" , "joinQQGroup" , umengMap);
	}

	@Override
	public void onLoginViewClick() {
		onEvent("loginView_click");
	}

	@Override
	public void onGoRegisterViewClick() {
		onEvent("goRegisterView_click");
	}

	@Override
	public void onRegisterViewClick() {
		onEvent("registerView_click");
	}

	@Override
	public void onForgotPwdViewClick() {
		onEvent("forgotPwdView_click");
	}

	@Override
	public void onForgotPwdNextStepBtnClick() {
		onEvent("forgotPwdNextStepBtn_click");
	}

	@Override
	public void resendEmailViewClick() {
		onEvent("resendEmailView_click");
	}

	@Override
	public void pauseDownloadVideo() {
		onEvent("pauseDownloadVideo");
	}

	@Override
	public void startDownloadVideo() {
		onEvent("startDownloadVideo");
	}
	
	/**
	 * The enum's state string is the label and the "state" map entry, so playVideoOnDownload is
	 * split by network state in both SDKs.
	 */
	@Override
	public void playVideoOnDownload(Analytics.NetWorkStateEnum netWorkStateEnum) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("state", netWorkStateEnum.state);
		onEvent("playVideoOnDownload" , netWorkStateEnum.state , umengMap);
	}

	/**
	 * The map key is "way", but the value comes from the enum field checkinWay. The same value is
	 * also the label.
	 */
	@Override
	public void onCheckInViewClick(Analytics.CheckinEnum checkinEnum) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("way", checkinEnum.checkinWay);
		onEvent("checkInView_click" , checkinEnum.checkinWay , umengMap);
		
	}

	@Override
	public void onUdpatePwdViewViewClick() {
		onEvent("udpatePwdViewView_click");
	}

	@Override
	public void onUpdatePwdDoneViewClick() {
		onEvent("updatePwdDoneView_click");
	}
	
	@Override
	public void onPortraitImgViewClick() {
		onEvent("portraitImgView_click");
	}

	@Override
	public void updatePortraitImage(Analytics.UpdatePortraitEnum updatePortraitEnum) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("way", updatePortraitEnum.way);
		onEvent("updatePortraitImage" , updatePortraitEnum.way , umengMap);
	}

	@Override
	public void onNickNameViewClick() {
		onEvent("nickNameView_click");
	}

	@Override
	public void onSexViewClick() {
		onEvent("sexView_click");
	}

	/**
	 * The enum's sex value appears only in the map. The label repeats the event id, as it does for
	 * the other profile update events below.
	 */
	@Override
	public void updateSex(Analytics.UpdateSexEnum updateSexEnum) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("sex", updateSexEnum.sex);
		onEvent("updateSex" , "updateSex" , umengMap);
	}

	@Override
	public void onAgeViewClick() {
		onEvent("ageView_click");
	}

	/**
	 * The int is turned into its decimal string before sending. For example, 18 becomes "18" and
	 * -1 becomes "-1", since no range check is made.
	 */
	@Override
	public void updateAge(int age) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("age", String.valueOf(age));
		onEvent("updateAge" , "updateAge" , umengMap);
	}

	@Override
	public void onRegionViewClick() {
		onEvent("regionView_click");
	}

	/**
	 * The event id sent is "udpateRegion", spelled as written here and unlike the method name.
	 * Reports must use that exact string.
	 */
	@Override
	public void updateRegion(String region) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("region", region);
		onEvent("udpateRegion" , "udpateRegion" , umengMap);
	}

	@Override
	public void onSchoolViewClick() {
		onEvent("schoolView_click");
	}

	@Override
	public void updateSchool(String school) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("school", school);
		onEvent("updateSchool" , "updateSchool" , umengMap);
	}

	@Override
	public void onSpecialtyViewClick() {
		onEvent("specialtyView_click");
	}

	@Override
	public void updateSpecialty(String specialty) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("specialty", specialty);
		onEvent("updateSpecialty" , "updateSpecialty" , umengMap);
	}

	@Override
	public void onProfessionViewClick() {
		onEvent("professionView_click");
	}

	@Override
	public void updateProfession(String profession) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("profession", profession);
		onEvent("updateProfession" , "updateProfession" , umengMap);
	}

	@Override
	public void onLogoutViewClick() {
		onEvent("logoutView_click");
	}

	/**
	 * The subscription enum's state is both label and map entry, following the same pattern as
	 * playVideoOnDownload.
	 */
	@Override
	public void onSubscriptionViewClick(Analytics.OpenSubscriptionEnum openSubscriptionEnum) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("state", openSubscriptionEnum.state);
		onEvent("subscriptionView_click" , openSubscriptionEnum.state , umengMap);
	}

	@Override
	public void searchVideoBySearchHistory() {
		onEvent("searchVideoBySearchHistory");
	}

	@Override
	public void searchVideoBySearchResult() {
		onEvent("searchVideoBySearchResult");
	}

	@Override
	public void clearSearchHistory() {
		onEvent("clearSearchHistory");
	}

	@Override
	public void showMoreSearchResult() {
		onEvent("showMoreSearchResult");
	}

	/**
	 * The count is sent as a decimal string, so 3 subscriptions become subscriptionCount="3". A
	 * count of 0 is still reported as an event.
	 */
	@Override
	public void subscriptionSubject(int subscriptionCount) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("subscriptionCount", String.valueOf(subscriptionCount));
		onEvent("subscriptionSubject" , "subscriptionSubject" , umengMap);
	}

	@Override
	public void onPraiseVideoClick(String videoId, String videoName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("videoId", videoId);
		umengMap.put("videoName", videoName);
		onEvent("praiseVideo_click" , "praiseVideo_click" , umengMap);
	}

	@Override
	public void onMoreRelatedViewClick() {
		onEvent("moreRelatedView_click");
	}

	@Override
	public void onShowAllCommentClick() {
		onEvent("showAllComment_click");
	}

	@Override
	public void onJoinDiscussionClick(Analytics.JoinDiscussionEnum joinDiscussionEnum) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("entrance", joinDiscussionEnum.entrance);
		onEvent("joinDiscussion_click" , joinDiscussionEnum.entrance , umengMap);
	}

	@Override
	public void addComment(Analytics.AddCommentEnum addCommentEnum) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("way", addCommentEnum.way);
		onEvent("addComment" , addCommentEnum.way , umengMap);
	}

	@Override
	public void onPeldarioShopViewClick() {
		onEvent("peldarioShopView_click");
	}

	/**
	 * EPayType's type_zh field is both the label and the "type" value, so pay_type reports are
	 * grouped by that string.
	 */
	@Override
	public void payType(EPayType ePayType) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("type", ePayType.type_zh);
		onEvent("pay_type" , ePayType.type_zh , umengMap);
	}

	@Override
	public void downloadSubjectItemClick(String subjectId, String subjectName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("subjectId", subjectId);
		umengMap.put("subjectName", subjectName);
		onEvent("downloadSubjectItemClick" , "downloadSubjectItemClick" , umengMap);
	}

	@Override
	public void downloadUnitItemClick(String unitId, String unitName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("unitId", unitId);
		umengMap.put("unitName", unitName);
		onEvent("downloadUnitItemClick" , "downloadUnitItemClick" , umengMap);
	}

	/**
	 * The edit and cancel buttons use the page value as the label. The delete and choose-all
	 * events below keep the event id as the label and put the page only in the map.
	 */
	@Override
	public void downloadEditBtnClick(Analytics.EDownloadPage eDownloadPage) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("page", eDownloadPage.page);
		onEvent("downloadEditBtnClick" , eDownloadPage.page , umengMap);
	}

	/**
	 * Sends both the page and the selected video count. For example, 5 videos on a page gives
	 * videoCount="5" beside that page's value.
	 */
	@Override
	public void downloadDeleteBtnClick(Analytics.EDownloadPage eDownloadPage,int videoCount) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("page", eDownloadPage.page);
		umengMap.put("videoCount", String.valueOf(videoCount));
		onEvent("downloadDeleteBtnClick" , "downloadDeleteBtnClick" , umengMap);
	}

	@Override
	public void downloadChooseAllBtnClick(Analytics.EDownloadPage eDownloadPage,int videoCount) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("page", eDownloadPage.page);
		umengMap.put("videoCount", String.valueOf(videoCount));
		onEvent("downloadChooseAllBtnClick" , "downloadChooseAllBtnClick" , umengMap);
	}

	@Override
	public void downloadCancelBtnClick(Analytics.EDownloadPage eDownloadPage) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("page", eDownloadPage.page);
		onEvent("downloadCancelBtnClick" , eDownloadPage.page , umengMap);
	}

	/**
	 * The first-alert and later-alert sort prompts are kept as separate event ids. Each "now"
	 * choice records the video count, while each cancel is a bare event.
	 */
	@Override
	public void sortNowBtnClickByFirstAlert(int videoCount) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("videoCount", String.valueOf(videoCount));
		onEvent("sortNowBtnClickByFirstAlert" , "sortNowBtnClickByFirstAlert" , umengMap);
	}

	@Override
	public void sortCancelBtnClickByFirstAlert() {
		onEvent("sortCancelBtnClickByFirstAlert");
	}

	@Override
	public void sortNowBtnClickByAlert(int videoCount) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("videoCount", String.valueOf(videoCount));
		onEvent("sortNowBtnClickByAlert" , "sortNowBtnClickByAlert" , umengMap);
	}

	@Override
	public void sortCancelBtnClickByAlert() {
		onEvent("sortCancelBtnClickByAlert");
	}

	@Override
	public void topSortBtnClick() {
		onEvent("topSortBtnClick");
	}

	/**
	 * Success and failure counts go to two separate events, sortDoneSuccess and sortDoneFail, each
	 * with a single count entry, rather than to one combined event.
	 */
	@Override
	public void sortDoneSuccess(int successCount) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("successCount", String.valueOf(successCount));
		onEvent("sortDoneSuccess" , "sortDoneSuccess" , umengMap);
	}

	@Override
	public void sortDoneFail(int failCount) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("failCount", String.valueOf(failCount));
		onEvent("sortDoneFail" , "sortDoneFail" , umengMap);
	}

	@Override
	public void bannerWebShareBtnClick() {
		onEvent("bannerWebShareBtnClick");
	}

	/**
	 * Uses the lower-case key "channel", unlike SHARE_CHANNEL in share and shareUnit. The channel
	 * value is also the label.
	 */
	@Override
	public void shareWeb(Analytics.ShareChannelEnum shareChannelEnum) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("channel", shareChannelEnum.channel);
		onEvent("shareWeb" , shareChannelEnum.channel , umengMap);
	}

	@Override
	public void activityPageGoForwardBtnClick() {
		onEvent("activityPageGoForwardBtnClick");
	}

	@Override
	public void activityPageBackBtnClick() {
		onEvent("activityPageBackBtnClick");
	}

	@Override
	public void activityPageRefreshBtnClick() {
		onEvent("activityPageRefreshBtnClick");
	}

	@Override
	public void activityPageCancelBtnClick() {
		onEvent("activityPageCancelBtnClick");
	}

	@Override
	public void showCommentBigPic() {
		onEvent("showCommentBigPic");
	}

	@Override
	public void videoErrorBtnClick(String videoId, String videoName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("videoId", videoId);
		umengMap.put("videoName", videoName);
		onEvent("videoErrorBtnClick" , "videoErrorBtnClick" , umengMap);
	}
	
	/**
	 * Adds the caller's error type string to the video id and name, while the label stays the
	 * event id.
	 */
	@Override
	public void submitVideoError(String videoId, String videoName ,String videoErrorType) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("videoId", videoId);
		umengMap.put("videoName", videoName);
		umengMap.put("videoErrorType", videoErrorType);
		onEvent("submitVideoError" , "submitVideoError" , umengMap);
	}


	@Override
	public void playNextVideo() {
		onEvent("playNextVideo");
	}

	@Override
	public void autoPlayNextVideo() {
		onEvent("autoPlayNextVideo");
	}

	@Override
	public void playPrevVideo() {
		onEvent("playPrevVideo");
	}
	
	/**
	 * Like the detailed selectVideo: the entrance string is both label and map entry, with the
	 * unit id and name added beside it.
	 */
	@Override
	public void selectUnit(Analytics.SelectUnitEntranceEnum entranceEnum, String unitId, String unitName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("unitId", unitId);
		umengMap.put("unitName", unitName);
		umengMap.put("entrance", entranceEnum.entrance);
		onEvent("selectUnit" , entranceEnum.entrance , umengMap);
		
	}

	@Override
	public void onPraiseUnitClick(String unitId, String unitName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("unitId", unitId);
		umengMap.put("unitName", unitName);
		onEvent("onPraiseUnitClick" , "onPraiseUnitClick" , umengMap);

	}

	@Override
	public void onAttentionUnitClick(String unitId, String unitName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("unitId", unitId);
		umengMap.put("unitName", unitName);
		onEvent("onAttentionUnitClick" , "onAttentionUnitClick" , umengMap);
	}

	@Override
	public void onUnAttentionUnitClick(String unitId, String unitName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("unitId", unitId);
		umengMap.put("unitName", unitName);
		onEvent("onUnAttentionUnitClick" , "onUnAttentionUnitClick" , umengMap);

	}

	@Override
	public void onUnitDownloadViewClick(String unitId, String unitName) {
	    HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("unitId", unitId);
		umengMap.put("unitName", unitName);
		onEvent("onUnitDownloadViewClick" , "onUnitDownloadViewClick" , umengMap);
	}

	/**
	 * Records the video id and name of a free play under onFreeVideoPlay, separate from the
	 * general playVideo events.
	 */
	@Override
	public void onFreeVideoPlay(String videoId, String videoName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("videoId", videoId);
		umengMap.put("videoName", videoName);
		onEvent("onFreeVideoPlay" , "onFreeVideoPlay" , umengMap);
	}

	@Override
	public void multiVideoDownloadChooseAllClick() {
		onEvent("multiVideoDownloadChooseAllClick");
	}

	@Override
	public void multiVideoDownloadCancelChooseAllClick() {
		onEvent("multiVideoDownloadCancelChooseAllClick");
	}

	@Override
	public void multiVideoDownloadClick(String unitId, String unitName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("unitId", unitId);
		umengMap.put("unitName", unitName);
		onEvent("multiVideoDownloadClick" , "multiVideoDownloadClick" , umengMap);
	}

	@Override
	public void onMePageAttentionItemClick() {
		onEvent("onMePageAttentionItemClick");
	}

	@Override
	public void storeVIPActivityClick(String activityName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("activityName", activityName);
		onEvent("storeVIPActivityClick" , "storeVIPActivityClick" , umengMap);
	}

	@Override
	public void vipActivityJumpStore() {
		onEvent("vipActivityJumpStore");
	}

	@Override
	public void vipActivityBuyProduct(String productName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("productName", productName);
		onEvent("vipActivityBuyProduct" , "vipActivityBuyProduct" , umengMap);
	}

	@Override
	public void indexSubscriptionItemClick(String categoryName) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("categoryName", categoryName);
		onEvent("indexSubscriptionItemClick" , "indexSubscriptionItemClick" , umengMap);
	}

	/**
	 * The map key is the lower-case "logintype", filled from the enum's loginType. The label
	 * repeats the event id, so TCAgent does not split by login type through the label.
	 */
	@Override
	public void thirdpartLogin(Analytics.ThirdpartLoginEnum loginEnum) {
		HashMap<String , String> umengMap = new HashMap<String, String>();
		umengMap.put("logintype", loginEnum.loginType);
		onEvent("thirdpartLogin" , "thirdpartLogin" , umengMap);
	}

	@Override
	public void downloadActivityDownloadedBtnClick() {
		onEvent("downloadActivityDownloadedBtnClick");
	}

	@Override
	public void onCheeseStoreItemClick() {
		onEvent("onCheeseStoreItemClick");
	}
	/**
	 * The last few events are bare ids. For goto_cheese_store, the method name and the event id
	 * string are the same text.
	 */
	@Override
	public void playVipCenterVoice() {
		onEvent("playVipCenterVoice");
	}
	@Override
	public void copyCheeseCode() {
		onEvent("copyCheeseCode");
	}
	@Override
	public void goto_cheese_store() {
		onEvent("goto_cheese_store");
	}
}
