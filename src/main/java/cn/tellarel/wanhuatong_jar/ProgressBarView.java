/*
 * Draws the player's seek bar. The constructor reads the frame width, the fill height and the time
 * stamp's starting offset from the layout, renders the background and frame at their layout sizes,
 * and resets both time labels. setProgress turns a 0 to 1 fraction into a fill width, re-renders
 * the fill at that width and moves the time stamp to its end. setCurDuration and setLeftDuration
 * format seconds into the two labels.
 */
package cn.tellarel.wanhuatong_jar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 控制器进度条组件。
 *
 * <p>包含进度背景、填充条、当前时间、剩余时间和时间戳显示。</p>
 */
public final class ProgressBarView {

    /** 背景图片 */
    private ImageView progressBackground;
    /** 进度条外框 */
    private ImageView progressFrame;
    /** 已播放部分的填充条 */
    private ImageView playProgress;
    /** 当前时间文本 */
    private TextView curDurationText;
    /** 剩余时间文本 */
    private TextView leftDurationText;
    /** 拖动时显示的时间戳 */
    private ImageView seekTimeImage;
    /** 进度条外框宽度 */
    private int frameWidth;
    /** 进度填充条的左边距 */
    private int progressLeftMargin;
    /** 填充条高度 */
    private int progressHeight;
    /** 时间戳图片的初始左边距 */
    private int seekTimeLeftOffset;
    /** 根布局 */
    private RelativeLayout rootLayout;
    /** 上下文引用 */
    private Context context;

    /**
     * 构造函数。从 layout XML 获取所有子 view。
     *
     * @param context  宿主 Activity 上下文
     * @param layoutId 根布局 resource ID
     */
    public ProgressBarView(Context context, int layoutId) {
        this.context = context;
        Activity activity = (Activity) context;
        rootLayout = (RelativeLayout) activity.findViewById(layoutId);

        progressBackground = (ImageView) rootLayout.findViewById(
                ResourceUtil.getViewId(activity, "progressBackground"));
        progressFrame = (ImageView) rootLayout.findViewById(
                ResourceUtil.getViewId(activity, "progressFrame"));
        // The width is read once from the layout params, so the frame needs a fixed pixel width in
        // the layout. MATCH_PARENT (-1) or WRAP_CONTENT (-2) would make every computed fill width
        // non-positive, so setProgress would never draw.
        frameWidth = ((RelativeLayout.LayoutParams) progressFrame.getLayoutParams()).width;
        playProgress = (ImageView) rootLayout.findViewById(
                ResourceUtil.getViewId(activity, "playProgress"));
        RelativeLayout.LayoutParams cpl = (RelativeLayout.LayoutParams) playProgress.getLayoutParams();
        progressLeftMargin = cpl.leftMargin;
        progressHeight = cpl.height;
        seekTimeImage = (ImageView) rootLayout.findViewById(
                ResourceUtil.getViewId(activity, "seekTimeImageView"));
        // This starting margin is added to the fill width in setProgress, so the stamp keeps the
        // same offset from the end of the fill.
        seekTimeLeftOffset = ((RelativeLayout.LayoutParams) seekTimeImage.getLayoutParams()).leftMargin;

        curDurationText = (TextView) rootLayout.findViewById(
                ResourceUtil.getViewId(activity, "curDuration"));
        leftDurationText = (TextView) rootLayout.findViewById(
                ResourceUtil.getViewId(activity, "leftDuration"));

        // 渲染背景图和进度框
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) progressBackground.getLayoutParams();
        // Both images are rendered to bitmaps at exactly the width and height their layout params
        // give.
        progressBackground.setImageBitmap(MediaUtils.renderAssetToBitmap(
                this.context, "v2/movieplaybg/progress_bar_bg_new.png", lp.width, lp.height));
        RelativeLayout.LayoutParams lpf = (RelativeLayout.LayoutParams) progressFrame.getLayoutParams();
        progressFrame.setImageBitmap(MediaUtils.renderAssetToBitmap(
                this.context, "v2/movieplaybg/progress_bar_frame.9.png", lpf.width, lpf.height));

        curDurationText.setText("00:00:00");
        leftDurationText.setText("00:00:00");
        seekTimeImage.setBackgroundDrawable(MediaUtils.loadAssetDrawable(
                this.context, "v2/movieplaybg/time_bg.png"));
    }

    /**
     * 外部可调用：设置进度条填充宽度。
     *
     * @param progress 当前进度比例 [0.0, 1.0]
     */
    public final void setProgress(float progress) {
        // Clamping makes out-of-range input produce an empty or a full bar.
        if (progress < 0.0F) progress = 0.0F;
        if (progress > 1.0F) progress = 1.0F;
        // For example, frameWidth 1200 and progress 0.25 give a fill 300 px wide.
        int width = (int) (progress * frameWidth);
        // A width of 0, from progress 0 or any fraction below 1 / frameWidth, returns early and
        // leaves the previous fill and stamp in place.
        if (width <= 0) return;

        // The fill bitmap is rendered again from the asset on every call.
        Bitmap bmp = MediaUtils.renderAssetToBitmap(context,
                "v2/movieplaybg/progress_bar.9.png", width, progressHeight);
        playProgress.setImageBitmap(bmp);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playProgress.getLayoutParams();
        lp.width = width;
        playProgress.setLayoutParams(lp);

        // 移动时间戳图标到当前位置
        RelativeLayout.LayoutParams stLp = (RelativeLayout.LayoutParams) seekTimeImage.getLayoutParams();
        // With a fill of 300 and a starting margin of 20, the stamp moves to 320.
        stLp.leftMargin = width + seekTimeLeftOffset;
        seekTimeImage.setLayoutParams(stLp);
    }

    /** 外部可调用：显示当前播放时间。 */
    public final void setCurDuration(int timeInSeconds) {
        // The formatted text replaces the "00:00:00" set in the constructor.
        curDurationText.setText(MediaUtils.formatDuration(timeInSeconds));
    }

    /** 外部可调用：显示剩余时间。 */
    public final void setLeftDuration(int timeInSeconds) {
        leftDurationText.setText(MediaUtils.formatDuration(timeInSeconds));
    }

    /** 外部可调用：设置进度条的可见性。 */
    public final void setBarVisible(int visibility) {
        rootLayout.setVisibility(visibility);
    }
}
