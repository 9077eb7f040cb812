/*
 * Turns messages posted to the player screen into changes on its PlayerActivity. A pause message
 * commits a clamped position, and a fresh message updates the progress bar. Code 1002 shows the
 * current network speed, and any other code becomes a state change. Every branch reads and writes
 * the activity's fields and views in place, so the handler works only with the activity it was
 * built for.
 */
package cn.tellarel.wanhuatong_jar;

import android.os.Handler;
import android.os.Message;

/**
 * Runs on the looper of the thread that constructs it and changes activity fields directly.
 */
final class PlayerActivityHandler extends Handler {

    /**
     * Set once in the constructor; each message is applied to this one activity.
     */
    final PlayerActivity activity;

    PlayerActivityHandler(PlayerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == PlayerActivity.MSG_PAUSE) {
            float position = activity.player.getPosition();
            // If the player has not moved from currentPosition, the stored position is pushed
            // forward by seekStep.
            if (activity.currentPosition == position) {
                activity.currentPosition += activity.seekStep;
            }
            // Any running progress timer is cancelled and then cleared through clearProgressTimer
            // before the position is clamped and committed.
            if (activity.progressTimer != null) {
                activity.progressTimer.cancel();
                PlayerActivity.clearProgressTimer(activity);
            }
            float duration = activity.getDuration();
            // Keeps the position inside the media. With duration 60000, a position of 61000
            // becomes 59000, and a negative one becomes 0.
            if (activity.currentPosition > duration) {
                activity.currentPosition = ((int) duration - 1000);
            } else if (activity.currentPosition < 0) {
                activity.currentPosition = 0;
            }
            // finishSeek receives the position after clamping, not the raw value read from the
            // player.
            PlayerActivity.finishSeek(activity, activity.currentPosition);
        } else if (message.what == PlayerActivity.MSG_FRESH) {
            float duration = activity.getDuration();
            // With a zero duration the division would give an infinite or NaN progress, so the
            // message is ignored.
            if (0.0F != duration) {
                // arg1 is a position in the same unit as duration. For example, 30000 / 120000
                // gives 0.25.
                float progress = message.arg1 / duration;
                activity.controls.setProgress(progress);
                // showSeekProgress gets the raw arg1 position, while setProgress above gets the 0
                // to 1 fraction.
                PlayerActivity.showSeekProgress(activity, message.arg1);
            }
        } else if (1002 == message.what) {
            // The speed is read from NetworkSpeedMonitor when the message is handled; the message
            // carries no value of its own.
            activity.controls.showDownloadSpeed(NetworkSpeedMonitor.getSpeed());
        } else {
            // Any other code is passed to setState unchanged, together with arg1.
            activity.setState(message.what, message.arg1);
        }
    }
}
