/*
 * Draws one line of text on a SurfaceView from its own render thread and scrolls it as a marquee
 * while the view is selected and the text is wider than the surface. The surface callbacks start
 * and stop that thread. The setters only store values, which each frame reads as it paints a white
 * background and then the text. Width and height cached in onLayout feed the baseline that
 * setTextLocation computes.
 */
package com.cyveren.recipetv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MyTextView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * The flags sit in separate bit ranges so one horizontal and one vertical flag can be OR-ed
	 * together; setTextLocation handles exactly nine such pairs.
	 */
	public final static int TEXT_ALIGN_LEFT = 1;
	public final static int TEXT_ALIGN_RIGHT = 1 << 4;
	public final static int TEXT_ALIGN_CENTER_VERTICAL = 1 << 8;
	public final static int TEXT_ALIGN_CENTER_HORIZONTAL = 1 << 12;
	public final static int TEXT_ALIGN_TOP = 1 << 16;
	public final static int TEXT_ALIGN_BOTTOM = 1 << 20;

	private Paint paint;
	private FontMetrics fm;
	private SurfaceHolder holder;
	/**
	 * Written by the UI thread in the surface callbacks and read by the render loop, hence
	 * volatile.
	 */
	private volatile boolean isAlive;
	private Thread renderThread;
	private String text;
	private int textAlign;
	private int textColor;
	private float textBaselineY;
	private float textCenterX;
	private int textSize;
	private int viewWidth, viewHeight;
	private ContentItemView parent;
	private boolean isMarqueeThreadAlive;
	/**
	 * Horizontal draw position of the text in pixels; only the render thread changes it.
	 */
	private int offsetX;
	private Context context;

	public MyTextView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setTextAlign(Align.LEFT);
		paint.setAntiAlias(true);
		textAlign = TEXT_ALIGN_CENTER_VERTICAL | TEXT_ALIGN_CENTER_HORIZONTAL;
		textColor = Color.BLACK;
	}

	public void setParentItem(ContentItemView contentItemView) {
		this.parent = contentItemView;
	}

	public void setSize(int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each created surface starts one render thread. surfaceDestroyed clears isAlive and waits
		// for it to exit, so no thread draws on a destroyed surface.
		isAlive = true;
		renderThread = new Thread(this);
		renderThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e("", "surfaceChanged : " + width + "  " + height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Blocks the calling thread until the loop sees isAlive false, which can take one frame
		// plus the 30 ms sleep.
		isAlive = false;
		try {
			renderThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Cached here so setTextLocation, which runs on the render thread, can use them.
		viewWidth = getWidth();
		viewHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
	}

	private void setTextLocation() {
		// 设置大小及颜色
		paint.setTextSize(textSize);
		paint.setColor(textColor);

		fm = paint.getFontMetrics();
		float textWidth = paint.measureText(text);
		// Puts the middle of the ascent-to-descent box at half the view height; e.g. height 100,
		// ascent -28, descent 7 give 50 - 7 + 17.5 = 60.5, with viewHeight / 2 done in integer
		// arithmetic.
		float textCenterVerticalBaselineY = viewHeight / 2 - fm.descent + (fm.descent - fm.ascent) / 2;

		// Any other flag value, such as TEXT_ALIGN_LEFT alone, matches no case and leaves the
		// previous textCenterX and textBaselineY in place.
		switch (textAlign) {
		case TEXT_ALIGN_LEFT | TEXT_ALIGN_CENTER_VERTICAL:
			textCenterX = textWidth / 2;
			textBaselineY = textCenterVerticalBaselineY;
			break;
		case TEXT_ALIGN_LEFT | TEXT_ALIGN_TOP:
			textCenterX = textWidth / 2;
			// Ascent is negative, so this baseline puts the top of the text on the top edge.
			textBaselineY = -fm.ascent;
			break;
		case TEXT_ALIGN_LEFT | TEXT_ALIGN_BOTTOM:
			textCenterX = textWidth / 2;
			textBaselineY = viewHeight - fm.bottom;
			break;
		case TEXT_ALIGN_RIGHT | TEXT_ALIGN_CENTER_VERTICAL:
			textCenterX = viewWidth - textWidth / 2;
			textBaselineY = textCenterVerticalBaselineY;
			break;
		case TEXT_ALIGN_RIGHT | TEXT_ALIGN_TOP:
			textCenterX = viewWidth - textWidth / 2;
			textBaselineY = -fm.ascent;
			break;
		case TEXT_ALIGN_RIGHT | TEXT_ALIGN_BOTTOM:
			textCenterX = viewWidth - textWidth / 2;
			textBaselineY = viewHeight - fm.bottom;
			break;
		case TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_TOP:
			textCenterX = viewWidth / 2;
			textBaselineY = -fm.ascent;
			break;
		case TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_BOTTOM:
			textCenterX = viewWidth / 2;
			textBaselineY = viewHeight - fm.bottom;
			break;
		case TEXT_ALIGN_CENTER_HORIZONTAL | TEXT_ALIGN_CENTER_VERTICAL:
			textCenterX = viewWidth / 2.0f;
			textBaselineY = textCenterVerticalBaselineY;
			break;
		}
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextSize(int textSizeSp) {
		DisplayParams displayParams = DisplayParams.getInstance(context);
		// Stores pixels, not sp: the argument is scaled with the fontScale from DisplayParams.
		this.textSize = DisplayUtil.sp2px(textSizeSp, displayParams.fontScale);
	}

	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}

	private float getTextWidth() {
		return paint.measureText(text);
	}

	@Override
	public void run() {
		while (isAlive) {
			Canvas canvas = null;
			try {
				// Any exception while drawing is printed and the loop goes on; the finally block
				// posts the canvas only when one was obtained.
				canvas = holder.lockCanvas();
				int width = canvas.getWidth();
				int height = canvas.getHeight();
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setStyle(Style.FILL);
				canvas.drawRect(0, 0, width, height, paint);
				setTextLocation();

				// The x position comes from offsetX, not textCenterX; only the baseline from
				// setTextLocation is used here.
				canvas.drawText(text, offsetX, textBaselineY, this.paint);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}

			// scroll the text while selected and wider than the surface
			if (canvas != null && isSelected() && getTextWidth() > canvas.getWidth()) {
				// Moves one pixel left per frame, roughly every 30 ms plus draw time; once the
				// text's right end passes the left edge, e.g. a 300 px text at offset -301, it
				// restarts at the right edge.
				offsetX--;
				if (offsetX < (0.0f - getTextWidth())) {
					offsetX = getWidth();
				}
			} else {
				// Text that fits, or an unselected view, is drawn from the left edge.
				offsetX = 0;
			}

			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
