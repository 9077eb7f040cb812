/*
 * Stand-in for the umeng analytics agent (MobclickAgent), which reports each screen's resume and
 * pause to an analytics service. That service can't be had here, so the calls are accepted and
 * nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
