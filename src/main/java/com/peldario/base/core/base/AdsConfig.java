/*
 * Holds the ad placement IDs for the aggregated ad SDK as public static strings that any code can
 * read or reassign.
 */
package com.peldario.base.core.base;

public class AdsConfig {
		// 讯飞聚合广告配置
		public static String XUNFEI_BANNER_ID = "XUNFEI_BANNER_ID_PLACEHOLDER";
		public static String XUNFEI_RECOMMEND_BANNER_ID = "XUNFEI_RECOMMEND_BANNER_ID_PLACEHOLDER";
		public static String XUNFEI_INTERSTITIAL_ID = "XUNFEI_INTERSTITIAL_ID_PLACEHOLDER";
		public static String XUNFEI_FULL_ID = "XUNFEI_FULL_ID_PLACEHOLDER";

}
