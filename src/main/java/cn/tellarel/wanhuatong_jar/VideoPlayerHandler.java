/*
 * Forwards playback events from VideoPlayer to its listener on the handler's thread, and keeps the
 * player's state and duration in step with them. msg.what picks the event, and arg1 carries its
 * number, such as a progress position or the duration. Codes that match no branch are dropped.
 */
package cn.tellarel.wanhuatong_jar;

import android.os.Handler;
import android.os.Message;

final class VideoPlayerHandler extends Handler {

    VideoPlayerHandler(VideoPlayer player) {
        super();
        this.player = player;
    }

    public final void handleMessage(Message msg) {
        int message = msg.what;
        int x = msg.arg1;
        // Without a listener every message is dropped, including the state and duration updates
        // that the branches below make.
        if (player.listener != null)
            if (message == VideoPlayer.MSG_PLAY) {
                player.listener.onPlay();
                player.state = VideoPlayer.STATE_STARTED;
            } else if (message == VideoPlayer.MSG_BUFFERING_START) {
                player.listener.onBufferingStart();
            } else if (message == VideoPlayer.MSG_BUFFERING_END) {
                player.listener.onBufferingEnd();
                player.state = VideoPlayer.STATE_STARTED;
            } else if (message == VideoPlayer.MSG_START) {
                player.listener.onPlay();
                player.state = VideoPlayer.STATE_STARTED;
            } else if (message == VideoPlayer.MSG_PROGRESS) {
                player.listener.onProgressChanged(x);
            } else if (message == VideoPlayer.MSG_DURATION) {
                player.duration = x;
                player.listener.onMediaInfo(VideoPlayer.INFO_DURATION);
            } else if (message == VideoPlayer.MSG_VIDEO_SIZE) {
                player.listener.onMediaInfo(VideoPlayer.INFO_VIDEO_SIZE);
            } else if (message == VideoPlayer.MSG_COMPLETE) {
                // The player is released before the listener hears of the end. completeNormally
                // then chooses onCompletion or onFailure. It is reset to true afterwards, so a
                // failure flag covers one completion only.
                player.release();
                if (player.completeNormally) {
                    player.listener.onCompletion();
                } else {
                    player.listener.onFailure();
                }
                player.completeNormally = true;
                player.state = VideoPlayer.STATE_IDLE;
            }
    }

    final VideoPlayer player;
}
