/*
 * Runs a live recipe search: each edit of the text box, once trimmed, starts a paged search, and
 * the results become a horizontal row of clickable recipe cards. request owns the single in-flight
 * Protocol. It cancels that Protocol and drops pending posted results before starting another, and
 * it clears the row when the query text changes. Results reach the row through refresh on the
 * handler, which appends to recipes and so moves the offset of the next page. When a new search
 * fails with a WebAPIException and nothing is shown, requestRecommendIngredients loads results for
 * a fixed keyword instead. Right-key navigation near the end of the row asks for the next page of
 * the same query.
 */
package com.cyveren.recipetv;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyveren.bean.RecipeList;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Logger;
import com.cyveren.recipetv.widget.ContentItemView;
import com.cyveren.recipetv.widget.DispatchFocusLinearLayout;
import com.cyveren.recipetv.widget.RecipeImageItem;
import com.cyveren.webapi.bean.Bean;
import com.cyveren.webapi.json.WebAPIException;

import java.util.ArrayList;
import java.util.List;

public class SearchRecipesActivity1 extends BaseActivity {
	
	private static final String SEARCH_NO_RESULT = "搜索无结果，为您推荐精选菜谱。";
	private static final String SEARCH_DEFAULT = "同时支持拼音首字母及全拼搜索，点击返回键收起键盘。";
	/**
	 * Number of recipes asked for per request; the offset sent with it is the count already held
	 * in recipes.
	 */
	private final static int REQUEST_PAGE_SIZE = 30;

	/**
	 * Recipes currently shown, in row order; its size is both the offset for the next page and the
	 * bound used to find the last card.
	 */
	private List<RecipeList.Recipe> recipes = new ArrayList<RecipeList.Recipe>();
	private List<ContentItemView> itemViews = new ArrayList<ContentItemView>();
	private Handler handler = new Handler();
	private EditText editText;
	private DispatchFocusLinearLayout container;
	private HorizontalScrollView scrollView;
	/**
	 * Query of the last request started; editTextString is compared with it to skip repeat
	 * searches and to decide whether the row must be cleared.
	 */
	private String searchText;
	private String editTextString;
	private Protocol searchProtocol;
	private TextView tips;
	private ProgressBar progressBar;
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_search);
		tips = (TextView) findViewById(R.id.tips);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
		editText = (EditText) findViewById(R.id.edit);
		container = (DispatchFocusLinearLayout) findViewById(R.id.recipes_container);
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed so that adding or removing only spaces yields the same text, and request
				// then returns early.
				editTextString = s.toString().trim();
				Logger.e("afterTextChanged : " + editTextString );
				// false: a changed query starts from offset zero after request clears the old
				// results, while an unchanged one is ignored.
				request(false);
			}
		});
		tips.setText(SEARCH_DEFAULT);
	
		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				Logger.e("onScrollChanged " + scrollView.getScrollX() );
			}
		});
	}

	private void addView(RecipeList.Recipe recipe, int index) {
		boolean isFirst = index == 0;
		ContentItemView itemView = (ContentItemView) View.inflate(context, R.layout.v_item_view, null);
		RecipeImageItem recipeItem = (RecipeImageItem) View.inflate(context, R.layout.v_recipe_view_pager_item, null);
		recipeItem.request(imageViewHolder, recipe.thumb_path, recipe.title);
		itemView.addChild(recipeItem);
		container.addView(itemView);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.search_recipes_item_width), getResources().getDimensionPixelSize(R.dimen.search_recipes_item_height));

		lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.common_margin);
		lp.topMargin = getResources().getDimensionPixelSize(R.dimen.page_content_margin_screen_top);
		lp.bottomMargin = lp.topMargin;
		// index counts across the whole row, not the batch, so only the very first card gets the
		// left page margin.
		if (isFirst) {
			lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.page_content_margin_left);
		}
		// refresh grows recipes before adding views, so when a batch of 30 is added to 30 held
		// recipes, index 59 equals size - 1 and that card gets the right page margin.
		if (index == (recipes.size() - 1)) {
			lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.page_content_margin_right);
		}
		itemView.setLayoutParams(lp);

		// The recipe rides on the view so the click listener can read back whichever recipe was
		// clicked and pass it to the detail screen.
		itemView.setTag(recipe);
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecipeList.Recipe recipe = (RecipeList.Recipe) v.getTag();
				Intent intent = new Intent(context, RecipeDetailActivity.class);
				intent.putExtra("recipe", recipe);
				startActivity(intent);
			}
		});
		itemViews.add(itemView);
	}

	/**
	 * Returns without requesting when the text is empty or, unless more of the same search is asked
	 * for, equals the last searched text.
	 */
	private void request(boolean more) {
		if (TextUtils.isEmpty(editTextString)) {
			return;
		}
		if (!more && searchText != null) {
			if (editTextString.equals(searchText)) {
				return;
			}
		}
		// Only one search runs at a time; removing pending handler posts also stops an older
		// result from being appended after the cancel.
		if (searchProtocol != null) {
			searchProtocol.cancel();
			handler.removeCallbacksAndMessages(null);
		}
		// A new query discards the old cards, while a request for more of the same text keeps
		// them, so the offset below continues from recipes.size().
		if (searchText != null && !searchText.equals(editTextString)) {
			recipes.clear();
			unbindDrawables(container);
			container.removeAllViews();
		}
		progressBar.setVisibility(View.VISIBLE);
		searchText = editTextString;
		// Example: the first search uses offset 0; after 30 results, request(true) asks for offset
		// 30 and 30 more.
		searchProtocol = WebAPI.getSearchRecipes(context, false, searchText, recipes.size(), REQUEST_PAGE_SIZE);
		searchProtocol.startTrans(new Protocol.OnJsonProtocolResult(RecipeList.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						refresh(false, ((RecipeList) o).recipes);
						tips.setText(SEARCH_DEFAULT);
						progressBar.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				// Falls back only when the failure is a WebAPIException and nothing is loaded; the
				// progress bar is left to requestRecommendIngredients, which shows it again and
				// hides it when its own request ends.
				if (e instanceof WebAPIException && recipes.isEmpty()) {
					recipes.clear();
					requestRecommendIngredients();
					handler.post(new Runnable() {

						@Override
						public void run() {
							tips.setText(SEARCH_NO_RESULT);
						}
					});
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							progressBar.setVisibility(View.GONE);
						}
					});
				}
			}
		});
		type = 0;
	}

	private void requestRecommendIngredients() {
		if (searchProtocol != null) {
			searchProtocol.cancel();
			handler.removeCallbacksAndMessages(null);
		}
		progressBar.setVisibility(View.VISIBLE);
		// Uses the same offset and page size but a fixed keyword, and its results are appended to
		// the same row.
		searchProtocol = WebAPI.getKeywordSearchRecipes(context, false, "土豆", recipes.size(), REQUEST_PAGE_SIZE);
		searchProtocol.startTrans(new Protocol.OnJsonProtocolResult(RecipeList.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						refresh(false, ((RecipeList) o).recipes);
						progressBar.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onException(Exception e) {
				e.printStackTrace();
				handler.post(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				});
			}
		});
		type = 1;
	}

	/**
	 * Each batch's recipes are appended, which moves the next request offset, then its views are
	 * added at their places in the whole row.
	 */
	private void refresh(boolean clear, List<RecipeList.Recipe> recipes) {
		// start is taken before the append so each new card gets its absolute row index, for
		// example 30 to 59 for the second batch of 30.
		int start = this.recipes.size();
		this.recipes.addAll(recipes);
		for (int i = 0; i < recipes.size(); i++) {
			addView(recipes.get(i), start + i);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean rtn = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// Only when onNextPage on the container returns true is the key consumed and the load
			// check made; otherwise the event goes to the default dispatch.
			if (container.onNextPage(scrollView)) {
				View last = container.getLastFocusView();
				if (last != null) {
					int index = container.indexOfChild(last);
					// For example, with 30 recipes loaded and focus on index 26, 4 remain and
					// the next batch of the same search is requested.
					if (recipes.size() - index < 5) {
						request(true);
					}
				}
				rtn = true;
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (container.onLastPage(scrollView)) {
				rtn = true;
			}
		} 
		
		// Keys the container did not handle, including left when onLastPage returns false, fall
		// through to the normal key handling.
		return rtn || super.dispatchKeyEvent(event);
	}

	@Override
	public void free() {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
