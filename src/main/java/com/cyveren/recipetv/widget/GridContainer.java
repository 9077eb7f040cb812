/*
 * Lays out a fixed grid of ingredient cells inside a vertical LinearLayout, with one horizontal
 * child layout per line. build stores the sizes, appends the given tags and inflates every cell at
 * once. Cells past the end of the tag list stay in place but are invisible, so the grid keeps its
 * shape. Each filled cell shows the tag title and an asset image, and a click opens the recipe
 * list searched by that ingredient title. free empties the tag list and removes all child views.
 */
package com.cyveren.recipetv.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveren.bean.IngredientCatalogs;
import com.cyveren.bean.IngredientCatalogs.IngredientTag;
import com.cyveren.lib.util.Tools;
import com.cyveren.lib.view.ImageViewHolder;
import com.cyveren.recipetv.R;
import com.cyveren.recipetv.RecipeListActivity;

import java.util.ArrayList;

/**
 * 用于构造网格
 * 
 */
public class GridContainer extends LinearLayout {

	/**
	 * Number of cells placed on each horizontal line; a new line starts whenever the cell index is
	 * a multiple of it.
	 */
	private int rowSize;
	/**
	 * Number of horizontal lines; together with rowSize it fixes the total cell count.
	 */
	private int columnSize;
	private ArrayList<IngredientTag> tags = new ArrayList<IngredientCatalogs.IngredientTag>();

	public GridContainer(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public GridContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void build(int rowSize, int columnSize, ArrayList<IngredientTag> tags) {
		this.rowSize = rowSize;
		this.columnSize = columnSize;
		this.tags.addAll(tags);
		buildItems();
	}

	private void buildItems() {

		LinearLayout line = null;
		int span = getResources().getDimensionPixelSize(R.dimen.ingredient_list_item_span);
		int item_icon_width = getResources().getDimensionPixelSize(R.dimen.ingredient_list_item_image_width);
		int item_icon_height = getResources().getDimensionPixelSize(R.dimen.ingredient_list_item_image_height);
		int item_name_height = getResources().getDimensionPixelSize(R.dimen.ingredient_list_item_name_height);
		int item_width = item_icon_width;
		int item_height = item_icon_height + item_name_height;
		// Every cell shares one LayoutParams sized as the image box plus the span padding on both
		// sides, e.g. span 10 with a 200×150 image and a 40 name strip gives 220×210.
		LayoutParams lp = new LayoutParams(span * 2 + item_width, span * 2 + item_height);
		// For example, rowSize 4 and columnSize 3 give 12 cells on 3 lines; with 10 tags, cells 10
		// and 11 are invisible.
		int cnt = rowSize * columnSize;
		for (int i = 0; i < cnt; i++) {

			if (i % rowSize == 0) {
				line = new LinearLayout(getContext());
				LayoutParams lineLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				line.setLayoutParams(lineLp);
				addView(line);
			}

			View view = View.inflate(getContext(), R.layout.v_ingredient_item, null);
			view.setLayoutParams(lp);
			view.setPadding(span, span, span, span);
			// The first cell asks for focus, so the grid has a focused item once shown.
			if (i == 0)
				view.requestFocus();
			line.addView(view);

			if (i >= tags.size()) {
				// INVISIBLE rather than GONE keeps the empty cell's space, so a short last line
				// stays aligned with the full ones.
				view.setVisibility(View.INVISIBLE);
			} else {
				ImageView img = (ImageView) view.findViewById(R.id.icon);
				ImageViewHolder holder = new ImageViewHolder(getContext());
				IngredientTag tag = tags.get(i);
				// The image is requested from the app's assets under a name built from the MD5 of
				// the tag's url, with a translucent placeholder.
				holder.request(img, R.drawable.translucent_background, "assets://ingredients_images/" + Tools.MD5encode(tag.url), 100, false);
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(tag.title);
				// The tag is stored on the view so the click handler reads it back from the
				// clicked view itself.
				view.setTag(tag);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						IngredientTag tag = (IngredientTag) v.getTag();
						Intent intent = new Intent(getContext(), RecipeListActivity.class);
						intent.putExtra("recipe_list_type", RecipeListActivity.SEARCH_TYPE_INGREDIENT);
						intent.putExtra("recipe_list_search_key", tag.title);
						intent.putExtra("recipe_list_title", tag.title);
						getContext().startActivity(intent);
					}
				});
			}
		}
	}

	/**
	 * Clearing tags matters here because build appends to the list rather than replacing it.
	 */
	public void free() {
		tags.clear();
		removeAllViews();
	}

}
