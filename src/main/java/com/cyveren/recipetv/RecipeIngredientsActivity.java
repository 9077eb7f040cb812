/*
 * Shows ingredients as a grid of tags on a TV screen and lets the user walk down an ingredient
 * tree. When started with an "ingredients" extra it lays out that list at once. Otherwise it asks
 * the web API for the catalog, gathers every top-level group's children into one list, and builds
 * the grid through the handler. Clicking a tag with children opens another copy of this screen for
 * those children. Clicking a leaf opens a recipe search by the ingredient's name. With 15 or more
 * tags, the left and right D-pad keys page the horizontal scroll view.
 */
package com.cyveren.recipetv;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.bean.IngredientsBean;
import com.cyveren.bean.RecipeList;
import com.cyveren.lib.net.Protocol;
import com.cyveren.recipetv.widget.ContentItemView;
import com.cyveren.recipetv.widget.DispatchFocusRelativeLayout;
import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

public class RecipeIngredientsActivity extends BaseActivity {
	private DispatchFocusRelativeLayout container;
	private HorizontalScrollView scrollView;
	/**
	 * One listener serves every tag. It reads the Ingredient that initView stored as the view's
	 * tag. A non-empty children list opens a nested copy of this screen titled with the name.
	 * Anything else starts an ingredient search that uses the name as both title and search key.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			RecipeList.Ingredient ingredient = (RecipeList.Ingredient) v.getTag();
			String key_string = null;
			if (ingredient.children != null && !ingredient.children.isEmpty()) {
				key_string = ingredient.name;
				Intent intent = new Intent(getApplicationContext(), RecipeIngredientsActivity.class);
				intent.putExtra("title", key_string);
				// onCreate reads this back through getSerializable, so the nested screen builds
				// its grid from it without a network request.
				intent.putExtra("ingredients", ingredient.children);
				startActivity(intent);
			} else {
				key_string = ingredient.name;
				Intent intent = new Intent(getApplicationContext(), RecipeListActivity.class);
				intent.putExtra("recipe_list_type", RecipeListActivity.SEARCH_TYPE_INGREDIENT);
				intent.putExtra("recipe_list_title", key_string);
				intent.putExtra("recipe_list_search_key", key_string);
				startActivity(intent);
			}
		}
	};
	/**
	 * Filled either from the intent extra or by request's result callback. initView and
	 * dispatchKeyEvent both read its size.
	 */
	private ArrayList<RecipeList.Ingredient> ingredients = new ArrayList<RecipeList.Ingredient>();
	private Handler handler = new Handler();
	private int level = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_tags);
		TextView naviTitle = (TextView) findViewById(R.id.title_text);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("title")) {
			naviTitle.setText(bundle.getString("title"));
			level++;
		} else {
			naviTitle.setText("全部食材");
		}
		scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
		container = (DispatchFocusRelativeLayout) findViewById(R.id.category_layout);
		// With an ingredients extra the grid is built straight away. Without one, the root catalog
		// is requested and the grid is built once the data arrives.
		if (bundle != null && bundle.containsKey("ingredients")) {
			ingredients = (ArrayList<RecipeList.Ingredient>) bundle.getSerializable("ingredients");
			initView();
		} else {
			request();
		}
	}

	/**
	 * initView overwrites this before placing any tag. Each tag's row and column come from
	 * dividing its index by this value.
	 */
	int columnCount = 0;
	int maxRows = 3;

	private void initView() {
		int startMaginLeft = getResources().getDimensionPixelOffset(R.dimen.page_content_margin_right);
		int startMaginTop = getResources().getDimensionPixelSize(R.dimen.page_content_margin_screen_top);
		int total = ingredients.size();
		// Under 15 items the grid uses 5 items per row and ceil(total / 5) rows, so 12 items give
		// 3 rows. Otherwise it fixes 3 rows and uses ceil(total / 3) items per row, so 20 items
		// give 7 per row.
		if (total < 15) {
			columnCount = 5;
			maxRows = total / columnCount;
			if (total % columnCount != 0) {
				maxRows++;
			}
		} else {
			maxRows = 3;
			columnCount = total / maxRows;
			if (total % maxRows != 0) {
				columnCount++;
			}
		}
		// Passing an empty image URL means buildTag never shows or loads an icon for these tags.
		for (int i = 0; i < total; i++) {
			String title = ingredients.get(i).name;
			String imageUrl = "";
			// Item i goes to row i / columnCount and column i % columnCount. With 7 per row, item 9
			// lands in row 1, column 2.
			ContentItemView contentItemView = buildTag(i / columnCount, i % columnCount, startMaginLeft, startMaginTop, title, imageUrl);
			contentItemView.setTag(ingredients.get(i));
			contentItemView.setOnClickListener(onClickListener);
			container.addView(contentItemView);
			// After the last tag of each row, and after the final tag of a short grid, a
			// transparent spacer as wide as the page margin is added. Its left margin is the tag's
			// left edge plus its width, so it sits flush right of that tag. With no top margin set
			// it sits at the container's top. This extends the container's content past the
			// rightmost tag by one page margin.
			if (i % columnCount == (columnCount - 1) || (total < 15 && i == total - 1)) {
				RelativeLayout.LayoutParams viewLp = (RelativeLayout.LayoutParams) contentItemView.getLayoutParams();
				View view = new View(getApplicationContext());
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.page_content_margin_right), getResources().getDimensionPixelSize(R.dimen.item_tag_height));
				layoutParams.leftMargin = viewLp.leftMargin + viewLp.width;
				view.setBackgroundColor(Color.TRANSPARENT);
				view.setLayoutParams(layoutParams);
				container.addView(view);
			}
		}
		// Gives the container focus once the tags exist, so D-pad input starts inside the grid.
		container.requestFocus();
	}

	/**
	 * Tags are positioned by margins inside the RelativeLayout. With tag width w and spacing m,
	 * column 2 lands at 2*(m+w) plus the start margin, and rows step the same way by height. A tag
	 * with an empty title keeps its place in the layout but is made invisible.
	 */
	private ContentItemView buildTag(final int rowIndex, final int columIndex, final int startMaginLeft, final int startMaginTop, final String title, final String imageUrl) {
		int w = getResources().getDimensionPixelSize(R.dimen.item_tag_width);
		int h = getResources().getDimensionPixelSize(R.dimen.item_tag_height);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
		int margin = getResources().getDimensionPixelSize(R.dimen.common_margin);
		layoutParams.leftMargin = (margin + w) * columIndex + startMaginLeft;
		layoutParams.topMargin = (margin + h) * rowIndex + startMaginTop;
		ContentItemView contentItemView = (ContentItemView) View.inflate(getApplicationContext(), R.layout.v_item_view, null);
		View tagView = View.inflate(getApplicationContext(), R.layout.v_tag_item, null);
		TextView textView = (TextView) tagView.findViewById(R.id.text);
		textView.setText(title);
		tagView.setBackgroundColor(getResources().getColor(R.color.green));
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageView icon = (ImageView) tagView.findViewById(R.id.icon);
			icon.setVisibility(View.VISIBLE);
			imageViewHolder.request(icon, R.drawable.translucent_background, imageUrl, 100, false);
		}
		contentItemView.addChild(tagView);
		contentItemView.setLayoutParams(layoutParams);
		if (TextUtils.isEmpty(title)) {
			contentItemView.setVisibility(View.INVISIBLE);
		}
		return contentItemView;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Below 15 tags, the keys get only the default handling, with no page scrolling.
		if (ingredients.size() < 15) {
			return super.dispatchKeyEvent(event);
		}
		// the container consumes the key when it scrolls to another page
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (container.onNextPage(scrollView)) {
				return true;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (container.onLastPage(scrollView)) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void free() {
		// Drops any runnables that request's callbacks queued but that have not yet run.
		handler.removeCallbacksAndMessages(null);
	}

	private void request() {
		showProgress();
		Protocol protocol = WebAPI.getIngredientCatalog(getApplicationContext());
		protocol.startTrans(new Protocol.OnJsonProtocolResult(IngredientsBean.class) {

			@Override
			public void onResult(final Bean result) {
				// Only each top-level group's children are kept, so the group names themselves
				// never appear as tags.
				IngredientsBean ingredients = (IngredientsBean) result;
				for (int i = 0; i < ingredients.ingredients.size(); i++) {
					RecipeIngredientsActivity.this.ingredients.addAll(ingredients.ingredients.get(i).children);
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							// The grid is skipped if the activity is already destroyed, and any
							// exception while building is swallowed.
							if (!isDestory()) {
								initView();
								dismissProgress();
							}
						} catch (Exception e) {
						}
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							dismissProgress();
							Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
							finish();
						} catch (Exception e) {
						}
					}
				});
			}
		});
	}

}
