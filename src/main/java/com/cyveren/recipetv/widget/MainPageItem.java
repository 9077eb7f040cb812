/*
 * Contract for one page of the home pager: lifecycle hooks, key handling inherited from
 * ViewPager.OnKeyEventListener, and focus hand-off between neighbouring pages through
 * setNextFocus.
 */
package com.cyveren.recipetv.widget;

import android.view.View;

import com.cyveren.lib.view.ViewPager;

public interface MainPageItem extends ViewPager.OnKeyEventListener {
	public static final int DIRECTION_UP = 0;
	public static final int DIRECTION_DOWN = 1;
	public static final int DIRECTION_LEFT = 2;
	public static final int DIRECTION_RIGHT = 3;
	/**
	 * Shares the value 0 with DIRECTION_UP; clearing is signalled by NUMBER_NONE in the index
	 * argument.
	 */
	public static final int DIRECTION_NONE = 0;
	public static final int NUMBER_NONE=-1;
	
	public View getView();

	/**
	 * 随着activity 活动而获取view
	 */
	public void onActivityStart();
	public void onActivityStop();

	/**
	 * 随着ViewPager 销毁而销毁View
	 */
	public void onViewPagerDestoryItem();
	public void onViewPagerInstantiate();

	public void free();
	public void onPageSelected();
	/**
	 * @param direction 表示方向: DIRECTION_NONE, DIRECTION_DOWN, DIRECTION_LEFT, DIRECTION_RIGHT
	 * @param index 目标焦点的位置, NUMBER_NONE 表示清除下一个焦点
	 */
	public void setNextFocus(int direction,int index);
	public void onGrivatyLeft();
	public void onGrivateRight();
}
