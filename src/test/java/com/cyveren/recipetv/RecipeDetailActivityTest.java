/*
 * Checks the recipe detail screen. It loads a recipe by id or takes one passed whole, and shows
 * the ingredients, steps and tips as pages of a pager that D-pad focus moves through. right
 * focuses a tab and presses right on it, and qrText reads back with ZXing the code the screen
 * draws. The failure test points CyverenWebAPI.HOST at a failing address to see which screens
 * close. The last test parses a recipe list JSON directly to check the derived image addresses and
 * which steps are kept.
 */
package com.cyveren.recipetv;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyveren.bean.RecipeList;
import com.cyveren.common.ChineseNumberUtil;
import com.cyveren.repository.RecentViewedRespository;
import com.cyveren.webapi.CyverenWebAPI;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import cn.tellarel.wanhuatong_jar.PlayerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RecipeDetailActivityTest extends AppTest {

	/** Right on the tab, once the tabs take focus. */
	static void right(View tab) {
		// requestFocus returns false until the tab can take focus, so it serves as the condition
		// that is retried.
		assertTrue(waitFor(tab::requestFocus));
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		pump(50);
	}

	static String qrText(ImageView qr) throws Exception {
		Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		// getPixels fills one ARGB int per pixel, row by row, which is the layout
		// RGBLuminanceSource reads.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// HybridBinarizer turns luminance into black and white before QRCodeReader decodes it.
		// decode throws if it finds no code.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	@Test
	public void detailShowsIngredientsStepsAndTipsWithQrCode() throws Exception {
		RecipeDetailActivity a = start(RecipeDetailActivity.class, new Intent().putExtra("recipe_id", 1002));
		View root = a.findViewById(R.id.root);
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.view_pager);
		assertTrue(waitFor(() -> texts(pager).contains("五花肉500克")));
		assertTrue(texts(pager).containsAll(asList("观看视频", "红烧肉", "时间：90分钟", "冰糖30克", "生抽2勺")));
		// The page index is not shown on the ingredients page.
		assertFalse(texts(root).contains("1/4"));
		a.findViewById(R.id.play_video).performClick();
		Intent play = next(a);
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://www.recipes.example/video/201.html", play.getStringExtra("web_url"));
		right(a.findViewById(R.id.ingredients));
		// Right from the ingredients tab moves to the first step's page, where the index shows 1
		// of 4.
		assertTrue(texts(root).containsAll(asList("红烧肉", "1/4", "步骤一", "五花肉切块冷水下锅焯水")));
		// Focus moving on into the next step's page turns to it.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (texts(pager.getChildAt(i)).contains("步骤二"))
				pager.getChildAt(i).findViewById(R.id.scroll_view).requestFocus();
		pump(50);
		// Focusing the scroll view inside step two's page turned the pager, and the index
		// followed.
		assertEquals("2/4", ((TextView) a.findViewById(R.id.page_index)).getText().toString());
		right(a.findViewById(R.id.steps));
		// The tips page comes right after the last step's.
		assertTrue(texts(pager).containsAll(asList("步骤四", "炒糖色火要小，颜色变深就下肉，以免发苦。")));
		// The tips page shows no index.
		assertFalse(texts(root).contains("2/4"));
		// The QR code holds the recipe's web page address, built from its id 1002.
		assertEquals("http://www.recipes.example/cookbook/1002.html", qrText((ImageView) a.findViewById(R.id.qrcode)));
		// Opening the recipe put it first in the recent list.
		assertEquals(1002, RecentViewedRespository.getInstance(a).getRecipes().get(0).cook_id);
	}

	@Test
	public void noVideoButtonWithoutVideoAndFailuresCloseOnlyAnEmptyScreen() {
		RecipeDetailActivity a = start(RecipeDetailActivity.class, new Intent().putExtra("recipe_id", 1001));
		assertTrue(waitFor(() -> texts(a.findViewById(R.id.root)).contains("番茄炒蛋")));
		// Recipe 1001 has no video, so no video button is shown.
		assertFalse(texts(a.findViewById(R.id.root)).contains("观看视频"));
		RecipeList.Recipe own = new RecipeList.Recipe();
		own.cook_id = 9001;
		own.title = "自家小炒";
		own.steps.add(new RecipeList.RecipeStep());
		own.steps.get(0).content = "下锅翻炒";
		String host = CyverenWebAPI.HOST;
		// An address where requests fail, so every screen opened below gets a network error.
		CyverenWebAPI.HOST = "http://127.0.0.1:9";
		try {
			RecipeDetailActivity b = start(RecipeDetailActivity.class, new Intent().putExtra("recipe", own));
			RecipeDetailActivity c = start(RecipeDetailActivity.class, new Intent().putExtra("recipe_id", 1003));
			assertTrue(waitFor(c::isFinishing));
			assertEquals(c.getString(R.string.exception_network), ShadowToast.getTextOfLatestToast());
			// The recipe passed whole with a step is shown at once and stays open after its
			// request fails. c, opened by id alone, has nothing to show and closes with the
			// network toast.
			assertFalse(b.isFinishing());
			assertTrue(texts(b.findViewById(R.id.root)).contains("自家小炒"));
			// a recipe without steps shows nothing until the answer comes
			RecipeList.Recipe bare = new RecipeList.Recipe();
			bare.cook_id = 9002;
			RecipeDetailActivity d = start(RecipeDetailActivity.class, new Intent().putExtra("recipe", bare));
			// A recipe with no steps counts as empty, so the failed request closes this screen.
			assertTrue(waitFor(d::isFinishing));
		} finally {
			CyverenWebAPI.HOST = host;
		}
		// Back on the stub server, an unknown id gets no recipe back, and the screen closes with
		// the not-found toast.
		RecipeDetailActivity e = start(RecipeDetailActivity.class, new Intent().putExtra("recipe_id", 9999));
		assertTrue(waitFor(e::isFinishing));
		assertEquals("没有找到相关菜谱", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recipeFieldsAndStepNumbers() throws Exception {
		RecipeList list = new RecipeList();
		// Recipe 1 has a 170_ image and three steps, and only step 2 has neither content nor
		// image. Recipe 2 has a 125_ thumbnail and a full photo.
		list.parse("{\"result\":{\"total\":2,\"recipes\":[{\"cook_id\":1,\"image\":\"http://h/i/170_a.jpg\",\"cookstep\":["
				+ "{\"position\":1,\"content\":\"切\",\"image\":\"\"},{\"position\":2,\"content\":\"\",\"image\":\"\"},"
				+ "{\"position\":3,\"content\":\"\",\"image\":\"http://h/i/b.jpg\"}]},"
				+ "{\"cook_id\":2,\"thumb_path\":\"http://h/i/125_c.jpg\",\"photo_path\":\"http://h/i/c.jpg\"}]}}");
		RecipeList.Recipe r = list.recipes.get(0);
		assertEquals("http://h/i/170_a.jpg", r.thumb_path);
		// The photo address is the 170_ image with that prefix dropped from the file name.
		assertEquals("http://h/i/a.jpg", r.photo_path);
		// Step 2 is dropped, and the kept step keeps its position of 3.
		assertEquals(2, r.steps.size());
		assertEquals(3, r.steps.get(1).position);
		// A step's thumbnail is its image with 140_ put before the file name.
		assertEquals("http://h/i/140_b.jpg", r.steps.get(1).thumb);
		// A 125_ thumbnail is rewritten to the 170_ size, while the given photo is kept.
		assertEquals("http://h/i/170_c.jpg", list.recipes.get(1).thumb_path);
		assertEquals("http://h/i/c.jpg", list.recipes.get(1).photo_path);
		// Ten is written 十 rather than 一十, and 11 and 20 follow the same rule.
		assertEquals("一 十 十一 二十", ChineseNumberUtil.toCNString(1) + " " + ChineseNumberUtil.toCNString(10) + " "
				+ ChineseNumberUtil.toCNString(11) + " " + ChineseNumberUtil.toCNString(20));
	}
}
