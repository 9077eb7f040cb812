/*
 * Drives the player overlay. The constructor binds the mask, progress, volume, loading, title,
 * definition, clock and speed views of the Activity passed as context. It then starts a Timer
 * whose OverlayTimeTask posts 2046 to uiHandler each second, so the clock is refreshed on the
 * handler's thread. The show and hide methods switch groups of these views for the paused,
 * seeking, loading and error states. release cancels the clock timer and hides everything.
 */
package cn.tellarel.wanhuatong_jar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public final class PlayerOverlay {
    private static final String TAG = null;
    /**
     * Created in the field initializer, so it binds to the constructing thread's Looper; that
     * thread must have one, and it should be the UI thread because the handler touches views.
     */
    Handler uiHandler = new OverlayHandler(this);
    private Context context;
    private PlayTipsView maskView;
    ProgressBarView progressView;
    private VolumeView volumeView;
    private ImageView statusIcon;
    private LoadingView loadingView;
    private TextView videoNameView;
    private ImageView definitionIcon;
    TextView systemTimeView;
    private Timer timer;
    private TextView speedView;

    /**
     * context must be an Activity, or the cast throws ClassCastException once the first three
     * views are built. The clock text is set before the timer's first run, which starts with no
     * delay.
     */
    public PlayerOverlay(Context context) {
        this.context = context;
        this.maskView = new PlayTipsView(this.context, ResourceUtil.getViewId(context, "playMask"));
        this.progressView = new ProgressBarView(this.context, ResourceUtil.getViewId(context, "play_progress"));
        this.volumeView = new VolumeView(this.context, ResourceUtil.getViewId(context, "play_volume_progress"));
        Activity activity = (Activity)context;
        this.statusIcon = (ImageView)activity.findViewById(ResourceUtil.getViewId(context, "playStatusIcon"));
        this.loadingView = new LoadingView(this.context, ResourceUtil.getViewId(context, "playLoadingView"));
        this.videoNameView = (TextView)activity.findViewById(ResourceUtil.getViewId(context, "playVideoName"));
        this.definitionIcon = (ImageView)activity.findViewById(ResourceUtil.getViewId(context, "definitionIcon"));
        this.systemTimeView = (TextView)activity.findViewById(ResourceUtil.getViewId(context, "playSystemTime"));
        this.systemTimeView.setTextColor(Color.argb(255, 240, 240, 240));
        String string = PlayerOverlay.getCurrentTime();
        this.systemTimeView.setText(string);
        this.timer = new Timer();
        OverlayTimeTask timerTask = new OverlayTimeTask(this);
        this.timer.schedule(timerTask, 0L, 1000L);
        this.speedView = (TextView)activity.findViewById(ResourceUtil.getViewId(context, "playVideoDownloadSpeed"));
        this.speedView.setTextColor(Color.argb(255, 240, 240, 240));
        // Time and speed stay hidden until the header views are shown.
        this.setInfoVisibility(View.GONE);
    }

    /**
     * Loads the asset image for the icon as its background and shows the icon; with null, no image
     * loads and the previous background stays.
     */
    private void showStatusIcon(ControlIcon controlIcon) {
        Drawable drawable = null;
        String string = null;
        if (controlIcon == ControlIcon.PAUSE) {
            string = "v2/movieplaybg/icon_pause.png";
        } else if (controlIcon == ControlIcon.FORWARD) {
            string = "v2/movieplaybg/icon_forward.png";
        } else if (controlIcon == ControlIcon.BACK) {
            string = "v2/movieplaybg/icon_back.png";
        } else if (controlIcon == ControlIcon.ERROR) {
            string = "v2/movieplaybg/icon_error.png";
        }
        if (string != null) {
            drawable = MediaUtils.loadAssetDrawable(this.context, string);
            this.statusIcon.setBackgroundDrawable(drawable);
        }
        this.statusIcon.setVisibility(View.VISIBLE);
    }

    private void setInfoVisibility(int visibility) {
        this.systemTimeView.setVisibility(visibility);
        this.speedView.setVisibility(visibility);
    }

    public static void noOp() {
    }

    /**
     * "H:mm" gives a 24-hour clock with no leading zero on the hour, for example 9:05 or 21:30.
     */
    static String getCurrentTime() {
        Date date = new Date();
        return new SimpleDateFormat("H:mm").format(date);
    }

    private void showHeaderViews() {
        this.videoNameView.setVisibility(View.VISIBLE);
        this.definitionIcon.setVisibility(View.VISIBLE);
        this.setInfoVisibility(View.VISIBLE);
    }

    public final ProgressBarView getProgressView() {
        return this.progressView;
    }

    public final void setProgress(float ratio) {
        this.progressView.setProgress(ratio);
    }

    /**
     * The same number feeds the loading view and the header text, so 250 shows as "250 KB/S".
     */
    public final void showDownloadSpeed(int speedKb) {
        this.loadingView.setSpeed(speedKb);
        this.speedView.setText(speedKb + " KB/S");
    }

    /**
     * All three values pass straight through; ratio is not derived from the durations here, so
     * callers keep them consistent.
     */
    public final void updateProgress(int playedSeconds, int totalSeconds, float ratio) {
        this.progressView.setCurDuration(playedSeconds);
        this.progressView.setLeftDuration(totalSeconds);
        this.progressView.setProgress(ratio);
    }

    public final void setVideoName(String name) {
        // Color and shadow are reapplied on every call; the shadow has radius 10 and offsets of
        // 10, using the platform's dark background color.
        this.videoNameView.setTextColor(Color.argb(255, 240, 240, 240));
        this.videoNameView.setText(name);
        this.videoNameView.setShadowLayer(10.0f, 10.0f, 10.0f, this.context.getResources().getColor(android.R.color.background_dark));
    }

    /**
     * Passes 0, View.VISIBLE's value, to the loading view; the progress bar and status icon keep
     * their state.
     */
    public final void showControls() {
        this.maskView.setRootVisibility(View.VISIBLE);
        this.showHeaderViews();
        this.loadingView.setLoadingVisible(0);
    }

    public final void setTitle(String title) {
        this.setVideoName(title);
    }

    /**
     * The 8 passed to the loading and progress views is View.GONE's value.
     */
    public final void hideControls() {
        this.maskView.setRootVisibility(View.GONE);
        this.loadingView.setLoadingVisible(8);
        this.progressView.setBarVisible(8);
        this.volumeView.hide();
        this.videoNameView.setVisibility(View.GONE);
        this.definitionIcon.setVisibility(View.GONE);
        this.setInfoVisibility(View.GONE);
        this.statusIcon.setVisibility(View.GONE);
    }

    /**
     * Same as hideControls, except that the progress bar keeps its visibility.
     */
    public final void hidePlayerUi() {
        this.maskView.setRootVisibility(View.GONE);
        this.loadingView.setLoadingVisible(8);
        this.volumeView.hide();
        this.videoNameView.setVisibility(View.GONE);
        this.definitionIcon.setVisibility(View.GONE);
        this.setInfoVisibility(View.GONE);
        this.statusIcon.setVisibility(View.GONE);
    }

    /**
     * Removing pending 2047 messages stops a queued one from hiding the bar just shown here.
     */
    public final void showPaused() {
        this.showHeaderViews();
        this.showStatusIcon(ControlIcon.PAUSE);
        this.progressView.setBarVisible(0);
        this.uiHandler.removeMessages(2047);
    }

    /**
     * Unlike showControls, leaves the mask as it is.
     */
    public final void showLoadingOnly() {
        this.showHeaderViews();
        this.loadingView.setLoadingVisible(0);
    }

    /**
     * Shows the seek icon and progress bar without touching the header views.
     */
    public final void showForward() {
        this.showStatusIcon(ControlIcon.FORWARD);
        this.progressView.setBarVisible(0);
    }

    public final void showBack() {
        this.showStatusIcon(ControlIcon.BACK);
        this.progressView.setBarVisible(0);
    }

    /**
     * hideControls runs first, so only the mask and the error icon end up visible.
     */
    public final void showError() {
        this.hideControls();
        this.maskView.setRootVisibility(View.VISIBLE);
        this.loadingView.setLoadingVisible(8);
        this.showStatusIcon(ControlIcon.ERROR);
    }

    /**
     * Returns VolumeView's result, then starts its fadeOut.
     */
    public final int increaseVolume() {
        int n = this.volumeView.increaseVolume();
        this.volumeView.fadeOut();
        return n;
    }

    public final int decreaseVolume() {
        int n = this.volumeView.decreaseVolume();
        this.volumeView.fadeOut();
        return n;
    }

    public final int getMaskValue() {
        return this.maskView.getRootVisibility();
    }

    /**
     * Nulling the timer makes a second call skip the cancel; a 2046 message already queued can
     * still update the clock once.
     */
    public final void release() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.definitionIcon.setBackgroundDrawable(null);
        this.hideControls();
    }
}
