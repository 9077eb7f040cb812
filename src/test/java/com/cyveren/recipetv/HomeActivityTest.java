/*
 * Drives the home screen against the stub server. Each test opens Home with home(), moves between
 * tabs with D-pad presses through press, clicks tiles by their visible text and checks the intent
 * each click records. Dialogs are read through the latest popup window. The settings test also
 * cuts and restores the shadow network and runs a blocking local HTTP server to interrupt a
 * download. Tests share static state (App.recommendBean, CyverenWebAPI.HOST and
 * DownloadPackage.isDownloading), so each one resets or restores what it changes.
 */
package com.cyveren.recipetv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.tellarel.wanhuatong_jar.PlayerActivity;

import com.cyveren.bean.ApkBeanList;
import com.cyveren.bean.Categories;
import com.cyveren.common.DownloadPackage;
import com.cyveren.lib.view.ViewPager;
import com.cyveren.webapi.CyverenWebAPI;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTest {

	/** Home on the data it loads itself, its tabs focusable, the first one focused. */
	private static HomeActivity home() {
		// Clearing the shared recommend data makes Home fetch it from the stub server instead of
		// reusing what an earlier test left behind.
		App.recommendBean = null;
		HomeActivity h = start(HomeActivity.class, new Intent());
		// The pager items fill only once the fetched data arrives. The extra half second lets the
		// pages finish building before focus is set on the first tab.
		assertTrue(waitFor(() -> !h.viewPagerItems.isEmpty()));
		pump(500);
		h.naviItems.get(0).requestFocus();
		return h;
	}

	/** Presses the D-pad key n times; the pager's current page after. */
	private static int press(HomeActivity h, int key, int n) {
		for (int i = 0; i < n; i++) {
			// Both key-down and key-up are sent so each press is complete. The short pump lets the
			// focus change and page turn run before the next press.
			h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			pump(10);
		}
		return ((ViewPager) h.findViewById(R.id.view_pager)).getCurrentItem();
	}

	/** Clicks the clickable tile around the text. */
	private static void click(View root, String text) {
		View v = find(root, text);
		// Climbs from the matching text view to its nearest clickable ancestor, so the click lands
		// on the tile rather than on its label.
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
		pump(10);
	}

	/** The texts of the popup window last shown, while it shows. */
	private static String popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The texts are joined with | so that one string can be checked with startsWith. An empty
		// string means no popup is showing, which lets a test assert that a dialog was dismissed.
		return p == null || !p.isShowing() ? "" : String.join("|", texts(p.getContentView()));
	}

	private static View popupView() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void homeTabsPagerFollowsDpadBackAsksToQuit() {
		HomeActivity h = home();
		// The tab labels are read in tree order from the tabs' common parent.
		assertEquals(Arrays.asList("推荐", "分类", "视频", "应用", "设置"), texts((View) h.naviItems.get(0).getParent()));
		assertEquals(1, press(h, KeyEvent.KEYCODE_DPAD_RIGHT, 1));
		assertTrue(h.naviItems.get(1).isFocused());
		// From tab 1, four more presses reach tabs 2, 3 and 4, and the last press stays on 4
		// instead of wrapping round.
		assertEquals(4, press(h, KeyEvent.KEYCODE_DPAD_RIGHT, 4));
		assertTrue(texts(h.settingPage.getView()).contains("检查更新"));
		assertEquals(2, press(h, KeyEvent.KEYCODE_DPAD_LEFT, 2));
		assertTrue(h.naviItems.get(2).isFocused());
		// Likewise from 2, three lefts reach 1 and 0, and the third press stays on 0.
		assertEquals(0, press(h, KeyEvent.KEYCODE_DPAD_LEFT, 3));
		// Only the key-down is sent for Back, and that alone brings up the quit dialog.
		h.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(popup(), popup().startsWith("确定现在退出"));
		click(popupView(), "取消");
		assertEquals("", popup());
		assertFalse(h.isFinishing());
	}

	@Test
	public void appsTabOnlyWhenDataHasApps() {
		HomeActivity h = home();
		// Empties the apks list of the data Home just loaded. The next Home is started without
		// clearing App.recommendBean, so it builds its tabs from this changed data.
		App.recommendBean.apks.clear();
		h = start(HomeActivity.class, new Intent());
		pump(500);
		h.naviItems.get(0).requestFocus();
		assertEquals(Arrays.asList("推荐", "分类", "视频", "设置"), texts((View) h.naviItems.get(0).getParent()));
		// With the apps tab gone there are four tabs, so four presses from 0 stop at 3, the
		// settings tab.
		assertEquals(3, press(h, KeyEvent.KEYCODE_DPAD_RIGHT, 4));
		assertTrue(h.naviItems.get(3).isFocused());
		assertTrue(texts(h.settingPage.getView()).contains("检查更新"));
		// the next Home whose data has apps has the apps tab again
		assertEquals(5, home().naviItems.size());
	}

	@Test
	public void recommendTilesOpenMenusRecentAndSearch() {
		HomeActivity h = home();
		View page = h.recommendPage.getView();
		// Each string is the menu's three-digit search key followed by its title. The tile is
		// found by the title, and the intent must carry both parts.
		String[] menus = { "101家常下饭菜", "102十分钟快手菜", "103暖心汤粥", "104周末烘焙时光", "105鲜美海鲜" };
		for (String m : menus) {
			click(page, m.substring(3));
			Intent i = next(h);
			assertEquals(RecipeListActivity.class.getName(), i.getComponent().getClassName());
			// Menu tiles send list type 3. In these tests the recent tile sends 4 and a hot
			// ingredient sends 0.
			assertEquals(3, i.getIntExtra("recipe_list_type", -1));
			assertEquals(m, i.getStringExtra("recipe_list_search_key") + i.getStringExtra("recipe_list_title"));
		}
		click(page, "最近浏览");
		Intent i = next(h);
		assertEquals(4, i.getIntExtra("recipe_list_type", -1));
		assertEquals("最近浏览", i.getStringExtra("recipe_list_title"));
		click(page, "搜索");
		assertEquals(SearchRecipesActivity.class.getName(), next(h).getComponent().getClassName());
	}

	@Test
	public void hotTagsOpenListTagsAndAllIngredients() {
		HomeActivity h = home();
		View page = h.hotTagsPage.getView();
		assertEquals(Arrays.asList("土豆", "鸡蛋", "番茄", "排骨", "五花肉", "豆腐", "鸡翅", "虾仁", "茄子", "牛腩",
				"家常菜谱", "烘焙甜点", "汤粥滋补", "食材分类", "全部食材"), texts(page));
		click(page, "排骨");
		Intent i = next(h);
		assertEquals(RecipeListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("recipe_list_type", -1));
		assertEquals("排骨", i.getStringExtra("recipe_list_search_key"));
		click(page, "烘焙甜点");
		i = next(h);
		assertEquals(RecipeTagsActivity.class.getName(), i.getComponent().getClassName());
		// The category tile passes the whole category bean, and its id tells the tags screen which
		// category to show.
		assertEquals(2, ((Categories.CategoryBean) i.getSerializableExtra("category")).id);
		click(page, "全部食材");
		assertEquals(RecipeIngredientsActivity.class.getName(), next(h).getComponent().getClassName());
	}

	@Test
	public void videoPageOpensCategoryAndPlayer() {
		HomeActivity h = home();
		// Two presses right turn the pager to the video page.
		press(h, KeyEvent.KEYCODE_DPAD_RIGHT, 2);
		View page = h.videoPage.getView();
		assertTrue(texts(page).containsAll(Arrays.asList("家常菜", "红烧肉", "烘焙", "戚风蛋糕")));
		click(page, "烘焙");
		Intent i = next(h);
		assertEquals(VideosActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("烘焙", i.getStringExtra("video_cate_tag"));
		assertEquals("烘焙", i.getStringExtra("video_cate_name"));
		click(page, "红烧肉");
		i = next(h);
		assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
		// The player is sent the page address carried by the stub data for this video.
		assertEquals("http://www.recipes.example/video/201.html", i.getStringExtra("web_url"));
	}

	@Test
	public void appsPageDetailDownloadsAppNotInstalled() {
		HomeActivity h = home();
		press(h, KeyEvent.KEYCODE_DPAD_RIGHT, 3);
		View page = h.exchangeAppPage.getView();
		// The three apps of the stub data, in tree order.
		assertEquals(Arrays.asList("天气盒子", "少儿课堂", "居家健身"), texts(page));
		click(page, "少儿课堂");
		// Robolectric records the launch without running it, so the detail screen is started by
		// hand from the recorded intent.
		ApkDetailActivity a = start(ApkDetailActivity.class, next(h));
		View root = a.findViewById(R.id.root);
		assertTrue(texts(root).containsAll(Arrays.asList("少儿课堂", "儿歌、故事和识字动画，陪孩子快乐学习。", "安装")));
		click(root, "安装");
		// This package is not installed, so the button downloads. A toast names the app, and a
		// view intent opens the download address on the stub server.
		assertEquals("开始下载:少儿课堂", ShadowToast.getTextOfLatestToast());
		Intent i = next(a);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://127.0.0.1:8765/apk/kidsclass.apk", i.getDataString());
	}

	@Test
	public void apkDetailOpensInstalledApp() {
		// Registers a launcher activity for the package so the package manager reports it
		// installed. The apk bean names that package in app_open_url.
		ComponentName cn = new ComponentName("com.example.homefit", "com.example.homefit.Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, f);
		ApkBeanList.ApkBean apk = new ApkBeanList.ApkBean();
		apk.name = "居家健身";
		apk.app_open_url = "com.example.homefit";
		apk.download_url = "http://127.0.0.1:8765/apk/homefit.apk";
		ApkDetailActivity a = start(ApkDetailActivity.class, new Intent().putExtra("apk", apk));
		click(a.findViewById(R.id.root), "安装");
		Intent i = next(a);
		assertEquals(cn, i.getComponent());
		// The launch intent is the last one started: no download intent follows it.
		assertNull(next(a));
	}

	@Test
	public void settingsCheckUpdateDownloadsAndOpensInstaller() throws Exception {
		HomeActivity h = home();
		press(h, KeyEvent.KEYCODE_DPAD_RIGHT, 4);
		View page = h.settingPage.getView();
		// the check the page makes by itself shows the dialog too
		assertTrue(waitFor(() -> popup().startsWith("发现新版本")));
		click(popupView(), "取消");
		assertEquals("", popup());
		// offline, the download can't start and says so; back online, the next try downloads
		ConnectivityManager cm = (ConnectivityManager) h.getSystemService(HomeActivity.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be put back once the offline cases are done.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(page, "检查更新");
		assertTrue(waitFor(() -> popup().startsWith("发现新版本")));
		click(popupView(), "确定");
		// This English text is the toast shown when the active network is null.
		assertEquals("Please make sure you are connected to internet, update failed", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		click(page, "检查更新");
		// The | after the question mark joins the message to the next text, so the prefix proves
		// the whole message matched.
		assertTrue(waitFor(() -> popup().startsWith("发现新版本，新增视频菜谱，是否立即更新？|")));
		click(popupView(), "确定");
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		// The download runs on a background thread, and the installer intent is started only after
		// it completes.
		assertTrue(waitFor(() -> shadowOf(h).peekNextStartedActivity() != null));
		Intent i = next(h);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		// The intent points at the downloaded file on disk, which must not be empty.
		assertTrue(new File(i.getData().getPath()).length() > 0);

		// the network going away mid-download leaves the part unoffered
		CountDownLatch offline = new CountDownLatch(1);
		// A local server on a free port whose handler blocks on the latch. The download is held
		// open until the test has cut the network.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				offline.await();
			} catch (InterruptedException e) {
			}
			// A response length of 0 makes HttpServer send a chunked body with no announced size.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[4096]);
			ex.close();
		});
		server.start();
		// The earlier download must finish first, because isDownloading is one static flag shared
		// by all downloads.
		assertTrue(waitFor(() -> !DownloadPackage.isDownloading));
		new DownloadPackage(h, "http://127.0.0.1:" + server.getAddress().getPort() + "/a.apk", "食趣", "更新中....");
		// The constructor starts the download at once, and the flag is already set when it
		// returns.
		assertTrue(DownloadPackage.isDownloading);
		shadowOf(cm).setActiveNetworkInfo(null);
		offline.countDown();
		// The network is gone when the body arrives, and the download ends anyway.
		assertTrue(waitFor(() -> !DownloadPackage.isDownloading));
		pump(100);
		// No installer intent is started for the interrupted download.
		assertNull(next(h));
		shadowOf(cm).setActiveNetworkInfo(online);
		// The network is restored and the server stopped with no delay before the remaining
		// settings items are checked.
		server.stop(0);
		click(page, "关于我们");
		assertEquals(AboutUsActivity.class.getName(), next(h).getComponent().getClassName());
		click(page, "退出应用");
		assertTrue(popup().startsWith("确定现在退出"));
	}

	@Test
	public void checkUpdateFailureSaysNoUpdate() {
		HomeActivity h = home();
		press(h, KeyEvent.KEYCODE_DPAD_RIGHT, 4);
		String host = CyverenWebAPI.HOST;
		// An address where requests fail, so both the page's own check and the check from the
		// button fail.
		CyverenWebAPI.HOST = "http://127.0.0.1:1";
		try {
			// the page's own check fails silently
			pump(2000);
			assertEquals("", popup());
			click(h.settingPage.getView(), "检查更新");
			// A failed check started from the button reports that there is no update and gives the
			// current version.
			assertTrue(waitFor(() -> popup().startsWith("暂无更新\n您使用的是最新版本\n版本号：")));
		} finally {
			// HOST is a static field seen by every test, so it is put back even when an assertion
			// fails.
			CyverenWebAPI.HOST = host;
		}
	}

	@Test
	public void aboutUsShowsIntroAndApps() {
		AboutUsActivity a = start(AboutUsActivity.class, new Intent());
		assertEquals(Arrays.asList("关于我们", "食趣，开启美味生活。本软件由食趣(www.shiqu.example)，全球领先的美食互动社区提供，轻松学会制作美食，快乐分享美味人生！食趣网版权所有，合作联系 BD@shiqu.example",
				"食趣旗下应用", "食趣美食", "美食日记", "我爱烘焙", "健康早餐", "越吃越美", "手机访问 www.shiqu.example"), texts(a.findViewById(R.id.root)));
	}
}
