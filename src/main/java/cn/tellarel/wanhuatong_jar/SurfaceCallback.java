/*
 * Tracks whether the video surface exists, using the activity's surfaceReady flag. Playback needs
 * both the surface and a fetched URL, and whichever of surfaceCreated and
 * PlayUrlCallback.onSuccess happens second starts the player and moves to STATE_PREPARING.
 */
package cn.tellarel.wanhuatong_jar;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback {

    SurfaceCallback(PlayerActivity activity) {
        this.activity = activity;
    }

    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        activity.surfaceReady = true;
        if (activity.playbackStarted && activity.surfaceReady) {
            activity.controls.setTitle("ccc");
            activity.player.play(activity.playUrl, activity.isIqiyi);
            activity.requestState(PlayerActivity.STATE_PREPARING);
        }

    }

    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        activity.surfaceReady = false;
    }

    final PlayerActivity activity;
}
