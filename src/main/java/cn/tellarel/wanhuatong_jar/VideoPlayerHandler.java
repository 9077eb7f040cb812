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
        if (player.listener != null)
            if (message == 10001) {
                player.listener.onPlay();
                player.state = VideoPlayer.STATE_STARTED;
            } else if (message == 10002) {
                player.listener.onBufferingStart();
            } else if (message == 10004) {
                player.listener.onBufferingEnd();
                player.state = VideoPlayer.STATE_STARTED;
            } else if (message == 10005) {
                player.listener.onPlay();
                player.state = VideoPlayer.STATE_STARTED;
            } else if (message == 10006) {
                player.listener.onProgressChanged(x);
            } else if (message == 10007) {
                player.duration = x;
                player.listener.onMediaInfo(VideoPlayer.INFO_DURATION);
            } else if (message == 10009) {
                player.listener.onMediaInfo(VideoPlayer.INFO_VIDEO_SIZE);
            } else if (message == 10008) {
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
