package cn.tellarel.wanhuatong_jar;

/**
 * Receiver for playback events; onSeek gets the target position.
 */
public interface PlaybackCallback {
    public void onPlay();

    public void onSeek(int position);

    public void onPause2();

    public void onProgressChanged(int progress);

    public void onComplete();

    public void onError();

    public void onStop2();
}
