/*
 * Handles the partner config response requested in PlayerActivity.onCreate. The JSON body fills a
 * new PlayInfo on the activity with the on flag, the installer URL and a list of StreamItem
 * entries, and the result is handed to the exit panel. If neither of two companion packages is
 * installed and no finished temp.apk is in the cache, the installer download starts into a .temp
 * file, which ApkDownloadCallback renames when it completes.
 */
package cn.tellarel.wanhuatong_jar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConfigCallback extends net.tsz.afinal.http.AjaxCallBack<Object> {

    ConfigCallback(PlayerActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onSuccess(Object result) {
        super.onSuccess(result);
        try {
            // The config object is rebuilt on every response before parsing, so if parsing throws,
            // the activity keeps this partly filled object.
            activity.partnerConfig = new PlayInfo();
            String jsonString = (String) result;
            JSONObject json = new JSONObject(jsonString);
            activity.partnerConfig.recommendOn = JsonHelper.optInt(json, "on");
            activity.partnerConfig.apkUrl = JsonHelper.optString(json, "url", "");
            // Unlike the opt calls above, getJSONArray throws when list is missing, and that skips
            // both the panel update and the download.
            JSONArray children = json.getJSONArray("list");
            int childCount = children.length();

            for (int i = 0; i < childCount; i++) {
                JSONObject child = children.getJSONObject(i);
                StreamItem item = new StreamItem();
                item.name = JsonHelper.optString(child, "name", "");
                item.imageUrl = JsonHelper.optString(child, "img", "");
                item.url = JsonHelper.optString(child, "url", "");
                activity.partnerConfig.streams.add(item);
            }
            activity.exitPanel.setRecommendData(activity.partnerConfig);
            if (!AppUtils.isPackageInstalled(activity.getApplicationContext(),
                    "cn.tellarel.cloudbox")
                    && !AppUtils.isPackageInstalled(
                            activity.getApplicationContext(),
                            "cn.tellarel.cloudbox.app")) {
                if (!AppUtils.hasDownloadedApk(activity
                        .getApplicationContext())) {
                    String cacheDir = activity.getApplicationContext()
                            .getCacheDir().getAbsolutePath();
                    // The .temp name keeps hasDownloadedApk false until ApkDownloadCallback
                    // renames the finished file.
                    String target = cacheDir + "/temp.apk.temp";
                    new net.tsz.afinal.FinalHttp().download(activity.partnerConfig.apkUrl,
                            target, new ApkDownloadCallback(
                                    activity));
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    final PlayerActivity activity;
}
