/*
 * Finishes the installer download started by ConfigCallback: the completed file, saved under a
 * .temp name, is renamed to temp.apk in the cache directory, which is the name
 * AppUtils.hasDownloadedApk checks for.
 */
package cn.tellarel.wanhuatong_jar;

import java.io.File;

final class ApkDownloadCallback extends net.tsz.afinal.http.AjaxCallBack {

    ApkDownloadCallback(PlayerActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onSuccess(Object result) {
        File file = (File) result;
        super.onSuccess(file);
        File tempFile = new File(activity.getApplicationContext()
                .getCacheDir().getAbsolutePath()
                + "/temp.apk");
        file.renameTo(tempFile);
    }

    final PlayerActivity activity;
}
