/*
 * A RelativeLayout that draws an animated shadow border around whichever ContentItemView child
 * reports showFocusBorder(), and that steers focus as it enters the group. dispatchDraw draws the
 * children and then the border. When the bordered child changes, drawBorder restarts an
 * AnimatorSet that calls setBorderAlpha and setWidth through the property names "borderAlpha" and
 * "width". Those setters update alphaValue and borderRect, which the following draws paint. Focus
 * entering the layout goes to a view given once through setNextView, or else to the first visible
 * child in top-to-bottom order, and onNextPage/onLastPage scroll a HorizontalScrollView around the
 * last bordered child.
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
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.cyveren.lib.util.Logger;
import com.cyveren.recipetv.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DispatchFocusRelativeLayout extends RelativeLayout {

	private View nextView;

	private Rect borderRect = new Rect();
	private Drawable focusShaderDrawable;
	private float alphaValue;
	private ContentItemView lastFocusView;
	private AnimatorSet animationSet;
	/**
	 * End value of the "width" animation; drawBorder reads it only when it first builds
	 * animationSet, so a setScale call after the first draw does not change the animation already
	 * built.
	 */
	private float scale = 1.105f;

	public DispatchFocusRelativeLayout(Context context) {
		super(context);
		setDrawingCacheEnabled(false);
	}

	public DispatchFocusRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(false);
	}

	public DispatchFocusRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setDrawingCacheEnabled(false);
	}

	public void setNextView(View view) {
		nextView = view;
	}

	public void addFocusables(ArrayList<View> views, int direction,
			int focusableMode) {
		super.addFocusables(views, direction, focusableMode);

	}

	public boolean dispatchUnhandledMove(View focused, int direction) {
		return super.dispatchUnhandledMove(focused, direction);
	}

	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	/**
	 * Setter for the "borderAlpha" animator; postInvalidate makes the next dispatchDraw paint the
	 * shadow with the new alpha.
	 */
	public void setBorderAlpha(float alpha) {
		alphaValue = alpha;
		postInvalidate();
	}

	/**
	 * Setter for the "width" animator, so the parameter is the animated value from 1.0 to the
	 * field scale, which it shadows. Example: scaled width 200, border dimension 5 (so 4), view
	 * scale 1.1, animated 1.1, centre x 300: w = 208 / 1.0 + 0.5 = 208.5, x = (int)(300 - 104.25 +
	 * 0.5) = 196, right = 404; the height is not divided by the ratio.
	 */
	public void setWidth(float scale) {
		if (lastFocusView == null)
			return;
		int border = getResources().getDimensionPixelSize(
				R.dimen.focus_border_width) - 1;
		float w = lastFocusView.getScaledWidth() + border * 2;
		float h = lastFocusView.getScaledHeight() + border * 2;
		w = w / (lastFocusView.getScale() / scale) + 0.5f;
		int x = (int) (lastFocusView.getCenterX() - (w / 2.0f) + 0.5f);
		int y = (int) (lastFocusView.getCenterY() - (h / 2.0f) + 0.5f);
		borderRect.set(x, y, (int) (x + w), (int) (y + h));
	}

	protected boolean onRequestFocusInDescendants(int direction,
			Rect previouslyFocusedRect) {
		Logger.e("onRequestFocusInDescendants : "
				+ (nextView == null ? " null " : nextView.getId()));
		if (nextView == null) {
			int index;
			int increment;
			int end;
			int count = getChildCount();
			// FOCUS_DOWN and FOCUS_RIGHT also carry the FOCUS_FORWARD bit and start from the first
			// sorted child; FOCUS_UP, FOCUS_LEFT and FOCUS_BACKWARD start from the last one.
			if ((direction & FOCUS_FORWARD) != 0) {
				index = 0;
				increment = 1;
				end = count;
			} else {
				index = count - 1;
				increment = -1;
				end = -1;
			}
			final ArrayList<View> children = sortChildren();
			for (int i = index; i != end; i += increment) {
				View child = children.get(i);
				if (child.getVisibility() == View.VISIBLE) {
					if (child.requestFocus(direction, previouslyFocusedRect)) {
						return true;
					}
				}
			}
			return false;
		}
		// nextView is one-shot: it is cleared after use, and the method reports success whatever
		// requestFocus returned.
		nextView.requestFocus();
		nextView = null;
		return true;
	}

	public interface OnRequestFocusInDescendantsListener {
		boolean onRequestFocusInDescendants(int direction,
				Rect previouslyFocusedRect);
	}

	public OnRequestFocusInDescendantsListener listener;

	/**
	 * Builds a separate list of the children ordered by top edge, with horizontal edges breaking
	 * ties; Collections.sort is stable, so children that compare equal keep their child-index
	 * order.
	 */
	private ArrayList<View> sortChildren() {
		ArrayList<View> children = new ArrayList<View>();
		int count = getChildCount();
		for (int n = 0; n < count; n++)
			children.add(getChildAt(n));
		Collections.sort(children, new Comparator<View>() {
			@Override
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

	protected void dispatchDraw(Canvas canvas) {
		// The border is drawn after the children so it sits on top of them.
		super.dispatchDraw(canvas);
		drawBorder(canvas);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	private void drawBorder(Canvas canvas) {
		// The animator set is built lazily on the first draw.
		if (animationSet == null) {
			ObjectAnimator alphaValueAnimator = ObjectAnimator.ofFloat(this,
					"borderAlpha", new float[] { 0.0f, 1.0f });
			ObjectAnimator widthValueAnimator = ObjectAnimator.ofFloat(this,
					"width", new float[] { 1.0f, this.scale });
			animationSet = new AnimatorSet();
			animationSet.setDuration(300);
			animationSet.setTarget(this);
			animationSet.setInterpolator(new AccelerateInterpolator());
			animationSet.play(widthValueAnimator).with(alphaValueAnimator);
		}
		// Picks the first ContentItemView child whose showFocusBorder() is true, or leaves null if
		// there is none.
		ContentItemView focusView = null;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof ContentItemView) {
				focusView = (ContentItemView) child;
				if (focusView.showFocusBorder()) {
					break;
				} else {
					focusView = null;
				}
			}
		}
		// Runs when a child is bordered now or was on the last draw, so losing the border also
		// counts as a change.
		if (focusView != null || lastFocusView != null) {
			boolean isNewFocus;
			if (lastFocusView != focusView) {
				isNewFocus = true;
			} else {
				isNewFocus = false;
			}
			lastFocusView = focusView;
			if (focusShaderDrawable == null)
				focusShaderDrawable = getResources().getDrawable(
						R.drawable.shadow);
			// On a change, including a change to no child, nothing is painted this frame. The
			// animation restarts from alpha 0 with an empty rect, and its setter calls invalidate
			// for the later frames.
			if (isNewFocus) {
				if (animationSet.isStarted())
					animationSet.cancel();
				animationSet.start();
				alphaValue = 0f;
				borderRect = new Rect();
				focusShaderDrawable.setAlpha(0);
			} else {
				focusShaderDrawable.setBounds(borderRect);
				// Saving and restoring the canvas keeps the drawable's drawing from affecting what
				// other code draws after it.
				int sc = canvas.save();
				focusShaderDrawable.setAlpha((int) (alphaValue * 255));
				focusShaderDrawable.draw(canvas);
				canvas.restoreToCount(sc);
			}
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	public boolean onNextPage(HorizontalScrollView view) {
		int w = view.getWidth();
		int scrollX = view.getScrollX();
		boolean scrolled = false;
		if (lastFocusView != null) {
			// Right edge of the bordered child in viewport coordinates. Example: width 1000, left
			// 900, child width 200, scrollX 0 gives targetX 1100 > 800, so it scrolls right by
			// 700.
			int targetX = lastFocusView.getLeft() + lastFocusView.getWidth()
					- scrollX;
			if (targetX > w - lastFocusView.getWidth()) {
				view.smoothScrollBy(targetX - lastFocusView.getWidth() * 2, 0);
				scrolled = true;
			}
		}
		return scrolled;
	}

	public boolean onLastPage(HorizontalScrollView view) {
		int w = view.getWidth();
		int scrollX = view.getScrollX();
		boolean scrolled = false;
		if (lastFocusView != null) {
			// Left edge in viewport coordinates. Example: width 1000, left 300, scrollX 200, child
			// width 200 gives targetX 100 < 400, so it scrolls by -(1000 - 100 - 200) = -700.
			int targetX = lastFocusView.getLeft() - scrollX;
			if (targetX < lastFocusView.getWidth() * 2) {
				Logger.e("Scroll : "
						+ (0 - (w - targetX - lastFocusView.getWidth())));
				view.smoothScrollBy(0
						- (w - targetX - lastFocusView.getWidth()), 0);
				scrolled = true;
			}
		}
		return scrolled;
	}

	private void nextPageFoucus() {
		// The next index is clamped to the last child, so focus stays on the last child at the end
		// of the row.
		int i = indexOfChild(lastFocusView) + 1;
		while (i >= getChildCount())
			i--;
		getChildAt(i).requestFocus();
	}

	private void lastPageFoucus() {
		// The previous index is clamped to 0, so focus stays on the first child.
		int i = indexOfChild(lastFocusView) - 1;
		while (i < 0)
			i++;
		getChildAt(i).requestFocus();
	}

}
