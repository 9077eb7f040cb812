/*
 * Builds the row views for a recipe's detail list and serves them by position, like a simple
 * adapter. The constructor creates one view holder per row in a fixed order: main ingredients,
 * secondary ingredients, numbered steps, then tips, skipping sections with nothing to show.
 * getView and getCount read that list. free releases every holder and drops the list, after which
 * getCount returns 0.
 */
package com.cyveren.recipetv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveren.bean.RecipeList;
import com.cyveren.common.Common;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.Tools;
import com.cyveren.lib.view.ImageViewHolder;

import java.util.ArrayList;

public class RecipeDetailListItem {
	private RecipeList.Recipe recipe;
	/**
	 * Rows in display order. free() sets this to null.
	 */
	private ArrayList<ItemViewHolder> itemHolders = new ArrayList<RecipeDetailListItem.ItemViewHolder>();

	private Context context;

	public RecipeDetailListItem(Context context, RecipeList.Recipe recipe) {
		this.recipe = recipe;
		this.context = context;
		buildItems();
	}

	public void free() {
		for (int i = 0, size = itemHolders.size(); i < size; i++) {
			itemHolders.get(i).free();
		}
		itemHolders.clear();
		itemHolders = null;
	}

	public View getView(int position) {
		return itemHolders.get(position).container;
	}

	public int getCount() {
		return itemHolders == null ? 0 : itemHolders.size();
	}

	private void buildItems() {
		addMajorOrMinor("主料", recipe.major);
		addMajorOrMinor("辅料", recipe.minor);
		addSteps();
		addTips();
	}

	/**
	 * 添加主料或辅料
	 */
	private void addMajorOrMinor(String label, ArrayList<RecipeList.Major> major) {
		// The row is inflated before the list is checked, but it is added only when the list has
		// entries, so an empty list yields no row.
		TextItemViewHolder viewHolder = new TextItemViewHolder();
		viewHolder.container = View.inflate(context, R.layout.v_recipe_detail_text_item, null);
		viewHolder.customTextView = (TextView) viewHolder.container.findViewById(R.id.item_text);
		viewHolder.label = (TextView) viewHolder.container.findViewById(R.id.item_label);
		viewHolder.label.setText(label);
		boolean needLabel = false;
		if (!major.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			// Entries are joined by a bar padded with three spaces, and each entry is followed by
			// three spaces, so "a" and "b" give "a   |   b   ".
			for (int i = 0, len = major.size(); i < len; i++) {
				if (i > 0)
					sb.append("   ");
				String s = major.get(i).toString();
				sb.append(s);
				sb.append("   ");
				if (i < len - 1) {
					sb.append("|");
				}
			}
			viewHolder.customTextView.setText(sb.toString());
			needLabel = true;
		}
		if (needLabel)
			itemHolders.add(viewHolder);
	}

	/**
	 * 添加步骤
	 */
	public void addSteps() {
		if (!recipe.steps.isEmpty()) {
			boolean showStepLabel = true;
			for (int i = 0; i < recipe.steps.size(); i++) {
				RecipeList.RecipeStep recipeStep = recipe.steps.get(i);
				// A step gets a row when it has text or an image. Its number comes from its
				// position in recipe.steps, so if step 2 is skipped the rows read 1 and 3.
				if (!Tools.isEmptyString(recipeStep.content) || !Tools.isEmptyString(recipeStep.image)) {
					StepItemViewHolder viewHolder = new StepItemViewHolder();
					viewHolder.container = View.inflate(context, R.layout.v_recipe_step_item, null);
					ImageView imgView = (ImageView) viewHolder.container.findViewById(R.id.recipe_step_image);
					viewHolder.imgHolder = new ImageViewHolder(context);
					// Only the first step that gets a row shows the section label, so only that
					// holder keeps labelContainer.
					if (showStepLabel) {
						viewHolder.labelContainer = viewHolder.container.findViewById(R.id.item_label_container);
						viewHolder.labelContainer.setVisibility(View.VISIBLE);
						showStepLabel = false;
					}
					// The picture is loaded from the thumb field. Without one, the image view is
					// GONE and takes no space.
					if (!Tools.isEmptyString(recipeStep.thumb)) {
						viewHolder.imgHolder.request(imgView, R.drawable.transparent_bg, recipeStep.thumb,
								Common.dp2Px(context, 200.0F), false);
					} else {
						imgView.setVisibility(View.GONE);
					}
					viewHolder.stepContent = (TextView) viewHolder.container.findViewById(R.id.recipe_step_content);
					viewHolder.stepContent.setText(new StringBuilder(String.valueOf(i + 1)).append(".")
							.append(recipeStep.content).toString());
					itemHolders.add(viewHolder);
				}
			}
		}
	}

	private void addTips() {
		Logger.e("recipe.tips : " + recipe.tips);
		if (!Tools.isEmptyString(recipe.tips)) {
			TextItemViewHolder viewHolder = new TextItemViewHolder();
			viewHolder.container = View.inflate(context, R.layout.v_recipe_detail_text_item, null);
			viewHolder.customTextView = (TextView) viewHolder.container.findViewById(R.id.item_text);
			viewHolder.label = (TextView) viewHolder.container.findViewById(R.id.item_label);
			viewHolder.label.setText("小贴士");
			viewHolder.customTextView.setText(recipe.tips);
			itemHolders.add(viewHolder);
		}
	}

	// 一个item
	public class ItemViewHolder {
		/**
		 * Root view of the row, returned by getView.
		 */
		public View container;

		public void onSelected() {

		}

		public void free() {

		}
	}

	public class TextItemViewHolder extends ItemViewHolder {
		public TextView customTextView, label;

		public void onSelected() {

		}

		public void free() {
			customTextView = null;
			label = null;
		}
	}

	public class StepItemViewHolder extends ItemViewHolder {
		public ImageViewHolder imgHolder;
		public TextView stepContent;
		public View labelContainer;

		@Override
		public void onSelected() {

		}

		public void free() {
			if (imgHolder != null) {
				imgHolder.free();
				imgHolder = null;
			}
			stepContent = null;
			// labelContainer is set only on the first step row, so other holders skip this.
			if (labelContainer != null) {
				((ViewGroup) labelContainer).removeAllViews();
				labelContainer = null;
			}
		}
	}
}
