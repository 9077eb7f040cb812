/*
 * A focusable card that grows when it gains focus and shrinks back when it loses it.
 * onFocusChanged routes to onFocus or onBlur, which start a ViewPropertyAnimator on either the
 * whole view or the inflated container, chosen by setContentAni. The animator listeners show or
 * hide the gradient mask and resize an optional text child by the same factor. onSizeChanged
 * caches the original, scaled and center values that a parent layout reads to place a focus
 * border, and showFocusBorder reports whether that border should be drawn. addChild and content
 * animation need the container that onFinishInflate looks up by id.
 */
package com.cyveren.recipetv.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cyveren.lib.util.Logger;
import com.cyveren.recipetv.R;

public class ContentItemView extends RelativeLayout {

    /**
     * Found by id in onFinishInflate; showFocusBorder tests its visibility, not its color, so it
     * is made visible when the grow animation starts and hidden when the shrink animation ends.
     */
    private View mask;
    private FrameLayout container;
    private MyTextView myTextView;
    /**
     * Size from the last onSizeChanged, 0 before the first layout; setScale multiplies these again
     * when the factor changes.
     */
    private int originalWidth;
    private int originalHeight;
    private int scaleWidth;
    private int scaleHeight;
    /**
     * Center in the parent's coordinates, taken from getLeft and getTop at the last size change;
     * e.g. left 40 and width 200 give 140.
     */
    private int centerX;
    private int centerY;

    /**
     * Optional text child resized by the focus listeners; while it is null the listeners only
     * toggle the mask.
     */
    public void setChild(MyTextView child) {
        myTextView = child;
    }

    /**
     * Runs as the grow animation starts: enlarges the text child's layout size from its measured
     * size, rounded to nearest; e.g. width 180 with scale 1.105 becomes (int)(198.9 + 0.5) = 199.
     */
    private Animator.AnimatorListener onFocusListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            mask.setVisibility(VISIBLE);
            if (myTextView != null) {
                int width = myTextView.getMeasuredWidth();
                int height = myTextView.getMeasuredHeight();
                ViewGroup.LayoutParams lp = myTextView.getLayoutParams();
                lp.width = (int) (width * scale + 0.5f);
                lp.height = (int) (height * scale + 0.5f);
                myTextView.setLayoutParams(lp);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
        }
    };

    /**
     * Runs when the shrink animation ends and reverses the focus listener by dividing: 199 / 1.105
     * + 0.5 truncates to 180, so this example returns to its starting width.
     */
    private Animator.AnimatorListener onBlurListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mask.setVisibility(GONE);
            if (myTextView != null) {
                int width = myTextView.getMeasuredWidth();
                int height = myTextView.getMeasuredHeight();
                ViewGroup.LayoutParams lp = myTextView.getLayoutParams();
                lp.width = (int) (width / scale + 0.5f);
                lp.height = (int) (height / scale + 0.5f);
                myTextView.setLayoutParams(lp);
            }
        }
    };

    /**
     * When true the container is animated instead of this view; it is read each time an animation
     * starts, so a change applies from the next focus change.
     */
    private boolean isContentAnimation = false;
    /**
     * Length in milliseconds of both the grow and the shrink animation.
     */
    private int duration = 200;
    /**
     * Target scale on focus; the blur animation always returns to 1.
     */
    private float scale = 1.105f;

    public ContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Color 0 is fully transparent, so the mask stops showing, yet its visibility still toggles
     * and showFocusBorder keeps working.
     */
    public void disableMask() {
        if (mask != null) {
            mask.setBackgroundColor(0);
        }
    }

    public interface FocusCallback {
        void onFocus(ContentItemView contentItemView);

        void onBlur(ContentItemView contentItemView);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        super.setLayoutParams(lp);
    }

    /**
     * True only while the mask is visible and this view or a descendant has focus; during the
     * shrink animation the mask is still visible but focus is gone, so this is false.
     */
    public boolean showFocusBorder() {
        return mask != null && mask.getVisibility() == View.VISIBLE && hasFocus();
    }

    public void setContentBackground(int backgroudColor) {
        if (container != null) {
            container.setBackgroundColor(backgroudColor);
        }
    }

    public void setContentAni(boolean contentAnimation) {
        isContentAnimation = contentAnimation;
    }

    @Override
    public boolean hasFocus() {
        return super.hasFocus();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (FrameLayout) findViewById(R.id.container);
        mask = findViewById(R.id.gradient_mask);
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        originalWidth = w;
        originalHeight = h;

        // Truncated, not rounded: 200 * 1.105 = 221, and 300 * 1.105 = 331.5 becomes 331.
        scaleWidth = (int) (originalWidth * scale);
        scaleHeight = (int) (originalHeight * scale);

        centerX = getLeft() + originalWidth / 2;
        centerY = getTop() + originalHeight / 2;
    }

    public int getScaledWidth() {
        return scaleWidth;
    }

    public int getScaledHeight() {
        return scaleHeight;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    /**
     * Throws NullPointerException if onFinishInflate found no container.
     */
    public void addChild(View child) {
        container.addView(child);
    }

    // Selection is driven only by focus changes, see onFocusChanged.
    @Override
    public void setSelected(boolean selected) {
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The grow or shrink animation starts before the superclass handles the focus change.
        if (gainFocus) {
            onFocus();
        } else {
            onBlur();
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Goes to the superclass because this class's own setSelected discards every call.
        super.setSelected(gainFocus);
    }

    @Override
    public void bringChildToFront(View child) {
        super.bringChildToFront(child);
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        Logger.e(getClass().getSimpleName() + " setScaleX ===> " + scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        Logger.e(getClass().getSimpleName() + " setScaleY ===> " + scaleY);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    private void onFocus() {
        // What bringChildToFront does depends on the parent; a DispatchFocusLinearLayout only
        // records the child and keeps the order.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.bringChildToFront(this);
        }
        createOnFocusScaleAnimation();
    }

    private void onBlur() {
        createOnBlurScaleAnimation();
    }

    /**
     * Recomputes the scaled size from the cached original size, so before the first layout both
     * stay 0 until onSizeChanged runs; the new factor is used by the next focus animation.
     */
    public void setScale(float scale) {
        this.scale = scale;
        scaleWidth = (int) (originalWidth * scale);
        scaleHeight = (int) (originalHeight * scale);
    }

    public float getScale() {
        return scale;
    }

    /**
     * Scales both axes to scale over duration milliseconds with an accelerating curve, on the
     * target chosen by isContentAnimation; the focus listener shows the mask as it starts.
     */
    private void createOnFocusScaleAnimation() {
        ViewPropertyAnimator animator;
        if (isContentAnimation) {
            animator = container.animate();
        } else {
            animator = animate();
        }
        animator.scaleX(scale);
        animator.scaleY(scale);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setListener(onFocusListener);
        animator.start();
    }

    /**
     * Mirrors the focus animation but scales back to 1 and hides the mask only when it ends.
     */
    private void createOnBlurScaleAnimation() {
        ViewPropertyAnimator animator;
        if (isContentAnimation) {
            animator = container.animate();
        } else {
            animator = animate();
        }
        animator.scaleX(1f);
        animator.scaleY(1f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setListener(onBlurListener);
        animator.start();
    }
}
