/*
 * Tests the paged recipe list, opened with the type, key and title extras that list builds or by a
 * system search intent. Tiles are found through the Recipe tagged on them. focus moves across them
 * as the D-pad would, which turns pages and loads further batches. page reads a page's four slots
 * by id because focus reorders the children. Other tests cover a short batch that ends paging, a
 * network failure, empty results, the recent list built by opening detail screens, and saving a
 * search as a suggestion.
 */
package com.cyveren.recipetv;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveren.bean.RecipeList;
import com.cyveren.webapi.CyverenWebAPI;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RecipeListActivityTest extends AppTest {

	static Intent list(int type, String key, String title) {
		return new Intent().putExtra("recipe_list_type", type).putExtra("recipe_list_search_key", key).putExtra("recipe_list_title", title);
	}

	/** The shown tile of the recipe with this title, or null. */
	static View item(View v, String title) {
		// Subtrees that are not visible are skipped, so a tile that is found is one on screen.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Matches on the title of the tagged Recipe rather than on any text, so a label elsewhere
		// with the same text is not taken.
		if (v.getTag() instanceof RecipeList.Recipe && title.equals(((RecipeList.Recipe) v.getTag()).title))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = item(((ViewGroup) v).getChildAt(i), title);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Moves the D-pad focus to the tiles in turn, as the user does across pages. */
	static void focus(Activity a, String... titles) {
		for (String t : titles) {
			// The wait gives a tile on a page or batch not yet loaded time to appear. The title is
			// the failure message.
			assertTrue(t, waitFor(() -> item(a.getWindow().getDecorView(), t) != null));
			item(a.getWindow().getDecorView(), t).requestFocus();
			pump(50);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Titles of the page holding the recipe, slot by slot (focus reorders the children). */
	static ArrayList<String> page(Activity a, String title) {
		// The tile's parent is taken as its page.
		View page = (View) item(a.getWindow().getDecorView(), title).getParent();
		ArrayList<String> out = new ArrayList<String>();
		for (int id : new int[] { R.id.recipe_1, R.id.recipe_2, R.id.recipe_3, R.id.recipe_4 })
			out.addAll(texts(page.findViewById(id)));
		return out;
	}

	@Test
	public void ingredientListShowsPagesOfFourAndLoadsTheNextBatch() {
		RecipeListActivity a = start(RecipeListActivity.class, list(RecipeListActivity.SEARCH_TYPE_INGREDIENT, "鸡蛋", "鸡蛋"));
		focus(a, "番茄炒蛋");
		assertEquals("鸡蛋相关的菜谱", text(a, R.id.navi_title));
		assertEquals(Arrays.asList("番茄炒蛋", "韭菜炒鸡蛋", "木须肉", "蛋炒饭"), page(a, "番茄炒蛋"));
		// The counter shows the focused recipe's position and the total, here 1 of 17.
		assertEquals("1/17", text(a, R.id.pager));
		// 16 came first; focus on the second-to-last page loads the 17th.
		focus(a, "鸡蛋羹", "虾仁滑蛋", "西红柿鸡蛋汤", "鸡蛋灌饼", "猪肉白菜饺子");
		// The 17th recipe sits alone on a fifth page.
		assertEquals(Arrays.asList("猪肉白菜饺子"), page(a, "猪肉白菜饺子"));
		assertEquals("17/17", text(a, R.id.pager));
		item(a.getWindow().getDecorView(), "猪肉白菜饺子").performClick();
		Intent next = next(a);
		assertEquals(RecipeDetailActivity.class.getName(), next.getComponent().getClassName());
		// The detail screen receives the whole recipe, whose cook_id comes from the stub data.
		assertEquals(1039, ((RecipeList.Recipe) next.getSerializableExtra("recipe")).cook_id);
	}

	@Test
	public void shortBatchEndsPagingAndNetworkErrorClosesTheList() {
		RecipeListActivity a = start(RecipeListActivity.class, list(RecipeListActivity.SEARCH_TYPE_RECIPE_MENU, "101", "家常下饭菜"));
		assertTrue(waitFor(() -> item(a.getWindow().getDecorView(), "番茄炒蛋") != null));
		assertEquals("家常下饭菜", text(a, R.id.navi_title));
		String host = CyverenWebAPI.HOST;
		// From here every request fails, so any request for more would close the list.
		CyverenWebAPI.HOST = "http://127.0.0.1:9";
		try {
			// 13 came in one short batch: no page asks for more (a request would fail and close the list).
			focus(a, "番茄炒蛋", "可乐鸡翅", "木须肉", "苦瓜炒蛋", "葱爆羊肉");
			pump(500);
			assertFalse(a.isFinishing());
			// The focused recipe is the 13th of 13.
			assertEquals("13/13", text(a, R.id.pager));
			RecipeListActivity b = start(RecipeListActivity.class, list(RecipeListActivity.SEARCH_TYPE_TAG, "家常菜", "家常菜"));
			// A list whose first request fails closes with the network toast.
			assertTrue(waitFor(b::isFinishing));
			assertEquals(b.getString(R.string.exception_network), ShadowToast.getTextOfLatestToast());
		} finally {
			CyverenWebAPI.HOST = host;
		}
	}

	@Test
	public void emptyResultsShowTips() {
		RecipeListActivity a = start(RecipeListActivity.class, list(RecipeListActivity.SEARCH_TYPE_KEYWORD, "榴莲", "榴莲"));
		// A keyword with no results and an empty recent list each show their own tip and stay
		// open.
		assertTrue(waitFor(() -> text(a, R.id.tips).equals("没有找到相关菜谱")));
		RecipeListActivity b = start(RecipeListActivity.class, list(RecipeListActivity.SEARCH_TYPE_RECENT_VIEWED, "", "最近浏览"));
		assertTrue(waitFor(() -> text(b, R.id.tips).equals("暂时没有最近浏览记录")));
		assertFalse(a.isFinishing() || b.isFinishing());
	}

	@Test
	public void recentlyViewedListsNewestFirstOncePerRecipe() {
		// 1001 is opened twice. The list keeps it once and puts its latest view first.
		for (int id : new int[] { 1001, 1002, 1001 }) {
			RecipeDetailActivity d = start(RecipeDetailActivity.class, new Intent().putExtra("recipe_id", id));
			// Each detail finishes loading before the next one starts, so the views are recorded
			// in this order.
			assertTrue(waitFor(() -> d.recipe != null && text(d, R.id.name).length() > 0));
		}
		RecipeListActivity a = start(RecipeListActivity.class, list(RecipeListActivity.SEARCH_TYPE_RECENT_VIEWED, "", "最近浏览"));
		focus(a, "番茄炒蛋");
		assertEquals(Arrays.asList("番茄炒蛋", "红烧肉"), page(a, "番茄炒蛋"));
		// Two recipes, with the first focused: 1 of 2.
		assertEquals("1/2", text(a, R.id.pager));
	}

	@Test
	public void systemSearchListsTheKeywordAndSavesItAsSuggestion() {
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "排骨");
		RecipeListActivity a = start(RecipeListActivity.class, search);
		focus(a, "糖醋排骨");
		assertEquals("排骨", text(a, R.id.navi_title));
		assertEquals(Arrays.asList("糖醋排骨", "玉米排骨汤"), page(a, "糖醋排骨"));
		// The suggestion provider's table is queried for the saved query text.
		Uri uri = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/suggestions");
		assertTrue(waitFor(() -> {
			try (Cursor c = a.getContentResolver().query(uri, new String[] { "query" }, null, null, null)) {
				// The new row is expected first. try-with-resources closes the cursor on every
				// retry.
				return c != null && c.moveToFirst() && "排骨".equals(c.getString(0));
			}
		}));
	}
}
