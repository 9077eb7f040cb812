/*
 * RelativeLayout that draws a shadow drawable around its visible children after they are drawn,
 * while it or a descendant holds focus. The border box is the union of all visible children's
 * bounds, widened by the focus border width.
 */
package com.cyveren.recipetv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyveren.recipetv.R;

public class RecipeDetailItemContainer extends RelativeLayout {

	/**
	 * Loaded on the first focused draw and shared with subclasses.
	 */
	protected Drawable focusShaderDrawable;
	private boolean selected = false;

	public RecipeDetailItemContainer(Context context) {
		super(context);
	}

	public RecipeDetailItemContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecipeDetailItemContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawBorder(canvas);
	}

	protected void drawBorder(Canvas canvas) {
		if (hasFocus() ) {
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

			// With no visible child, right stays 0 and nothing is drawn. Each side moves out by
			// borderW - 1; e.g. children spanning 10 to 210 with borderW 6 give 5 to 215.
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
	public void setSelected(boolean selected) {
		// Forwards only real changes, so repeated calls with the same value do not reach the
		// framework.
		if (this.selected != selected) {
			super.setSelected(selected);
			this.selected = selected;

		}
	}

}
