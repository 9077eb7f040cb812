/*
 * Runs a key-driven exit dialog over the player as a small state machine. States 0 and 1 are the
 * two entries of a plain menu, 2 and 3 the two entries of a menu with recommendations, 4 to 7
 * highlight recommendation slots 1 to 4, and 8 shows a notice for installing a downloaded package.
 * show opens the panel and picks the start state, handleEvent moves between states or finishes,
 * and finishWith hides the panel and reports an action code to the listener. setRecommendData
 * should run before show, because show and handleEvent read the list and the on flag that it
 * stores.
 */
package cn.tellarel.wanhuatong_jar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalBitmap;

/**
 * 播放退出/推荐面板。
 *
 * <p>显示全屏背景，用户可以选择"退出播放"或"继续播放"，
 * 如果有推荐内容则显示 1-4 个推荐项。</p>
 */
public final class PlayExitPanel {

    /** 当前面板状态 */
    private int state = 0;
    /** 宿主 Activity */
    private Activity activity;
    /** 结果回调 */
    private ExitResultListener listener;
    /** 图片加载器 */
    private FinalBitmap imageLoader;

    // -- UI 组件引用 --
    private RelativeLayout exitLayout;
    /**
     * Containers of the four recommendation slots; setRecommendData hides the slots that have no
     * matching entry in the list.
     */
    private RelativeLayout pic1Layout;
    private RelativeLayout pic2Layout;
    private RelativeLayout pic3Layout;
    private RelativeLayout pic4Layout;

    /** 一级菜单背景（状态 0/1） */
    private ImageView exitImage1;
    /** 二级菜单背景（状态 2-7） */
    private ImageView exitImage2;
    /** 下载提示图（状态 8） */
    private ImageView downImage;
    /** 推荐项图片 */
    private ImageView recImage1;
    private ImageView recImage2;
    private ImageView recImage3;
    private ImageView recImage4;
    /** 高亮覆盖层 */
    private ImageView hoverImage1;
    private ImageView hoverImage2;
    private ImageView hoverImage3;
    private ImageView hoverImage4;

    /**
     * Container of the menu with recommendations. States 2 and 3 make it visible, states 0, 1 and
     * 8 hide it, and states 4 to 7 leave it as it was.
     */
    private LinearLayout exitLinear;
    private TextView recTitle1;
    private TextView recTitle2;
    private TextView recTitle3;
    private TextView recTitle4;

    /** 推荐流数据 */
    private PlayInfo recommendData;
    /** 推荐数据的 on 标志是否为 1 */
    private boolean recommendOn;
    /** 面板是否可见 */
    private boolean visible;

    /**
     * 构造函数。初始化所有 UI 组件引用。
     */
    public PlayExitPanel(Activity activity, FinalBitmap imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        // Every view is looked up on the activity, so its content view with these ids must already
        // be set when the constructor runs.
        exitLayout = (RelativeLayout) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "relExit"));
        pic1Layout = (RelativeLayout) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "relPic1"));
        pic2Layout = (RelativeLayout) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "relPic2"));
        pic3Layout = (RelativeLayout) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "relPic3"));
        pic4Layout = (RelativeLayout) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "relPic4"));
        exitImage1 = (ImageView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "ivExit1"));
        exitImage2 = (ImageView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "ivExit2"));
        downImage = (ImageView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "ivDown"));
        recImage1 = (ImageView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "iv1"));
        recImage2 = (ImageView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "iv2"));
        recImage3 = (ImageView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "iv3"));
        recImage4 = (ImageView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "iv4"));
        hoverImage1 = (ImageView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "ivHover1"));
        hoverImage2 = (ImageView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "ivHover2"));
        hoverImage3 = (ImageView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "ivHover3"));
        hoverImage4 = (ImageView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "ivHover4"));
        exitLinear = (LinearLayout) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "linExit"));
        recTitle1 = (TextView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "tv1"));
        recTitle2 = (TextView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "tv2"));
        recTitle3 = (TextView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "tv3"));
        recTitle4 = (TextView) this.activity.findViewById(ResourceUtil.getViewId(this.activity, "tv4"));
    }

    /** 关闭面板并回调结果。 */
    private void finishWith(int code, String url) {
        // The panel is hidden and the visible flag cleared before the callback, so a listener that
        // calls show again leaves the panel open.
        exitLayout.setVisibility(View.GONE);
        visible = false;
        if (listener != null) {
            listener.onResult(code, url);
        }
    }

    /**
     * 切换面板状态：更新背景图、显隐状态、高亮项。
     */
    private void showState(int targetState) {
        // Each case sets only the views it needs. States 4 to 7 assume the recommendation menu
        // from state 2 or 3 is already showing, and handleEvent reaches them only from there.
        switch (targetState) {
            case 0:
                // 一级菜单，选中第一项
                exitLinear.setVisibility(View.GONE);
                downImage.setVisibility(View.GONE);
                exitImage1.setVisibility(View.VISIBLE);
                exitImage1.setBackgroundDrawable(
                        MediaUtils.loadAssetDrawable(activity, "v2/movieplaybg/exit_1_1.png"));
                break;
            case 1:
                // 一级菜单，选中第二项
                exitLinear.setVisibility(View.GONE);
                downImage.setVisibility(View.GONE);
                exitImage1.setVisibility(View.VISIBLE);
                exitImage1.setBackgroundDrawable(
                        MediaUtils.loadAssetDrawable(activity, "v2/movieplaybg/exit_1_2.png"));
                break;
            case 2:
                // 二级菜单（推荐面板）
                hoverImage1.setBackgroundDrawable(null);
                hoverImage2.setBackgroundDrawable(null);
                hoverImage3.setBackgroundDrawable(null);
                hoverImage4.setBackgroundDrawable(null);
                exitImage1.setVisibility(View.GONE);
                downImage.setVisibility(View.GONE);
                exitLinear.setVisibility(View.VISIBLE);
                exitImage2.setBackgroundDrawable(
                        MediaUtils.loadAssetDrawable(activity, "v2/movieplaybg/exit_2.png"));
                break;
            case 3:
                // 二级菜单，选中第二项
                exitImage1.setVisibility(View.GONE);
                downImage.setVisibility(View.GONE);
                exitLinear.setVisibility(View.VISIBLE);
                exitImage2.setBackgroundDrawable(
                        MediaUtils.loadAssetDrawable(activity, "v2/movieplaybg/exit_2_2.png"));
                break;
            case 4:
                // 推荐项 1 激活
                exitImage2.setBackgroundDrawable(
                        MediaUtils.loadAssetDrawable(activity, "v2/movieplaybg/exit_2_3.png"));
                // The highlight asset is loaded from assets again on every move; it is not cached.
                Drawable hoverDrawable = MediaUtils.loadAssetDrawable(activity, "v2/movieplaybg/xuanzhong.png");
                hoverImage1.setBackgroundDrawable(hoverDrawable);
                hoverImage2.setBackgroundDrawable(null);
                hoverImage3.setBackgroundDrawable(null);
                hoverImage4.setBackgroundDrawable(null);
                break;
            case 5:
                // 推荐项 2 激活
                Drawable hv2 = MediaUtils.loadAssetDrawable(activity, "v2/movieplaybg/xuanzhong.png");
                hoverImage1.setBackgroundDrawable(null);
                hoverImage2.setBackgroundDrawable(hv2);
                hoverImage3.setBackgroundDrawable(null);
                hoverImage4.setBackgroundDrawable(null);
                break;
            case 6:
                // 推荐项 3 激活
                Drawable hv3 = MediaUtils.loadAssetDrawable(activity, "v2/movieplaybg/xuanzhong.png");
                hoverImage1.setBackgroundDrawable(null);
                hoverImage2.setBackgroundDrawable(null);
                hoverImage3.setBackgroundDrawable(hv3);
                hoverImage4.setBackgroundDrawable(null);
                break;
            case 7:
                // 推荐项 4 激活
                Drawable hv4 = MediaUtils.loadAssetDrawable(activity, "v2/movieplaybg/xuanzhong.png");
                hoverImage1.setBackgroundDrawable(null);
                hoverImage2.setBackgroundDrawable(null);
                hoverImage3.setBackgroundDrawable(null);
                hoverImage4.setBackgroundDrawable(hv4);
                break;
            case 8:
                // 下载 cloudbox 提示
                exitLinear.setVisibility(View.GONE);
                exitImage1.setVisibility(View.GONE);
                downImage.setVisibility(View.VISIBLE);
                downImage.setBackgroundDrawable(
                        MediaUtils.loadAssetDrawable(activity, "v2/movieplaybg/notice.png"));
                break;
        }
        // The state is stored after the views change, and for any value. A value with no case
        // leaves the views untouched but is still stored.
        state = targetState;
    }

    /**
     * 播放指定索引的推荐内容项。
     */
    private void playRecommendItem(int index) {
        // There are three outcomes. If either package is installed, the panel closes with code 2
        // and the stream's url. If neither is installed but a package has been downloaded, notice
        // state 8 opens. Otherwise nothing changes and the highlight stays.
        if (isCloudBoxInstalled()) {
            String url = "";
            try {
                // A failed lookup, such as an index past the end of the list, is only logged, and
                // the panel still closes with code 2 and an empty url.
                url = recommendData.streams.get(index).url;
            } catch (Exception e) {
                e.printStackTrace();
            }
            finishWith(2, url);
        } else if (AppUtils.hasDownloadedApk(activity)) {
            showState(8);
        }
    }

    /** 判断 CloudBox 是否已安装。 */
    private boolean isCloudBoxInstalled() {
        // Either of the two package names counts as installed.
        return AppUtils.isPackageInstalled(activity, "cn.tellarel.cloudbox")
                || AppUtils.isPackageInstalled(activity, "cn.tellarel.cloudbox.app");
    }

    /** 外部可调用：显示面板，从初始状态开始。 */
    public final void show() {
        visible = true;
        exitLayout.setVisibility(View.VISIBLE);
        // The panel goes straight to state 2 only when the package is installed or downloaded, the
        // on flag is set and the list holds at least one stream. Any missing condition, including
        // setRecommendData never having run, falls back to state 0.
        if ((AppUtils.hasDownloadedApk(activity) || isCloudBoxInstalled())
                && recommendOn && recommendData != null
                && recommendData.streams != null && recommendData.streams.size() > 0) {
            showState(2); // 直接跳到二级菜单
        } else {
            showState(0); // 一级菜单
        }
    }

    /** 外部可调用：处理按键事件。 */
    public final void handleEvent(int eventType) {
        // Unknown event codes, and codes that have no transition from the current state, are
        // ignored.
        switch (eventType) {
            // Events 2000 and 1999 only move between the two entries of the recommendation menu.
            case 2000:
                if (state == 2) showState(3);
                break;
            case 1999:
                if (state == 3) showState(2);
                break;
            // Event 2001 steps back one slot. From slot 1 (state 4) it returns to state 2, not 3.
            case 2001:
                switch (state) {
                    case 1: showState(0); break;
                    case 4: showState(2); break;
                    case 5: showState(4); break;
                    case 6: showState(5); break;
                    case 7: showState(6); break;
                }
                break;
            // Event 2002 advances only when the list holds the target slot. With 3 streams the
            // path is state 2 or 3, then 4, 5 and 6; state 6 stays put because size > 3 fails.
            case 2002:
                switch (state) {
                    case 0: showState(1); break;
                    case 2:
                    case 3:
                        if (recommendData.streams.size() > 0) showState(4);
                        break;
                    case 4:
                        if (recommendData.streams.size() > 1) showState(5);
                        break;
                    case 5:
                        if (recommendData.streams.size() > 2) showState(6);
                        break;
                    case 6:
                        if (recommendData.streams.size() > 3) showState(7);
                        break;
                }
                break;
            // Event 2003 confirms. States 0 and 2 close with code 1, states 1 and 3 close with
            // code 0, states 4 to 7 play slot index state minus 4, and state 8 starts the
            // installer.
            case 2003:
                switch (state) {
                    case 0:
                    case 2:
                        finishWith(1, "");
                        break;
                    case 1:
                    case 3:
                        finishWith(0, "");
                        break;
                    case 4: playRecommendItem(0); break;
                    case 5: playRecommendItem(1); break;
                    case 6: playRecommendItem(2); break;
                    case 7: playRecommendItem(3); break;
                    case 8: {
                        // 安装缓存目录中的 temp.apk
                        File apk = new File(activity.getCacheDir().getAbsolutePath() + "/temp.apk");
                        try {
                            // Mode 644 makes the file readable by other users, such as the
                            // installer app. A failure here is only logged and the install intent
                            // is still sent.
                            Runtime.getRuntime().exec("chmod 644 " + apk);
                            Runtime.getRuntime().exec("chmod 644 " + apk);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        // NEW_TASK is added to the intent. The panel stays open in state 8 after
                        // the installer starts.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        activity.startActivity(intent);
                        break;
                    }
                }
                break;
            // Event 2005 leaves the notice and goes back to state 2; from any other state it
            // closes the panel with code 0.
            case 2005:
                if (state == 8) {
                    showState(2);
                } else {
                    finishWith(0, "");
                }
                break;
        }
    }

    /**
     * 外部可调用：设置推荐数据，更新缩略图和标题。
     */
    public final void setRecommendData(PlayInfo data) {
        recommendData = data;
        if (recommendData != null) {
            // The flag is updated only for non-null data, so null keeps the previous flag. Even
            // so, show still falls back to state 0 because it also checks the data.
            recommendOn = recommendData.recommendOn == 1;
        }
        // A null or empty list returns before the slots are touched, so thumbnails and titles from
        // an earlier call remain.
        if (recommendData == null || recommendData.streams == null || recommendData.streams.size() <= 0) {
            return;
        }

        // The loop always tries four slots. get throws for an index past the end, and the catch
        // hides that slot: with 2 streams, slots 1 and 2 are filled and relPic3 and relPic4 are
        // hidden. Any other exception while filling a slot also hides it. This method never makes
        // a slot visible again.
        for (int i = 0; i < 4; i++) {
            try {
                StreamItem item = recommendData.streams.get(i);
                if (i == 0) {
                    imageLoader.display(recImage1, item.imageUrl);
                    recTitle1.setText(item.name);
                } else if (i == 1) {
                    imageLoader.display(recImage2, item.imageUrl);
                    recTitle2.setText(item.name);
                } else if (i == 2) {
                    imageLoader.display(recImage3, item.imageUrl);
                    recTitle3.setText(item.name);
                } else if (i == 3) {
                    imageLoader.display(recImage4, item.imageUrl);
                    recTitle4.setText(item.name);
                }
            } catch (Exception e) {
                // 隐藏缺失的推荐项
                if (i == 0) pic1Layout.setVisibility(View.GONE);
                else if (i == 1) pic2Layout.setVisibility(View.GONE);
                else if (i == 2) pic3Layout.setVisibility(View.GONE);
                else if (i == 3) pic4Layout.setVisibility(View.GONE);
            }
        }
    }

    /** 设置结果回调。 */
    public final void setListener(ExitResultListener l) {
        // The listener may be null or left unset; finishWith checks for this before calling it.
        this.listener = l;
    }

    /** 面板是否可见。 */
    public final boolean isVisible() {
        // Reflects the flag set by show and cleared by finishWith, not the layout's actual
        // visibility.
        return visible;
    }
}
