package com.cyveren.recipetv;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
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

public class SearchRecipesActivityTest extends AppTest {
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

	static ArrayList<String> cards(Activity a) {
		return texts(a.findViewById(R.id.recipes_container));
	}

	static String tip(Activity a) {
		return ((TextView) a.findViewById(R.id.tips)).getText().toString();
	}

	static void type(Activity a, String text) {
		((EditText) a.findViewById(R.id.edit)).setText(text);
	}

	@Test
	public void searchAsYouTypeShowsEachWordsRecipes() {
		SearchRecipesActivity a = start(SearchRecipesActivity.class, new Intent());
		assertEquals(DEFAULT_TIP, tip(a));
		type(a, "鸡");
		assertTrue(waitFor(() -> cards(a).size() == 19));
		assertTrue(cards(a).contains("可乐鸡翅"));
		type(a, "鸡蛋");
		assertTrue(waitFor(() -> cards(a).size() == 17));
		assertFalse(cards(a).contains("可乐鸡翅"));
		assertEquals("番茄炒蛋", cards(a).get(0));
		((ViewGroup) a.findViewById(R.id.recipes_container)).getChildAt(0).performClick();
		Intent next = next(a);
		assertEquals(RecipeDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1001, ((RecipeList.Recipe) next.getSerializableExtra("recipe")).cook_id);
	}

	@Test
	public void noResultShowsTipAndFirstRecommendedIngredientNetworkErrorNothing() {
		SearchRecipesActivity a = start(SearchRecipesActivity.class, new Intent());
		type(a, "榴莲");
		assertTrue(waitFor(() -> cards(a).equals(Arrays.asList("糖醋排骨", "玉米排骨汤"))));
		assertEquals(NO_RESULT_TIP, tip(a));
		String host = CyverenWebAPI.HOST;
		CyverenWebAPI.HOST = "http://127.0.0.1:9";
		try {
			SearchRecipesActivity b = start(SearchRecipesActivity.class, new Intent());
			type(b, "榴莲");
			assertTrue(waitFor(() -> b.findViewById(R.id.progress_bar).getVisibility() == View.GONE));
			assertEquals(DEFAULT_TIP, tip(b));
			assertTrue(cards(b).isEmpty());
		} finally {
			CyverenWebAPI.HOST = host;
		}
	}

	@Test
	public void otherSearchScreenFallsBackToPotato() {
		SearchRecipesActivity1 a = start(SearchRecipesActivity1.class, new Intent());
		type(a, "鸡蛋");
		assertTrue(waitFor(() -> cards(a).size() == 17));
		type(a, "榴莲");
		assertTrue(waitFor(() -> cards(a).equals(Arrays.asList("酸辣土豆丝", "地三鲜", "土豆炖牛腩"))));
		assertEquals(NO_RESULT_TIP, tip(a));
	}
}
