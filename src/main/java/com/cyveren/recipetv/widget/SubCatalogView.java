/*
 * Builds a tag picker for one catalog out of plain views rather than a View subclass: getView
 * returns the root, and show rebuilds its content for a catalog. Tags run top to bottom in columns
 * of ten, and the columns run left to right. Views 1dp thick, drawn in the split color, form the
 * grid lines. A click reads the tag index stored on the item and, depending on
 * catalog.isIngredient, opens either a recipe list searched by the tag text or the ingredients
 * page for that tag.
 */
package com.cyveren.recipetv.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyveren.bean.Catalogs.Catalog;
import com.cyveren.common.Common;
import com.cyveren.recipetv.IngredientsPageActivity;
import com.cyveren.recipetv.R;
import com.cyveren.recipetv.RecipeListActivity;

public class SubCatalogView {
	private FrameLayout root;
	private LinearLayout container;
	private Context context;
	/**
	 * Despite the name, this is the number of items per vertical column; every column is padded to
	 * this many cells.
	 */
	private int ROW_COUNT = 10;
	/**
	 * Set by show and read by the shared click listener, so clicks refer to the catalog shown
	 * last.
	 */
	private Catalog catalog;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The index is set only on items backed by a real tag; filler items get no listener.
			int position = (Integer) v.getTag();
			if (!catalog.isIngredient) {
				Intent intent = new Intent(context, RecipeListActivity.class);
				intent.putExtra("recipe_list_type", RecipeListActivity.SEARCH_TYPE_TAG);
				intent.putExtra("recipe_list_search_key", catalog.tags.get(position).text);
				intent.putExtra("recipe_list_title", catalog.tags.get(position).text);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, IngredientsPageActivity.class);
				intent.putExtra("ingredient_title", catalog.tags.get(position).text);
				context.startActivity(intent);
			}
		}
	};

	public SubCatalogView(Context context) {
		this.context = context;
		root = new FrameLayout(context);
		int padding_1 = Common.dp2Px(context, 1.0F);
		// The 1dp top and left padding lets the root's split-color background show as the outer
		// border, while column and item split lines cover the right and bottom edges.
		root.setPadding(padding_1, padding_1, 0, 0);
		root.setBackgroundColor(context.getResources().getColor(R.color.tag_item_split_color));
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setBackgroundColor(context.getResources().getColor(R.color.white));
		root.addView(container);
	}

	public View getView() {
		return root;
	}

	public void show(Catalog catalog) {
		this.catalog = catalog;
		container.removeAllViews();
		LinearLayout line = null;
		// Column count is the tag count divided by ten, rounded up: 23 tags give 3 columns and 30
		// cells, the last 7 of them empty.
		int line_count = catalog.tags.size() / ROW_COUNT;
		if (catalog.tags.size() % ROW_COUNT != 0) {
			line_count += 1;
		}
		int length = line_count * ROW_COUNT;
		for (int i = 0; i < length; i++) {

			// Each new column is followed in the container by a 1dp vertical split line, so
			// columns and lines alternate.
			if (i % ROW_COUNT == 0) {
				line = new LinearLayout(context);
				line.setOrientation(LinearLayout.VERTICAL);
				container.addView(line);

				View spliteLine = new View(context);
				spliteLine.setBackgroundColor(context.getResources().getColor(R.color.tag_item_split_color));
				spliteLine.setLayoutParams(new LayoutParams(Common.dp2Px(context, 1.0F), LayoutParams.MATCH_PARENT));
				container.addView(spliteLine);
			}

			View tagItedm = View.inflate(context, R.layout.v_tags_item, null);
			if (i == 0)
				tagItedm.requestFocus();

			tagItedm.setLayoutParams(new LayoutParams(context.getResources()
					.getDimensionPixelSize(R.dimen.tag_item_width), context.getResources()
					.getDimensionPixelSize(R.dimen.tag_item_height)));

			if (i < catalog.tags.size()) {
				tagItedm.setEnabled(true);
				tagItedm.setFocusable(true);
				TextView title = (TextView) tagItedm.findViewById(R.id.item_text);
				title.setText(catalog.tags.get(i).text);
				tagItedm.setTag(i);
				tagItedm.setOnClickListener(onClickListener);
			} else {
				// Filler cells keep every column the same height but are disabled and unfocusable,
				// so navigation skips them.
				tagItedm.setEnabled(false);
				tagItedm.setFocusable(false);
			}
			line.addView(tagItedm);

			// split line
			View spliteLine = new View(context);
			spliteLine.setBackgroundColor(context.getResources().getColor(R.color.tag_item_split_color));
			spliteLine.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Common.dp2Px(context, 1.0F)));
			line.addView(spliteLine);

		}
		// With an empty tag list line_count is 0, and the container is left with no children.
		container.requestFocus();
	}

}
