package cn.tellarel.wanhuatong_jar;

import java.util.TimerTask;

/**
 * Runs on a timer thread and samples the player position once per tick. While seeking, it counts
 * ticks with and without movement to switch between the forward and stalled phases.
 */
final class PlayerProgressTask
extends TimerTask {
    final VideoPlayer player;

    PlayerProgressTask(VideoPlayer videoPlayer) {
        this.player = videoPlayer;
    }

    @Override
    public final void run() {
        int position = this.player.mediaPlayer.getCurrentPosition();
        synchronized (this) {
            // While preparing, the first position above zero sends 10001 once per tick until the
            // state changes.
            if (this.player.state == VideoPlayer.STATE_PREPARING) {
                if (position > 0) {
                    this.player.handler.sendEmptyMessage(10001);
                }
            } else {
                int n;
                // Duration is reported only while player.duration is still 0 and the media player
                // gives a positive value.
                if (this.player.duration == 0 && this.player.mediaPlayer != null && (n = this.player.mediaPlayer.getDuration()) > 0) {
                    this.player.handler.obtainMessage(10007, n, 0).sendToTarget();
                }
                // n is 1 when the position moved since the previous tick, otherwise 0.
                n = this.player.lastPosition != position ? 1 : 0;
                if (this.player.state == VideoPlayer.STATE_SEEKING) {
                    if (this.player.phase == VideoPlayer.PHASE_FORWARD) {
                        if (n != 0) {
                            VideoPlayer.advanceForward(this.player);
                        } else {
                            ++this.player.forwardTicks;
                        }
                        // The forward phase switches to stalled once forwardTicks exceeds 2 with
                        // no movement.
                        if (n == 0 && this.player.forwardTicks > 2) {
                            VideoPlayer.advanceForward(this.player);
                            this.player.phase = VideoPlayer.PHASE_STALLED;
                            this.player.handler.sendEmptyMessage(10002);
                        }
                    } else if (this.player.phase == VideoPlayer.PHASE_STALLED || this.player.phase == VideoPlayer.PHASE_RECOVER) {
                        if (n != 0) {
                            ++this.player.stallTicks;
                        } else {
                            VideoPlayer.advanceStall(this.player);
                        }
                        // The phase switches back to forward once stallTicks exceeds 2 while the
                        // position keeps moving.
                        if (n != 0 && this.player.stallTicks > 2) {
                            VideoPlayer.advanceStall(this.player);
                            this.player.phase = VideoPlayer.PHASE_FORWARD;
                            this.player.handler.sendEmptyMessage(10004);
                        }
                    }
                }
                // Stored after the comparison above, so the next tick compares against this
                // sample.
                this.player.lastPosition = position;
                if (this.player.state == VideoPlayer.STATE_SEEKING && this.player.phase == VideoPlayer.PHASE_FORWARD) {
                    this.player.handler.obtainMessage(10006, this.player.lastPosition, 0).sendToTarget();
                }
            }
        }
    }
}
