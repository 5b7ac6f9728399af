/*
 * Copies an update's description, download URL and file MD5 into the given UpdateParams under
 * title, url and md5, plus type "1". It does so only when the URL is non-empty, the update type is
 * not NoNeed, and the DownloadInfo found for that URL does not have k() equal to 2. Each refused
 * case is logged under UpdateConstants.TAG and returns false.
 */
package com.iflytek.autoupdate.e;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.autoupdate.UpdateInfo;
import com.iflytek.autoupdate.UpdateType;
import com.iflytek.autoupdate.a.UpdateConstants;
import com.iflytek.autoupdate.b.DownloadInfo;
import com.iflytek.autoupdate.b.DownloadManager;

public class UpdateHelper {
    // 将更新信息写入下载参数，写入成功返回 true
    public static boolean fillDownloadParams(Context context, UpdateInfo info,
                                             UpdateParams params) {
        boolean isSuccess = false;
        String updateInfo = info.getUpdateInfo();
        String url = info.getDownloadUrl();
        String md5 = info.getFileMd5();
        // A null or zero-length URL fails here before any lookup and leaves params untouched.
        if (!TextUtils.isEmpty(url) && info.getUpdateType() != UpdateType.NoNeed) {
            DownloadInfo downloadInfo = DownloadManager.a(context).a(url);
            // 该地址已有状态为 2 的下载记录时不再写入
            if (downloadInfo != null && downloadInfo.k() == 2) {
                UpdateLog.a(UpdateConstants.TAG, "update version url is null or noneed update");
            } else {
                params.a("title", updateInfo);
                params.a("url", url);
                params.a("md5", md5);
                params.a("type", "1");
                isSuccess = true;
            }
        } else {
            UpdateLog.a(UpdateConstants.TAG, "update version url is null or noneed update");
        }
        return isSuccess;
    }
}
