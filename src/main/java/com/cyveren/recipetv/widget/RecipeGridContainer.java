/*
 * Shows a page of recipes in a fixed grid whose cells are created once and then refilled. init
 * must run first: it inflates rowSize×columnSize hidden cells, places rowSize of them on each
 * horizontal line and keeps each cell's views in a ViewHolder keyed by its index. build then calls
 * free to release images, blank the titles and drop the old recipes, copies in the new list, and
 * buildItems shows one cell per recipe while hiding the rest. A click looks up the recipe by the
 * cell's index and opens the detail screen with it.
 */
package com.cyveren.recipetv.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveren.bean.RecipeList;
import com.cyveren.bean.RecipeList.Recipe;
import com.cyveren.lib.view.ImageViewHolder;
import com.cyveren.recipetv.R;
import com.cyveren.recipetv.RecipeDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RecipeGridContainer extends LinearLayout {

	private int rowSize;
	private int columnSize;

	public RecipeGridContainer(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public RecipeGridContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * The current page's recipes; cell i shows entry i, and click handlers read this same list at
	 * click time, so they see whatever the latest build stored.
	 */
	private RecipeList recipes = new RecipeList();
	/**
	 * Cells keyed by index 0..cnt-1, filled in init and reused by buildItems and free.
	 */
	private HashMap<Integer, ViewHolder> imgs = new HashMap<Integer, ViewHolder>();

	public void init(int rowSize, int columnSize) {
		this.columnSize = columnSize;
		this.rowSize = rowSize;
		LinearLayout line = null;
		int span = getResources().getDimensionPixelSize(R.dimen.recipe_list_item_span);
		int item_icon_width = getResources().getDimensionPixelSize(R.dimen.recipe_list_item_image_width);
		int item_icon_height = getResources().getDimensionPixelSize(R.dimen.recipe_list_item_image_height);
		int item_name_height = getResources().getDimensionPixelSize(R.dimen.recipe_list_item_name_height);
		int item_width = item_icon_width;
		int item_height = item_icon_height + item_name_height;
		LayoutParams lp = new LayoutParams(span * 2 + item_width, span * 2 + item_height);
		int cnt = rowSize * columnSize;
		for (int i = 0; i < cnt; i++) {

			ViewHolder viewHolder = new ViewHolder();
			viewHolder.itemContainer = View.inflate(getContext(), R.layout.v_recipe_item, null);
			// Cells start hidden until buildItems gives them a recipe.
			viewHolder.itemContainer.setVisibility(View.INVISIBLE);
			viewHolder.itemContainer.setLayoutParams(lp);
			viewHolder.itemContainer.setPadding(span, span, span, span);
			// The index, not the recipe, is stored on the view, so a reused cell maps to whichever
			// recipe currently sits at that position.
			viewHolder.itemContainer.setTag(i);
			viewHolder.itemContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// The bounds check ignores clicks on cells that have no recipe on a short
					// page.
					if (position < recipes.recipes.size()) {
						Intent intent = new Intent(getContext(), RecipeDetailActivity.class);
						Bundle b = new Bundle();
						// The recipe goes to RecipeDetailActivity as a serializable extra under
						// the key "recipe".
						b.putSerializable("recipe", recipes.recipes.get(position));
						intent.putExtras(b);
						getContext().startActivity(intent);
					}
				}
			});

			viewHolder.textView = (TextView) viewHolder.itemContainer.findViewById(R.id.recipe_name);
			viewHolder.imageView = (ImageView) viewHolder.itemContainer.findViewById(R.id.recipe_image);
			viewHolder.img = new ImageViewHolder(getContext());

			// Same line split as the ingredient grid: with rowSize 5, cells 0-4 go on the first
			// line and 5-9 on the second.
			if (i % rowSize == 0) {
				line = new LinearLayout(getContext());
				LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				line.setLayoutParams(lineLp);
				addView(line);
			}
			line.addView(viewHolder.itemContainer);
			imgs.put(i, viewHolder);
		}

	}

	public void build(ArrayList<Recipe> recipes) {
		// Freeing first makes the list hold only the new recipes instead of adding to the previous
		// page.
		free();
		this.recipes.recipes.addAll(recipes);
		buildItems();
	}

	private void buildItems() {
		int item_icon_width = getResources().getDimensionPixelSize(R.dimen.recipe_list_item_image_width);
		int cnt = rowSize * columnSize;
		for (int i = 0; i < cnt; i++) {
			// This relies on init having filled imgs for every index below rowSize*columnSize.
			ViewHolder viewHolder = imgs.get(i);
			if (i >= recipes.recipes.size()) {
				viewHolder.itemContainer.setVisibility(View.INVISIBLE);
			} else {
				Recipe r = recipes.recipes.get(i);
				// Visibility is set back to VISIBLE because a cell hidden by a shorter earlier
				// page is reused here.
				viewHolder.itemContainer.setVisibility(View.VISIBLE);
				viewHolder.textView.setText(r.title);
				// The image request passes the configured image width as its size argument, with a
				// transparent placeholder.
				viewHolder.img.request(viewHolder.imageView, R.drawable.transparent_bg, r.thumb_path, item_icon_width, false);
			}
		}
	}

	public void free() {
		// Before init, imgs is empty and the loop does nothing.
		int cnt = imgs.size();
		for (int i = 0; i < cnt; i++) {
			ViewHolder viewHolder = imgs.get(i);
			if (viewHolder != null && viewHolder.imageView != null) {
				// Each cell's image holder is freed so the old picture is released before the cell
				// is refilled.
				viewHolder.img.free();
			}
			viewHolder.textView.setText("");
		}
		recipes.recipes.clear();
	}

	private class ViewHolder {
		ImageView imageView;
		View itemContainer;
		ImageViewHolder img;
		TextView textView;
	}
}
