/*
 * Lays the pages out in one horizontal strip and scrolls so the current page sits just after the
 * left edge gap. setAdapter, setCurrentItem and dataSetChanged all end in populate, which limits
 * the attached pages to the current position plus or minus one and then asks for layout. onMeasure
 * and onLayout find each child's position through infoForChild, size the child from getPageWidth
 * and place it after all the pages before it. requestChildFocus and dispatchKeyEvent feed focus
 * changes and keys back in.
 */
package com.cyveren.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages side by side, the current one in the middle with getShowChildEdgeWidth() of each
 * neighbour showing beside it. Only the current page and its two neighbours are attached.
 * Focus moving into a neighbour's view makes that page the current one; keys go to the
 * OnKeyEventListener before the pages.
 */
public class ViewPager extends ViewGroup {
	private PagerAdapter adapter;
	/**
	 * Index of the current page: 0 when there is no adapter or no pages, otherwise kept within
	 * 0..getCount()-1.
	 */
	private int current;
	/**
	 * Attached pages by position and adapter key, in no set order; populate keeps it to at most
	 * three entries.
	 */
	private ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	private OnPageChangeListener onPageChangeListener;
	private OnKeyEventListener onKeyEventListener;

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		// The old adapter is unlinked first, so its notifyDataSetChanged no longer reaches this
		// pager; then every attached page is destroyed through it.
		if (this.adapter != null) {
			this.adapter.setViewPager(null);
			for (ItemInfo ii : items)
				this.adapter.destroyItem(this, ii.position, ii.object);
			items.clear();
		}
		this.adapter = adapter;
		current = 0;
		if (adapter != null) {
			adapter.setViewPager(this);
			populate();
		}
	}

	/**
	 * Moves to the page and, when it is a different one, tells the listener.
	 */
	public void setCurrentItem(int item) {
		if (adapter == null || adapter.getCount() == 0)
			return;
		// Out-of-range items are clamped: 7 with 5 pages becomes 4, and -2 becomes 0.
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		if (item == current)
			return;
		current = item;
		populate();
		if (onPageChangeListener != null)
			onPageChangeListener.onPageSelected(item);
	}

	public int getCurrentItem() {
		return current;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		onPageChangeListener = listener;
	}

	public void setOnKeyEventListener(OnKeyEventListener listener) {
		onKeyEventListener = listener;
	}

	void dataSetChanged() {
		// With 0 pages the clamp gives max(0, -1) = 0, and populate then destroys every attached
		// page and adds none.
		current = Math.max(0, Math.min(current, adapter.getCount() - 1));
		populate();
	}

	/**
	 * Attaches the current page and its neighbours, detaching every other page.
	 */
	private void populate() {
		int first = Math.max(0, current - 1);
		int last = Math.min(adapter.getCount() - 1, current + 1);
		// Walks backwards so that removing an entry doesn't shift the entries still to be checked.
		for (int i = items.size() - 1; i >= 0; i--) {
			ItemInfo ii = items.get(i);
			if (ii.position < first || ii.position > last) {
				items.remove(i);
				adapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int pos = first; pos <= last; pos++) {
			boolean attached = false;
			for (ItemInfo ii : items)
				attached |= ii.position == pos;
			if (!attached) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = adapter.instantiateItem(this, pos);
				items.add(ii);
			}
		}
		requestLayout();
		// Scrolls at once without waiting for layout; before the first measure scrollToCurrent
		// does nothing, and onLayout scrolls instead.
		scrollToCurrent();
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : items) {
			if (adapter.isViewFromObject(child, ii.object))
				return ii;
		}
		return null;
	}

	private int edge() {
		return adapter == null ? 0 : adapter.getShowChildEdgeWidth();
	}

	private int pageWidth(int position) {
		// The width inside the padding, less one edge on each side, times the adapter's fraction:
		// 1920 px, no padding, edge 100 and fraction 1 give 1720 px.
		return (int) ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - 2 * edge()) * adapter.getPageWidth(position));
	}

	private int pageLeft(int position) {
		int left = getPaddingLeft() + edge();
		// Pages are placed end to end, so each left edge adds the widths of all earlier pages,
		// including pages that aren't attached.
		for (int i = 0; i < position; i++)
			left += pageWidth(i);
		return left;
	}

	private void scrollToCurrent() {
		// Stops one edge short so that the previous page's edge shows: with the numbers above,
		// page 2 starts at 100 + 2 × 1720 = 3540, the scroll is 3440, and the page appears at x =
		// 100.
		if (adapter != null && getMeasuredWidth() > 0)
			scrollTo(pageLeft(current) - getPaddingLeft() - edge(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = infoForChild(child);
			if (ii != null && child.getVisibility() != GONE)
				child.measure(MeasureSpec.makeMeasureSpec(pageWidth(ii.position), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = infoForChild(child);
			if (ii != null && child.getVisibility() != GONE) {
				int left = pageLeft(ii.position);
				child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			}
		}
		scrollToCurrent();
	}

	/**
	 * Focus landing in a neighbouring page makes that page the current one, just after the
	 * focus change.
	 */
	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		ItemInfo ii = infoForChild(child);
		if (ii != null && ii.position != current) {
			final int position = ii.position;
			// Posting delays setCurrentItem, and the populate that may destroy pages, until this
			// focus call has returned.
			post(new Runnable() {
				@Override
				public void run() {
					setCurrentItem(position);
				}
			});
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (onKeyEventListener != null) {
			int keyCode = event.getKeyCode();
			boolean handled = false;
			// Long press is tested first because a long press is also ACTION_DOWN; other actions
			// never reach the listener.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.isLongPress())
				handled = onKeyEventListener.onKeyLongPress(keyCode, event);
			else if (event.getAction() == KeyEvent.ACTION_DOWN)
				handled = onKeyEventListener.onKeyDown(keyCode, event);
			else if (event.getAction() == KeyEvent.ACTION_UP)
				handled = onKeyEventListener.onKeyUp(keyCode, event);
			if (handled)
				return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private static class ItemInfo {
		int position;
		Object object;
	}

	public interface OnPageChangeListener {
		/**
		 * Not called: pages move without animation.
		 */
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		/**
		 * Not called: pages move without animation.
		 */
		void onPageScrollStateChanged(int state);
	}

	public interface OnKeyEventListener {
		boolean onKeyDown(int keyCode, KeyEvent event);

		boolean onKeyUp(int keyCode, KeyEvent event);

		boolean onKeyLongPress(int keyCode, KeyEvent event);
	}
}
