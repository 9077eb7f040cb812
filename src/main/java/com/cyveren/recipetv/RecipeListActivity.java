/*
 * Shows a paged TV grid of recipes for a keyword, tag, ingredient, menu or the recent-viewed
 * store, loading them in batches. onCreate reads the list type, search key and title from a search
 * intent or from extras, builds the ViewPager and calls request. request either reads the
 * recent-viewed repository on a worker thread or starts a web Protocol for the next batch. Each
 * batch is cut by buildPages into Page objects of up to four items, which are appended to the
 * shared pages list on the main thread through handler and then reported to the adapter. Focus
 * changes on items both trigger the next request near the end and update the "n/total" counter.
 */
package com.cyveren.recipetv;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.bean.RecipeList;
import com.cyveren.common.Common;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.view.PagerAdapter;
import com.cyveren.lib.view.ViewPager;
import com.cyveren.recipetv.widget.ContentItemView;
import com.cyveren.recipetv.widget.DispatchFocusRelativeLayout;
import com.cyveren.recipetv.widget.RecipeImageItem;
import com.cyveren.repository.RecentViewedRespository;
import com.cyveren.webapi.bean.Bean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecipeListActivity extends BaseActivity {
	/**
	 * Each Page holds at most this many recipes, matching the four slot ids in Page.ID.
	 */
	private static final int DISPLAY_PAGE_SIZE = 4;
	/**
	 * A request asks for 16 recipes, which buildPages turns into four full pages; a reply of any
	 * other size marks the list as ended.
	 */
	private static final int REQUEST_PAGE_SIZE = DISPLAY_PAGE_SIZE * 4;
	public static final int SEARCH_TYPE_INGREDIENT = 0;
	public static final int SEARCH_TYPE_TAG = 1;
	public static final int SEARCH_TYPE_KEYWORD = 2;
	public static final int SEARCH_TYPE_RECIPE_MENU = 3;
	public static final int SEARCH_TYPE_RECENT_VIEWED = 4;
	private ViewPager viewPager;
	private PagerAdapter viewPagerAdapter;
	private List<Page> pages = new ArrayList<Page>();
	private List<RecipeList.Recipe> recipes = new ArrayList<RecipeList.Recipe>();
	private Handler handler = new Handler();
	/**
	 * isRequesting stops overlapping loads; isEnd stops further loads once a short, empty or
	 * failed reply has been seen.
	 */
	private boolean isRequesting, isEnd = false;
	/**
	 * Count shown after the slash in the page counter; for web results it comes from the server,
	 * for recent-viewed it is the number of stored recipes.
	 */
	private int total;
	private int type;
	private String searchKey, title;
	/**
	 * Index of the page last selected in the pager; onPageSelected compares against it to pick
	 * which edge of the new page gets focus.
	 */
	private int currentPageIndex;
	private TextView tipsTextView;
	private Protocol getRecipesProtocol = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A system search intent carries the query in SearchManager.QUERY; the query is also saved
		// as a recent suggestion and the list runs as a keyword search titled with the query.
		if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
			searchKey = getIntent().getStringExtra(SearchManager.QUERY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
			suggestions.saveRecentQuery(searchKey, null);
			type = SEARCH_TYPE_KEYWORD;
			title = searchKey;
		} else {
			// Otherwise the caller passes type, key and title as extras; absent keys leave the
			// fields at their defaults, so type falls back to 0, the ingredient search.
			Bundle bundle = getIntent().getExtras();
			if (bundle.containsKey("recipe_list_type"))
				type = bundle.getInt("recipe_list_type");
			if (bundle.containsKey("recipe_list_search_key"))
				searchKey = bundle.getString("recipe_list_search_key");
			if (bundle.containsKey("recipe_list_title"))
				title = bundle.getString("recipe_list_title");
		}
		if (title == null) {
			title = "菜谱";
		}
		setContentView(R.layout.a_recipe_list);
		tipsTextView = (TextView) findViewById(R.id.tips);
		TextView naviTitle = (TextView) findViewById(R.id.navi_title);
		// Ingredient lists get a suffix appended to the title; other types show the title as is.
		if (type == SEARCH_TYPE_INGREDIENT)
			naviTitle.setText(title + "相关的菜谱");
		else
			naviTitle.setText(title);
		if (type == SEARCH_TYPE_RECENT_VIEWED)
			((ImageView) findViewById(R.id.navi_icon)).setImageResource(R.drawable.recent_viewe_page_navi_icon);
		// The pager must exist before request, because results are appended to pages and reported
		// to viewPagerAdapter.
		initViewPager();
		request();
	}

	/**
	 * Picks the web call by type: ingredient uses the keyword search call, menu parses searchKey
	 * as an integer id, so a non-numeric key throws NumberFormatException, and keyword plus any
	 * other type fall through to getSearchRecipes. Recent-viewed never reaches here because
	 * request handles it separately.
	 */
	private Protocol getProtocol(int begin, int count) {
		Protocol p;
		if (type == SEARCH_TYPE_INGREDIENT)
			p = WebAPI.getKeywordSearchRecipes(context, true, searchKey, begin, count);
		else if (type == SEARCH_TYPE_TAG)
			p = WebAPI.getTagSearchRecipes(context, true, searchKey, begin, count);
		else if (type == SEARCH_TYPE_RECIPE_MENU)
			p = WebAPI.getMenuRecipes(context, Integer.parseInt(searchKey), begin, count);
		else
			p = WebAPI.getSearchRecipes(context, true, searchKey, begin, count);
		return p;
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.list);
		viewPagerAdapter = new PagerAdapter() {
			@Override
			public Object instantiateItem(View container, int position) {
				// Pages are built once; instantiating one starts its image loads via show and
				// attaches its container, which is also the key object matched in
				// isViewFromObject.
				Page page = pages.get(position);
				page.show();
				((ViewPager) container).addView(page.recipeContainer);
				return page.recipeContainer;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				// Destroying a page frees its images and detaches its container, but the Page
				// stays in pages so it can be instantiated again.
				Page page = pages.get(position);
				page.hide();
				((ViewPager) container).removeView(page.recipeContainer);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public int getShowChildEdgeWidth() {
				return getResources().getDimensionPixelSize(R.dimen.view_page_child_edge_width);
			}

		};
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Moving forward focuses the first item of the new page and moving back focuses
				// its last item, so D-pad focus continues from the edge it crossed; reselecting
				// the same page changes nothing.
				if (currentPageIndex < position)
					pages.get(position).firstChildRequestFocus();
				else if (currentPageIndex > position)
					pages.get(position).lastChildRequestFocus();
				currentPageIndex = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Splits a batch into pages of four: for ten recipes, indexes 0, 4 and 8 start new pages,
	 * giving pages of 4, 4 and 2 items. newPage is created at i = 0, so it is set before the first
	 * addRecipe.
	 */
	private ArrayList<Page> buildPages(ArrayList<RecipeList.Recipe> recipes) {
		ArrayList<Page> pages = new ArrayList<Page>();
		Page newPage = null;
		int size = recipes.size();
		for (int i = 0; i < size; i++) {
			if (i % DISPLAY_PAGE_SIZE == 0) {
				newPage = new Page(this, currentPageIndex + i);
				pages.add(newPage);
			}
			newPage.addRecipe(recipes.get(i));
		}
		return pages;
	}

	/**
	 * The recent-viewed store is read in full, once, on a background thread; every outcome of this
	 * read sets isEnd.
	 */
	private void getRecentViewed() {
		if (isEnd)
			return;
		new Thread() {
			@Override
			public void run() {
				try {
					final ArrayList<RecipeList.Recipe> recipes = RecentViewedRespository.getInstance(getApplicationContext()).getRecipes();
					// Nothing stored and nothing shown yet: hide the progress and show an
					// empty-history tip instead of an empty pager.
					if (pages.isEmpty() && recipes.size() == 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									dismissProgress();
									tipsTextView.setText("暂时没有最近浏览记录");
								} catch (Exception e) {
								}
							}
						});
						isEnd = true;
						isRequesting = false;
						return;
					}
					if (recipes.isEmpty()) {
						isEnd = true;
						isRequesting = false;
						return;
					}
					// The flat recipes list is kept alongside pages so the focus listener can find
					// an item's overall position with indexOf.
					RecipeListActivity.this.recipes.addAll(recipes);
					total = recipes.size();
					final List<Page> newPages = buildPages(recipes);
					// Pages are appended on the main thread, where the adapter reads pages during
					// layout.
					handler.post(new Runnable() {
						@Override
						public void run() {
							isEnd = true;
							if (pages.size() == 0) {

							}
							pages.addAll(newPages);
							viewPagerAdapter.notifyDataSetChanged();
							dismissProgress();
						}
					});
					isRequesting = false;
				} catch (Exception e) {
					Logger.w(e);
					isEnd = true;
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								dismissProgress();
								tipsTextView.setText("暂时没有最近浏览记录");
							} catch (Exception e) {
							}
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Clears the tip, ignores the call while a load is running, and shows progress only for the
	 * first load so later batches arrive behind the visible pages.
	 */
	private void request() {
		tipsTextView.setText("");
		if (isRequesting)
			return;
		if (pages.isEmpty())
			showProgress();
		isRequesting = true;
		if (type == SEARCH_TYPE_RECENT_VIEWED)
			getRecentViewed();
		else {
			// The offset counts four slots per existing page: after one 16-item batch there are 4
			// pages, so the next call asks from 16.
			int begin = pages.size() * DISPLAY_PAGE_SIZE;
			getRecipesProtocol = getProtocol(begin, REQUEST_PAGE_SIZE);
			// UI changes made from the callbacks are posted through handler and skipped once
			// isDestory reports the activity gone.
			getRecipesProtocol.startTrans(new Protocol.OnJsonProtocolResult(RecipeList.class) {
				@Override
				public void onResult(Bean o) {
					final RecipeList result = (RecipeList) o;
					total = result.total;
					// An empty first reply shows a no-results tip in place of the pager and leaves
					// isEnd unset.
					if (pages.isEmpty() && result.recipes.size() == 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									if (isDestory())
										return;
									dismissProgress();
									tipsTextView.setText("没有找到相关菜谱");
								} catch (Exception e) {
								}
							}
						});
						isRequesting = false;
						return;
					}
					// Any reply other than exactly 16 items means no more follow, so isEnd stops
					// the focus listener from requesting again; with 20 results, the second reply
					// holds 4 and ends the list.
					if (result.recipes.size() != REQUEST_PAGE_SIZE) {
						isEnd = true;
					}
					if (result.recipes.isEmpty()) {
						isEnd = true;
						isRequesting = false;
						return;
					}
					RecipeListActivity.this.recipes.addAll(result.recipes);
					final List<Page> newPages = buildPages(result.recipes);
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (isDestory())
									return;
								if (pages.size() == 0) {
								}
								pages.addAll(newPages);
								viewPagerAdapter.notifyDataSetChanged();
								dismissProgress();
							} catch (Exception e) {
							}
						}
					});
					isRequesting = false;
				}

				@Override
				public void onException(final Exception e) {
					// A failure ends paging; an IOException shows a network-error toast and closes
					// the activity, while other errors leave a no-results tip.
					isEnd = true;
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (isDestory())
									return;
								dismissProgress();
								isRequesting = false;
								if (e instanceof IOException) {
									try {
										Common.showToast(context, getResources().getString(R.string.exception_network), Toast.LENGTH_SHORT);
										finish();
									} catch (Exception ex) {
									}

								} else {
									tipsTextView.setText("没有找到相关菜谱");
								}
							} catch (Exception ex) {
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Returning to the activity refreshes the adapter and reloads images for pages whose
	 * containers are still attached to the pager, since onStop freed the shared image holder.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (viewPagerAdapter != null)
			viewPagerAdapter.notifyDataSetChanged();
		if (viewPager != null) {
			// Each attached child is matched by identity against every Page container.
			int childCount = viewPager.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View recipeContainer = viewPager.getChildAt(i);
				for (int j = 0; j < pages.size(); j++) {
					if (pages.get(j).recipeContainer != null && pages.get(j).recipeContainer == recipeContainer) {
						pages.get(j).show();
					}
				}

			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Images are released while the activity is hidden; onStart asks attached pages to request
		// them again.
		imageViewHolder.free();
	}

	/**
	 * Cancels the running web request, drops pending main-thread posts so no callback touches the
	 * views afterwards, and empties pages.
	 */
	@Override
	public void free() {
		if (getRecipesProtocol != null)
			getRecipesProtocol.cancel();
		handler.removeCallbacksAndMessages(null);
		pages.clear();
	}

	private View.OnClickListener onItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The Recipe tag is set on each slot in Page.addRecipeItem and passed as the "recipe"
			// extra to the detail screen.
			RecipeList.Recipe recipe = (RecipeList.Recipe) v.getTag();
			Intent intent = new Intent(context, RecipeDetailActivity.class);
			intent.putExtra("recipe", recipe);
			startActivity(intent);
		}
	};
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Load the next batch once focus reaches the second-to-last page
			if (hasFocus && !isEnd) {
				// Only focus inside that page's own container counts; with 4 pages loaded,
				// focusing an item on page index 2 fetches the next 16.
				if (currentPageIndex == pages.size() - 2) {
					Page page = pages.get(currentPageIndex);
					if (v.getParent() == page.recipeContainer)
						request();
				}

			}
			// The counter is 1-based: focusing the first item of the third page, list index 8,
			// shows "9/total".
			RecipeList.Recipe recipe = (RecipeList.Recipe) v.getTag();
			int index = recipes.indexOf(recipe);
			if (index != -1) {
				updatePageIndex(index + 1);
			}

		}
	};

	/**
	 * Failures finding or setting the counter view are logged rather than thrown.
	 */
	private void updatePageIndex(int index) {
		try {
			TextView pageTextView = (TextView) findViewById(R.id.pager);
			pageTextView.setText(index + "/" + total);
		} catch (Exception e) {
			Logger.w(e);
		}
	}

	/**
	 * One screen of up to four recipe slots in an inflated layout; slots are filled in order, and
	 * imageViews mirrors recipes index by index.
	 */
	private static class Page {
		/**
		 * Slot ids in display order; a recipe's position within the page selects its slot.
		 */
		private static final int[] ID = { R.id.recipe_1, R.id.recipe_2, R.id.recipe_3, R.id.recipe_4 };
		private DispatchFocusRelativeLayout recipeContainer;
		private int index;
		private List<RecipeList.Recipe> recipes = new ArrayList<RecipeList.Recipe>();
		private List<RecipeImageItem> imageViews = new ArrayList<RecipeImageItem>();
		private RecipeListActivity recipeListActivity;

		public Page(RecipeListActivity recipeListActivity, int index) {
			this.recipeListActivity = recipeListActivity;
			recipeContainer = (DispatchFocusRelativeLayout) View.inflate(recipeListActivity, R.layout.v_recipe_list_page, null);
			recipeContainer.setScale(1.04f);
		}

		/**
		 * Appends the recipe and fills the slot at its new index; buildPages never adds more than
		 * four to one page, which keeps that index within ID.
		 */
		public void addRecipe(RecipeList.Recipe recipe) {
			recipes.add(recipe);
			addRecipeItem(recipes.size() - 1);
		}

		/**
		 * Starts image loads for each filled slot using the recipe stored as the item's tag and
		 * the activity's shared image holder.
		 */
		public void show() {
			for (int i = 0; i < imageViews.size(); i++) {
				RecipeImageItem imageItem = imageViews.get(i);
				RecipeList.Recipe recipe = (RecipeList.Recipe) imageItem.getTag();
				imageItem.request(recipeListActivity.imageViewHolder, recipe.photo_path, recipe.title);
			}
		}

		public void hide() {
			for (int i = 0; i < imageViews.size(); i++) {
				RecipeImageItem imageItem = imageViews.get(i);
				imageItem.free();
			}
		}

		public void firstChildRequestFocus() {
			if (recipeContainer != null)
				recipeContainer.findViewById(ID[0]).requestFocus();
		}

		/**
		 * Uses the last filled slot: for a page of two recipes it focuses the slot with ID[1], not
		 * the fourth slot.
		 */
		public void lastChildRequestFocus() {
			if (recipeContainer != null)
				recipeContainer.findViewById(ID[imageViews.size() - 1]).requestFocus();
		}

		private void addRecipeItem(int pageInnerIndex) {
			ContentItemView contentItemView = (ContentItemView) recipeContainer.findViewById(ID[pageInnerIndex]);
			// The slot is made visible and takes the inflated image item as its child; the same
			// Recipe tag goes on both so show and the click and focus listeners can read it.
			contentItemView.setVisibility(View.VISIBLE);
			RecipeImageItem imageItem = (RecipeImageItem) View.inflate(recipeListActivity, R.layout.v_recipe_view_pager_item, null);
			imageItem.setTag(recipes.get(pageInnerIndex));
			contentItemView.addChild(imageItem);
			contentItemView.setTag(recipes.get(pageInnerIndex));
			contentItemView.setOnClickListener(recipeListActivity.onItemClickListener);
			contentItemView.setOnFocusChangeListener(recipeListActivity.onFocusChangeListener);
			contentItemView.setScale(1.04f);
			imageViews.add(imageItem);
		}
	}
}
