/*
 * Sets up the tips overlay. The constructor finds the root layout and its mask image in the
 * activity and fills the mask from an asset, and the two public methods just read and set the root
 * layout's visibility.
 */
package cn.tellarel.wanhuatong_jar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 播放提示覆盖层。
 *
 * <p>包含遮罩图片和水平滚动视图。</p>
 */
public final class PlayTipsView {

    /** 根布局 */
    private RelativeLayout rootLayout;
    /** 播放遮罩图片 */
    private ImageView maskImage;
    /** 水平滚动视图 */
    private HorizontalScrollView scrollView;
    /** 布局填充器 */
    private LayoutInflater inflater;
    /** 上下文引用 */
    private Context context;

    /**
     * 构造函数。
     *
     * @param context  宿主 Activity 上下文
     * @param layoutId 根布局 resource ID
     */
    public PlayTipsView(Context context, int layoutId) {
        this.context = context;
        Activity activity = (Activity) context;
        // The context must be an Activity whose current layout contains layoutId; otherwise the
        // cast or the lookups fail.
        rootLayout = (RelativeLayout) activity.findViewById(layoutId);
        maskImage = (ImageView) rootLayout.findViewById(
                ResourceUtil.getViewId(activity, "playMaskImageView"));
        scrollView = (HorizontalScrollView) rootLayout.findViewById(
                ResourceUtil.getViewId(context, "hsv"));

        maskImage.setImageDrawable(MediaUtils.loadAssetDrawable(this.context,
                "v2/movieplaybg/play_tips_bg.png"));
        // FIT_CENTER keeps the image's aspect ratio and centres it inside the view.
        maskImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        inflater = LayoutInflater.from(this.context);
    }

    /** 外部可调用：获取根布局的可见性。 */
    public final int getRootVisibility() {
        return rootLayout.getVisibility();
    }

    /** 外部可调用：设置根布局的可见性。 */
    public final void setRootVisibility(int visibility) {
        rootLayout.setVisibility(visibility);
    }
}
