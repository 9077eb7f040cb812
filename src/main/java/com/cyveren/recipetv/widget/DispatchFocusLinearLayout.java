/*
 * A LinearLayout that draws an animated focus frame around whichever ContentItemView child
 * currently shows its focus border. dispatchDraw draws the children, then drawBorder finds that
 * child and, on a change, restarts an AnimatorSet whose two ObjectAnimators call setBorderAlpha
 * and setWidth by property name. Those setters store the frame's alpha and rectangle and request
 * redraws, so each frame paints the shadow drawable from the stored values. lastFocusView, updated
 * only while drawing, is also what onNextPage and onLastPage use to scroll an enclosing
 * HorizontalScrollView. Focus entering the layout goes to children in top-then-left order.
 */
package com.cyveren.recipetv.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cyveren.lib.util.Logger;
import com.cyveren.recipetv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DispatchFocusLinearLayout extends LinearLayout {

    public interface OnRequestFocusInDescendantsListener {
        boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect);
    }

    public DispatchFocusLinearLayout(Context context) {
        super(context);
    }

    public DispatchFocusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchFocusLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        super.addFocusables(views, direction, focusableMode);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return super.dispatchUnhandledMove(focused, direction);
    }

    private View frontChild;

    // Only remembers the child; the child order is left unchanged.
    @Override
    public void bringChildToFront(View child) {
        frontChild = child;
    }

    /**
     * Frame bounds in this layout's coordinates, set by setWidth while animating and reset to
     * empty on each focus change.
     */
    private Rect borderRect = new Rect();

    /**
     * Frame opacity from 0 to 1, set by the alpha animator and scaled to 0–255 when drawn.
     */
    private float alphaValue;

    /**
     * Setter that ObjectAnimator finds for the "borderAlpha" property; postInvalidate makes each
     * animation step redraw the frame.
     */
    public void setBorderAlpha(float value) {
        Logger.e("setBorderAlpha : " + value);
        alphaValue = value;
        postInvalidate();
    }

    /**
     * Setter for the "width" property, animated from 1 to 1.105: the frame widens toward the
     * item's scaled width plus a border on each side while its height stays full and it stays
     * centered on the item. E.g. scaled width 221, border 4 (dimension 5 minus 1), item scale
     * 1.105: at 1, w = 229 / 1.105 - 0.5 ≈ 206.7; at 1.105, w = 228.5. It requests no redraw; the
     * alpha animator running alongside does.
     */
    public void setWidth(float value) {
        if (lastFocusView != null) {
            int borderWidth = getResources().getDimensionPixelSize(R.dimen.focus_border_width) - 1;
            float w = lastFocusView.getScaledWidth() + borderWidth * 2;
            float h = lastFocusView.getScaledHeight() + borderWidth * 2;
            w /= (lastFocusView.getScale() / value);
            w -= 0.5f;
            int left = (int) (lastFocusView.getCenterX() - w / 2 + 0.5f);
            int top = (int) (lastFocusView.getCenterY() - h / 2 + 0.5f);
            borderRect.set(left, top, (int) (left + w), (int) (top + h));
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        int index;
        int increment;
        int end;
        int count = getChildCount();
        // FOCUS_DOWN and FOCUS_RIGHT also carry the FOCUS_FORWARD bit, so they start at the first
        // sorted child; FOCUS_UP, FOCUS_LEFT and FOCUS_BACKWARD start at the last.
        if ((direction & FOCUS_FORWARD) != 0) {
            index = 0;
            increment = 1;
            end = count;
        } else {
            index = count - 1;
            increment = -1;
            end = -1;
        }
        ArrayList<View> children = sortChildren();
        // The first visible child that accepts focus ends the search; with no children or none
        // accepting, false is returned.
        for (int i = index; i != end; i += increment) {
            View child = children.get(i);
            if (child.getVisibility() == VISIBLE) {
                if (child.requestFocus(direction, previouslyFocusedRect)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Copies the children into a new list ordered by top, then left, so focus follows screen
     * position; the layout's real child order is unchanged.
     */
    private ArrayList<View> sortChildren() {
        ArrayList<View> children = new ArrayList<>();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            children.add(getChildAt(i));
        }
        Collections.sort(children, new Comparator<View>() {
            public int compare(View lhs, View rhs) {
                if (lhs.getTop() < rhs.getTop()) {
                    return -1;
                } else if (lhs.getTop() > rhs.getTop()) {
                    return 1;
                } else if (lhs.getTop() == rhs.getTop()) {
                    if (lhs.getLeft() < rhs.getLeft()) {
                        return -1;
                    } else if (lhs.getRight() > rhs.getRight()) {
                        return 1;
                    }
                }
                return 0;
            }
        });
        return children;
    }

    /**
     * Item whose frame was last drawn, set in drawBorder; null while no child shows a focus
     * border.
     */
    private ContentItemView lastFocusView;

    public View getLastFocusView() {
        return lastFocusView;
    }

    public OnRequestFocusInDescendantsListener listener;

    /**
     * Scrolls right when the focused item's right edge is within one item width of the viewport's
     * right edge, leaving that edge two item widths from the left. E.g. viewport 1000, item 200
     * wide at left 1700, scroll 1000: right is 900 > 800, so it scrolls by 500 and the edge lands
     * at 400.
     */
    public boolean onNextPage(HorizontalScrollView parent) {
        boolean scrolled = false;
        int w = parent.getWidth();
        int sx = parent.getScrollX();
        if (lastFocusView != null) {
            int right = lastFocusView.getLeft() + lastFocusView.getWidth() - sx;
            if (right > w - lastFocusView.getWidth()) {
                parent.smoothScrollBy(right - lastFocusView.getWidth() * 2, 0);
                scrolled = true;
            }
        }
        return scrolled;
    }

    /**
     * Scrolls left when the item's left edge is less than two item widths from the viewport's
     * left, so that its right edge meets the viewport's right edge. E.g. viewport 1000, item 200
     * wide at 100 on screen: it scrolls by -700, putting the item at 800 to 1000.
     */
    public boolean onLastPage(HorizontalScrollView parent) {
        boolean scrolled = false;
        int w = parent.getWidth();
        int sx = parent.getScrollX();
        if (lastFocusView != null) {
            int left = lastFocusView.getLeft() - sx;
            if (left < lastFocusView.getWidth() * 2) {
                Logger.e("Scroll : " + (0 - (w - left - lastFocusView.getWidth())));
                parent.smoothScrollBy(0 - (w - left - lastFocusView.getWidth()), 0);
                scrolled = true;
            }
        }
        return scrolled;
    }

    /**
     * Moves focus five children ahead by child index, clamped to the last child.
     */
    private void nextPageFoucus() {
        int index = indexOfChild(lastFocusView);
        index += 5;
        while (index >= getChildCount()){
            index--;
        }
        getChildAt(index).requestFocus();
    }

    /**
     * Moves focus five children back, clamped to the first.
     */
    private void lastPageFoucus(){
        int index = indexOfChild(lastFocusView);
        index -= 5;
        while (index < 0){
            index++;
        }
        getChildAt(index).requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the frame sits on top of them.
        drawBorder(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private Drawable focusShaderDrawable;
    private AnimatorSet animationSet;

    private void drawBorder(Canvas canvas) {
        // Built once on the first draw: both animators run together for 300 ms, calling setWidth
        // and setBorderAlpha through their property names.
        if (animationSet == null) {
            ObjectAnimator alphaValueAnimator = ObjectAnimator.ofFloat(this, "borderAlpha", 0, 1);
            ObjectAnimator widthValueAnimator = ObjectAnimator.ofFloat(this, "width", 1f, 1.105f);
            animationSet = new AnimatorSet();
            animationSet.setDuration(300);
            animationSet.setTarget(this);
            animationSet.setInterpolator(new AccelerateInterpolator());
            AnimatorSet.Builder player = animationSet.play(widthValueAnimator);
            player.with(alphaValueAnimator);
        }

        ContentItemView focusView = null;
        // Takes the first ContentItemView child whose showFocusBorder is true; other child types
        // are skipped.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof ContentItemView) {
                focusView = (ContentItemView) view;
                if (!focusView.showFocusBorder()) {
                    focusView = null;
                } else {
                    break;
                }
            }
        }
        // Skipped while no item has a frame now or had one before; a change includes losing focus,
        // which sets lastFocusView to null.
        if (focusView != null || lastFocusView != null) {
            boolean isChange = false;
            if (lastFocusView != focusView) {
                isChange = true;
            }
            lastFocusView = focusView;
            if (focusShaderDrawable == null) {
                // Loaded once and reused for every later frame.
                focusShaderDrawable = getResources().getDrawable(R.drawable.shadow);
            }
            // Nothing is drawn on a change: alpha and rectangle are reset, and the restarted
            // animation's redraw requests bring the frame back.
            if (isChange) {
                // Restart the border animation for the newly focused item.
                if (animationSet.isStarted()) {
                    animationSet.cancel();
                }
                animationSet.start();
                alphaValue = 0;
                borderRect = new Rect();
                focusShaderDrawable.setAlpha(0);
            } else {
                // Uses the rectangle and alpha last set by the animators; e.g. alpha 0.5 becomes
                // 127.
                focusShaderDrawable.setBounds(borderRect);
                int saveCount = canvas.save();
                focusShaderDrawable.setAlpha((int) (alphaValue * 255));
                focusShaderDrawable.draw(canvas);
                canvas.restoreToCount(saveCount);
            }
        }
    }
}
