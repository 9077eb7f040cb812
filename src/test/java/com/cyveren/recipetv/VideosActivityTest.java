/*
 * Opens VideosActivity for one category through the extras video_cate_tag and video_cate_name,
 * then checks the two-page grid, the hand-off to the player, the end of paging on a short batch,
 * and the toast for an unknown category. asked() works out which batches were requested by looking
 * for their files in the app's disk cache.
 */
package com.cyveren.recipetv;

import static com.cyveren.recipetv.RecipeTagsActivityTest.click;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import cn.tellarel.wanhuatong_jar.PlayerActivity;

import com.cyveren.lib.view.ViewPager;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VideosActivityTest extends AppTest {

	/**
	 * The title is the tag followed by 视频, so 家常菜 gives the 家常菜视频 checked below.
	 */
	static VideosActivity open(String tag) {
		return start(VideosActivity.class, new Intent().putExtra("video_cate_tag", tag).putExtra("video_cate_name", tag + "视频"));
	}

	@Test
	public void videosShowAndOpenPlayer() {
		VideosActivity a = open("家常菜");
		View root = a.getWindow().getDecorView();
		assertTrue(waitFor(() -> texts(root).contains("红烧肉")));
		// The 12 videos are laid out 8 to a page: page 0 holds the first eight, page 1 the last
		// four, in the server's order.
		ViewPager pager = a.findViewById(R.id.list);
		assertEquals(Arrays.asList("家常菜视频"), texts(a.findViewById(R.id.navi_title)));
		assertEquals(Arrays.asList("红烧肉", "麻婆豆腐", "糖醋排骨", "可乐鸡翅", "玉米排骨汤", "鱼香肉丝", "宫保鸡丁", "酸辣土豆丝"), texts(pager.getChildAt(0)));
		assertEquals(Arrays.asList("地三鲜", "番茄炒蛋", "清蒸鲈鱼", "手撕包菜"), texts(pager.getChildAt(1)));
		// The player gets the video's page URL as web_url, not a play URL.
		Intent i = click(a, "麻婆豆腐");
		assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://www.recipes.example/video/202.html", i.getStringExtra("web_url"));
	}

	/** The app's disk cache keeps each answer under its request: it shows which batches were asked for. */
	static boolean asked(VideosActivity a, int start, int count) {
		// The key comes from a new getVideoList request with the same arguments, so this only
		// works while equal requests give equal cache keys.
		return new File(a.getCacheDir(), "protocol/" + WebAPI.getVideoList(a, "家常菜", start, count).getCacheKey()).isFile();
	}

	@Test
	public void shortBatchEndsPaging() {
		VideosActivity a = open("家常菜");
		assertTrue(waitFor(() -> texts(a.getWindow().getDecorView()).contains("红烧肉")));
		assertTrue(asked(a, 0, 32));
		// focus on the second-to-last page asks for more unless the 12 of a batch of 32 ended paging
		ViewPager pager = a.findViewById(R.id.list);
		// Page 0 is the second-to-last of the two pages.
		pager.getChildAt(0).findViewById(R.id.video_1).requestFocus();
		pump(500);
		assertFalse(asked(a, 16, 32));
	}

	@Test
	public void unknownCategoryToasts() {
		VideosActivity a = open("没有");
		// 没有 names no category, so the fail message for the category reaches the user as a toast.
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("没有找到相关视频", ShadowToast.getTextOfLatestToast());
	}
}
