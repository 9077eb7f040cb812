package cn.tellarel.wanhuatong_jar;

/**
 * Receiver for playback events; onMediaInfo gets which of the media's facts became known
 * (VideoPlayer.INFO_DURATION or INFO_VIDEO_SIZE).
 */
public interface PlaybackCallback {
    public void onPlay();

    public void onMediaInfo(int event);

    public void onCompletion();

    public void onProgressChanged(int progress);

    public void onFailure();

    public void onBufferingStart();

    public void onBufferingEnd();
}
