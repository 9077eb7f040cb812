/*
 * Focus container for an ingredient detail block that frames either all of its visible children,
 * as its parent class does, or only one anchor child chosen through setBorderAnchorView. When a
 * visible play_video child exists, focus entering the container is sent to play_video or
 * scroll_view depending on the direction.
 */
package com.cyveren.recipetv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyveren.recipetv.R;

public class RecipeDetailItemIngredientContainer extends RecipeDetailItemContainer {
	/**
	 * When set, the focus border frames only this view; null brings back the border around all
	 * visible children.
	 */
	private View borderAnchorView;

	public RecipeDetailItemIngredientContainer(Context context) {
		super(context);
	}

	public RecipeDetailItemIngredientContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecipeDetailItemIngredientContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawBorder(canvas);
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		boolean ret = false;
		// Returning true tells the framework focus was placed here, so the default child search is
		// skipped; entering while moving left or down goes to scroll_view, any other direction to
		// play_video.
		if (findViewById(R.id.play_video) != null && findViewById(R.id.play_video).getVisibility() == VISIBLE) {
			ret = true;
			if (direction == View.FOCUS_LEFT || direction == View.FOCUS_DOWN) {
				findViewById(R.id.scroll_view).requestFocus();
			} else {
				findViewById(R.id.play_video).requestFocus();
			}

		} else {
			ret = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
		}
		return ret;
	}

	public void setBorderAnchorView(View view) {
		this.borderAnchorView = view;
		// Redraws at once so the border follows the new anchor.
		invalidate();
	}

	private void drawParentBorder(Canvas canvas) {
		if (focusShaderDrawable == null) {
			focusShaderDrawable = getResources().getDrawable(R.drawable.shadow);
		}

		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int right = 0, bottom = 0;
		for (int i = 0; i < this.getChildCount(); i++) {
			View v = getChildAt(i);
			if (v.getVisibility() == View.VISIBLE) {
				if (v.getLeft() < left) {
					left = v.getLeft();
				}
				if (v.getTop() < top) {
					top = v.getTop();
				}
				if (v.getRight() > right) {
					right = v.getRight();
				}
				if (v.getBottom() > bottom) {
					bottom = v.getBottom();
				}
			}
		}

		if (right > 0 && bottom > 0) {

			int borderW = getResources().getDimensionPixelSize(R.dimen.focus_border_width);

			left = left - borderW + 1;
			right = right + borderW - 1;
			top = top - borderW + 1;
			bottom = bottom + borderW - 1;
			focusShaderDrawable.setBounds(new Rect(left, top, right, bottom));
			focusShaderDrawable.draw(canvas);
			int sc = canvas.save();
			canvas.restoreToCount(sc);
		}
	}

	private void drawChildBorder(Canvas canvas) {
		if (focusShaderDrawable == null) {
			focusShaderDrawable = getResources().getDrawable(R.drawable.shadow);
		}

		// The anchor's left and top are relative to its own parent, so the box lines up with it
		// only when it is a direct child of this container.
		View child = borderAnchorView;
		if (child != null && child.getVisibility() == View.VISIBLE) {
			int left = child.getLeft();
			int top = child.getTop();
			int right = child.getRight();
			int bottom = child.getBottom();
			// An anchor with right or bottom still at 0 gets no border.
			if (right > 0 && bottom > 0) {
				int borderW = getResources().getDimensionPixelSize(R.dimen.focus_border_width);
				left = left - borderW + 1;
				right = right + borderW - 1;
				top = top - borderW + 1;
				bottom = bottom + borderW - 1;
				focusShaderDrawable.setBounds(new Rect(left, top, right, bottom));
				focusShaderDrawable.draw(canvas);
				int sc = canvas.save();
				canvas.restoreToCount(sc);
			}
		}
	}

	@Override
	protected void drawBorder(Canvas canvas) {
		// Both branches draw only while this container or a descendant has focus.
		if (hasFocus()) {
			if (borderAnchorView != null) {
				drawChildBorder(canvas);
			} else {
				drawParentBorder(canvas);
			}
		}

	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}
}
