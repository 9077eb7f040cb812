package cn.tellarel.wanhuatong_jar;

/**
 * Receiver for playback events; onSeek gets the target position.
 */
public interface PlaybackCallback {
    public void onPlay();

    public void onSeek(int position);

    public void onCompletion();

    public void onProgressChanged(int progress);

    public void onFailure();

    public void onBufferingStart();

    public void onBufferingEnd();
}
