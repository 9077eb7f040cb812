/*
 * One pager page showing up to eight app tiles in a four-column grid inside a
 * DispatchFocusRelativeLayout, built on the first onViewPagerInstantiate. Icons are requested
 * through the activity's imageViewHolder on instantiate and start, and their drawables are cleared
 * on stop, destroy and free. Tiles on the left and right edges are recorded so that the focus
 * listener can prime the neighbouring pages through setNextFocus, which sets that page layout's
 * one-shot next view. Clicking a tile starts ApkDetailActivity with the ApkBean stored as the
 * tile's tag.
 */
package com.cyveren.recipetv.widget;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveren.bean.ApkBeanList;
import com.cyveren.recipetv.ApkDetailActivity;
import com.cyveren.recipetv.HomeActivity;
import com.cyveren.recipetv.R;

import java.util.ArrayList;

public class ExchangeAppPage implements MainPageItem {

	private DispatchFocusRelativeLayout pageView;
	private HomeActivity mainActivity;
	/**
	 * Column-0 tiles in row order; setNextFocus indexes this list by row number.
	 */
	private ArrayList<View> leftViews = new ArrayList<View>();
	/**
	 * Tiles in the last column, or the last tile overall when it is not in column 0, because the
	 * checks are else-if.
	 */
	private ArrayList<View> rightViews = new ArrayList<View>();
	private ArrayList<ApkBeanList.ApkBean> apps = new ArrayList<ApkBeanList.ApkBean>();
	private ArrayList<ImageView> iconViews = new ArrayList<ImageView>();

	public ExchangeAppPage(HomeActivity activity) {
		this.mainActivity = activity;
		// This is the activity's own list. requestAll indexes it by iconViews position, so it must
		// hold at least as many entries as were laid out.
		apps = activity.recommendBean.apks;
	}

	@Override
	public View getView() {
		return pageView;
	}

	/**
	 * Dimmed while the page is swiped aside; onPageSelected restores full opacity.
	 */
	@Override
	public void onGrivatyLeft() {
		pageView.setAlpha(0.7f);
	}

	@Override
	public void onGrivateRight() {
		pageView.setAlpha(0.7f);
	}

	private void initView() {
		pageView = (DispatchFocusRelativeLayout) View.inflate(mainActivity,
				R.layout.v_exchange_apps, null);
		int startMaginLeft = mainActivity.getResources()
				.getDimensionPixelSize(R.dimen.focus_border_width);
		int startMaginTop = mainActivity
				.getResources()
				.getDimensionPixelSize(R.dimen.page_content_margin_screen_top);
		// Tile i goes to column i % 4 and row i / 4. Example: i = 5 gives leftMargin = (margin +
		// w) + border width and topMargin = (margin + h) + top margin.
		int columnCount = 4;
		for (int i = 0; i < apps.size() && i < 8; i++) {
			ApkBeanList.ApkBean app = apps.get(i);
			int w = mainActivity.getResources().getDimensionPixelSize(
					R.dimen.recommend_page_search_box_width);
			int h = mainActivity.getResources().getDimensionPixelSize(
					R.dimen.recommend_page_search_box_height);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					w, h);
			int margin = mainActivity.getResources().getDimensionPixelSize(
					R.dimen.common_margin);
			layoutParams.leftMargin = (i % columnCount) * (margin + w)
					+ startMaginLeft;
			layoutParams.topMargin = (i / columnCount) * (margin + h)
					+ startMaginTop;
			ContentItemView itemView = (ContentItemView) View.inflate(
					mainActivity, R.layout.v_item_view, null);
			LinearLayout imageItem = (LinearLayout) View.inflate(mainActivity,
					R.layout.v_app_list_item, null);
			itemView.addChild(imageItem);
			TextView textView = (TextView) imageItem.findViewById(R.id.text);
			textView.setText(app.name);
			ImageView image = (ImageView) imageItem.findViewById(R.id.image);
			// First-row tiles send Up focus to the navigation item with ID[3].
			if (i < columnCount) {
				itemView.setNextFocusUpId(HomeActivity.ID[3]);
			}
			pageView.addView(itemView);
			itemView.setLayoutParams(layoutParams);
			itemView.setTag(app);
			itemView.setOnClickListener(onClickListener);
			if (i % columnCount == 0 && itemView.hasFocusable()) {
				leftViews.add(itemView);
			} else if ((i % columnCount == columnCount - 1 || i == apps.size() - 1)
					&& itemView.hasFocusable()) {
				rightViews.add(itemView);
			}

			// Gives the first tile a fixed id so that navigation item 3 can name it as its Down
			// target.
			if (i == 0) {
				itemView.setId(12326252);
				mainActivity.naviItems.get(3).setNextFocusDownId(
						itemView.getId());
			}
			itemView.setOnFocusChangeListener(onFocusChangeListener);
			iconViews.add(image);
		}
	}

	@Override
	public void free() {
		freeAll();
	}

	@Override
	public void onActivityStart() {
		requestAll();
	}

	@Override
	public void onActivityStop() {
		freeAll();
	}

	@Override
	public void onViewPagerInstantiate() {
		// The views are built only once, and getView returns null until this has run.
		if (pageView == null) {
			initView();
		}
		requestAll();
	}

	private void freeAll() {

		if (!iconViews.isEmpty()) {
			for (int i = 0; i < iconViews.size(); i++) {
				ImageView image = iconViews.get(i);
				// Dropping the drawables lets the images be released; requestAll loads them again.
				image.setImageDrawable(null);
			}
		}
	}

	private void requestAll() {
		if (!iconViews.isEmpty()) {
			for (int i = 0; i < iconViews.size(); i++) {
				// iconViews and apps share indexes because both are filled in the same loop from
				// 0.
				ApkBeanList.ApkBean apk = apps.get(i);
				mainActivity.imageViewHolder.request(iconViews.get(i),
						R.drawable.translucent_background, apk.icon, 150, false);
			}
		}

	}

	@Override
	public void onViewPagerDestoryItem() {
		freeAll();
	}

	@Override
	public void onPageSelected() {
		pageView.setAlpha(1.0f);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		return false;
	}

	@Override
	public void setNextFocus(int direction, int number) {
		if (number == MainPageItem.NUMBER_NONE) {
			pageView.setNextView(null);
			return;
		}
		if (direction == MainPageItem.DIRECTION_DOWN) {
			if (leftViews.isEmpty()) {
				return;
			}
			pageView.setNextView(leftViews.get(0));
		}
		if (direction == MainPageItem.DIRECTION_LEFT) {
			if (leftViews.isEmpty() || number >= leftViews.size()) {
				return;
			}
			pageView.setNextView(leftViews.get(number));
		} else if (direction == MainPageItem.DIRECTION_RIGHT) {
			if (rightViews.isEmpty()) {
				return;
			}
			pageView.setNextView(rightViews.get(0));
		}
	}

	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		// When a left-column tile gains focus, the previous page is primed with its right edge.
		// When a right-column tile gains focus, the next page is primed with the left tile in the
		// same row, capped at row 1. Any other focus change, including losing focus, clears both
		// neighbours.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			MainPageItem nextPage = mainActivity.nextPage(ExchangeAppPage.this);
			MainPageItem lastPage = mainActivity.lastPage(ExchangeAppPage.this);
			int index = leftViews.indexOf(v);
			if (index != -1 && hasFocus) {
				if (lastPage != null) {
					lastPage.setNextFocus(MainPageItem.DIRECTION_RIGHT, index);
				}
			} else {
				index = rightViews.indexOf(v);
				if (index != -1 && hasFocus) {
					if (nextPage != null) {
						nextPage.setNextFocus(MainPageItem.DIRECTION_LEFT, index > 1 ? 1 : index);
					}
				} else {
					if (nextPage != null) {
						nextPage.setNextFocus(MainPageItem.DIRECTION_NONE, MainPageItem.NUMBER_NONE);
					}
					if (lastPage != null) {
						lastPage.setNextFocus(MainPageItem.DIRECTION_NONE, MainPageItem.NUMBER_NONE);
					}
				}
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the ApkBean set in initView.
			ApkBeanList.ApkBean apkBean = (ApkBeanList.ApkBean) v.getTag();
			Intent intent = new Intent(mainActivity, ApkDetailActivity.class);
			intent.putExtra("apk", apkBean);
			mainActivity.startActivity(intent);
		}
	};

}
