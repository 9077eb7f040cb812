/*
 * Builds the loading overlay from views already in the activity's layout: a background image, a
 * looping 24-frame animation read from assets, and a speed label that starts hidden. The
 * constructor does all setup and starts the animation, so the root layout and its child ids must
 * exist when it runs. After that, setSpeed only changes the label text and setLoadingVisible only
 * changes the panel's visibility.
 */
package cn.tellarel.wanhuatong_jar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * 加载界面。
 *
 * <p>显示循环动画帧序列和可选的下载速度数字。</p>
 */
public final class LoadingView {

    /** 上下文引用 */
    Context context;
    /** 根布局 */
    RelativeLayout rootLayout;
    /** 背景图片 */
    private ImageView bgImage;
    /** 动画帧 */
    private ImageView animationImage;
    /** 下载速度文本（kb/s） */
    private TextView speedText;
    /** 进度文本（隐藏） */
    private TextView progressText;
    /** 循环动画 */
    private AnimationDrawable loadingAnimation;

    /**
     * 构造函数。获取所有子 view 的引用并启动加载动画。
     */
    public LoadingView(Context context, int layoutId) {
        this.context = context;
        rootLayout = (RelativeLayout) ((Activity) context).findViewById(layoutId);
        bgImage = (ImageView) rootLayout.findViewById(ResourceUtil.getViewId(context, "imageBg"));
        animationImage = (ImageView) rootLayout.findViewById(ResourceUtil.getViewId(context, "animationImageView"));
        speedText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId(context, "downloadSpeedView"));
        progressText = (TextView) rootLayout.findViewById(ResourceUtil.getViewId(context, "progressView"));
        progressText.setVisibility(View.INVISIBLE);
        float density = this.context.getResources().getDisplayMetrics().density;
        // The text size is 24 divided by screen density, rounded: at density 2.0 this is 24 / 2 +
        // 0.5 = 12.5, which is cast to 12.
        speedText.setTextSize((int) (24.0F / density + 0.5F));

        bgImage.setImageBitmap(MediaUtils.renderAssetToBitmap(this.context,
                "v2/movieplaybg/loading_bg.9.png", 200, 200));
        if (speedText != null) {
            speedText.setVisibility(View.GONE);
        }
        // Makes the root layout's own background fully transparent, so only the child images show.
        rootLayout.getBackground().setAlpha(0);
        loadFrames();
        loadingAnimation.start();
    }

    /**
     * 从 assets 加载动画序列帧。
     */
    private void loadFrames() {
        loadingAnimation = new AnimationDrawable();
        for (int i = 1; i <= 24; i++) {
            // %02d zero-pads the index, giving loading-01.png through loading-24.png.
            String path = String.format(Locale.ENGLISH, "v2/loading/loading-%02d.png", Integer.valueOf(i));
            // opens, decodes and closes the asset; null when it can't be read
            Drawable frame = MediaUtils.loadAssetDrawable(context, path);
            // Each frame lasts 50 ms, so one pass of 24 frames takes 1.2 s; setOneShot(false)
            // below makes the sequence repeat.
            loadingAnimation.addFrame(frame, 50);
        }
        loadingAnimation.setOneShot(false);
        animationImage.setImageDrawable(loadingAnimation);
    }

    /** 外部可调用：设置下载速度显示。 */
    public final void setSpeed(int kbPerSec) {
        if (speedText != null) {
            speedText.setText(new StringBuilder(String.valueOf(kbPerSec)).append(" kb/s").toString());
        }
    }

    /** 外部可调用：设置加载面板的可见性。 */
    public final void setLoadingVisible(int visibility) {
        rootLayout.setVisibility(visibility);
        // Every visibility change also makes the background image fully transparent, whatever
        // visibility is passed.
        bgImage.setAlpha(0.0F);
    }
}
