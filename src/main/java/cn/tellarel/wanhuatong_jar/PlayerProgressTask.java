/*
 * Polls a VideoPlayer on each timer run and turns its MediaPlayer position into messages on the
 * player's handler, reading and writing the player's fields directly. In STATE_IDLE, any position
 * above 0 posts MSG_PLAY. Otherwise it posts MSG_DURATION while player.duration is 0 and a
 * duration is known. It then updates the counters that move mode between MODE_NORMAL and
 * MODE_STALLED, posting buffering start or end on each switch. MSG_PROGRESS is posted only while
 * the player is started in normal mode.
 */
package cn.tellarel.wanhuatong_jar;

import java.util.TimerTask;

final class PlayerProgressTask
extends TimerTask {
    final VideoPlayer player;

    PlayerProgressTask(VideoPlayer videoPlayer) {
        this.player = videoPlayer;
    }

    @Override
    public final void run() {
        // The position is read before the lock; a move means it differs from the lastPosition
        // stored by the previous run.
        int position = this.player.mediaPlayer.getCurrentPosition();
        synchronized (this) {
            if (this.player.state == VideoPlayer.STATE_IDLE) {
                if (position > 0) {
                    this.player.handler.sendEmptyMessage(VideoPlayer.MSG_PLAY);
                }
            } else {
                int n;
                if (this.player.duration == 0 && this.player.mediaPlayer != null && (n = this.player.mediaPlayer.getDuration()) > 0) {
                    this.player.handler.obtainMessage(VideoPlayer.MSG_DURATION, n, 0).sendToTarget();
                }
                // n is reused as a flag: 1 when the position moved since the previous run.
                n = this.player.lastPosition != position ? 1 : 0;
                if (this.player.state == VideoPlayer.STATE_STARTED) {
                    if (this.player.mode == VideoPlayer.MODE_NORMAL) {
                        if (n != 0) {
                            VideoPlayer.resetBufferRetries(this.player);
                        } else {
                            // With bufferRetries at 0, three still runs in a row give 1, 2, 3, and
                            // the third switches to stalled; a move in between calls
                            // resetBufferRetries instead.
                            ++this.player.bufferRetries;
                        }
                        // The forward phase switches to stalled once bufferRetries exceeds 2 with
                        // no movement.
                        if (n == 0 && this.player.bufferRetries > 2) {
                            VideoPlayer.resetBufferRetries(this.player);
                            this.player.mode = VideoPlayer.MODE_STALLED;
                            this.player.handler.sendEmptyMessage(VideoPlayer.MSG_BUFFERING_START);
                        }
                    } else if (this.player.mode == VideoPlayer.MODE_STALLED || this.player.mode == VideoPlayer.MODE_SEEK_DONE) {
                        if (n != 0) {
                            // Here moving runs are counted, and a still run calls
                            // resetSeekRetries, so three moves in a row are needed to leave the
                            // stall.
                            ++this.player.seekRetries;
                        } else {
                            VideoPlayer.resetSeekRetries(this.player);
                        }
                        // The phase switches back to forward once seekRetries exceeds 2 while the
                        // position keeps moving.
                        if (n != 0 && this.player.seekRetries > 2) {
                            VideoPlayer.resetSeekRetries(this.player);
                            this.player.mode = VideoPlayer.MODE_NORMAL;
                            this.player.handler.sendEmptyMessage(VideoPlayer.MSG_BUFFERING_END);
                        }
                    }
                }
                // Stored after the mode checks so that the next run compares against this
                // position.
                this.player.lastPosition = position;
                if (this.player.state == VideoPlayer.STATE_STARTED && this.player.mode == VideoPlayer.MODE_NORMAL) {
                    this.player.handler.obtainMessage(VideoPlayer.MSG_PROGRESS, this.player.lastPosition, 0).sendToTarget();
                }
            }
        }
    }
}
