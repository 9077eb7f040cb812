/*
 * Full-screen video player screen driven by the remote control. onCreate builds the overlay, exit
 * panel, toast view and the shared VideoPlayer, starts a one-second clock and requests the partner
 * config. onResume turns the web_url extra into a play-URL request, and playback begins once both
 * that URL and the surface exist. A single state field, written only in setState, decides how keys
 * and player callbacks are handled, and timers post to uiHandler. onPause releases the player and
 * finishes the activity.
 */
package cn.tellarel.wanhuatong_jar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;

import net.tsz.afinal.FinalBitmap;

public class PlayerActivity extends Activity implements PlaybackCallback {
    private final static String TAG = PlayerActivity.class.getSimpleName();
    /**
     * Public and static: filled in onCreate and readable without a reference to the activity.
     */
    public static int screenWidth;
    public static int screenHeight;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private static AudioManager audioManager;

    /**
     * Values for the state field; STATE_PREPARING and STATE_OVER are package-visible because
     * PlayUrlCallback and SurfaceCallback request them.
     */
    private final static int STATE_INITIAL = 0;
    private final static int STATE_READY = 1;
    final static int STATE_PREPARING = 2;
    private final static int STATE_PLAYING = 4;
    private final static int STATE_PAUSE = 5;
    private final static int STATE_LOADING = 6;
    private final static int STATE_SEEK = 8;
    private final static int STATE_EXIT = 9;
    final static int STATE_OVER = 10;

    /**
     * uiHandler message codes. startSeek and SeekStepTask post MSG_FRESH with the position in arg1
     * and the direction in arg2 (1 means forward). stopSeek posts MSG_PAUSE one second after a
     * seek key is released, and startSeek removes it when a new seek begins.
     */
    final static int MSG_PAUSE = 999;
    final static int MSG_FRESH = 1000;

    /**
     * Operation codes returned by mapKeyCode; they are far above the small KeyEvent codes in that
     * switch, so raw codes and mapped codes can share it.
     */
    private final static int KEY_FINISH = 2005;
    private final static int KEY_LEFT = 2001;
    private final static int KEY_RIGHT = 2002;
    private final static int KEY_OK = 2003;

    /**
     * Current state, assigned only at the end of setState; onBufferingEnd reads previousState to
     * decide how buffering interacts with a pause.
     */
    private int state = STATE_INITIAL;
    private int previousState = STATE_INITIAL;
    /**
     * Passed as setState's extra for STATE_SEEK: seekForwardFlag shows the forward indicator, and
     * any other value shows the back indicator.
     */
    private int seekBackwardFlag = 0x0000; // 后退
    private int seekForwardFlag = 0x0001; // 快进
    /**
     * Seek size in seconds. startSeek turns it into seekStep in milliseconds, so 10 gives 10000
     * forward or -10000 back, and SeekStepTask uses that value to size its steps.
     */
    private int seekSeconds = 10;
    int seekStep;// 后退前进的时间间隔
    String playUrl;
    /**
     * Player progress callbacks update this, except during STATE_SEEK, when the seek code owns it
     * and finishSeek sends it to the player.
     */
    int currentPosition; // 当前时间
    boolean surfaceReady;// Surface 是否ready
    boolean playbackStarted;// 播放地址是否已获取
    private Timer clockTimer;
    /**
     * Non-null only while a held seek key is repeating; cleared by stopSeek, onKeyUp, onPause and
     * clearProgressTimer.
     */
    Timer progressTimer;
    PlayerOverlay controls;
    private PlayToastView toastView;
    PlayInfo partnerConfig;
    PlayExitPanel exitPanel;
    boolean isIqiyi;
    VideoPlayer player;

    final float getDuration() {
        return player.getDuration();
    }

    /**
     * Skips the transition when the state is already newState, so repeated callbacks do not redo
     * its UI work; setState always runs, and onKeyDown calls it directly to resume with extra 1.
     */
    final void requestState(int newState) {
        if (state != newState) {
            setState(newState, 0);
        }
    }

    /**
     * Performs the side effects for the target state and then stores it. extra matters only for
     * PLAYING (1 resumes the player), LOADING (STATE_SEEK hides all player UI) and SEEK (direction
     * flag).
     */
    final void setState(int state, int extra) {
        switch (state) {
            case STATE_INITIAL:
                break;
            case STATE_READY:
                showPreparing();
                break;
            case STATE_PREPARING:
                showPreparing();
                previousState = STATE_PREPARING;
                break;
            case STATE_PLAYING:
                previousState = STATE_PLAYING;
                controls.hideControls();
                toastView.hideIfTimeout();
                // Only the OK-key resume passes 1; onPlay and onBufferingEnd pass 0 because the
                // player is already running.
                if (extra == 1) {
                    player.resume();
                }
                break;
            case STATE_PAUSE:
                controls.hideControls();
                controls.showPaused();
                player.pause();
                break;
            case STATE_LOADING:
                if (extra == STATE_SEEK) {
                    controls.hidePlayerUi();
                } else {
                    controls.hideControls();
                }
                controls.showLoadingOnly();
                previousState = STATE_LOADING;
                break;
            case STATE_SEEK:
                controls.hideControls();
                if (extra == seekForwardFlag) {
                    controls.showForward();
                } else {
                    controls.showBack();
                }
                break;
            case STATE_OVER:
                controls.showError();
                player.release();
                // onKeyDown and onKeyUp test for toast state 10005 to block keys other than back
                // and OK while this failure toast is showing.
                toastView.showToast("加载失败", 10005, controls.getMaskValue());
                break;
            case STATE_EXIT: // 退出
                exitPlayer();
                break;
        }
        // Stored after the side effects, so code in the switch still sees the old state.
        this.state = state;
    }

    /**
     * Target for ClockTickTask, SeekStepTask and the seek messages, so timer threads pass their
     * updates through it.
     */
    final Handler uiHandler = new PlayerActivityHandler(this);

    // 系统按键码和已映射的操作码都映射为操作码
    private static int mapKeyCode(int keycode) {
        // Unknown keys stay -1, and onKeyDown and onKeyUp return false for them so the system
        // handles them; for example, KEYCODE_ENTER and KEYCODE_DPAD_CENTER both become KEY_OK.
        int operation = -1;

        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
            case KEY_FINISH:
                operation = KEY_FINISH;
                break;
            case KeyEvent.KEYCODE_MENU:
            case 2004:
                operation = 2004;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case 1999:
                operation = 1999;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case 2000:
                operation = 2000;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KEY_LEFT:
                operation = KEY_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KEY_RIGHT:
                operation = KEY_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KEY_OK:
                operation = KEY_OK;
                break;
            case KeyEvent.KEYCODE_ENTER:
                operation = KEY_OK;
                break;
        }

        return operation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResourceUtil.getLayoutId(this, "play_activity_layout"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        imageLoader = FinalBitmap.create(this);
        // 初始化屏幕大小
        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        surfaceView = (SurfaceView) findViewById(ResourceUtil.getViewId(this, "playSurfaceView"));
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        controls = new PlayerOverlay(this);
        exitPanel = new PlayExitPanel(this, imageLoader);
        exitPanel.setListener(new PlayerCallbackImpl(this));

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);

        player = VideoPlayer.getInstance(this);
        player.setSurfaceView(surfaceView);
        player.setListener(this);

        toastView = new PlayToastView(this, ResourceUtil.getViewId(this, "playToastView"));
        // Start a clock
        clockTimer = new Timer();
        ClockTickTask clockTick = new ClockTickTask(this);
        clockTimer.scheduleAtFixedRate(clockTick, 1000, 1000);

        // 获取配置信息
        new net.tsz.afinal.FinalHttp().get("http://api.player.example/partner/conf",
                new ConfigCallback(this));

    }

    private FinalBitmap imageLoader;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.closeCache();
            imageLoader.clearMemoryCache();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the exit panel is visible it takes every mapped key; otherwise the key acts on the
        // player.
        keyCode = mapKeyCode(keyCode);

        if (keyCode > 0) {
            if (exitPanel.isVisible()) {
                exitPanel.handleEvent(keyCode);
            } else {
                // After a load failure, while the failure toast is up, only back and OK get
                // through; other keys are consumed and ignored.
                if (state == STATE_OVER && toastView.isShowing() && toastView.getToastState() == 10005 && keyCode != KEY_FINISH
                        && keyCode != KEY_OK) {
                    return true;
                }
                switch (keyCode) {
                    case 1999:
                        controls.increaseVolume();
                        break;
                    case 2000:
                        controls.decreaseVolume();
                        break;
                    case KEY_FINISH:
                        // Back opens the exit panel instead of leaving at once.
                        exitPanel.show();
                        break;
                    case KEY_LEFT:
                        startSeek(false);
                        break;
                    case KEY_RIGHT:
                        startSeek(true);
                        break;
                    case KEY_OK:
                        Log.d(TAG, "按下：ok： " + state);
                        // OK toggles pause, or leaves after a failure; in any other state the key
                        // is consumed and does nothing.
                        if (state == STATE_PLAYING) {
                            requestState(STATE_PAUSE);
                        } else if (state == STATE_PAUSE) {
                            // Calls setState, not requestState, so that extra 1 resumes the paused
                            // player.
                            setState(STATE_PLAYING, 1);
                        } else if (state == STATE_OVER) {
                            exitPlayer();
                        }
                        break;
                }

            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        keyCode = mapKeyCode(keyCode);
        if (keyCode > 0) {
            // Same guard as in onKeyDown, but only back passes, so releasing OK is also swallowed
            // here.
            if (state == STATE_OVER && toastView.isShowing() && toastView.getToastState() == 10005 && keyCode != KEY_FINISH) {
                return true;
            }
            switch (keyCode) {
                case KEY_LEFT:
                    // Releasing either arrow cancels the repeat timer, and stopSeek then queues
                    // MSG_PAUSE.
                    if (state == STATE_SEEK) {
                        stopSeek();
                    }
                    break;
                case KEY_RIGHT:
                    if (state == STATE_SEEK) {
                        if (progressTimer != null) {
                            progressTimer.cancel();
                            progressTimer = null;
                        }
                        stopSeek();
                    }

                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * ---------------- 快进退 -----------------
     */
    private int startSeek(boolean forward) {
        // Seeks only in the playing, paused, seek or loading states, and only once the duration is
        // known (above 0).
        float duration = getDuration();
        if (state == STATE_PLAYING || state == STATE_PAUSE || state == STATE_SEEK || state == STATE_LOADING) {
            if (duration > 0) {
                // Cancels any MSG_PAUSE queued by an earlier stopSeek, so it does not fire in the
                // middle of this seek.
                uiHandler.removeMessages(MSG_PAUSE);
                // Only entering seek sets the direction indicator; while already seeking, the
                // other arrow flips seekStep's sign but leaves the indicator unchanged.
                if (state != STATE_SEEK) {
                    setState(STATE_SEEK, forward ? seekForwardFlag : seekBackwardFlag);
                }
                seekStep = seekSeconds * 1000;
                if (!forward) {
                    seekStep *= -1;
                }
                // During key repeat with a timer already running, only seekStep is refreshed. The
                // first press jumps one step at once (for example 10000 ms), and after 500 ms
                // SeekStepTask takes over every 100 ms.
                if (progressTimer == null) {
                    currentPosition += seekStep;
                    uiHandler.obtainMessage(MSG_FRESH, currentPosition, forward ? 1 : 0).sendToTarget();
                    progressTimer = new Timer();
                    SeekStepTask seekTask = new SeekStepTask(this, duration, forward);
                    progressTimer.schedule(seekTask, 500, 100);
                }
            }
        }
        return 0;
    }

    /**
     * MSG_PAUSE is queued only while still seeking, with a one-second delay, and startSeek removes
     * it if another key press comes first.
     */
    private void stopSeek() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (state == STATE_SEEK) {
            uiHandler.sendEmptyMessageDelayed(MSG_PAUSE, 1000);
        }
    }

    /**
     * Resets the overlay to its visible form with an empty name and shows toast state 10000.
     */
    private void showPreparing() {
        controls.hideControls();
        controls.showControls();
        controls.setVideoName("");
        toastView.showToast("", 10000, controls.getMaskValue());
    }

    /**
     * Ends the screen by releasing the player, clearing the overlay and toast, and finishing with
     * the fade animations. It is reached from OK after a failure, from STATE_EXIT, from
     * openCloudBox and from onPause.
     */
    public final void exitPlayer() {
        player.release();
        controls.hideControls();
        toastView.hide();
        overridePendingTransition(ResourceUtil.getAnimId(this, "activity_fade_in"), ResourceUtil.getAnimId(this, "activity_fade_out"));
        finish();
    }

    // 启动已安装的云盒应用并退出播放
    static void openCloudBox(PlayerActivity activity, String detail) {
        // Tries the first package name, then the second; if neither is installed it returns and
        // the player keeps running. The detail string goes to the launched app as the extra
        // detail_key.
        String packageName = "cn.tellarel.cloudbox";
        if (!AppUtils.isPackageInstalled(activity.getApplicationContext(), "cn.tellarel.cloudbox")) {
            packageName = "cn.tellarel.cloudbox.app";
            if (!AppUtils.isPackageInstalled(activity.getApplicationContext(), "cn.tellarel.cloudbox.app")) {
                return;
            }
        }
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        launchIntent.putExtra("detail_key", detail);
        activity.startActivity(launchIntent);
        activity.exitPlayer();
    }

    // 快进退结束后跳转到目标位置
    static void finishSeek(PlayerActivity activity, int position) {
        // pause marks the player as pausing, so VideoPlayer.onSeekComplete restarts playback when
        // the seek lands; until then the screen shows loading with all player UI hidden.
        if (activity.player != null) {
            activity.player.pause();
            activity.player.seekTo(position);
        }
        activity.setState(STATE_LOADING, STATE_SEEK);
        // Runs after the switch to LOADING, not during SEEK, so onProgressChanged redraws the
        // overlay at the seek target.
        activity.onProgressChanged(activity.currentPosition);
        activity.controls.getProgressView().setBarVisible(0);
    }

    /**
     * Draws a seek preview without touching the player; for example, position 30000 of 120000
     * shows 90000 remaining and a fraction of 0.25.
     */
    static void showSeekProgress(PlayerActivity activity, int position) {
        float duration = activity.getDuration();
        if (duration > 0) {
            activity.controls.updateProgress(position, (int) (duration - position), position / duration);
        }
    }

    /**
     * Drops the activity's timer reference without cancelling the timer, and returns null so the
     * call can be used in an assignment.
     */
    static Timer clearProgressTimer(PlayerActivity activity) {
        activity.progressTimer = null;
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends the session: the player is released, both timers stop, the state
        // is walked down to INITIAL and the activity finishes.
        super.onPause();
        player.release();
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        previousState = STATE_PREPARING;
        playUrl = null;
        // PREPARING redraws the preparing view unless it is already showing; INITIAL has no side
        // effects and only records the state.
        requestState(STATE_PREPARING);
        requestState(STATE_INITIAL);
        controls.release();
        toastView.hide();
        if (imageLoader != null) {
            imageLoader.onPause();
        }
        exitPlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private String webUrl;

    @Override
    protected void onResume() {
        super.onResume();
        if (imageLoader != null) {
            imageLoader.onResume();
        }
        // Reads web_url on every resume; a blank or missing value goes straight to STATE_OVER.
        webUrl = getIntent().getStringExtra("web_url");
        if (AppUtils.isNotBlank(webUrl)) {
            // A URL containing this substring sets isIqiyi, and that makes VideoPlayer.play send
            // its fixed User-Agent header.
            if (webUrl.contains("iqiyi")) {
                isIqiyi = true;
            }
            // The web URL is percent-encoded into the query, and PlayUrlCallback receives the
            // resolved stream URL.
            new net.tsz.afinal.FinalHttp().get("http://api.player.example/media/playurl?url=[url]".replace("[url]", Uri.encode(webUrl)),
                    new PlayUrlCallback(this));
            requestState(STATE_READY);
        } else {
            requestState(STATE_OVER);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

    @Override
    public final void onProgressChanged(int position) {
        // While seeking, player reports do not overwrite the seek position, and the player is
        // paused if it comes within one second of the end. Otherwise, for example, 45000 of 90000
        // ms shows 45000 remaining and a fraction of 0.5.
        float total = getDuration();
        if (state == STATE_SEEK) {
            if (position >= total - 1000) {
                player.pause();
            }
        } else {
            this.currentPosition = position;
            if (total > 0) {
                controls.updateProgress(position, (int) (total - position), (float) position / (float) total);
            }
        }
    }

    @Override
    public final void onPlay() {
        // If the user paused before the player reported its start, the player is paused again and
        // previousState records that it was playing.
        if (state == STATE_PAUSE) {
            previousState = STATE_PLAYING;
            player.pause();
        } else {
            requestState(STATE_PLAYING);
        }
    }

    @Override
    public final void onCompletion() {
        // Reaching the end of the media exits the screen.
        requestState(STATE_EXIT);
    }

    @Override
    public final void onFailure() {
        requestState(STATE_OVER);
    }

    @Override
    public final void onMediaInfo(int event) {
    }

    @Override
    public final void onBufferingStart() {
        // The loading view appears only during playback; during a seek or a pause the current view
        // stays.
        if (state == STATE_PLAYING) {
            requestState(STATE_LOADING);
        }
    }

    @Override
    public final void onBufferingEnd() {
        // In pause, the end of buffering only records that playback should continue later. During
        // a seek nothing happens. Any other state becomes PLAYING with extra 0, so the player is
        // not restarted.
        if (state == STATE_PAUSE) {
            if (previousState == STATE_PLAYING || previousState == STATE_LOADING) {
                previousState = STATE_PLAYING;
            }
        } else if (state == STATE_SEEK) {

        } else {
            if (state == STATE_PAUSE) {
                player.pause();
            } else {
                requestState(STATE_PLAYING);
            }
        }
    }
}
