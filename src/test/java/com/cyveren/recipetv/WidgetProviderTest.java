/*
 * Creates one widget through Robolectric's ShadowAppWidgetManager and checks both of its states.
 * First come the offline recipes with bundled drawables, at once. Then come the server's recipes,
 * with downloaded bitmaps. In both states each tile opens RecipeDetailActivity with its own
 * Recipe.
 */
package com.cyveren.recipetv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.cyveren.bean.RecipeList;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetProviderTest extends AppTest {

	/** The drawable resource the image shows, -1 for a downloaded bitmap, 0 for none. */
	static int image(View v, int id) {
		Drawable d = ((ImageView) v.findViewById(id)).getDrawable();
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	static int clickRecipe(View v, int id) {
		v.findViewById(id).performClick();
		// The started intent is read from the application's shadow, because the widget view
		// belongs to no activity.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RecipeDetailActivity.class.getName(), i.getComponent().getClassName());
		return ((RecipeList.Recipe) i.getSerializableExtra("recipe")).cook_id;
	}

	@Test
	public void offlineRecipesAtOnceThenServerImagesAndClicksOpenDetail() {
		ShadowAppWidgetManager m = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		int id = m.createWidget(WidgetProvider.class, R.layout.w_widget);
		View v = m.getViewFor(id);
		// before the server answers: the offline recipes with the bundled pictures
		assertEquals(Arrays.asList("红烧肉", "番茄炒蛋", "糖醋排骨", "可乐鸡翅", "麻婆豆腐", "玉米排骨汤", "戚风蛋糕"), texts(v));
		assertEquals(R.drawable.image0, image(v, R.id.widget_large_image));
		assertEquals(R.drawable.image6, image(v, R.id.widget_image6));
		assertEquals(1005, clickRecipe(v, R.id.widget_recipe2));

		// Both the large image and image6 must become bitmaps. getViewFor is asked again on each
		// poll, so the check reads the widget's latest view.
		assertTrue(waitFor(() -> image(m.getViewFor(id), R.id.widget_large_image) == -1 && image(m.getViewFor(id), R.id.widget_image6) == -1));
		View w = m.getViewFor(id);
		assertEquals("红烧肉", texts(w).get(0));
		// 红烧肉 is still the first title, but the large tile now opens 1002 and tile 6 opens 1033,
		// so click targets follow the server's recipes, not the offline list.
		assertEquals(1002, clickRecipe(w, R.id.widget_large_recipe));
		assertEquals(1033, clickRecipe(w, R.id.widget_recipe6));
	}
}
