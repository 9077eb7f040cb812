/*
 * Abstract page source for ViewPager: the pager asks for getCount pages, instantiates and destroys
 * them as the current page moves, and matches a child view to its page through isViewFromObject.
 */
package com.cyveren.lib.view;

import android.view.View;

/**
 * Supplies the pages of a ViewPager: instantiateItem adds page position to the container and
 * returns its key object, destroyItem removes it again.
 */
public abstract class PagerAdapter {
	/**
	 * Set by ViewPager.setAdapter and cleared when another adapter replaces this one, so
	 * notifyDataSetChanged does nothing while unattached.
	 */
	private ViewPager viewPager;

	public abstract int getCount();

	public abstract Object instantiateItem(View container, int position);

	public abstract void destroyItem(View container, int position, Object object);

	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * Page width as a part of the pager's width less the two edges.
	 */
	public float getPageWidth(int position) {
		return 1f;
	}

	/**
	 * How much of each neighbouring page shows beside the current one, in pixels.
	 */
	public int getShowChildEdgeWidth() {
		return 0;
	}

	/**
	 * Tells the pager that pages were added or removed.
	 */
	public void notifyDataSetChanged() {
		if (viewPager != null)
			viewPager.dataSetChanged();
	}

	void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}
}
