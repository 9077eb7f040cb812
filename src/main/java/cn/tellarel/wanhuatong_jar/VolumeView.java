/*
 * Shows a vertical volume bar at the right edge of the screen and drives the music stream's volume
 * through AudioManager. The constructor fixes every size in pixels (a 90 by 342 panel, a 20 by 242
 * frame and two icons) and reads the stream's maximum and current levels. increaseVolume and
 * decreaseVolume first re-read the system level, change it by one step, write it back and redraw
 * the fill through applyVolume. hide and fadeOut only affect how the panel is shown.
 */
package cn.tellarel.wanhuatong_jar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 音量控制视图。
 *
 * <p>显示音量条，
 * 使用 {@link AudioManager} 调整音乐流音量。</p>
 */
public final class VolumeView {

    /** 上下文引用 */
    private Context context;
    /** 根布局 */
    private RelativeLayout rootLayout;
    /** 音量进度条填充部分 */
    private ImageView volumeProgress;
    /** 音量条外框 */
    private ImageView volumeFrame;
    /** Android 音频管理器 */
    private AudioManager audioManager;
    /** 最大音量级别 */
    private int maxVolume;
    /** 当前音量级别 */
    private int currentVolume;
    /** 初始音量级别 */
    private int initialVolume;

    /**
     * 构造函数。渲染背景、音量条和图标。
     *
     * @param context  宿主 Activity 上下文
     * @param layoutId 根布局 resource ID
     */
    public VolumeView(Context context, int layoutId) {
        this.context = context;
        Activity activity = (Activity) context;
        rootLayout = (RelativeLayout) activity.findViewById(layoutId);
        volumeProgress = (ImageView) rootLayout.findViewById(
                ResourceUtil.getViewId(activity, "volumeSize"));
        volumeFrame = (ImageView) rootLayout.findViewById(
                ResourceUtil.getViewId(activity, "volumeSizeFrame"));

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // maxVolume is read once. It is both the upper clamp and the divisor for the bar height.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        currentVolume = initialVolume;

        // 渲染背景
        Bitmap bgBitmap = MediaUtils.renderAssetToBitmap(this.context,
                "v2/movieplaybg/voice_bg.9.png", 90, 342);
        // The bitmap goes through a temporary ImageView only to get a Drawable to use as the
        // root's background.
        ImageView tmpImg = new ImageView(this.context);
        tmpImg.setImageBitmap(bgBitmap);
        rootLayout.setBackgroundDrawable(tmpImg.getDrawable());
        RelativeLayout.LayoutParams rootLp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        rootLp.width = 90;
        rootLp.height = 342;
        // Puts the panel's right edge 36 px from the screen's right edge: a screen 1920 wide gives
        // leftMargin 1920 - 90 - 36 = 1794.
        rootLp.leftMargin = PlayerActivity.screenWidth - 90 - 36;
        rootLayout.setLayoutParams(rootLp);

        // 渲染音量条框
        volumeFrame.setImageBitmap(MediaUtils.renderAssetToBitmap(this.context,
                "v2/movieplaybg/voice_progress_frame.9.png", 20, 242));
        RelativeLayout.LayoutParams lpf = (RelativeLayout.LayoutParams) volumeFrame.getLayoutParams();
        lpf.width = 20;
        lpf.height = 242;
        // The frame spans x = 35 to 55, centred in the 90 px panel.
        lpf.leftMargin = 35;
        volumeFrame.setLayoutParams(lpf);

        // 渲染音量图标
        ImageView maxIcon = (ImageView) rootLayout.findViewById(
                ResourceUtil.getViewId(this.context, "maxVolumeImage"));
        maxIcon.setImageDrawable(MediaUtils.loadAssetDrawable(this.context,
                "v2/movieplaybg/voice_inc_icon.png"));
        RelativeLayout.LayoutParams lpMax = (RelativeLayout.LayoutParams) maxIcon.getLayoutParams();
        lpMax.width = 26;
        lpMax.height = 28;
        lpMax.topMargin = 12;
        maxIcon.setLayoutParams(lpMax);

        ImageView minIcon = (ImageView) rootLayout.findViewById(
                ResourceUtil.getViewId(this.context, "minVolumeImage"));
        minIcon.setImageDrawable(MediaUtils.loadAssetDrawable(this.context,
                "v2/movieplaybg/voice_des_icon.png"));
        RelativeLayout.LayoutParams lpMin = (RelativeLayout.LayoutParams) minIcon.getLayoutParams();
        lpMin.width = 28;
        lpMin.height = 26;
        lpMin.topMargin = 304;
        minIcon.setLayoutParams(lpMin);
    }

    /**
     * 应用音量级别并更新视觉条。
     */
    private void applyVolume(int targetVolume) {
        // The level is clamped to 0..maxVolume before it is stored and sent to the system.
        if (targetVolume < 0) targetVolume = 0;
        if (targetVolume > maxVolume) targetVolume = maxVolume;
        currentVolume = targetVolume;

        // 设置系统音量
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

        // 更新视觉条
        int barHeight = (int) ((currentVolume / (float) maxVolume) * 234.0F);
        // At level 0 the fill image is removed instead of rendering a zero-height bitmap.
        if (barHeight == 0) {
            volumeProgress.setImageDrawable(null);
        } else {
            Bitmap bmp = MediaUtils.renderAssetToBitmap(context,
                    "v2/movieplaybg/voice_progress.9.png", 12, barHeight);
            volumeProgress.setImageBitmap(bmp);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) volumeProgress.getLayoutParams();
            lp.height = barHeight;
            lp.width = 12;
            // topMargin plus height always equals 342 - 4 - 50 = 288, so the fill grows upward
            // from a fixed bottom; a fill 78 px high gets topMargin 210.
            lp.topMargin = 342 - barHeight - 4 - 50;
            // A left margin of 39 with width 12 spans x = 39 to 51, centred inside the frame's 35
            // to 55.
            lp.leftMargin = 39;
            volumeProgress.setLayoutParams(lp);
        }
    }

    /**
     * 从系统同步当前音量。
     */
    private void syncVolume() {
        // Re-reading the system level picks up changes made outside this view before the next step
        // is applied.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        applyVolume(currentVolume);
    }

    /** 外部可调用：音量加一级。 */
    public final int increaseVolume() {
        syncVolume();
        rootLayout.setVisibility(View.VISIBLE);
        // Returns 0 when the level changed and -1 when it was already at the limit; in both cases
        // the panel is shown and the bar redrawn.
        if (currentVolume < maxVolume) {
            currentVolume++;
            applyVolume(currentVolume);
            return 0;
        }
        return -1;
    }

    /** 外部可调用：音量减一级。 */
    public final int decreaseVolume() {
        syncVolume();
        rootLayout.setVisibility(View.VISIBLE);
        if (currentVolume > 0) {
            currentVolume--;
            applyVolume(currentVolume);
            return 0;
        }
        return -1;
    }

    /** 外部可调用：隐藏音量视图。 */
    public final void hide() {
        rootLayout.setVisibility(View.GONE);
    }

    /** 外部可调用：延迟一秒后淡出。 */
    public final void fadeOut() {
        // Clears any earlier fade, so repeated calls restart the timing.
        rootLayout.clearAnimation();
        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
        alpha.setDuration(1000L);
        // The panel holds full opacity for 1 s, then fades over 1 s. setFillAfter keeps it
        // transparent afterwards, while its visibility stays VISIBLE.
        alpha.setStartOffset(1000L);
        alpha.setFillAfter(true);
        rootLayout.setAnimation(alpha);
        alpha.startNow();
    }
}
