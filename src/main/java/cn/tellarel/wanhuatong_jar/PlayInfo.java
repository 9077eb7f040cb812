package cn.tellarel.wanhuatong_jar;

import java.util.ArrayList;

/**
 * The partner's config: the "on" flag of the recommendations, the download URL of the partner
 * app's APK, and the recommended items. streams starts empty, not null.
 */
public final class PlayInfo {
    public int recommendOn;
    public String apkUrl;
    public ArrayList<StreamItem> streams = new ArrayList();
}
