/*
 * Wraps one MediaPlayer behind a single process-wide instance from getInstance and reports to a
 * PlaybackCallback listener. play resets every per-session field, creates or reuses the
 * MediaPlayer, sets the source and starts asynchronous preparation; onPrepared then starts
 * playback and a one-second PlayerProgressTask timer. Completion and video-size events are posted
 * as messages to handler, a VideoPlayerHandler. release tears everything down and leaves
 * mediaPlayer null, so the next play creates a new one.
 */
package cn.tellarel.wanhuatong_jar;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 视频播放器
 * 
 */
public final class VideoPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * onSeekComplete sets MODE_SEEK_DONE, and resume and play set MODE_NORMAL.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_STALLED = 1;
    public static int MODE_SEEK_DONE = 2;

    /**
     * pause sets STATE_PAUSING, resume sets STATE_STARTED, and play and release set STATE_IDLE;
     * onSeekComplete restarts playback only when the state is not idle.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_STARTED = 1;
    public static int STATE_PAUSING = 3;

    public static int INFO_DURATION = 0;
    public static int INFO_VIDEO_SIZE = 1;

    /**
     * Null before the first play and after release; pause, seekTo and resume do nothing while it
     * is null.
     */
    MediaPlayer mediaPlayer;
    PlaybackCallback listener;
    private SurfaceHolder surfaceHolder;
    private static VideoPlayer instance;
    int mode = MODE_NORMAL;
    int state = STATE_IDLE;
    private final int MSG_IDLE = 10000;
    final static int MSG_PLAY = 10001;
    final static int MSG_BUFFERING_START = 10002;
    final static int MSG_BUFFERING_END = 10004;
    final static int MSG_START = 10005;
    final static int MSG_PROGRESS = 10006;
    final static int MSG_DURATION = 10007;
    final static int MSG_COMPLETE = 10008;
    final static int MSG_VIDEO_SIZE = 10009;
    /**
     * Retry counters that play resets and that the static reset helpers let other package classes
     * clear.
     */
    int bufferRetries = 0;
    int seekRetries = 0;
    /**
     * Cleared by onError and by a failed play before MSG_COMPLETE is posted.
     */
    boolean completeNormally = true;
    /**
     * onPrepared seeks here only when the value is above 0; play resets it to 0.
     */
    private int pendingSeek = 0;
    private Context context;
    private SurfaceView surfaceView;

    private VideoPlayer(Context context) {
        this.context = context;
        handler = new VideoPlayerHandler(this);
    }

    private Timer progressTimer;
    Handler handler;

    /**
     * Lazy and unsynchronized: the context from the first call is kept for the life of the
     * process, and contexts passed later are ignored.
     */
    public static VideoPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new VideoPlayer(context);
        }
        return instance;
    }

    /**
     * Always returns 0, so a caller can reset the counter and use the value in one expression.
     */
    static int resetBufferRetries(VideoPlayer player) {
        player.bufferRetries = 0;
        return 0;
    }

    static int resetSeekRetries(VideoPlayer player) {
        player.seekRetries = 0;
        return 0;
    }

    /**
     * Acts only while actually playing, so calling it on a paused, preparing or released player
     * leaves everything unchanged.
     */
    public final void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            state = STATE_PAUSING;
            mediaPlayer.pause();
        }
    }

    /**
     * With no player the request is dropped, not saved for later.
     */
    public final void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    /**
     * play reads only the holder, and setDisplay is called only in play, so a surface set after
     * play takes effect at the next play.
     */
    public final void setSurfaceView(SurfaceView surface) {
        this.surfaceView = surface;
        surfaceHolder = surfaceView.getHolder();
    }

    public final void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }

    /**
     * Every call starts a new session: counters and the cached duration, position and size return
     * to zero before the source changes.
     */
    public final void play(String playUrl, boolean isIqiyi) {
        duration = 0;
        lastPosition = 0;
        videoWidth = 0;
        videoHeight = 0;
        bufferRetries = 0;
        seekRetries = 0;
        state = STATE_IDLE;
        mode = MODE_NORMAL;
        completeNormally = true;
        pendingSeek = 0;
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setScreenOnWhilePlaying(true);
            } else {
                // A reused player must be stopped and reset to the idle state before setDataSource
                // may be called again.
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            Thread.sleep(50);
            // When the flag is set, the source goes through the Uri form of setDataSource with a
            // fixed User-Agent header; otherwise the plain string form is used.
            if (isIqiyi) {
                Map<String, String> mapHeaderMa = new HashMap<String, String>();
                mapHeaderMa.put("User-Agent", "Mozilla/5.0 (iPad; CPU OS 5_0 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3");
                mediaPlayer.setDataSource(context, Uri.parse(playUrl), mapHeaderMa);
            } else {
                mediaPlayer.setDataSource(playUrl);
            }
            
            if (surfaceHolder!=null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnInfoListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Ends as a playback error does: released, and the failure reported.
            completeNormally = false;
            handler.sendEmptyMessage(MSG_COMPLETE);
        }
    }

    /**
     * Used both to unpause and, from onSeekComplete, to restart after a seek; it also clears
     * MODE_SEEK_DONE.
     */
    public final void resume() {
        if (mediaPlayer != null) {
            state = STATE_STARTED;
            mode = MODE_NORMAL;
            mediaPlayer.start();
        }
    }

    /**
     * Repeated calls are harmless: after the first, mediaPlayer is null and only the timer check
     * and the state reset run. The progress timer stops first, then the listeners are detached
     * before reset and release.
     */
    public final void release() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(null);
        }
        
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(null);
        }
        
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
        }

        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(null);
        }
        
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(null);
        }
        
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
        }
        
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        
        if (mediaPlayer != null) {
            mediaPlayer = null;
        }
        
        state = STATE_IDLE;
    }

    /**
     * Returns cached fields, not live MediaPlayer queries, so these getters still answer after
     * release; play zeroes them.
     */
    public final int getDuration() {
        return duration;
    }

    public final int getPosition() {
        return lastPosition;
    }

    public final int getVideoWidth() {
        return videoWidth;
    }

    public final int getVideoHeight() {
        return videoHeight;
    }

    public final void onBufferingUpdate(MediaPlayer player, int percent) {

    }

    /**
     * Releases first, then posts MSG_COMPLETE; completeNormally shows whether an error came before
     * it.
     */
    public final void onCompletion(MediaPlayer mediaplayer) {
        release();
        handler.sendEmptyMessage(MSG_COMPLETE);
    }

    /**
     * Returning false means MediaPlayer goes on to call onCompletion, which posts MSG_COMPLETE
     * with this flag already cleared.
     */
    public final boolean onError(MediaPlayer mediaplayer, int i, int j) {
        completeNormally = false;
        return false;
    }

    public final boolean onInfo(MediaPlayer mediaplayer, int i, int j) {
        return false;
    }

    /**
     * Starts playback at once, then applies a positive pendingSeek. The progress timer is created
     * once per session, because release clears it.
     */
    public final void onPrepared(MediaPlayer mediaplayer) {
        mediaPlayer.start();

        if (pendingSeek > 0) {
            mediaPlayer.seekTo(pendingSeek);
        }
        if (progressTimer == null) {
            progressTimer = new Timer();
            PlayerProgressTask task = new PlayerProgressTask(this);
            progressTimer.scheduleAtFixedRate(task, 1000, 1000);
        }
    }

    /**
     * Ignored while the state is STATE_IDLE, which play sets and onPrepared leaves unchanged; a
     * seek made after pause restarts playback and marks MODE_SEEK_DONE.
     */
    public final void onSeekComplete(MediaPlayer mediaplayer) {
        if (state != STATE_IDLE) {
            resume();
            mode = MODE_SEEK_DONE;
        }
    }

    private int videoWidth;
    private int videoHeight;

    /**
     * MediaPlayer reports 0 when the size is unknown or there is no video; those reports are
     * skipped so the stored size and MSG_VIDEO_SIZE carry only real dimensions.
     */
    public final void onVideoSizeChanged(MediaPlayer mp, int x, int y) {
        if (x == 0 || y == 0) {
            return;
        }
        videoWidth = x;
        videoHeight = y;
        handler.obtainMessage(MSG_VIDEO_SIZE, x, y).sendToTarget();
    }

    /**
     * Package-visible; play sets both to 0, and getDuration and getPosition return them as they
     * are.
     */
    int duration;
    int lastPosition;

}
