/*
 * Tests the tags screen opened with a category bean, whose type chooses between a list of tags and
 * the ingredient catalogs. open builds the bean and starts the screen. click and assertList are
 * also used by IngredientsActivityTest.
 */
package com.cyveren.recipetv;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveren.bean.Categories;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RecipeTagsActivityTest extends AppTest {

	static RecipeTagsActivity open(int id, String name, int type) {
		Categories.CategoryBean c = new Categories.CategoryBean();
		c.id = id;
		c.name = name;
		c.type = type;
		return start(RecipeTagsActivity.class, new Intent().putExtra("category", c));
	}

	/** Clicks the clickable view around the shown text and returns the activity it started. */
	static Intent click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		// Climbs to the first ancestor that has a listener, so a click on a label reaches its
		// tile. Unlike the home tests, a view that is merely clickable is not enough.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		// null when the click started no activity.
		return next(a);
	}

	static void assertList(Intent i, int type, String key) {
		assertEquals(RecipeListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(type, i.getIntExtra("recipe_list_type", -1));
		assertEquals(key, i.getStringExtra("recipe_list_title"));
		// Both the title and the key are the item's name.
		assertEquals(key, i.getStringExtra("recipe_list_search_key"));
	}

	@Test
	public void categoryTagsOpenTagList() {
		RecipeTagsActivity a = open(1, "家常菜谱", 0);
		View root = a.getWindow().getDecorView();
		assertTrue(waitFor(() -> texts(root).contains("粤菜")));
		// the focused tile comes to the front, so the order is not kept
		assertEquals(7, texts(root).size());
		assertTrue(texts(root).containsAll(Arrays.asList("家常菜谱", "家常菜", "下饭菜", "快手菜", "素菜", "川菜", "粤菜")));
		// A tag opens a list of type 1.
		assertList(click(a, "下饭菜"), 1, "下饭菜");
	}

	@Test
	public void ingredientCategoryShowsCatalogsAndUnknownCategoryCloses() {
		RecipeTagsActivity a = open(4, "食材分类", 1);
		View root = a.getWindow().getDecorView();
		assertTrue(waitFor(() -> texts(root).contains("奶蛋")));
		assertEquals(13, texts(root).size());
		assertTrue(texts(root).containsAll(Arrays.asList("食材分类", "根茎类", "叶菜类", "瓜果类", "猪肉", "鱼类", "米面", "粉类")));
		// On the ingredient-catalog screen, a catalog opens a list of type 0.
		assertList(click(a, "禽蛋"), 0, "禽蛋");

		RecipeTagsActivity b = open(9, "无此分类", 0);
		// An id that the stub data does not know closes the screen with a load-failure toast.
		assertTrue(waitFor(b::isFinishing));
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
	}
}
