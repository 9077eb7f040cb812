/*
 * A TextView that can scroll its text sideways as a marquee driven by its own Runnable. run
 * sleeps, so it has to run off the UI thread; it shifts offsetX one pixel every 30 ms and posts
 * invalidate, while onDraw shifts the canvas by that offset. The loop runs only while the flag set
 * in onAttachedToWindow stays true. For one channel value onDraw paints through an offscreen
 * bitmap sized to the view, otherwise straight to the canvas. Several overrides only log and pass
 * the call on.
 */
package com.cyveren.recipetv.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cyveren.recipetv.WebAPI;

public class CustomTextView extends TextView implements Runnable {
    /**
     * Used only for measuring: getFontHeight sets its text size and getTextWidth reads it, apart
     * from the TextView's own paint.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint backPaint = new Paint();
    /**
     * Offscreen buffer for the bitmap drawing path, recreated whenever its size no longer matches
     * the view.
     */
    Canvas bufferCanvas;
    Bitmap bitmap;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setDrawingCacheEnabled(boolean cacheEnabled) {
        super.setDrawingCacheEnabled(cacheEnabled);
        Log.e("", "setDrawingCacheEnabled");
    }

    @Override
    public void buildDrawingCache(boolean autoScale) {
        super.buildDrawingCache(autoScale);
        Log.e("", "buildDrawingCache");
    }

    @Override
    public void setAnimation(Animation animation) {
        super.setAnimation(animation);
        Log.e("", "setAnimation");
    }

    @Override
    public void setScaleX(float scaleX) {
        super.setScaleX(scaleX);
        Log.e("", getClass().getSimpleName() + " setScaleX ===> " + scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        super.setScaleY(scaleY);
        Log.e("", getClass().getSimpleName() + " setScaleY ===> " + scaleY);
    }

    @Override
    public Bitmap getDrawingCache() {
        Log.e("", "getDrawingCache");
        return super.getDrawingCache();
    }

    /**
     * 获取绘制文字时的高度
     *
     * @param fontSize 文字的大小
     * @return 绘制时的高度
     */
    public int getFontHeight(float fontSize) {
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // top is negative above the baseline, so descent - top is the full line height; e.g. top
        // -29.7 and descent 7.8 give 37.5, ceil 38, plus 2 is 40.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    // text color
    int textColor;

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        textColor = color;
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        // Only the list's default color is kept; its state colors are not recorded in textColor.
        textColor = colors.getDefaultColor();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both paths shift the text by offsetX; only the bitmap path paints the background itself
        // into the buffer.
        if (!WebAPI.CHANNEL.equals("Hisense")) {
            // The marquee offset moves the drawn text; it is 0 while no marquee runs.
            canvas.save();
            canvas.translate(offsetX, 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            // The bitmap is sized at the first draw and again whenever the view's size changes.
            // createBitmap rejects a zero width or height, so the view must already be laid out.
            if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                bufferCanvas = null;
            }
            if (bufferCanvas == null) {
                bufferCanvas = new Canvas(bitmap);
            }
            // The buffer is cleared, then the background goes in first so the text is painted over
            // it. The whole buffer is then copied at 0,0.
            bitmap.eraseColor(0);
            Drawable back = getBackground();
            if (back != null) {
                back.setBounds(0, 0, getWidth(), getHeight());
                back.draw(bufferCanvas);
            }
            bufferCanvas.save();
            bufferCanvas.translate(offsetX, 0);
            super.onDraw(bufferCanvas);
            bufferCanvas.restore();
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /**
     * Measured with the separate paint field, so the text size is the one getFontHeight last set,
     * or Paint's default if it never ran.
     */
    private float getTextWidth() {
        return paint.measureText(getText().toString());
    }

    /**
     * volatile because the UI thread writes it in the attach callbacks and the marquee thread
     * reads it.
     */
    private volatile boolean isMarqueeThreadAlive;
    /**
     * Horizontal text shift in pixels, written by the marquee thread and read in onDraw; 0 means
     * unshifted.
     */
    private int offsetX;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set while attached, so a started marquee thread runs its loop.
        isMarqueeThreadAlive = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The marquee loop sees this after its current sleep, exits and resets offsetX to 0.
        isMarqueeThreadAlive = false;
    }

    @Override
    public void run() {
        try {
            // Initial 2 s pause; the flag is first checked after it, so a view attached during the
            // pause still scrolls.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        while (isMarqueeThreadAlive) {
            offsetX--;
            // invalidate has to run on the UI thread, so it is posted rather than called here.
            post(new Runnable() {

                @Override
                public void run() {
                    invalidate();
                }
            });
            // Wraps once the text has fully left on the left: with text width 300 and view width
            // 200, offsetX counts 0, -1 … -301, then jumps to 200 so the text re-enters from the
            // right.
            if (offsetX < 0 - getTextWidth()) {
                offsetX = getWidth();
            }

            try {
                // One pixel per 30 ms is about 33 pixels per second.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Back at 0 so a later draw shows the text unshifted.
        offsetX = 0;
    }
}
