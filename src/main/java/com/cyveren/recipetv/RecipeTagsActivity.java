/*
 * Shows one category's tags as a grid of tiles on a horizontally scrolling TV page, and opens a
 * recipe list for the tile that is clicked. onCreate reads the category from the intent and calls
 * request, which fetches either the category's tags (type 0) or every ingredient catalog name
 * (type 1) into tags. The network callbacks post back through handler, where initView lays out the
 * grid and gives container focus. Left and right d-pad keys let container page the scroll view,
 * and free drops any result still queued on handler.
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

import com.cyveren.bean.CateTagBeans;
import com.cyveren.bean.Categories;
import com.cyveren.bean.IngredientsBean;
import com.cyveren.bean.RecipeList;
import com.cyveren.lib.net.Protocol;
import com.cyveren.recipetv.widget.ContentItemView;
import com.cyveren.recipetv.widget.DispatchFocusRelativeLayout;
import com.cyveren.webapi.bean.Bean;

import java.util.ArrayList;

public class RecipeTagsActivity extends BaseActivity {


    /**
     * Category from the launching intent. Its type picks the fetch in request (0 for tags, 1 for
     * ingredient catalogs) and the search type sent on click, and its name is the page title. It
     * must be in the intent, since onCreate reads its name at once.
     */
    private Categories.CategoryBean categoryBean;

    private HorizontalScrollView scrollView;
    private DispatchFocusRelativeLayout container;

    /**
     * Shared by every tile. The tile's view tag holds its text, which becomes both title and
     * search key of the opened RecipeListActivity. Type 1 categories search by ingredient, all
     * others by tag. A view whose tag is not a String sends a null key.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String keyString = null;
            Object obj = v.getTag();
            if (obj instanceof String) {
                keyString = (String) obj;
            }

            Intent intent = new Intent(getApplicationContext(), RecipeListActivity.class);
            if (categoryBean.type == 1) {
                intent.putExtra("recipe_list_type", RecipeListActivity.SEARCH_TYPE_INGREDIENT);
            } else {
                intent.putExtra("recipe_list_type", RecipeListActivity.SEARCH_TYPE_TAG);
            }
            intent.putExtra("recipe_list_title", keyString);
            intent.putExtra("recipe_list_search_key", keyString);
            startActivity(intent);
        }
    };

    /**
     * Grid shape, recomputed by initView from the tag count before any tile is placed.
     */
    int columnCount = 0;
    int maxRows = 3;
    /**
     * A type 0 result replaces this list, while a type 1 result appends to it.
     */
    private ArrayList<String> tags = new ArrayList<String>();
    /**
     * Created with the activity, so runnables posted from network callbacks run on the main thread
     * where views may be changed.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_tags);
        categoryBean = (Categories.CategoryBean) getIntent().getSerializableExtra("category");

        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        container = (DispatchFocusRelativeLayout) findViewById(R.id.category_layout);

        TextView naviTitle = (TextView) findViewById(R.id.title_text);
        naviTitle.setText(categoryBean.name);

        request();
    }

    /**
     * Places one tile per tag by absolute margins inside the relative container. The grid shape is
     * therefore fixed first. With no tags it adds nothing and only requests focus.
     */
    private void initView() {

        // 横向起始位置
        int startMaginLeft = getResources().getDimensionPixelOffset(R.dimen.page_content_margin_right);
        // 默认纵向起始位置
        int startMaginTop = getResources().getDimensionPixelSize(R.dimen.page_content_margin_screen_top);

        int total = tags.size();

        // Fewer than 15 tags fill rows of 5, adding rows as needed: 12 tags give 12 / 5 = 2 plus 1
        // for the remainder, so 3 rows. From 15 on, the grid keeps 3 rows and widens instead: 16
        // tags give 16 / 3 = 5 plus 1, so 6 columns.
        if (total < 15) {
            columnCount = 5;// 每行显示5个
            maxRows = total / columnCount; // 向上取整
            if (total % columnCount != 0) {
                maxRows++;
            }

        } else {
            maxRows = 3;// 最多显示3行
            columnCount = total / maxRows; // 向上取整
            if (total % maxRows != 0) {
                columnCount++;
            }
        }


        for (int i = 0; i < total; i++) {

            String title = tags.get(i);
            String imageUrl = "";


            // A tile's row is i / columnCount and its column is i % columnCount, so with columnCount 6, tag
            // 8 goes to row 1, column 2.
            ContentItemView contentItemView = buildTag(i / columnCount, i % columnCount, startMaginLeft, startMaginTop, title, imageUrl);
            contentItemView.setTag(tags.get(i));
            contentItemView.setOnClickListener(onClickListener);
            container.addView(contentItemView);

            // 在每行最右边添加一个透明的占位view
            if (i % columnCount == columnCount - 1 || ((total < 15) && (i == total - 1))) {
                // A transparent spacer follows the last tile of each row, and also the very last
                // tile when the grid is small. Its left edge is at that tile's right edge and its
                // width is the page's right margin. This extends the laid-out content one margin
                // past the row's end.
                RelativeLayout.LayoutParams viewLp = (RelativeLayout.LayoutParams) contentItemView.getLayoutParams();
                View view = new View(getApplicationContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.page_content_margin_right), getResources()
                        .getDimensionPixelSize(R.dimen.item_tag_height));
                layoutParams.leftMargin = viewLp.leftMargin + viewLp.width;
                view.setBackgroundColor(Color.TRANSPARENT);
                view.setLayoutParams(layoutParams);
                container.addView(view);
            }
        }

        container.requestFocus();
    }

    /**
     * Builds one fixed-size tile for a grid cell. The left offset is (common_margin + width) *
     * column + startMaginLeft. With a width of 200, a margin of 20 and a start of 60, column 2
     * sits at 2 * 220 + 60 = 500 px, and rows step by height plus margin in the same way. An empty
     * title keeps the cell but hides the tile.
     */
    private ContentItemView buildTag(int rowIndex, int columIndex, int startMaginLeft, int startMaginTop, String title, String imageUrl) {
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

        // initView always passes an empty imageUrl, so the icon stays hidden for tiles built there.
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

    /**
     * A right or left press is consumed when the container turns a page of scrollView. Otherwise
     * it falls through to the default key handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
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

    /**
     * Removes every runnable still queued on handler, so a late network result no longer builds
     * views or finishes the activity.
     */
    @Override
    public void free() {
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Shows progress, then starts the fetch that matches the category type. Any other type just
     * hides progress and leaves the page empty. On success the grid is built and progress
     * dismissed on the main thread; on failure a toast is shown and the activity closes.
     */
    private void request() {

        showProgress();
        if (categoryBean.type == 0) {
            Protocol p = WebAPI.getCateTags(getApplicationContext(), categoryBean.id);
            p.startTrans(new Protocol.OnJsonProtocolResult(CateTagBeans.class) {

                @Override
                public void onResult(final Bean o) {
                    tags = ((CateTagBeans) o).tags;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Skipped once the activity is destroyed, and any exception raised
                                // while building views is swallowed inside the runnable.
                                if (!RecipeTagsActivity.this.isDestory()) {
                                    initView();
                                    dismissProgress();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                @Override
                public void onException(Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!RecipeTagsActivity.this.isDestory()) {
                                    dismissProgress();
                                    Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            });
        } else if (categoryBean.type == 1) {
            Protocol p = WebAPI.getIngredientCatalog(getApplicationContext());
            p.startTrans(new Protocol.OnJsonProtocolResult(IngredientsBean.class) {

                @Override
                public void onResult(final Bean o) {
                    // The tags are the catalogs of every group, as RecipeIngredientsActivity lists them.
                    for (RecipeList.Ingredient group : ((IngredientsBean) o).ingredients)
                        for (RecipeList.Ingredient catalog : group.children)
                            tags.add(catalog.name);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initView();
                            dismissProgress();
                        }
                    });
                }

                @Override
                public void onException(Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            });
        } else {
            dismissProgress();
        }
    }
}
