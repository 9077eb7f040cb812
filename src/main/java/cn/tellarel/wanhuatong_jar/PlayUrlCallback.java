/*
 * Receives the play URL resolved for the request made in PlayerActivity.onResume. A non-blank URL
 * is stored, and playback starts at once if the surface already exists; otherwise
 * SurfaceCallback.surfaceCreated starts it later. A blank URL or a failed request moves the
 * activity to STATE_OVER.
 */
package cn.tellarel.wanhuatong_jar;

import android.util.Log;

final class PlayUrlCallback extends net.tsz.afinal.http.AjaxCallBack<Object> {

    PlayUrlCallback(PlayerActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onSuccess(Object result) {
        super.onSuccess(result);
        activity.playUrl = (String) result;
        if (AppUtils.isNotBlank(activity.playUrl)) {
            // Set before the check so that surfaceCreated can start playback if the surface
            // arrives after the URL.
            activity.playbackStarted = true;
            if (activity.playbackStarted && activity.surfaceReady) {
                activity.controls.setTitle("ccc");
                activity.player.play(activity.playUrl, activity.isIqiyi);
                activity.requestState(PlayerActivity.STATE_PREPARING);
            }
        } else {
            activity.requestState(PlayerActivity.STATE_OVER);
        }
    }

    public final void onFailure(Throwable error, int errorCode, String message) {
        super.onFailure(error, errorCode, message);
        activity.requestState(PlayerActivity.STATE_OVER);
        Log.d("jdoe", "failed" + "   message:" + message);
    }

    final PlayerActivity activity;
}
