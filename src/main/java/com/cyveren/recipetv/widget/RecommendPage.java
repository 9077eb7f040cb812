/*
 * Builds and drives the recommend page of the home pager: five recipe-menu tiles plus a
 * recently-viewed entry and a search entry. The view is inflated on the first
 * onViewPagerInstantiate, which also creates one ContentItemViewHolder per tile, pairing each id
 * in ID with the menu at the same index in the activity's recommendBean. The activity and pager
 * callbacks then call requestAll to load the tile images and freeAll to drop them. Focus links
 * inside the page are set once when it is built. Focus changes on the page push entry targets into
 * the neighbouring page through setNextFocus.
 */
package com.cyveren.recipetv.widget;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveren.bean.MenuBean;
import com.cyveren.lib.util.Logger;
import com.cyveren.recipetv.HomeActivity;
import com.cyveren.recipetv.R;
import com.cyveren.recipetv.RecipeListActivity;
import com.cyveren.recipetv.SearchRecipesActivity;

import java.util.ArrayList;

public class RecommendPage implements MainPageItem {
    private DispatchFocusRelativeLayout pageView;
    public String[] IMAGES = {"http://images.example/upload/caiku/b/1/3/yuan_b10f5f8c36ecb7ad30d79d1b90690413.jpg",
            "http://images.example/upload/caiku/a/8/f/yuan_a82d81ee01fb1ee96dc8f2f45f9a182f.jpg",
            "http://images.example/upload/caiku/3/f/6/yuan_3fd39b5b45325eed8c6b4a0d55163a66.jpg",
            "http://images.example/upload/caiku/b/d/7/yuan_bd1da1006e795a9b04edd08df148a367.jpg",
            "http://images.example/upload/caiku/9/f/c/yuan_9f554345c61b9faa54e87841bd73d1cc.jpg",
    };
    /**
     * Order matters here. Index i is also the index into holders and into recommendBean.menus. The
     * first two ids are the large tiles and the last three are the small ones.
     */
    private static final int [] ID= new int []{R.id.large_menu_1,R.id.large_menu_2,
            R.id.small_menu_1,R.id.small_menu_2,R.id.small_menu_3};


    private HomeActivity mainActivity;

    private ContentItemView recentlyView,searchView;
    /**
     * initView fills this list in ID order, so holders.get(i) belongs to the tile whose id is
     * ID[i].
     */
    private ArrayList<ContentItemViewHolder> holders = new ArrayList<ContentItemViewHolder>();

    private View.OnClickListener onRecipeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked tile is mapped back to its holder by its position in ID. For example,
            // small_menu_1 gives index 2, which is the third menu.
            int index = findIndexById(v.getId());
            ContentItemViewHolder holder = holders.get(index);
            MenuBean menuBean = holder.menuBean;

            // Opens the recipe list in menu mode, passing the menu id as a string search key and
            // the menu title for the header.
            Intent intent = new Intent(mainActivity,RecipeListActivity.class);
            intent.putExtra("recipe_list_type", RecipeListActivity.SEARCH_TYPE_RECIPE_MENU);
            intent.putExtra("recipe_list_search_key", String.valueOf(menuBean.id));
            intent.putExtra("recipe_list_title",menuBean.title);
            mainActivity.startActivity(intent);
        }
    };
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on both focus gain and loss. The small menus point hotTagsPage at rows 0 to 2
            // from DIRECTION_LEFT. Every other view points the next page at (DIRECTION_LEFT, 0).
            // Nothing happens when there is no next page.
            MainPageItem page = mainActivity.nextPage(RecommendPage.this);
            if(page!=null) {
                switch (v.getId()) {
                    default:
                        page.setNextFocus(MainPageItem.DIRECTION_LEFT, 0);
                        break;
                    case R.id.small_menu_1:
                        mainActivity.hotTagsPage.setNextFocus(MainPageItem.DIRECTION_LEFT, 0);
                        break;
                    case R.id.small_menu_2:
                        mainActivity.hotTagsPage.setNextFocus(MainPageItem.DIRECTION_LEFT, 1);
                        break;
                    case R.id.small_menu_3:
                        mainActivity.hotTagsPage.setNextFocus(MainPageItem.DIRECTION_LEFT, 2);
                        break;
                }
            }
        }
    };

    /**
     * Does a linear search over the tile ids and returns the position of id in ID, or 0 when id is
     * not there.
     */
    private int findIndexById(int id){
        for(int i=0;i<ID.length;i++){
            if(id==ID[i]){
                return i;
            }
        }
        return 0;
    }


    public RecommendPage(HomeActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public View getView() {
        return pageView;
    }

    @Override
    public void onActivityStart() {
        // Reloads the tile images when the activity starts; onActivityStop releases them again.
        requestAll();
    }

    @Override
    public void onActivityStop() {
        freeAll();
    }


    /**
     * Releases each tile's image but keeps the holders, so requestAll can reload them later.
     * Before initView has run, the list is empty and this does nothing.
     */
    private void freeAll(){
        if (!holders.isEmpty()) {
            for (int i = 0; i < holders.size(); i++) {
                holders.get(i).free();
            }
        }
    }

    /**
     * Loads the image and title for each tile. Before initView the list is empty and nothing
     * happens.
     */
    private void requestAll(){
        if (!holders.isEmpty()) {
            for (int i = 0; i < holders.size(); i++) {
                holders.get(i).request();
            }
        }
    }

    @Override
    public void onViewPagerDestoryItem() {
        freeAll();
    }

    @Override
    public void onViewPagerInstantiate() {
        // The view is built only once. Later instantiations reuse it and only reload the images.
        if(pageView==null){
            initView();
        }

        requestAll();
    }

    @Override
    public void onGrivatyLeft() {
        // Dims the page to 0.7 alpha; onPageSelected sets it back to full opacity.
        pageView.setAlpha(0.7f);
    }

    @Override
    public void onGrivateRight() {
        pageView.setAlpha(0.7f);
    }

    /**
     * Inflates a tag item, sets its icon and title, paints it green and adds it as a child of the
     * given ContentItemView.
     */
    private void addCatalogItem(final ContentItemView itemView,final String title,final int iconResId){
        View tagView = View.inflate(mainActivity, R.layout.v_tag_item,null);

        ImageView imageView = (ImageView) tagView.findViewById(R.id.icon);
        imageView.setImageResource(iconResId);
        imageView.setVisibility(View.VISIBLE);

        TextView textView = (TextView) tagView.findViewById(R.id.text);
        textView.setText(title);

        tagView.setBackgroundColor(mainActivity.getResources().getColor(R.color.green));
        itemView.addChild(tagView);
    }

    private void initView(){
        // The page is inflated with no parent view and handed out through getView.
        pageView = (DispatchFocusRelativeLayout) View.inflate(mainActivity, R.layout.v_recommend_page,null);
        pageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.e("pageView onFocusChange : " + v + "  " + hasFocus);
            }
        });

        // Forward focus goes from each large tile to the small tile beside it. Left focus goes
        // from each small tile back to a large one: small 1 and small 2 go to large 1, and small 3
        // goes to large 2.
        pageView.findViewById(R.id.large_menu_1).setNextFocusForwardId(R.id.small_menu_1);
        pageView.findViewById(R.id.large_menu_2).setNextFocusForwardId(R.id.small_menu_2);
        pageView.findViewById(R.id.small_menu_1).setNextFocusLeftId(R.id.large_menu_1);
        pageView.findViewById(R.id.small_menu_2).setNextFocusLeftId(R.id.large_menu_1);
        pageView.findViewById(R.id.small_menu_3).setNextFocusLeftId(R.id.large_menu_2);

        recentlyView = (ContentItemView) pageView.findViewById(R.id.recently_viewed);
        searchView = (ContentItemView) pageView.findViewById(R.id.search);

        addCatalogItem(recentlyView,"最近浏览",R.drawable.recent_viewed);
        addCatalogItem(searchView,"搜索",R.drawable.search);

        // These two lines link recently-viewed and the first navigation item in both directions,
        // up from the entry and down from the navigation item.
        recentlyView.setNextFocusUpId(HomeActivity.ID[0]);
        mainActivity.naviItems.get(0).setNextFocusDownId(recentlyView.getId());

        recentlyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity,RecipeListActivity.class);
                intent.putExtra("recipe_list_type", RecipeListActivity.SEARCH_TYPE_RECENT_VIEWED);
                intent.putExtra("recipe_list_title","最近浏览");
                intent.putExtra("recipe_list_search_key","");
                mainActivity.startActivity(intent);
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mainActivity,SearchRecipesActivity.class);
                mainActivity.startActivity(intent);
            }
        });

        // Both entries share the listener that sets the next page's entry target.
        recentlyView.setOnFocusChangeListener(onFocusChangeListener);
        searchView.setOnFocusChangeListener(onFocusChangeListener);

        for(int i=0;i<ID.length;i++){
            final ContentItemViewHolder holder=new ContentItemViewHolder();
            holders.add(holder);
            // recommendBean.menus must hold at least ID.length entries, because menu i is assigned
            // to tile ID[i].
            holder.menuBean = mainActivity.recommendBean.menus.get(i);
            ContentItemView itemView = (ContentItemView) pageView.findViewById(ID[i]);
            RecipeImageItem imageItem = (RecipeImageItem) View.inflate(mainActivity,R.layout.v_recipe_view_pager_item,null);

            // Indices 0 and 1 are the large tiles and get the large dimensions; indices 2 to 4 get
            // the small ones.
            if(i<2){
                holder.size = new int[]{
                  mainActivity.getResources().getDimensionPixelSize(R.dimen.recommend_page_large_menu_width),
                        mainActivity.getResources().getDimensionPixelSize(R.dimen.recommend_page_large_menu_height)
                };
            }else{
                holder.size = new int[]{
                        mainActivity.getResources().getDimensionPixelSize(R.dimen.recommend_page_small_menu_width),
                        mainActivity.getResources().getDimensionPixelSize(R.dimen.recommend_page_small_menu_height)
                };
            }

            itemView.addChild(imageItem);
            holder.contentItemView = itemView;
            holder.imageItem = imageItem;

            // Tiles 0 and 2 (large_menu_1 and small_menu_1) send up focus to the first navigation
            // item.
            if(i==0||i==2){
                holder.contentItemView.setNextFocusUpId(HomeActivity.ID[0]);
            }

            holder.contentItemView.setOnClickListener(onRecipeClickListener);
            holder.contentItemView.setOnFocusChangeListener(onFocusChangeListener);

        }
    }

    @Override
    public void free() {
        // Unlike freeAll, this also drops the holders. Because pageView is kept, initView does not
        // run again, so later requestAll calls have nothing to load.
        freeAll();
        holders.clear();
    }

    @Override
    public void onPageSelected() {
        // Full opacity undoes the 0.7 dimming, and the tile images are requested again.
        pageView.setAlpha(1.f);
        requestAll();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // All three key handlers return false, so key events pass on to other handlers.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void setNextFocus(int fromDirection, int number) {

        // NUMBER_NONE clears the target. DIRECTION_DOWN targets recentlyView, and DIRECTION_RIGHT
        // targets small menu 0 to 2 by number. Other values leave the target unchanged.
        if(number==MainPageItem.NUMBER_NONE){
            pageView.setNextView(null);
        }else {
            if (fromDirection == MainPageItem.DIRECTION_DOWN) {
                pageView.setNextView(recentlyView);
            }

            if (fromDirection == MainPageItem.DIRECTION_RIGHT) {
                if(number==0) {
                    pageView.setNextView(pageView.findViewById(R.id.small_menu_1));
                }else if(number==1){
                    pageView.setNextView(pageView.findViewById(R.id.small_menu_2));
                }else if(number==2){
                    pageView.setNextView(pageView.findViewById(R.id.small_menu_3));
                }
            }
        }
    }

    /**
     * Ties together a tile view, its image child and its menu. request and free do nothing until
     * initView sets imageItem.
     */
    public class ContentItemViewHolder{
        ContentItemView contentItemView;
        RecipeImageItem imageItem;
        MenuBean menuBean;

        int [] size  = new int[2];

        private void free(){
            if(imageItem != null) {
                imageItem.free();
            }
        }

        private void request(){
            if(imageItem != null) {
                // Loads the menu's cover url and title through the activity's shared
                // imageViewHolder.
                imageItem.request(mainActivity.imageViewHolder,menuBean.cover_url,menuBean.title);
            }
        }
    }
}
