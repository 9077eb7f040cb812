/*
 * Shows a one-line message over the player on a background image sized to the text, and keeps an
 * integer state code alongside it. showToast lays out and shows the message and stores the code.
 * hide and the end of any animation this object listens to reset the code to -1, and hideIfTimeout
 * hides the toast only while the code is 10000. Sizes come from PlayerActivity's static screen
 * dimensions, which must be set before construction.
 */
package cn.tellarel.wanhuatong_jar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Toast 提示覆盖层。
 *
 * <p>在播放器上显示轻提示消息，并记录状态码。</p>
 */
public final class PlayToastView implements Animation.AnimationListener {

    /** Toast 状态码，隐藏后为 -1 */
    private int toastState = 0;

    /** 根布局 */
    private RelativeLayout rootLayout;
    /** Toast 背景图片 */
    private ImageView bgImage;
    /** Toast 图标 */
    private ImageView iconImage;
    /** Toast 文字内容 */
    private TextView contentText;
    /** 上下文引用 */
    private Context context;
    /** 内容距边缘的边距（像素） */
    private int margin = 32;

    /**
     * 构造函数。根据屏幕高度计算边距，从 layout XML 获取子 view。
     *
     * @param context  宿主 Activity 上下文
     * @param layoutId 根布局 resource ID
     */
    public PlayToastView(Context context, int layoutId) {
        this.context = context;
        // The margin is one twelfth of the screen height, so 1080 px gives 90; the field's initial
        // 32 is overwritten here.
        margin = PlayerActivity.screenHeight / 12;
        Activity activity = (Activity) context;
        rootLayout = (RelativeLayout) activity.findViewById(layoutId);
        bgImage = (ImageView) rootLayout.findViewById(
                ResourceUtil.getViewId(activity, "playToastBackgroundImageView"));
        iconImage = (ImageView) rootLayout.findViewById(
                ResourceUtil.getViewId(activity, "playToastImageView"));
        contentText = (TextView) rootLayout.findViewById(
                ResourceUtil.getViewId(activity, "playToastContentView"));
    }

    /**
     * 动画结束回调 — 重置 toastState。
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        // Setting -1 means a later hideIfTimeout does nothing until showToast stores a new code.
        toastState = -1;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    /**
     * 外部可调用：显示 Toast。
     *
     * @param text     要显示的文字（传 null 则仅设置状态/可见性，不更新文字）
     * @param state    状态码
     * @param bgVisibility 为 0 时隐藏背景图，否则显示背景图
     */
    public final void showToast(String text, int state, int bgVisibility) {
        if (text != null) {
            // The root stays invisible while the text, sizes and margins change, and is shown
            // again at the end.
            rootLayout.setVisibility(View.INVISIBLE);
            iconImage.setVisibility(View.INVISIBLE);
            contentText.setText(text);
            int textWidth = (int) AppUtils.measureTextWidth(text, (int) contentText.getTextSize());
            int barHeight = PlayerActivity.screenHeight / 10;
            // The bar is the text width plus a margin on each side, and one tenth of the screen
            // high. Text 400 px wide on a 1080-high screen (margin 90) gives a bar 580 by 108.
            int barWidth = textWidth + margin * 2;

            // 获取可调整大小的背景
            String bgPath = String.format(Locale.ENGLISH, "v2/movieplaybg/info_bg.9.png");
            Bitmap bgBitmap = MediaUtils.renderAssetToBitmap(context, bgPath, barWidth, barHeight);
            bgImage.setImageBitmap(bgBitmap);
            ViewGroup.LayoutParams lp = bgImage.getLayoutParams();
            lp.width = barWidth;
            lp.height = barHeight;
            bgImage.setLayoutParams(lp);

            // Center the content text
            int screenW = PlayerActivity.screenWidth;
            RelativeLayout.LayoutParams textLp = (RelativeLayout.LayoutParams) contentText.getLayoutParams();
            // Puts the text one margin inside a bar centred across the screen: width 1920 and bar
            // 580 give (1920 - 580) / 2 + 90 = 760.
            textLp.leftMargin = (screenW - barWidth) / 2 + margin;
            textLp.width = textWidth;
            contentText.setLayoutParams(textLp);

            rootLayout.setVisibility(View.VISIBLE);
        }
        // The code is stored even when the text is null, so a call with null text can change the
        // code and the background without laying anything out.
        toastState = state;
        // Passing View.VISIBLE (0) hides the background image; any other value shows it.
        if (bgVisibility == View.VISIBLE) {
            bgImage.setVisibility(View.GONE);
        } else {
            bgImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断 Toast 当前是否可见。
     *
     * @return 根布局是否可见
     */
    public final boolean isShowing() {
        return rootLayout.getVisibility() == View.VISIBLE;
    }

    /** 立即隐藏 Toast。 */
    public final void hide() {
        // Any running animation on the root is cleared before the toast is hidden.
        rootLayout.clearAnimation();
        toastState = -1;
        rootLayout.setVisibility(View.INVISIBLE);
    }

    /** 若状态码为 10000 则隐藏。 */
    public final void hideIfTimeout() {
        if (toastState == 10000) {
            hide();
        }
    }

    /** 获取当前 Toast 状态码。 */
    public final int getToastState() {
        return toastState;
    }
}
