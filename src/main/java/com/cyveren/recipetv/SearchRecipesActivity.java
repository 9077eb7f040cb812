/*
 * Searches recipes as the user types and shows the hits as one horizontally scrolling row of image
 * tiles that open recipe details. Each text change calls request, which cancels the running call,
 * clears the row when the text changed, and fetches one page of 30 starting at the number already
 * loaded. refresh appends each page's tiles through addView and adds its recipes to recipes. A
 * search error with nothing loaded switches to a keyword search for a recommended ingredient.
 * Paging right near the end of the row fetches the next page of the same text.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyveren.bean.RecipeList;
import com.cyveren.bean.RecipeList.Recipe;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.net.Protocol.OnJsonProtocolResult;
import com.cyveren.lib.util.Logger;
import com.cyveren.recipetv.widget.ContentItemView;
import com.cyveren.recipetv.widget.DispatchFocusLinearLayout;
import com.cyveren.recipetv.widget.RecipeImageItem;
import com.cyveren.webapi.bean.Bean;
import com.cyveren.webapi.json.WebAPIException;

import java.util.ArrayList;
import java.util.List;

public class SearchRecipesActivity extends BaseActivity {

    private static final String SEARCH_DEFAULT = "同时支持拼音首字母及全拼搜索，点击返回键收起键盘。";
    private static final String SEARCH_NO_RESULT = "搜索无结果，为您推荐精选菜谱。";
    /**
     * Page size of every request. The start offset is the count already loaded, so the third page
     * of one text starts at 60.
     */
    private static final int REQUEST_PAGE_SIZE = 30;

    private EditText editText;
    private DispatchFocusLinearLayout container;
    private TextView tips;
    private ProgressBar progressBar;
    private HorizontalScrollView scrollView;

    /**
     * editTextString is the latest trimmed input, and searchText is the text the shown results
     * belong to. request compares the two to decide whether to search and whether to clear the
     * row.
     */
    private String editTextString;
    private String searchText;

    private List<Recipe> recipes = new ArrayList<Recipe>();
    /**
     * Tiles in the order added. refresh uses the last entry to find the tile that was at the row's
     * end.
     */
    private List<ContentItemView> itemViews = new ArrayList<ContentItemView>();

    /**
     * The search or recommendation call in flight. Each new call first cancels it and removes the
     * runnables pending on handler.
     */
    private Protocol searchProtocol;
    private Handler handler = new Handler();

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
                // Every edit starts a request with the trimmed text. request(false) skips empty
                // text and text equal to the last search.
                editTextString = s.toString().trim();
                Logger.e("afterTextChanged : " + editTextString);
                request(false);
            }
        });

        tips.setText(SEARCH_DEFAULT);

        // Only logs the horizontal scroll position. Paging is driven from dispatchKeyEvent.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Logger.e("onScrollChanged " + scrollView.getScrollX());
            }
        });

    }

    /**
     * Inflates one recipe tile, starts its image load and appends it to container. index and total
     * are positions within the batch being added, not the whole list. The batch's first tile gets
     * the page's left margin, and its last tile gets the page's right margin in place of
     * common_margin. The tile carries its Recipe as its tag, which the click listener passes to
     * RecipeDetailActivity.
     */
    private void addView(Recipe recipe, int index, int total) {

        boolean first = (index == 0);

        ContentItemView itemView = (ContentItemView) View.inflate(context, R.layout.v_item_view, null);

        RecipeImageItem imageItem = (RecipeImageItem) View.inflate(context, R.layout.v_recipe_view_pager_item, null);
        imageItem.request(imageViewHolder, recipe.thumb_path, recipe.title);
        itemView.addChild(imageItem);

        container.addView(itemView);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.search_recipes_item_width), getResources().getDimensionPixelSize(
                R.dimen.search_recipes_item_height));
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.common_margin);
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.page_content_margin_screen_top);
        lp.bottomMargin = lp.topMargin;
        if (first) {
            lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.page_content_margin_left);
        }
        if (index == total - 1) {
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.page_content_margin_right);
        }
        itemView.setLayoutParams(lp);
        itemView.setTag(recipe);
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Recipe recipe = (Recipe) v.getTag();
                Intent intent = new Intent(context, RecipeDetailActivity.class);
                intent.putExtra("recipe", recipe);
                startActivity(intent);

            }
        });

        itemViews.add(itemView);
    }

    /**
     * more is true only when paging from dispatchKeyEvent. It lets the same text be fetched again
     * so that the next page, starting at recipes.size(), is appended.
     */
    private void request(boolean more) {

        // Runs only when the trimmed text is non-empty and, unless more of the same search is
        // asked for, differs from the last searched text.
        if (!TextUtils.isEmpty(editTextString) && (more || searchText == null || (!editTextString.equals(searchText)))) {

            if (searchProtocol != null) {
                searchProtocol.cancel();
                handler.removeCallbacksAndMessages(null);
            }

            // A changed text discards the old results and tiles, so the new search starts at
            // offset 0. The first search, with searchText still null, has nothing to clear.
            if ((searchText != null && !searchText.equals(editTextString))) {
                recipes.clear();
                unbindDrawables(container);
                container.removeAllViews();
            }

            progressBar.setVisibility(View.VISIBLE);
            // Recorded before the call, so repeated edits that end in the same text are ignored
            // and paging reuses it.
            searchText = editTextString;

            searchProtocol = WebAPI.getSearchRecipes(context, false, searchText, recipes.size(), REQUEST_PAGE_SIZE);

            searchProtocol.startTrans(new OnJsonProtocolResult(RecipeList.class) {

                @Override
                public void onResult(final Bean o) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isDestory()) {
                                    // Appends the page. The tips return to the default hint in
                                    // case the no-result message was showing.
                                    refresh(false, ((RecipeList) o).recipes);
                                    tips.setText(SEARCH_DEFAULT);
                                    progressBar.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                @Override
                public void onException(Exception e) {
                    e.printStackTrace();
                    // A WebAPIException while nothing is loaded counts as no match: the row is
                    // filled with recipes for a recommended ingredient, and the tips say so. Any
                    // other failure, or a failed later page, only hides the progress bar and keeps
                    // what is shown.
                    if (e instanceof WebAPIException) {
                        if (recipes.isEmpty()) {

                            // 搜索无结果
                            recipes.clear();
                            requestRecommendIngredients();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!isDestory()) {
                                            tips.setText(SEARCH_NO_RESULT);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });

                            return;
                        }

                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!isDestory()) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });
        }

    }

    /**
     * Replaces the failed search with a keyword search for one ingredient. It uses the first of
     * App.recommendBean's ingredients when that bean exists and has any, else a built-in default.
     * It reuses searchProtocol, so typing cancels it, and its results are appended through refresh
     * like a normal page.
     */
    private void requestRecommendIngredients() {

        if (searchProtocol != null) {
            searchProtocol.cancel();
            handler.removeCallbacksAndMessages(null);
        }
        progressBar.setVisibility(View.VISIBLE);
        String ingreString = "土豆";
        // 从app的静态变量中读取推荐食材，没有则使用默认值
        if (App.recommendBean != null && !App.recommendBean.ingres.isEmpty()) {
            ingreString = App.recommendBean.ingres.get(0).name;
        }
        searchProtocol = WebAPI.getKeywordSearchRecipes(context, false, ingreString, recipes.size(), REQUEST_PAGE_SIZE);

        searchProtocol.startTrans(new OnJsonProtocolResult(RecipeList.class) {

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
    }

    /**
     * Appends a batch of tiles. The tile that ended the row so far first loses its end-of-row
     * right margin, since new tiles now follow it. Each new tile is then placed by its index
     * within the batch.
     */
    private void refresh(boolean reset, List<Recipe> recipes) {

        if (!itemViews.isEmpty()) {
            ContentItemView itemView = itemViews.get(itemViews.size() - 1);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            lp.rightMargin = 0;
            itemView.setLayoutParams(lp);
        }

        int size = recipes.size();
        for (int i = 0; i < size; i++) {
            addView(recipes.get(i), i, size);
        }

        // Recipes are counted only after their tiles exist, and this count is the offset of the
        // next page request.
        this.recipes.addAll(recipes);
    }

    /**
     * A right press that turns a page also checks how close the focused tile is to the loaded end,
     * and fetches more when fewer than 5 remain. A left press only pages back. Unhandled presses
     * fall through to the default key handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (container.onNextPage(scrollView)) {
                // 翻页后焦点接近末尾时加载更多的数据
                View focus = container.getLastFocusView();
                if (focus != null) {
                    int index = container.indexOfChild(focus);
                    // For example, with 30 recipes loaded and focus on child 26, only 4 recipes
                    // are left after it, so the next batch of the same search is requested.
                    if (recipes.size() - index < 5) {
                        request(true);
                    }
                }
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
    }
}
