/*
 * Shows a remote image with a title text inside a relative layout. onFinishInflate finds the
 * image, text and text-layout children by id, so request and free only work on an instance
 * inflated from a layout that contains them. request sets the title and hands the image view, a
 * placeholder drawable and the url to the given ImageViewHolder. free clears the drawable again.
 */
package com.cyveren.recipetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveren.lib.view.ImageViewHolder;
import com.cyveren.recipetv.R;

public class RecipeImageItem extends RelativeLayout {
    private ImageView imageView;
    private TextView textView;
    private FrameLayout textLayout;

    public RecipeImageItem(Context context) {
        super(context);
    }

    public RecipeImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipeImageItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups run once after inflation. An instance made with the plain constructors and
        // no layout keeps these fields null.
        imageView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
        textLayout = (FrameLayout) findViewById(R.id.text_layout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void request(ImageViewHolder imageViewHolder,String url,String title) {
        textView.setText(title);
        // The given ImageViewHolder does the loading, with translucent_background passed alongside
        // the url.
        imageViewHolder.request(imageView,R.drawable.translucent_background,url);
    }

    public void free() {
        // Only the drawable is cleared; the title text stays until the next request.
        imageView.setImageDrawable(null);
    }
}
