/*
 * Sends the app's HTTP API calls. Each public method resolves a server path with
 * URLs.getAbsoluteUrl, builds a Gson TypeToken for a ResponseResult of some bean, and hands the
 * path and the caller's form to the private post. post turns the form into a UTF-8 JSON body,
 * records the form on the PeldarioApplication singleton, and sends it through one static
 * AsyncHttpClient, so every call here shares that client and one Gson instance. Replies arrive
 * later at a handler taken from the calling BaseActivity or BaseFragment, which receives the
 * response type and a caller-chosen request key; the payment calls take a ready-made handler
 * instead. One getDownload overload skips post and returns its result directly through ApiClient.
 */
package com.peldario.base.core.base.network;

import android.content.Context;
import android.view.LayoutInflater;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldario.base.core.base.AppException;
import com.peldario.base.core.base.PeldarioApplication;
import com.peldario.base.core.base.Log;
import com.peldario.base.core.base.bean.GetDownload;
import com.peldario.base.core.base.bean.UnitDetail;
import com.peldario.base.core.base.bean.User;
import com.peldario.base.core.base.bean.UserInfo;
import com.peldario.base.core.base.bean.VideoDetails;
import com.peldario.base.core.base.network.http.AsyncHttpClient;
import com.peldario.base.core.base.network.http.ResponseHandlerInterface;
import com.peldario.base.core.base.network.requestForm.RequestFormBase;
import com.peldario.base.core.base.network.response.AddCommentResult;
import com.peldario.base.core.base.network.response.AlipaySignResult;
import com.peldario.base.core.base.network.response.AppLaunchResult;
import com.peldario.base.core.base.network.response.AttentionUnitResult;
import com.peldario.base.core.base.network.response.BannerListData;
import com.peldario.base.core.base.network.response.CategoryListData;
import com.peldario.base.core.base.network.response.CheckInResult;
import com.peldario.base.core.base.network.response.CheeseCouponShopResult;
import com.peldario.base.core.base.network.response.ClickAdsResult;
import com.peldario.base.core.base.network.response.CollectVideoResult;
import com.peldario.base.core.base.network.response.DeleteCollectVideoResult;
import com.peldario.base.core.base.network.response.FeedBackResult;
import com.peldario.base.core.base.network.response.ForgotPwdResult;
import com.peldario.base.core.base.network.response.GetAppListResult;
import com.peldario.base.core.base.network.response.GetCommentDetailResult;
import com.peldario.base.core.base.network.response.GetDownloadedVideoInfoResult;
import com.peldario.base.core.base.network.response.GetFeedbackDetailResult;
import com.peldario.base.core.base.network.response.GetFeedbackListResult;
import com.peldario.base.core.base.network.response.GetHomeCategoryListResult;
import com.peldario.base.core.base.network.response.GetHomeCategoryVideoListResult;
import com.peldario.base.core.base.network.response.GetQQGroupsResult;
import com.peldario.base.core.base.network.response.GetSubscriptionListResult;
import com.peldario.base.core.base.network.response.GetUnionPayTnReult;
import com.peldario.base.core.base.network.response.GetVideoCommentResult;
import com.peldario.base.core.base.network.response.JoinCoursesResult;
import com.peldario.base.core.base.network.response.PeldarioStoreActivityResult;
import com.peldario.base.core.base.network.response.MyCheeseResult;
import com.peldario.base.core.base.network.response.PaySignResult;
import com.peldario.base.core.base.network.response.PlayVideoResult;
import com.peldario.base.core.base.network.response.PraiseCategoryResult;
import com.peldario.base.core.base.network.response.PraiseVideoResult;
import com.peldario.base.core.base.network.response.RedeemCouponResult;
import com.peldario.base.core.base.network.response.ReplyFeedbackResult;
import com.peldario.base.core.base.network.response.SaveSubscriptionResult;
import com.peldario.base.core.base.network.response.SearchVideoResult;
import com.peldario.base.core.base.network.response.ShareVideoResult;
import com.peldario.base.core.base.network.response.SubmitVideoErrorResult;
import com.peldario.base.core.base.network.response.UnitListData;
import com.peldario.base.core.base.network.response.UpdateAgeResult;
import com.peldario.base.core.base.network.response.UpdateAppResult;
import com.peldario.base.core.base.network.response.UpdateAvatarResult;
import com.peldario.base.core.base.network.response.UpdateUserInfoResult;
import com.peldario.base.core.base.network.response.VideoListData;
import com.peldario.base.core.base.network.response.WxPaySignResult;
import com.peldario.base.core.ui.BaseActivity;
import com.peldario.base.core.ui.ShareActivity;
import com.peldario.base.core.ui.WeiboEntryActivity;
import com.peldario.base.core.ui.fragment.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * Has only static members and no per-instance state, so callers invoke its methods on the class;
 * all state lives in the static fields below.
 */
public class AppContext {
	/**
	 * Tag passed to Log.i when post logs each request body.
	 */
	public static String TAG = "AppContext";
	public final static String REQUEST_KEY = "request_key";
	public static final String REQUEST_FORM = "request_form";
	public final static String REQUEST_KEY_PARAM1 = "request_param1";
	public final static String ACTION_NAME = "action_name";
	/**
	 * 网络错误
	 */
	public final static int NET_ERROR = 2;
	public final static int SUCCESS = 1;
	public final static int FAILURE = 0;

	/**
	 * Shared by every request in the class; cancleAllRequest cancels through this same instance,
	 * so it reaches requests started by any method here.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static LayoutInflater inflater;
	/**
	 * Serializes every request form in post; Gson is not tied to a request, so one instance is
	 * reused for all calls.
	 */
	private static Gson gson = new Gson();
	private static RequestHeader requestHeader;


	/**
	 * 取消所有回调
	 * @param context
	 */
	public static void cancleAllRequest(Context context){
		if(client!=null){
			// Cancels the requests the client holds under this Context, passing true as the second
			// argument. The fragment-based methods send getBaseActivity() as the context, so their
			// requests are filed under the host activity and are matched when that activity is
			// passed here.
			client.cancelRequests(context, true);
		}
	}

	/**
	 * Wraps a form as the content of a new RequestData; post sends the bare form, not this
	 * wrapper.
	 */
	private static RequestData getRequestData( RequestFormBase requestForm){
		RequestData requestData = new RequestData();
		requestData.setContent(requestForm);
		return requestData;
	}

	/**
	 * Common sender for every asynchronous call. The steps run in a fixed order: replace a null
	 * form, publish the form to the application, serialize, log, and send. Nothing is returned;
	 * the outcome reaches responseHandler. If the UTF-8 entity cannot be built, the stack trace is
	 * printed and client.post is never reached, so the handler gets no callback for that request.
	 */
	private static void post(String url, RequestFormBase requestForm,
			Context context, ResponseHandlerInterface responseHandler) {
		// checkIn, shareVideo, getMyCheese, clickAd and others pass null. Because null is replaced
		// with a fresh RequestFormBase, the body is still a serialized form and setRequestForm
		// never receives null from this path.
		if (requestForm == null) {
			requestForm = new RequestFormBase();
		}
		// Runs before the send. Each call overwrites the previous value, so with two requests in
		// flight the singleton holds the form of whichever started last, not necessarily the one
		// whose reply arrives next.
		PeldarioApplication.getInstance().setRequestForm(requestForm);
		// Gson writes the form's fields as JSON. The same string is both logged and sent as the
		// body, so the log line shows exactly what went over the wire.
		String entityStr = gson.toJson(requestForm);
		Log.i(TAG, "requestContent: " + entityStr);
		try {
			// The StringEntity constructor with a charset name declares
			// UnsupportedEncodingException, which is why the send sits inside this try; the body
			// bytes are UTF-8 encoded.
			HttpEntity entity = new StringEntity(entityStr, "UTF-8");
			// The fourth argument is passed as null. The Context given here is the one
			// cancleAllRequest later matches against.
			client.post(context, url, entity, null, responseHandler);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fragment-based pattern used below: the host activity is the Context and the fragment
	 * supplies the handler. The trailing false fills the parameter that getUserDetail names
	 * showProgressBar, so this list loads with that flag off.
	 */
	public static void getLatestVideo(RequestFormBase requestForm,BaseFragment baseFragment,String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("video/get_latest_video.aspx");
		// An anonymous TypeToken subclass is needed because ResponseResult<VideoListData> loses
		// its type argument at runtime. getType returns the full parameterized type, so the
		// handler can decode the data as VideoListData and not as an untyped map.
		Type responseType = new TypeToken<ResponseResult<VideoListData>>() {
		}.getType();
		post(absoluteUrl, requestForm, baseFragment.getBaseActivity(),
				baseFragment.getResponseHandler(responseType, requestKey, false));
	}

	/**
	 * Same flow as getLatestVideo, but the reply is typed BannerListData rather than a video list.
	 */
	public static void getRecommendVideo(RequestFormBase requestForm,BaseFragment baseFragment,String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("video/get_recommend_video.aspx");
		Type responseType = new TypeToken<ResponseResult<BannerListData>>() {
		}.getType();
		post(absoluteUrl, requestForm, baseFragment.getBaseActivity(), baseFragment
				.getResponseHandler(responseType,requestKey, false));
	}

	/**
	 * Same shape as getLatestVideo, with the progress flag off and the reply as VideoListData;
	 * only the path differs.
	 */
	public static void gethottestVideo(RequestFormBase requestForm,BaseFragment baseFragment,String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("video/get_hottest_video.aspx");
		Type responseType = new TypeToken<ResponseResult<VideoListData>>() {
		}.getType();
		post(absoluteUrl, requestForm, baseFragment.getBaseActivity(),
				baseFragment.getResponseHandler(responseType,requestKey, false));
	}

	/**
	 * Uses the handler overload that takes a descriptive label before the request key. The label
	 * is a fixed string, and no progress flag is passed.
	 */
	public static void getCategory(RequestFormBase requestForm,BaseFragment baseFragment,
			String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("category/get_category.aspx");
		Type responseType = new TypeToken<ResponseResult<CategoryListData>>() {
		}.getType();
		post(absoluteUrl, requestForm, baseFragment.getBaseActivity(),
				baseFragment.getResponseHandler(responseType, "获取分类列表",requestKey));
	}

	/**
	 * Builds the handler from type and key only; unlike getLatestVideo it does not pass false.
	 */
	public static void getVideoList(RequestFormBase requestForm,
			BaseFragment baseFragment,String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("video/get_video_list.aspx");
		Type responseType = new TypeToken<ResponseResult<VideoListData>>() {
		}.getType();
		post(absoluteUrl, requestForm, baseFragment.getBaseActivity(),
				baseFragment.getResponseHandler(responseType,requestKey));
	}

	/**
	 * Activity-based pattern: the activity is both the Context for post and the source of the
	 * handler. The reply is typed User, the same type register and both thirdpartLogin overloads
	 * use.
	 */
	public static void login(RequestFormBase requestForm,
			BaseActivity baseActivity, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("user/login.aspx");
		Type responseType = new TypeToken<ResponseResult<User>>() {
		}.getType();
		post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
	}

	/**
	 * Fragment-based and typed User like login, so the handler receives the same result class for
	 * both.
	 */
	public static void register(RequestFormBase requestForm,BaseFragment baseFragment,String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("user/register.aspx");
		Type responseType = new TypeToken<ResponseResult<User>>() {
		}.getType();
		post(absoluteUrl, requestForm, baseFragment.getBaseActivity(), baseFragment
				.getResponseHandler(responseType,requestKey));
	}

	/**
	 * The two getUserDetail overloads share a path and the UserInfo type. This activity version
	 * takes no progress flag.
	 */
	public static void getUserDetail(RequestFormBase requestForm,
                                     BaseActivity baseActivity, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("user/get_user_detail.aspx");
		Type responseType = new TypeToken<ResponseResult<UserInfo>>() {
		}.getType();
		post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
	}

	/**
	 * Fragment version in which the caller decides showProgressBar; the flag is forwarded as the
	 * third argument of getResponseHandler.
	 */
	public static void getUserDetail(RequestFormBase requestForm,
			BaseFragment baseFragment, String requestKey,boolean showProgressBar) {
		String absoluteUrl = URLs.getAbsoluteUrl("user/get_user_detail.aspx");
		Type responseType = new TypeToken<ResponseResult<UserInfo>>() {
		}.getType();
		post(absoluteUrl, requestForm, baseFragment.getBaseActivity(), baseFragment
				.getResponseHandler(responseType,requestKey,showProgressBar));
	}

	/**
	 * Typed UpdateUserInfoResult, the class also used by updatePwd and updateUserInfo.
	 */
	public static void updateNickname(RequestFormBase requestForm,
                                      BaseActivity baseActivity, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("user/update_nickname.aspx");
		Type responseType = new TypeToken<ResponseResult<UpdateUserInfoResult>>() {
		}.getType();
		post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
	}
	/**
	 * 获取视频详情
	 * @param requestFrom
	 * @param baseActivity
	 */
	public static void getVideoDetail(RequestFormBase requestFrom,
			BaseActivity baseActivity, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("video/get_video.aspx");
		// VideoDetails comes from the bean package, not the response package, so the reply's data
		// is that bean itself.
		Type responseType = new TypeToken<ResponseResult<VideoDetails>>() {
		}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));

	}

	/**
	 * Typed CollectVideoResult; both unCollectVideo overloads reuse this class for the reverse
	 * action.
	 */
	public static void collectVideo(RequestFormBase requestFrom,
			BaseActivity baseActivity, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("user/collect_video.aspx");
		Type responseType = new TypeToken<ResponseResult<CollectVideoResult>>() {}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType, requestKey));
	}

	/**
	 * The two unCollectVideo overloads send the same request to user/uncollect_video.aspx; only
	 * the Context and the handler source differ.
	 */
	public static void unCollectVideo(RequestFormBase requestFrom,
                                      BaseActivity baseActivity, String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("user/uncollect_video.aspx");
		Type responseType = new TypeToken<ResponseResult<CollectVideoResult>>() {}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType, requestKey));
	}

	/**
	 * Fragment overload. Its request is filed under the host activity from getBaseActivity, not
	 * under the fragment.
	 */
	public static void unCollectVideo(RequestFormBase requestFrom,
			BaseFragment baseFragment, String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("user/uncollect_video.aspx");
		Type responseType = new TypeToken<ResponseResult<CollectVideoResult>>() {}.getType();
		post(absoluteUrl, requestFrom, baseFragment.getBaseActivity(), baseFragment
				.getResponseHandler(responseType, requestKey));
	}

	/**
	 * Returns VideoListData like the fragment list calls, but through an activity handler with
	 * default arguments.
	 */
	public static void getRelatedVideo(RequestFormBase requestFrom,
                                       BaseActivity baseActivity, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("video/get_related_video.aspx");
		Type responseType = new TypeToken<ResponseResult<VideoListData>>() {
		}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
	}

	/**
	 * Typed AddCommentResult; addUnitComment posts to a category path with the same type.
	 */
	public static void addComment(RequestFormBase requestFrom,
                                  BaseActivity baseActivity, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("comment/write_comment.aspx");
		Type responseType = new TypeToken<ResponseResult<AddCommentResult>>() {
		}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
	}

	/**
	 * Shares GetCommentDetailResult with getUnitCommentDetail; only the path differs.
	 */
	public static void getCommentDetail(RequestFormBase requestFrom,
                                        BaseActivity baseActivity, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("comment/get_comment_detail.aspx");
		Type responseType = new TypeToken<ResponseResult<GetCommentDetailResult>>() {
		}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
	}

	/**
	 * GetVideoCommentResult is also the reply type of getUnitCommentList.
	 */
	public static void getVideoComment(RequestFormBase requestFrom,
                                       BaseActivity baseActivity,String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("comment/get_video_comment.aspx");
		Type responseType = new TypeToken<ResponseResult<GetVideoCommentResult>>() {
		}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
	}

	/**
	 * Whatever search fields the caller set travel inside requestFrom; this method adds nothing to
	 * the form.
	 */
	public static void searchVideo(RequestFormBase requestFrom,
                                   BaseActivity baseActivity, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("video/search_video.aspx");
		Type responseType = new TypeToken<ResponseResult<SearchVideoResult>>() {
		}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
	}

	/**
	 * The history list arrives as VideoListData through the fragment's handler.
	 */
	public static void getStudyHistory(RequestFormBase requestFrom,
			BaseFragment baseFragment, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("user/get_study_history.aspx");
		Type responseType = new TypeToken<ResponseResult<VideoListData>>() {
		}.getType();
		post(absoluteUrl, requestFrom, baseFragment.getBaseActivity(), baseFragment
				.getResponseHandler(responseType, requestKey));
	}

	/**
	 * Also typed VideoListData, the same as getStudyHistory.
	 */
	public static void syncHistory(RequestFormBase requestFrom,
			BaseFragment baseFragment, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("user/sync_history.aspx");
		Type responseType = new TypeToken<ResponseResult<VideoListData>>() {
		}.getType();
		post(absoluteUrl, requestFrom, baseFragment.getBaseActivity(), baseFragment
				.getResponseHandler(responseType,requestKey));

	}

	/**
	 * Typed VideoListData like the fetch and sync calls. The three share one result class, so a
	 * caller routing them to one handler needs distinct requestKey values to tell the replies
	 * apart.
	 */
	public static void clearHistory(RequestFormBase requestFrom,
			BaseFragment baseFragment, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("user/clear_history.aspx");
		Type responseType = new TypeToken<ResponseResult<VideoListData>>() {
		}.getType();
		post(absoluteUrl, requestFrom, baseFragment.getBaseActivity(), baseFragment
				.getResponseHandler(responseType,requestKey));

	}

	/**
	 * Favorites decode as VideoListData through the fragment's handler, with no progress flag
	 * passed.
	 */
	public static void getFavorites(RequestFormBase requestFrom,
			BaseFragment baseFragment, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("user/get_favorites.aspx");
		Type responseType = new TypeToken<ResponseResult<VideoListData>>() {
		}.getType();
		post(absoluteUrl, requestFrom, baseFragment.getBaseActivity(), baseFragment
				.getResponseHandler(responseType, requestKey));
	}

	/**
	 * post sends only Gson's JSON of the form as a string entity. Any avatar data must therefore
	 * already be a field of requestFrom; there is no multipart body here.
	 */
	public static void updateAvatar(RequestFormBase requestFrom,
			BaseActivity baseActivity, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("user/update_avatar.aspx");
		Type responseType = new TypeToken<ResponseResult<UpdateAvatarResult>>(){}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
	}

	/**
	 * Typed UpdateUserInfoResult, the class shared with updateNickname and updateUserInfo.
	 */
	public static void updatePwd(RequestFormBase requestFrom,
			BaseActivity baseActivity, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("user/update_password.aspx");
		Type responseType = new TypeToken<ResponseResult<UpdateUserInfoResult>>(){}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
	}

	/**
	 * Has its own UpdateAgeResult type rather than the shared UpdateUserInfoResult.
	 */
	public static void updateAge(RequestFormBase requestFrom,BaseActivity baseActivity,String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("user/update_age.aspx");
		Type responseType = new TypeToken<ResponseResult<UpdateAgeResult>>(){}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
	}

	/**
	 * Typed UpdateUserInfoResult, the class also used by updateNickname and updatePwd.
	 */
	public static void updateUserInfo(RequestFormBase requestFrom,BaseActivity baseActivity,String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("user/update_user_info.aspx");
		Type responseType = new TypeToken<ResponseResult<UpdateUserInfoResult>>(){}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
	}

	/**
	 * Typed FeedBackResult. Listing, reading and replying to feedback are separate calls further
	 * down, each with its own result class.
	 */
	public static void feedback(RequestFormBase requestFrom,BaseActivity baseActivity,String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("system/feedback.aspx");
		Type responseType = new TypeToken<ResponseResult<FeedBackResult>>(){}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
	}

	/**
	 * Sends requestFrom to system/check_update.aspx and decodes UpdateAppResult through the
	 * fragment's handler with default arguments.
	 */
	public static void updateApp(RequestFormBase requestFrom,BaseFragment baseFragment,String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("system/check_update.aspx");
		Type responseType = new TypeToken<ResponseResult<UpdateAppResult>>(){}.getType();
		post(absoluteUrl, requestFrom, baseFragment.getBaseActivity(), baseFragment
				.getResponseHandler(responseType,requestKey));
	}

	/**
	 * Activity call typed ForgotPwdResult; the form carries whatever account fields the caller
	 * set.
	 */
	public static void forgotPwd(RequestFormBase requestFrom,BaseActivity baseActivity,String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("user/forgot_password.aspx");
		Type responseType = new TypeToken<ResponseResult<ForgotPwdResult>>(){}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType, requestKey));
	}

	/**
	 * Passes false as the handler flag, so the launch call runs without the indicator that true
	 * requests.
	 */
	public static void appLaunch(RequestFormBase requestFrom,BaseActivity baseActivity,String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("system/app_launch.aspx");
		Type responseType = new TypeToken<ResponseResult<AppLaunchResult>>(){}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType, requestKey, false));
	}

	/**
	 * Asynchronous overload. The synchronous overload below uses the same path and type.
	 */
	public static void getDownload(RequestFormBase requestFrom,BaseActivity baseActivity,String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("video/get_download_url.aspx");
		Type responseType = new TypeToken<ResponseResult<GetDownload>>(){}.getType();
		post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType, requestKey, false));
	}
	/**
	 * Synchronous overload. Instead of post and a handler, it calls ApiClient.getResponse and
	 * returns the decoded ResponseResult, or throws AppException. Unlike post, it does not replace
	 * a null form: requestFrom is passed on unchanged, null included.
	 */
	public static ResponseResult<GetDownload> getDownload(RequestFormBase requestFrom) throws AppException{
		String absoluteUrl = URLs.getAbsoluteUrl("video/get_download_url.aspx");
		Type responseType = new TypeToken<ResponseResult<GetDownload>>(){}.getType();
		// Follows post's order: the form is published to the application before the request is
		// made.
		PeldarioApplication.getInstance().setRequestForm(requestFrom);
		return ApiClient.getResponse(absoluteUrl, requestFrom, responseType);
	}

    /**
     * Activity call typed GetAppListResult, built with type and key only.
     */
    public static void getAppList(RequestFormBase requestFrom,BaseActivity baseActivity,String requestKey){
        String absoluteUrl = URLs.getAbsoluteUrl("system/get_app_family.aspx");
        Type responseType = new TypeToken<ResponseResult<GetAppListResult>>(){}.getType();
        post(absoluteUrl, requestFrom, baseActivity, baseActivity.getResponseHandler(responseType, requestKey));
    }

    /**
     * Takes no form. The local null becomes an empty RequestFormBase inside post.
     * showLoadingDialog is forwarded as the handler's third argument.
     */
    public static void getMyCheese(BaseFragment fragment,String requestKey,boolean showLoadingDialog){
        RequestFormBase requestForm = null;
        String absoluteUrl = URLs.getAbsoluteUrl("user/my_cheese_coupons.aspx");
        Type responseType = new TypeToken<ResponseResult<MyCheeseResult>>() {}.getType();
        post(absoluteUrl, requestForm, fragment.getBaseActivity(), fragment.getResponseHandler(responseType, requestKey, showLoadingDialog));
    }
    
    @Deprecated
    public static void getAlipaySign(RequestFormBase requestForm,BaseActivity baseActivity,ResponseHandlerInterface responseHandler){
        String absoluteUrl = URLs.getAbsoluteUrl("purchases/alipay_sign.aspx");
        Type responseType = new TypeToken<ResponseResult<AlipaySignResult>>() {}.getType();
        post(absoluteUrl, requestForm, baseActivity, responseHandler);
    }

    /**
     * Sends null as the form, which post turns into an empty one; the reply is typed
     * CheckInResult.
     */
    public static void checkIn(BaseFragment fragment,String requestKey){
        String absoluteUrl = URLs.getAbsoluteUrl("user/check_in.aspx");
        Type responseType = new TypeToken<ResponseResult<CheckInResult>>() {}.getType();
        post(absoluteUrl, null, fragment.getBaseActivity(), fragment.getResponseHandler(responseType, requestKey));
    }

    /**
     * Three shareVideo overloads post an empty form to user/share_video.aspx. This BaseActivity
     * one passes false as the handler flag; the ShareActivity and WeiboEntryActivity ones below
     * use the two-argument getResponseHandler.
     */
    public static void shareVideo(BaseActivity activity,String requestKey){
        String absoluteUrl = URLs.getAbsoluteUrl("user/share_video.aspx");
        Type responseType = new TypeToken<ResponseResult<ShareVideoResult>>() {}.getType();
        post(absoluteUrl, null, activity, activity.getResponseHandler(responseType, requestKey, false));
    }

    /**
     * Overload for ShareActivity, which supplies its own getResponseHandler(Type, String).
     */
    public static void shareVideo(ShareActivity activity,String requestKey){
        String absoluteUrl = URLs.getAbsoluteUrl("user/share_video.aspx");
        Type responseType = new TypeToken<ResponseResult<ShareVideoResult>>() {}.getType();
        post(absoluteUrl, null, activity, activity.getResponseHandler(responseType, requestKey));
    }

    /**
     * Overload for WeiboEntryActivity; same request and type, with that activity as the Context
     * and handler source.
     */
    public static void shareVideo(WeiboEntryActivity activity,String requestKey){
    	String absoluteUrl = URLs.getAbsoluteUrl("user/share_video.aspx");
    	Type responseType = new TypeToken<ResponseResult<ShareVideoResult>>() {}.getType();
    	post(absoluteUrl, null, activity, activity.getResponseHandler(responseType, requestKey));
    }

    /**
     * The coupon fields travel in requestForm; the RedeemCouponResult reply goes to the fragment's
     * handler.
     */
    public static void redeemCoupon(RequestFormBase requestForm,BaseFragment fragment,String requestKey){
    	String absoluteUrl = URLs.getAbsoluteUrl("promotion/redeem_coupon.aspx");
    	Type responseType = new TypeToken<ResponseResult<RedeemCouponResult>>() {}.getType();
    	post(absoluteUrl, requestForm, fragment.getBaseActivity(), fragment.getResponseHandler(responseType, requestKey));
    }
    
    /**
     * The activity and fragment overloads both post to video/play_video.aspx and decode
     * PlayVideoResult.
     */
    public static void playVideo(RequestFormBase requestForm, BaseActivity baseActivity, String requestKey) {
        String absoluteUrl = URLs.getAbsoluteUrl("video/play_video.aspx");
        Type responseType= new TypeToken<ResponseResult<PlayVideoResult>>() {}.getType();
        post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType, requestKey));
    }

    /**
     * Fragment overload; the request is filed under the host activity.
     */
    public static void playVideo(RequestFormBase requestForm, BaseFragment baseFragment, String requestKey) {
        String absoluteUrl = URLs.getAbsoluteUrl("video/play_video.aspx");
        Type responseType= new TypeToken<ResponseResult<PlayVideoResult>>() {}.getType();
        post(absoluteUrl, requestForm, baseFragment.getBaseActivity(), baseFragment.getResponseHandler(responseType, requestKey));
    }
    
    /**
     * Uses the four-argument handler: descriptive label, request key, then false for the progress
     * flag.
     */
    public static void getHomeCategoryList(RequestFormBase requestForm, BaseFragment baseFragment, String requestKey){
    	String absoluteUrl = URLs.getAbsoluteUrl("video/get_home_category_list.aspx");
    	Type responseType = new TypeToken<ResponseResult<GetHomeCategoryListResult>>() {}.getType();
    	post(absoluteUrl, requestForm, baseFragment.getBaseActivity(), baseFragment.getResponseHandler(responseType, "获取首页栅格列表", requestKey, false));
    }
    
    /**
     * This method also passes requestForm to getResponseHandler, between the key and the false
     * flag. If requestForm is null, post substitutes a new form only in its own parameter, so the
     * handler still receives null, not the substituted form.
     */
    public static void getHomeCategoryVideoList(RequestFormBase requestForm, BaseFragment baseFragment, String requestKey){
    	String absoluteUrl = URLs.getAbsoluteUrl("video/get_home_video.aspx");
    	Type responseType = new TypeToken<ResponseResult<GetHomeCategoryVideoListResult>>() {}.getType();
    	post(absoluteUrl, requestForm, baseFragment.getBaseActivity(), baseFragment.getResponseHandler(responseType, "根据首页的分类ID获取分类下的视频列表", requestKey,requestForm, false));
    }

    /**
     * Three-argument handler with false, like getLatestVideo.
     */
    public static void getRaterVideoList(RequestFormBase requestForm, BaseFragment baseFragment, String requestKey){
    	String absoluteUrl = URLs.getAbsoluteUrl("video/get_raster_video.aspx");
    	Type responseType = new TypeToken<ResponseResult<VideoListData>>() {}.getType();
    	post(absoluteUrl, requestForm, baseFragment.getBaseActivity(), baseFragment.getResponseHandler(responseType, requestKey, false));
    }

    /**
     * Overload that puts raterId in the slot the other four-argument calls use for a descriptive
     * label, ahead of requestKey.
     */
    public static void getRaterVideoList(RequestFormBase requestForm, BaseFragment baseFragment, String requestKey,String raterId){
    	String absoluteUrl = URLs.getAbsoluteUrl("video/get_raster_video.aspx");
    	Type responseType = new TypeToken<ResponseResult<VideoListData>>() {}.getType();
    	post(absoluteUrl, requestForm, baseFragment.getBaseActivity(), baseFragment.getResponseHandler(responseType, raterId, requestKey, false));
    }

    /**
     * No form is taken; null is sent through post, which replaces it with an empty form.
     */
    public static void getSubscriptionList(BaseActivity activity,String requestKey){
    	RequestFormBase requestForm = null;
    	String absoluteUrl = URLs.getAbsoluteUrl("subscription/get_subscription_list.aspx");
    	Type responseType = new TypeToken<ResponseResult<GetSubscriptionListResult>>() {}.getType();
    	post(absoluteUrl, requestForm, activity, activity.getResponseHandler(responseType, requestKey));
    }
    
    /**
     * Sends the caller's form and decodes SaveSubscriptionResult through the activity's handler.
     */
    public static void saveSubscription(RequestFormBase requestForm,BaseActivity activity,String requestKey){
    	String absoluteUrl = URLs.getAbsoluteUrl("subscription/user_subscription.aspx");
    	Type responseType = new TypeToken<ResponseResult<SaveSubscriptionResult>>() {}.getType();
    	post(absoluteUrl, requestForm, activity, activity.getResponseHandler(responseType, requestKey));
    }
    
	/**
	 * Activity call typed PraiseVideoResult, built with type and key only.
	 */
	public static void praiseVideo(RequestFormBase requestForm,BaseActivity activity,String requestKey){
		String absoluteUrl= URLs.getAbsoluteUrl("video/praise_video.aspx");
		Type responseType = new TypeToken<ResponseResult<PraiseVideoResult>>() {}.getType();
		post(absoluteUrl, requestForm, activity, activity.getResponseHandler(responseType, requestKey));
	}
	
	/**
	 * Fragment-based, unlike the activity-based collectVideo; the reply is typed
	 * DeleteCollectVideoResult.
	 */
	public static void deleteCollectVideo(RequestFormBase requestForm,BaseFragment fragment,String requestKey){
    	String absoluteUrl = URLs.getAbsoluteUrl("user/delete_collect_video.aspx");
    	Type responseType = new TypeToken<ResponseResult<DeleteCollectVideoResult>>() {}.getType();
    	post(absoluteUrl, requestForm, fragment.getBaseActivity(), fragment.getResponseHandler(responseType, requestKey));
	}
	
	/**
	 * Posts an empty form and decodes CheeseCouponShopResult through the fragment's handler.
	 */
	public static void cheeseCouponShop(BaseFragment fragment,String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("system/cheese_coupon_shop.aspx");
		Type responseType = new TypeToken<ResponseResult<CheeseCouponShopResult>>(){}.getType();
		post(absoluteUrl, null, fragment.getBaseActivity(), fragment.getResponseHandler(responseType, requestKey));
	}
	/**
	 * Takes a caller-supplied handler, as do getAlipaySign, getWxPaySign and getPaySign. These
	 * four are the only sends in the class that do not call getResponseHandler.
	 */
	public static void getUnionPayTn(RequestFormBase requestForm,BaseActivity activity,ResponseHandlerInterface handler){
		String absoluteUrl = URLs.getAbsoluteUrl("purchases/unionpay_sign.aspx");
		Type responseType = new TypeToken<ResponseResult<GetUnionPayTnReult>>(){}.getType();
		post(absoluteUrl, requestForm, activity, handler);
	}
	
	/**
	 * Posts an empty form; the reply is typed GetQQGroupsResult.
	 */
	public static void getQQGroups(BaseActivity activity ,String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("system/get_qq_groups.aspx");
		Type responseType = new TypeToken<ResponseResult<GetQQGroupsResult>>(){}.getType();
		post(absoluteUrl, null, activity, activity.getResponseHandler(responseType, requestKey));
	}
	
	/**
	 * The correction details travel in requestForm; the reply is typed SubmitVideoErrorResult.
	 */
	public static void submitVideoError(RequestFormBase requestForm,BaseActivity baseActivity,String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("video/video_correction.aspx");
		Type responseType = new TypeToken<ResponseResult<SubmitVideoErrorResult>>(){}.getType();
		post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType, requestKey));
	}

	/**
	 * The list, detail and reply calls for feedback each have their own path and result class; all
	 * are activity-based with default handler arguments.
	 */
	public static void getFeedbackList(RequestFormBase requestForm,BaseActivity baseActivity,String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("system/get_feedback_list.aspx");
		Type responseType = new TypeToken<ResponseResult<GetFeedbackListResult>>(){}.getType();
		post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType, requestKey));
	}

	/**
	 * Typed GetFeedbackDetailResult; the form selects which entry is returned.
	 */
	public static void getFeedbackDetail(RequestFormBase requestForm,BaseActivity baseActivity,String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("system/get_feedback_detail.aspx");
		Type responseType = new TypeToken<ResponseResult<GetFeedbackDetailResult>>(){}.getType();
		post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType, requestKey));
	}
	/**
	 * Typed ReplyFeedbackResult; the reply text travels in requestForm.
	 */
	public static void replyFeedback(RequestFormBase requestForm,BaseActivity baseActivity,
			String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("system/reply_feedback.aspx");
		Type responseType = new TypeToken<ResponseResult<ReplyFeedbackResult>>(){}.getType();
		post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType, requestKey));
	}
	/**
	 * Fragment call with the progress flag off, typed GetDownloadedVideoInfoResult.
	 */
	public static void getDownloadedVideoInfo(RequestFormBase requestForm,
			BaseFragment baseFragment, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("video/get_downloaded_video_info.aspx");
		Type responseType = new TypeToken<ResponseResult<GetDownloadedVideoInfoResult>>(){}.getType();
		post(absoluteUrl, requestForm, baseFragment.getBaseActivity(), baseFragment
				.getResponseHandler(responseType,requestKey,false));
	}
    /**
     * Caller-supplied handler; the WxPaySignResult token is built here, and the handler passed in
     * decides how the reply is decoded.
     */
    public static void getWxPaySign(RequestFormBase requestForm,BaseActivity baseActivity,ResponseHandlerInterface responseHandler){
        String absoluteUrl = URLs.getAbsoluteUrl("purchases/wxpay_sign.aspx");
        Type responseType = new TypeToken<ResponseResult<WxPaySignResult>>() {}.getType();
        post(absoluteUrl, requestForm, baseActivity, responseHandler);
    }

    /**
     * Passes true, so unlike the home-page list calls this one turns the handler's flag on; the
     * reply shares UnitListData with getAttentionList.
     */
    public static void getUnitListByCategoryId(RequestFormBase requestForm,BaseFragment baseFragment,String requestKey){
        String absoluteUrl = URLs.getAbsoluteUrl("category/get_unit_list.aspx");
        Type responseType = new TypeToken<ResponseResult<UnitListData>>(){}.getType();
        post(absoluteUrl, requestForm, baseFragment.getBaseActivity(), baseFragment
                .getResponseHandler(responseType, requestKey,true));
    }

    /**
     * Activity call with the flag set to true, typed UnitDetail from the bean package.
     */
    public static void getUnitDetailByUnitId(RequestFormBase requestForm,BaseActivity baseActivity,String requestKey){
        String absoluteUrl = URLs.getAbsoluteUrl("category/get_unit_detail.aspx");
        Type responseType = new TypeToken<ResponseResult<UnitDetail>>(){}.getType();
        post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType, requestKey, true));
    }

    /**
     * Typed PraiseCategoryResult with the flag true.
     */
    public static void praiseCategory(RequestFormBase requestForm,BaseActivity baseActivity,String requestKey){
        String absoluteUrl = URLs.getAbsoluteUrl("category/praise_category.aspx");
        Type responseType = new TypeToken<ResponseResult<PraiseCategoryResult>>(){}.getType();
        post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType, requestKey, true));
    }

    /**
     * collectCategory and unCollectCategory share AttentionUnitResult and both pass true.
     */
    public static void collectCategory(RequestFormBase requestForm,BaseActivity baseActivity,
			String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("user/collect_category.aspx");
		Type responseType = new TypeToken<ResponseResult<AttentionUnitResult>>() {}.getType();
        post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType, requestKey, true));
	}

    /**
     * The reverse of collectCategory, on a separate path with the same result type.
     */
    public static void unCollectCategory(RequestFormBase requestForm,
			BaseActivity baseActivity, String requestKey) {
		String absoluteUrl = URLs.getAbsoluteUrl("user/uncollect_category.aspx");
		Type responseType = new TypeToken<ResponseResult<AttentionUnitResult>>() {}.getType();
        post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType, requestKey, true));
	}

    /**
     * No form; post turns null into an empty form. The flag is true and the reply is UnitListData.
     */
    public static void getAttentionList(BaseFragment fragment, String requestKey) {
        String absoluteUrl = URLs.getAbsoluteUrl("user/get_user_category_favorites.aspx");
        Type responseType= new TypeToken<ResponseResult<UnitListData>>() {}.getType();
        post(absoluteUrl, null, fragment.getBaseActivity(), fragment.getResponseHandler(responseType, requestKey, true));
    }

    /**
     * Uses the labelled handler overload with a fixed label, the key, and true.
     */
    public static void getTodayActivity(BaseFragment fragment, String requestKey) {
        String absoluteUrl = URLs.getAbsoluteUrl("activity/get_today_activity.aspx");
        Type responseType= new TypeToken<ResponseResult<PeldarioStoreActivityResult>>() {}.getType();
        post(absoluteUrl, null, fragment.getBaseActivity(), fragment.getResponseHandler(responseType, "今日活动",requestKey, true));
    }
    
    /**
     * Caller-supplied handler, like the other purchase sign calls.
     */
    public static void getPaySign(RequestFormBase requestForm,BaseActivity baseActivity,
            ResponseHandlerInterface responseHandler){
        String absoluteUrl = URLs.getAbsoluteUrl("purchases/purchases_vip_sign.aspx");
        Type responseType = new TypeToken<ResponseResult<PaySignResult>>() {}.getType();
        post(absoluteUrl, requestForm, baseActivity, responseHandler);
    }

    /**
     * Typed JoinCoursesResult with the flag true.
     */
    public static void joinCourse(RequestFormBase requestForm,BaseActivity baseActivity,String requestKey){
        String absoluteUrl = URLs.getAbsoluteUrl("category/join_course.aspx");
        Type responseType = new TypeToken<ResponseResult<JoinCoursesResult>>(){}.getType();
        post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType, requestKey, true));
    }

    /**
     * Decoded as PaySignResult, the same class openNews uses, with the flag off.
     */
    public static void syncMyCourses(RequestFormBase requestForm,BaseFragment baseFragment,String requestKey){
        String absoluteUrl = URLs.getAbsoluteUrl("user/sync_my_courses.aspx");
        Type responseType = new TypeToken<ResponseResult<PaySignResult>>(){}.getType();
        post(absoluteUrl, requestForm, baseFragment.getBaseActivity(), baseFragment.getResponseHandler(responseType, requestKey, false));
    }

    /**
     * The activity and fragment overloads post to the same path and decode User, as login does.
     */
    public static void thirdpartLogin(RequestFormBase requestForm,BaseActivity baseActivity,String requestKey){
        String absoluteUrl = URLs.getAbsoluteUrl("user/thirdpart_login.aspx");
        Type responseType = new TypeToken<ResponseResult<User>>() {
        }.getType();
        post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
    }
    /**
     * Fragment overload; the request is filed under the host activity.
     */
    public static void thirdpartLogin(RequestFormBase requestForm,BaseFragment baseFragment,String requestKey){
    	String absoluteUrl = URLs.getAbsoluteUrl("user/thirdpart_login.aspx");
    	Type responseType = new TypeToken<ResponseResult<User>>() {
    	}.getType();
    	post(absoluteUrl, requestForm, baseFragment.getBaseActivity(), baseFragment.getResponseHandler(responseType,requestKey));
    }

    /**
     * Category comments reuse GetVideoCommentResult, so the same handling as getVideoComment fits
     * their reply.
     */
    public static void getUnitCommentList(RequestFormBase requestForm,BaseActivity baseActivity,String requestKey){
        String absoluteUrl = URLs.getAbsoluteUrl("comment/get_category_comment.aspx");
        Type responseType = new TypeToken<ResponseResult<GetVideoCommentResult>>() {
        }.getType();
        post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
    }

    /**
     * Typed AddCommentResult, the class addComment uses for video comments.
     */
    public static void addUnitComment(RequestFormBase requestForm,BaseActivity baseActivity,String requestKey){
        String absoluteUrl = URLs.getAbsoluteUrl("comment/write_category_comment.aspx");
        Type responseType = new TypeToken<ResponseResult<AddCommentResult>>() {
        }.getType();
        post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
    }

    /**
     * Typed GetCommentDetailResult, shared with getCommentDetail.
     */
    public static void getUnitCommentDetail(RequestFormBase requestForm,BaseActivity baseActivity,String requestKey){
        String absoluteUrl = URLs.getAbsoluteUrl("comment/get_category_comment_detail.aspx");
        Type responseType = new TypeToken<ResponseResult<GetCommentDetailResult>>() {
        }.getType();
        post(absoluteUrl, requestForm, baseActivity, baseActivity.getResponseHandler(responseType,requestKey));
    }
    /**
     * The activity and fragment overloads post an empty form to user/click_ad.aspx and decode
     * ClickAdsResult.
     */
    public static void clickAd(BaseActivity activity,String requestKey) {
    	RequestFormBase requestForm = null;
    	String absoluteUrl = URLs.getAbsoluteUrl("user/click_ad.aspx");
    	Type responseType = new TypeToken<ResponseResult<ClickAdsResult>>() {}.getType();
    	post(absoluteUrl, requestForm, activity, activity.getResponseHandler(responseType, requestKey));
    }
    /**
     * Fragment overload; the Context is the host activity.
     */
    public static void clickAd(BaseFragment fragment,String requestKey) {
        RequestFormBase requestForm = null;
        String absoluteUrl = URLs.getAbsoluteUrl("user/click_ad.aspx");
        Type responseType = new TypeToken<ResponseResult<ClickAdsResult>>() {}.getType();
        post(absoluteUrl, requestForm, fragment.getBaseActivity(), fragment.getResponseHandler(responseType, requestKey));
    }

    /**
     * Posts to a logger path and decodes PaySignResult with the flag off.
     */
    public static void openNews(RequestFormBase requestForm,BaseFragment fragment,String requestKey){
		String absoluteUrl = URLs.getAbsoluteUrl("logger/view_app_news.aspx");
		Type responseType = new TypeToken<ResponseResult<PaySignResult>>(){}.getType();
		post(absoluteUrl, requestForm, fragment.getBaseActivity(), fragment.getResponseHandler(responseType, requestKey, false));
	}
}
