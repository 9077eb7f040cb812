/*
 * Drives the two search screens through Robolectric. Each test starts an activity, puts text into
 * R.id.edit with type(), and waits with waitFor until the cards in R.id.recipes_container match
 * what it expects, then checks the R.id.tips text. The @Before/@After pair swaps the static
 * App.recommendBean for a fresh bean with 排骨 added to its ingres, and restores the old bean
 * afterwards, so the no-result fallback does not depend on what other tests left there.
 */
package com.cyveren.recipetv;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveren.bean.DailyRecommendBean;
import com.cyveren.bean.RecipeList;
import com.cyveren.webapi.CyverenWebAPI;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchRecipesActivityTest extends AppTest {
	/**
	 * Both tips are compared whole against R.id.tips, so any change to the app's wording must be
	 * copied here; NO_RESULT_TIP also tells that the cards shown are a fallback, not matches.
	 */
	static final String DEFAULT_TIP = "同时支持拼音首字母及全拼搜索，点击返回键收起键盘。";
	static final String NO_RESULT_TIP = "搜索无结果，为您推荐精选菜谱。";
	private DailyRecommendBean saved;

	/** The recommendations name 排骨 first. */
	@Before
	public void recommend() {
		saved = App.recommendBean;
		App.recommendBean = new DailyRecommendBean();
		App.recommendBean.ingres.add(new RecipeList.Ingredient("排骨"));
	}

	@After
	public void restore() {
		App.recommendBean = saved;
	}

	/**
	 * Card titles in child order, so index 0 is the leftmost card and size() is the number of
	 * cards loaded so far.
	 */
	static ArrayList<String> cards(Activity a) {
		return texts(a.findViewById(R.id.recipes_container));
	}

	static String tip(Activity a) {
		return ((TextView) a.findViewById(R.id.tips)).getText().toString();
	}

	/**
	 * Only the text is set: no key or search button is pressed, so these tests need the screen to
	 * search as the text changes.
	 */
	static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.edit)).setText(text);
	}

	@Test
	public void searchAsYouTypeShowsEachWordsRecipes() {
		// 鸡 gives 19 cards. Each waitFor result is asserted, so a timeout fails the test instead
		// of reading a half-filled row.
		SearchRecipesActivity a = start(SearchRecipesActivity.class, new Intent());
		assertEquals(DEFAULT_TIP, tip(a));
		type(a, "鸡");
		assertTrue(waitFor(() -> cards(a).size() == 19));
		assertTrue(cards(a).contains("可乐鸡翅"));
		// The new text must replace the old results, not add to them: 17 cards for 鸡蛋, and 可乐鸡翅,
		// which matched only 鸡, is gone.
		type(a, "鸡蛋");
		assertTrue(waitFor(() -> cards(a).size() == 17));
		assertFalse(cards(a).contains("可乐鸡翅"));
		assertEquals("番茄炒蛋", cards(a).get(0));
		((ViewGroup) a.findViewById(R.id.recipes_container)).getChildAt(0).performClick();
		// The first card, 番茄炒蛋, was clicked, so the next started intent must open
		// RecipeDetailActivity with that Recipe, cook_id 1001, as the serializable extra "recipe".
		Intent next = next(a);
		assertEquals(RecipeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1001, ((RecipeList.Recipe) next.getSerializableExtra("recipe")).cook_id);
	}

	@Test
	public void noResultShowsTipAndFirstRecommendedIngredientNetworkErrorNothing() {
		SearchRecipesActivity a = start(SearchRecipesActivity.class, new Intent());
		type(a, "榴莲");
		// Nothing matches 榴莲, so the row falls back to the first recommended ingredient, 排骨 from
		// recommend(): exactly these two recipes, in this order.
		assertTrue(waitFor(() -> cards(a).equals(Arrays.asList("糖醋排骨", "玉米排骨汤"))));
		assertEquals(NO_RESULT_TIP, tip(a));
		String host = CyverenWebAPI.HOST;
		// The test expects this address to end the search in a network failure. A fresh activity b
		// is used because a already shows the fallback cards.
		CyverenWebAPI.HOST = "http://127.0.0.1:9";
		try {
			SearchRecipesActivity b = start(SearchRecipesActivity.class, new Intent());
			type(b, "榴莲");
			// Once the progress bar is gone the request has ended. After a network error the tip
			// stays at the default and no cards appear, not even the fallback.
			assertTrue(waitFor(() -> b.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
			assertEquals(DEFAULT_TIP, tip(b));
			assertTrue(cards(b).isEmpty());
		} finally {
			CyverenWebAPI.HOST = host;
		}
	}

	@Test
	public void otherSearchScreenFallsBackToPotato() {
		// SearchRecipesActivity1 finds the same matches, but on no result it shows these three 土豆
		// recipes, not the 排骨 ones set in recommend().
		SearchRecipesActivity1 a = start(SearchRecipesActivity1.class, new Intent());
		type(a, "鸡蛋");
		assertTrue(waitFor(() -> cards(a).size() == 17));
		type(a, "榴莲");
		assertTrue(waitFor(() -> cards(a).equals(Arrays.asList("酸辣土豆丝", "地三鲜", "土豆炖牛腩"))));
		assertEquals(NO_RESULT_TIP, tip(a));
	}

	/** 31 recipes hold a meat, poultry or egg: pressing right to the last card shows the 31st. */
	@Test
	public void pagingRightToTheEndLoadsTheRestOfTheSameSearch() {
		for (Class<? extends Activity> c : Arrays.asList(SearchRecipesActivity.class, SearchRecipesActivity1.class)) {
			// Built directly so that windowFocusChanged(true) gives the window focus, which the
			// D-pad presses below rely on.
			Activity a = Robolectric.buildActivity(c, new Intent()).setup().windowFocusChanged(true).get();
			type(a, "肉禽蛋");
			// The first batch shows 30 of the 31 matches, so the 31st can only come from paging.
			assertTrue(waitFor(() -> cards(a).size() == 30));
			ViewGroup row = a.findViewById(R.id.recipes_container);
			row.getChildAt(0).requestFocus();
			View window = a.getWindow().getDecorView();
			Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
			// At most 40 presses, stopping once more than 30 cards are shown; 40 is above the 29
			// moves from the first of 30 cards to the last.
			for (int i = 0; i < 40 && cards(a).size() == 30; i++) {
				// Down and up go through the view root the way hardware keys arrive, so focus
				// search runs as it does on a device.
				window.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
				window.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
				pump(50);
				window.draw(frame); // the row learns the focused card while it draws, as on a screen
			}
			// The 31st card, at index 30, is 清炖牛腩: the next batch is added after the first 30 and
			// does not replace them.
			assertTrue(waitFor(() -> cards(a).size() == 31));
			assertEquals("清炖牛腩", cards(a).get(30));
		}
	}
}
