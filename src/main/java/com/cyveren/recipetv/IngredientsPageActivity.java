/*
 * Shows one ingredient catalog as a paged grid of tags, navigated by D-pad keys or clicks.
 * onCreate finds the catalog by the title passed in the intent extras among the shared
 * App.ingredientCatalogs, works out how many items fit across and down, and draws the first page.
 * The left and right arrows change the zero-based page index and call initTags, which rebuilds the
 * grid for that slice and sets the arrows' visibility. The title bar carries a back button and a
 * search box that opens RecipeListActivity.
 */
package com.cyveren.recipetv;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.bean.IngredientCatalogs;
import com.cyveren.common.Common;
import com.cyveren.lib.util.Device;
import com.cyveren.lib.util.Tools;
import com.cyveren.recipetv.widget.GridContainer;
import com.cyveren.recipetv.widget.TitleBar;

import java.util.ArrayList;

public class IngredientsPageActivity extends BaseActivity {
	private LinearLayout tagPage;
	private View leftArrow;
	private View rightArrow;
	/**
	 * Set only in onCreate. initTitleBar and initTags both read it, so the title lookup must run
	 * before them.
	 */
	private IngredientCatalogs.IngredientCatalog ingredientCatalog;
	/**
	 * rowSize is the count of items that fit across the page width, and columnSize the count that
	 * fit down its height. index is the current page, starting at 0.
	 */
	private int rowSize = 0, columnSize = 0, index;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			String ingredientTitle = b.getString("ingredient_title");
			// The first catalog whose name equals the passed title wins, and any later duplicates
			// are ignored.
			for (int i = 0, size = App.ingredientCatalogs.ingredientCatalogs.size(); i < size; i++) {
				if (ingredientTitle.equals(App.ingredientCatalogs.ingredientCatalogs.get(i).name)) {
					ingredientCatalog = App.ingredientCatalogs.ingredientCatalogs.get(i);
					break;
				}
			}
		}

		setContentView(R.layout.a_list_container);
		tagPage = (LinearLayout) findViewById(R.id.grid_container);
		leftArrow = findViewById(R.id.left_arrow);
		rightArrow = findViewById(R.id.right_arrow);

		initTitleBar();

		int pageWidth = Device.getInstance(context).getDisplayMetrics().widthPixels
				- getResources().getDimensionPixelSize(R.dimen.list_left_margin) * 2;
		int pageHeight = Device.getInstance(context).getDisplayMetrics().heightPixels
				- getResources().getDimensionPixelSize(R.dimen.bottom_bar_height)
				- getResources().getDimensionPixelSize(R.dimen.title_bar_height);                                
		int itemSpan = getResources().getDimensionPixelSize(R.dimen.ingredient_list_item_span);
		int itemWidth = getResources().getDimensionPixelSize(R.dimen.ingredient_list_item_image_width) + itemSpan * 2;
		int itemHeight = getResources().getDimensionPixelSize(R.dimen.ingredient_list_item_image_height)
				+ getResources().getDimensionPixelSize(R.dimen.ingredient_list_item_name_height) + itemSpan * 2;
		// Integer division floors the counts. A 1800 px wide page with 300 px items gives rowSize
		// 6, and a 700 px tall page with 320 px items gives columnSize 2, so a page holds 12 tags.
		rowSize = pageWidth / itemWidth;
		columnSize = pageHeight / itemHeight;
		// Both sizes must be set before this call, since initTags slices the list by rowSize *
		// columnSize.
		initTags();
		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeft();
			}
		});
		leftArrow.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only a D-pad left press is consumed. Other keys return false, so normal focus
				// movement still handles them.
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
					onLeft();
					ret = true;
				}
				return ret;
			}
		});
		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRight();
			}
		});
		rightArrow.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
					onRight();
					ret = true;
				}
				return ret;
			}
		});
	}

	private void onLeft() {
		if (index > 0) {
			--index;
			initTags();
			// initTags may have just hidden the arrow that had focus, so focus is moved to the
			// grid page.
			tagPage.requestFocus();
		}
	}

	private void onRight() {
		int pageSize = rowSize * columnSize;
		// Advances only while items remain after the current page. With 13 items and a page size of
		// 6, index goes 0, 1, 2 and then stops; with 12 it stops at 1.
		if (ingredientCatalog.ingredients.size() - index * pageSize > pageSize) {
			++index;
			initTags();
			tagPage.requestFocus();
		}
	}

	private void initTitleBar() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		TextView centerTitle = (TextView) View.inflate(context, R.layout.v_title_text, null);
		centerTitle.setText(ingredientCatalog.name);
		titleBar.addCenterView(centerTitle);
		View leftBack = View.inflate(getApplicationContext(), R.layout.v_title_back, null);
		titleBar.addLeftView(leftBack);
		leftBack.findViewById(R.id.title_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View searchView = View.inflate(context, R.layout.v_search, null);
		editText = (EditText) searchView.findViewById(R.id.search_text);
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// The keyboard search action and the search button both go through search().
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean res = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					res = true;
				}
				return res;
			}
		});
		searchView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		titleBar.addRightView(searchView);
	}

	private void search() {
		String str = editText.getEditableText().toString().trim();
		// Blank input, after trimming, only shows a toast. Otherwise the text serves as both the
		// list title and the ingredient search key.
		if (Tools.isEmptyString(str)) {
			Common.showToast(context, "请输入要搜索的菜谱", Toast.LENGTH_SHORT);
		} else {
			Intent intent = new Intent(context, RecipeListActivity.class);
			intent.putExtra("recipe_list_type", RecipeListActivity.SEARCH_TYPE_INGREDIENT);
			intent.putExtra("recipe_list_title", str);
			intent.putExtra("recipe_list_search_key", str);
			startActivity(intent);
		}
	}

	private void initTags() {
		int pageSize = rowSize * columnSize;
		tagPage.removeAllViews();
		ArrayList<IngredientCatalogs.IngredientTag> tags = new ArrayList<IngredientCatalogs.IngredientTag>();
		// Copies the slice from index * pageSize up to min((index + 1) * pageSize, size). With 13
		// items and a page size of 6, page 2 holds only item 12.
		for (int i = index * pageSize, len = Math.min(i + pageSize, ingredientCatalog.ingredients.size()); i < len; i++) {
			tags.add(ingredientCatalog.ingredients.get(i));
		}
		GridContainer gridContainer = new GridContainer(context);
		gridContainer.build(rowSize, columnSize, tags);
		tagPage.addView(gridContainer);
		// INVISIBLE rather than GONE keeps each arrow's space in the layout while it is hidden.
		if (index == 0) {
			leftArrow.setVisibility(View.INVISIBLE);
		} else {
			leftArrow.setVisibility(View.VISIBLE);
		}
		// Same test as onRight, so the right arrow shows exactly when another page can be reached.
		if (ingredientCatalog.ingredients.size() - index * pageSize <= pageSize) {
			rightArrow.setVisibility(View.INVISIBLE);
		} else {
			rightArrow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void free() {
		tagPage.removeAllViews();
	}
}
