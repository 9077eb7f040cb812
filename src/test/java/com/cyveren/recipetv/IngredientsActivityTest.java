/*
 * Covers the ingredient screens. The full ingredient tree opens either a deeper level or a recipe
 * list. The paged catalog of one ingredient group has arrows and a search box. Clicks and list
 * checks reuse RecipeTagsActivityTest's helpers, which return the started intent. The second test
 * runs on a smaller screen, so Device's cached instance is cleared around every test.
 */
package com.cyveren.recipetv;

import static com.cyveren.recipetv.RecipeTagsActivityTest.assertList;
import static com.cyveren.recipetv.RecipeTagsActivityTest.click;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cyveren.lib.util.Device;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class IngredientsActivityTest extends AppTest {

	/** Device keeps the first application it was given, whose screen may be another test's. */
	@Before
	@After
	public void forgetDevice() throws Exception {
		// Reflection clears the private static instance, so the next use builds it from the
		// current application and screen.
		Field f = Device.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void allIngredientsDrillDownToLeafList() {
		RecipeIngredientsActivity a = start(RecipeIngredientsActivity.class, new Intent());
		View root = a.getWindow().getDecorView();
		assertTrue(waitFor(() -> texts(root).contains("奶蛋")));
		// 13 counts every visible text on the screen, the title included.
		assertEquals(13, texts(root).size());
		assertTrue(texts(root).containsAll(Arrays.asList("全部食材", "根茎类", "禽蛋", "豆制品干货")));

		// A group with children opens another ingredients screen for that group instead of a list.
		Intent child = click(a, "禽蛋");
		assertEquals(RecipeIngredientsActivity.class.getName(), child.getComponent().getClassName());
		RecipeIngredientsActivity b = start(RecipeIngredientsActivity.class, child);
		View root2 = b.getWindow().getDecorView();
		// The group's title plus its four leaves.
		assertEquals(5, texts(root2).size());
		assertTrue(texts(root2).containsAll(Arrays.asList("禽蛋", "鸡翅", "鸡胸肉", "鸡蛋", "皮蛋")));
		// A leaf opens a recipe list of type 0 keyed by its name.
		assertList(click(b, "鸡蛋"), 0, "鸡蛋");
	}

	/** On this screen a page holds 5 x 2 items: 蔬菜's 19 make a full page and a short last one. */
	@Test
	@Config(qualifiers = "w960dp-h540dp-land-mdpi")
	public void catalogPagesWithArrowsAndItemOpensList() {
		IngredientsPageActivity a = start(IngredientsPageActivity.class, new Intent().putExtra("ingredient_title", "蔬菜"));
		View root = a.findViewById(R.id.grid_container), left = a.findViewById(R.id.left_arrow), right = a.findViewById(R.id.right_arrow);
		assertEquals(Arrays.asList("蔬菜"), texts(a.findViewById(R.id.title_bar_center_container)));
		// The first page holds the first 10 of the 19 items, in catalog order.
		assertEquals(Arrays.asList("土豆", "胡萝卜", "山药", "南瓜", "冬瓜", "玉米", "白菜", "包菜", "菠菜", "韭菜"), texts(root));
		assertEquals(View.INVISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		right.performClick();
		// The second page holds the other 9, and the right arrow hides.
		assertEquals(Arrays.asList("西兰花", "生菜", "番茄", "茄子", "黄瓜", "苦瓜", "丝瓜", "青椒", "四季豆"), texts(root));
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		// A click on the hidden right arrow leaves the page unchanged.
		right.performClick();
		assertEquals("西兰花", texts(root).get(0));
		assertList(click(a, "茄子"), 0, "茄子");
		left.performClick();
		assertEquals("土豆", texts(root).get(0));

		// 肉禽蛋 cut to 10 fills exactly one page: there is no page to its right
		App.ingredientCatalogs.ingredientCatalogs.get(1).ingredients.remove(10);
		IngredientsPageActivity b = start(IngredientsPageActivity.class, new Intent().putExtra("ingredient_title", "肉禽蛋"));
		assertEquals(View.INVISIBLE, b.findViewById(R.id.right_arrow).getVisibility());
		b.findViewById(R.id.right_arrow).performClick();
		// The arrow click changes nothing: all 10 items stay on the page.
		assertEquals(10, texts(b.findViewById(R.id.grid_container)).size());
	}

	@Test
	public void catalogSearchBox() {
		IngredientsPageActivity a = start(IngredientsPageActivity.class, new Intent().putExtra("ingredient_title", "蔬菜"));
		EditText box = a.findViewById(R.id.search_text);
		// Blank input only warns with a toast, and no activity starts.
		box.setText("  ");
		assertNull(click(a, "搜索"));
		assertEquals("请输入要搜索的菜谱", ShadowToast.getTextOfLatestToast());
		box.setText("排骨");
		// A typed keyword opens a list of type 0 keyed by the text.
		assertList(click(a, "搜索"), 0, "排骨");
	}
}
