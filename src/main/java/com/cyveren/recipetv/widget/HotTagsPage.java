/*
 * Builds one home-screen pager page as a grid of tags: up to ten ingredient tags fill the first
 * two rows and up to five category tags the third, all read from the activity's recommendBean. The
 * grid is built lazily in onViewPagerInstantiate. Each tag keeps its bean as its view tag, so one
 * shared click listener can open a recipe list, a category page or the ingredient browser. Tags in
 * the first and last columns are recorded so focus can pass to and from the neighbouring pages.
 * The focus listener and setNextFocus do that hand-off between pages.
 */
package com.cyveren.recipetv.widget;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveren.bean.Categories.CategoryBean;
import com.cyveren.bean.RecipeList.Ingredient;
import com.cyveren.lib.util.Logger;
import com.cyveren.recipetv.HomeActivity;
import com.cyveren.recipetv.R;
import com.cyveren.recipetv.RecipeIngredientsActivity;
import com.cyveren.recipetv.RecipeListActivity;
import com.cyveren.recipetv.RecipeTagsActivity;
import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;
import java.util.List;

public class HotTagsPage implements MainPageItem {

	/**
	 * Focusable tags in column 0, in row order; an index into this list is the number this page
	 * sends to the previous page when one of them gains focus.
	 */
	private ArrayList<View> leftViews = new ArrayList<View>();
	/**
	 * Focusable tags in the last column (columnCount - 1), top row first.
	 */
	private ArrayList<View> rightViews = new ArrayList<View>();
	private HomeActivity mainActivity;
	/**
	 * Null until onViewPagerInstantiate runs initView; getView, the alpha callbacks and
	 * setNextFocus all read it.
	 */
	private DispatchFocusRelativeLayout pageView;

	private RelativeLayout container;

	/**
	 * Hold the lists from recommendBean; initView replaces them with sublists or pads them in
	 * place, and after that their combined order is the grid order.
	 */
	private List<Ingredient> ingredientTags = new ArrayList<Ingredient>();
	private List<CategoryBean> hotCatalogs = new ArrayList<CategoryBean>();

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Branches on the bean that initView stored with setTag, so categories and ingredients
			// lead to different screens.
			Object obj = v.getTag();
			if (obj instanceof CategoryBean) {
				CategoryBean catalog = (CategoryBean) obj;
				Intent intent;
				// Category id -1 opens the ingredient browser instead of a single category;
				// initView also gives it its own icon name.
				if (catalog.id == -1) {
					intent = new Intent(mainActivity, RecipeIngredientsActivity.class);
					mainActivity.startActivity(intent);
				} else {
					intent = new Intent(mainActivity, RecipeTagsActivity.class);
					intent.putExtra("category", catalog);
					mainActivity.startActivity(intent);
				}

			} else if (obj instanceof Ingredient) {
				// Ingredient tags search recipes by ingredient, using the name both as the screen
				// title and as the search key.
				Intent intent = new Intent(mainActivity, RecipeListActivity.class);
				Ingredient ingredient = (Ingredient) obj;
				intent.putExtra("recipe_list_type", RecipeListActivity.SEARCH_TYPE_INGREDIENT);
				intent.putExtra("recipe_list_title", ingredient.name);
				intent.putExtra("recipe_list_search_key", ingredient.name);
				mainActivity.startActivity(intent);
			}
		}
	};

	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Either neighbour may be null, so each use below is guarded.
			MainPageItem next=mainActivity.nextPage(HotTagsPage.this);
			MainPageItem last= mainActivity.lastPage(HotTagsPage.this);
			// A left-column tag gaining focus passes its row to the previous page with
			// DIRECTION_RIGHT, so that page can aim its right-column focus next to this tag.
			int index = leftViews.indexOf(v);
			if (index != -1 && hasFocus) {
				if(last!=null){
					last.setNextFocus(MainPageItem.DIRECTION_RIGHT, index);
				}
			} else {
				index = rightViews.indexOf(v);
				if (index != -1  && hasFocus) {
					if(next!=null){
						// Rows 0 and 1 map to 0, and row 2 or later maps to 1; e.g. the category
						// tag in the third row (rightViews index 2) sends 1.
						next.setNextFocus(MainPageItem.DIRECTION_LEFT, index>1?1:0);
					}
				}else{
					// Any other tag gaining focus clears both neighbours' pending target; a tag
					// losing focus also reaches this branch but changes nothing, since both calls
					// need hasFocus.
					if(next!=null  && hasFocus){
						next.setNextFocus(MainPageItem.DIRECTION_NONE, MainPageItem.NUMBER_NONE);
					}
					
					if(last!=null && hasFocus){
						last.setNextFocus(MainPageItem.DIRECTION_NONE, MainPageItem.NUMBER_NONE);
					}
				}
			}
		}
	};

	/**
	 * Only keeps references to the activity's lists; no views are built here.
	 */
	public HotTagsPage(HomeActivity homeActivity) {
		mainActivity = homeActivity;
		ingredientTags = homeActivity.recommendBean.ingres;
		hotCatalogs = homeActivity.recommendBean.cates;
	}

	@Override
	public View getView() {
		return pageView;
	}

	@Override
	public void onActivityStart() {

	}

	@Override
	public void onActivityStop() {

	}

	@Override
	public void onViewPagerDestoryItem() {

	}

	@Override
	public void onViewPagerInstantiate() {
		// The grid is built once; later instantiations reuse the same views and edge lists.
		if (pageView == null) {
			initView();
			pageView.listener = new DispatchFocusRelativeLayout.OnRequestFocusInDescendantsListener() {
				@Override
				public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
					switch (direction) {
					default:
						return false;
					}
				}
			};
		}
	}
	

	/**
	 * Dims the page while it is beside the selected one; onPageSelected restores full opacity.
	 */
	@Override
	public void onGrivatyLeft() {
		pageView.setAlpha(0.7f);
	}
	
	@Override
	public void onGrivateRight() {
		pageView.setAlpha(0.7f);
	}

	/**
	 * Positions the tag by margins inside the RelativeLayout, one cell being item_tag_width plus
	 * common_margin wide; e.g. width 200, margin 20, padding 6 and col 2 give leftMargin 446.
	 */
	private ContentItemView buildTag(int row, int col, int paddingLeft, int paddingTop, String text, String imageUrl) {
		int width = mainActivity.getResources().getDimensionPixelSize(R.dimen.item_tag_width);
		int height = mainActivity.getResources().getDimensionPixelSize(R.dimen.item_tag_height);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(width, height);
		int divide = mainActivity.getResources().getDimensionPixelSize(R.dimen.common_margin);

		rp.leftMargin = (divide + width) * col + paddingLeft;
		rp.topMargin = (divide + height) * row + paddingTop;

		ContentItemView cv = (ContentItemView) View.inflate(mainActivity, R.layout.v_item_view, null);
		View tagView = View.inflate(mainActivity, R.layout.v_tag_item, null);
		TextView tvContent = (TextView) tagView.findViewById(R.id.text);
		tvContent.setText(text);
		tagView.setBackgroundColor(mainActivity.getResources().getColor(R.color.green));
		// Only category tags pass an image URL, so only they make the icon visible here.
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageView icon = (ImageView) tagView.findViewById(R.id.icon);
			icon.setVisibility(View.VISIBLE);
			mainActivity.imageViewHolder.request(icon, R.drawable.translucent_background, imageUrl, 100, false);
		}
		cv.addChild(tagView);
		cv.setLayoutParams(rp);
		// Tags with empty text stay in the layout but are INVISIBLE, which also makes hasFocusable
		// false, so initView leaves them out of the edge lists.
		if (TextUtils.isEmpty(text)) {
			cv.setVisibility(View.INVISIBLE);
		}
		return cv;
	}

	private void initView() {
		pageView = (DispatchFocusRelativeLayout) View.inflate(mainActivity, R.layout.v_hot_categories, null);
		container = (RelativeLayout) pageView.findViewById(R.id.category_layout);
		// Tags fill rows left to right, so index i sits at row i / 5, column i % 5; e.g. i = 7 is
		// row 1, column 2.
		int columnCount = 5;

		int paddingStart = mainActivity.getResources().getDimensionPixelSize(R.dimen.focus_border_width);
		int paddingTop = mainActivity.getResources().getDimensionPixelSize(R.dimen.page_content_margin_screen_top);
		// Exactly ten ingredient entries always come first and fill rows 0 and 1: shorter lists
		// are padded with new Ingredient objects, longer ones cut to the first ten.
		if (ingredientTags.size() <= 10) {
			while (ingredientTags.size() < 10) {
				Ingredient ingredient = new Ingredient();
				ingredientTags.add(ingredient);
			}
		} else {
			ingredientTags = ingredientTags.subList(0, 10);
		}

		// At most one row of categories, placed in row 2 after the ten ingredient entries.
		if (hotCatalogs.size() > columnCount) {
			hotCatalogs = hotCatalogs.subList(0, columnCount);
		}
		int i = 0;
		int totalSize = ingredientTags.size() + hotCatalogs.size();
		for (i = 0; i < totalSize; i++) {
			String tagText = "";
			String imageUrl = "";
			Bean bean = null;
			if (i < ingredientTags.size()) {
				Ingredient ingredient = ingredientTags.get(i);
				tagText = ingredient.name;
				bean = ingredient;
			} else {
				CategoryBean ctag = hotCatalogs.get(i - ingredientTags.size());
				tagText = ctag.name;
				// Category icons come from app assets named after the category id, with id -1
				// given its own file name.
				if (ctag.id == -1) {
					imageUrl = "assets://category__1.png";
				} else {
					imageUrl = "assets://category_" + ctag.id + ".png";
				}
				bean = ctag;
			}
			Logger.e("title:  " + tagText);
			ContentItemView view = buildTag(i / columnCount, i % columnCount, paddingStart, paddingTop, tagText, imageUrl);
			// Only focusable tags enter the edge lists, so hidden filler tags never become focus
			// targets for neighbouring pages.
			if (i % columnCount == 0 && view.hasFocusable()) {
				leftViews.add(view);
			} else if (i % columnCount == columnCount - 1 && view.hasFocusable()) {
				rightViews.add(view);
				
			}
			view.setOnFocusChangeListener(onFocusChangeListener);
			// Pressing up from the first row moves focus to the activity view with ID[1].
			if (i < columnCount) {
				view.setNextFocusUpId(HomeActivity.ID[1]);
			}
			view.setTag(bean);
			view.setOnClickListener(onClickListener);
			// The first tag gets a fixed id so naviItems.get(1) can name it as its focus-down
			// target; the id has to stay unique in the activity's view hierarchy.
			if (i == 0) {
				view.setId(12312322);
				mainActivity.naviItems.get(1).setNextFocusDownId(view.getId());
			}
			container.addView(view);
		}

	}

	@Override
	public void free() {

	}

	@Override
	public void onPageSelected() {
		pageView.setAlpha(1.0f);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Needs initView to have run, since every branch uses pageView or the edge lists; NUMBER_NONE
	 * clears the target whatever the direction.
	 */
	@Override
	public void setNextFocus(int direction, int number) {
		if(number == MainPageItem.NUMBER_NONE){
			pageView.setNextView(null);
			return ;
		}
		// Moving down into this page targets the top-left tag.
		if (direction == MainPageItem.DIRECTION_DOWN) {
			if(leftViews.isEmpty()){
				return;
			}
			pageView.setNextView(leftViews.get(0));
		} 
		// Number indexes the left column; a value out of range leaves the current target
		// unchanged.
		if(direction == MainPageItem.DIRECTION_LEFT){
			if(leftViews.isEmpty()){
				return;
			}
			if(number<leftViews.size()){
				pageView.setNextView(leftViews.get(number));
			}
		} else if (direction == MainPageItem.DIRECTION_RIGHT) {
			// Number 0 targets the top of the right column; any other number targets its bottom
			// tag, but only when that column holds at least two tags.
			if (number == 0) {
				if(!rightViews.isEmpty()){
					pageView.setNextView(rightViews.get(0));
				}
			} else {
				if (rightViews.size() >= 2) {
					pageView.setNextView(rightViews.get(rightViews.size() - 1));
				}
			}
		}
	}
}
