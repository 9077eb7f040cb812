/*
 * Draws a shadow drawable around the visible children of a tip container while the container is
 * selected, leaving out children that are LinearLayouts. dispatchDraw paints the children first
 * and then calls drawBorder, so the shadow lands on top of them. drawBorder loads the shadow into
 * the inherited focusShaderDrawable field the first time it is needed and reuses it after that.
 */
package com.cyveren.recipetv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cyveren.recipetv.R;

public class RecipeDetailItemTipsContainer extends RecipeDetailItemContainer {
    public RecipeDetailItemTipsContainer(Context context) {
        super(context);
    }

    public RecipeDetailItemTipsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipeDetailItemTipsContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // This call comes after super.dispatchDraw so the shadow is painted over the children, not
        // beneath them.
        drawBorder(canvas);
    }

    @Override
    protected void drawBorder(Canvas canvas) {
        if (isSelected()) {
            // The drawable is loaded on the first selected draw and kept for every later frame.
            if (focusShaderDrawable == null) {
                focusShaderDrawable = getResources().getDrawable(R.drawable.shadow);
            }

            // The union box starts at the extremes so the first counted child sets every edge. If
            // no child counts, right and bottom stay 0, and the check below uses that.
            int left = Integer.MAX_VALUE;
            int top = Integer.MAX_VALUE;
            int right = 0;
            int bottom = 0;

            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if(v.getVisibility() == View.VISIBLE ) {
                    // LinearLayout children are skipped, so only other visible children decide
                    // where the shadow goes.
                    if (!(v instanceof LinearLayout)) {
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
            }

            // If right or bottom is still 0, no counted child widened the box, so no shadow is
            // drawn.
            if (right > 0 && bottom > 0) {
                int borderW = getResources().getDimensionPixelSize(R.dimen.focus_border_width);
                // Each side grows outward by the focus border width. With a width of 4, a child
                // box of 10,10–110,60 becomes 6,6–114,64.
                left -= borderW;
                right += borderW;
                top -= borderW;
                bottom += borderW;

                // Each edge then moves in by one pixel, so the example above ends at 7,7–113,63.
                left++;
                right--;
                top++;
                bottom--;

                focusShaderDrawable.setBounds(new Rect(left, top, right, bottom));
                focusShaderDrawable.draw(canvas);

                int saveCount = canvas.save();
                canvas.restoreToCount(saveCount);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }
}
