/*
 * Shows a remote image with a title and a play icon that fades in while the item is selected.
 * onFinishInflate finds the image, text, text-layout and play-icon children by id, so the other
 * methods need an instance inflated from a layout that contains them. request sets the title and
 * loads the image through an ImageViewHolder, and free clears it. setSelected shows the icon with
 * a 300 ms fade when selected and hides it otherwise.
 */
package com.cyveren.recipetv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveren.lib.view.ImageViewHolder;
import com.cyveren.recipetv.R;

public class VideoItem extends RelativeLayout {
    private ImageView imageView;
    private TextView textView;
    private FrameLayout textLayout;
    private View videoPlayIcon;

    public VideoItem(Context context) {
        super(context);
    }

    public VideoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
        textLayout = (FrameLayout) findViewById(R.id.text_layout);
        // setSelected uses this icon on every call, so inflation has to finish before the
        // selection changes.
        videoPlayIcon = findViewById(R.id.play_icon);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected) {
            videoPlayIcon.setVisibility(View.VISIBLE);
            // Fades from fully transparent to opaque over 300 ms each time the item becomes
            // selected.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
            alphaAnimation.setDuration(300);
            videoPlayIcon.startAnimation(alphaAnimation);
        }else {
            // INVISIBLE keeps the icon's space in the layout, so deselecting does not shift the
            // other children.
            videoPlayIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void request(ImageViewHolder imageViewHolder,String url,String title) {
        textView.setText(title);
        // The holder does the loading, with translucent_background passed alongside the url.
        imageViewHolder.request(imageView,R.drawable.translucent_background,url);
    }

    public void free() {
        // Only the image is cleared; the title remains until the next request.
        imageView.setImageDrawable(null);
    }
}
