/*
 * Stands in for the two servers the app talks to and that can't be had here: the recipe web API
 * (the manifest's HOST) and the player's partner API (http://api.player.example, reached through
 * the JVM's HTTP proxy setting, so its requests arrive with absolute URIs). One HTTP server on
 * 127.0.0.1 answers both from stubs/data.json, and serves placeholder PNG images and small APK files.
 */
package com.cyveren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	/** The host written in data.json; replaced by the running server's own base URL. */
	private static final String DATA_HOST = "http://127.0.0.1:8765";
	private static final AtomicInteger SN = new AtomicInteger();
	private static HttpServer server;
	private static JSONObject data;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on " + base() + ", data " + dataPath());
		Thread.currentThread().join();
	}

	/** Starts the server once; later calls do nothing. Its threads are daemons. */
	public static synchronized void start() {
		if (server != null)
			return;
		try {
			String text = new String(Files.readAllBytes(Paths.get(dataPath())), StandardCharsets.UTF_8);
			data = new JSONObject(text.replace(DATA_HOST, base()));
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread takes its daemon flag from the thread that starts it.
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (BindException e) {
			// Another copy of this class (another Robolectric sandbox of this JVM) serves the port.
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int port() {
		return Integer.parseInt(System.getProperty("stub.port", "8765"));
	}

	private static String base() {
		return "http://127.0.0.1:" + port();
	}

	private static String dataPath() {
		return System.getProperty("stub.data", "stubs/data.json");
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", png(path.substring(5)));
			} else if (path.startsWith("/apk/")) {
				send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(5)));
			} else if (path.equals("/partner/conf")) {
				send(ex, 200, "application/json; charset=utf-8", partnerConf().toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/media/playurl")) {
				String playUrl = playUrl(params(ex).get("url"));
				send(ex, playUrl == null ? 404 : 200, "text/plain; charset=utf-8",
						(playUrl == null ? "unknown page" : playUrl).getBytes(StandardCharsets.UTF_8));
			} else {
				JSONObject answer = api(path.split("/"), params(ex));
				send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
						(answer == null ? fail("no such api: " + path) : answer).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	/** The form body's fields and the query's, URL-decoded. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	// ---- recipe web API ----

	/** The answer for path segments seg ("", "recipe", "keyword", "0", "16"), or null for an unknown path. */
	private static JSONObject api(String[] seg, Map<String, String> p) throws Exception {
		String route = seg.length > 2 ? seg[1] + "/" + seg[2] : "";
		try {
			switch (route) {
			case "recipe/tvindex2": {
				JSONArray menus = new JSONArray();
				for (JSONObject m : list("menus"))
					menus.put(menu(m));
				JSONArray cates = new JSONArray();
				for (JSONObject c : list("cates"))
					cates.put(copy(c, "tags"));
				return ok(new JSONObject().put("menus", menus).put("ingres", data.getJSONArray("ingres")).put("cates", cates)
						.put("apps", data.getJSONArray("apps")).put("videos", data.getJSONArray("videos")));
			}
			case "recipe/tvindex": {
				JSONArray recipes = new JSONArray();
				JSONArray ids = data.getJSONArray("widget");
				for (int i = 0; i < ids.length(); i++)
					recipes.put(recipe(ids.getInt(i)));
				JSONArray hot = new JSONArray();
				for (JSONObject in : list("ingres"))
					hot.put(new JSONObject().put("title", in.getString("name")).put("thumb_path", in.getString("icon")));
				return ok(new JSONObject().put("total", recipes.length()).put("recipes", recipes).put("hot_ingredients", hot));
			}
			case "recipe/detail": {
				JSONObject r = recipe(num(seg, 3));
				return r == null ? fail("菜谱不存在") : ok(new JSONObject().put("recipe", r));
			}
			case "recipe/search":
			case "recipe/keyword": {
				String keyword = p.get("keyword") == null ? "" : p.get("keyword").trim();
				if (keyword.isEmpty())
					return fail("缺少关键词");
				return page(match(keyword, p.get("tag")), num(seg, 3), num(seg, 4), "recipes", "没有找到相关菜谱");
			}
			case "recipe/tagsearch": {
				if (p.get("tag") == null || p.get("tag").replace("|", "").trim().isEmpty())
					return fail("缺少标签");
				return page(match(null, p.get("tag")), num(seg, 3), num(seg, 4), "recipes", "没有找到相关菜谱");
			}
			case "recipe/menurecipe": {
				for (JSONObject m : list("menus")) {
					if (m.getString("id").equals(String.valueOf(num(seg, 3)))) {
						List<JSONObject> recipes = new ArrayList<JSONObject>();
						JSONArray ids = m.getJSONArray("recipes");
						for (int i = 0; i < ids.length(); i++)
							recipes.add(recipe(ids.getInt(i)));
						return page(recipes, num(seg, 4), num(seg, 5), "recipes", "菜单里没有菜谱");
					}
				}
				return fail("菜单不存在");
			}
			case "recipe/tv_ingres":
				return ok(data.getJSONArray("ingredient_catalog"));
			case "recipe/catetags": {
				for (JSONObject c : list("cates"))
					if (c.getInt("id") == num(seg, 3) && c.has("tags"))
						return ok(new JSONObject().put("tags", c.getJSONArray("tags")));
				return fail("分类不存在");
			}
			case "recipe/videos": {
				for (JSONObject v : list("videos")) {
					if (v.getString("tag").equals(p.get("tag"))) {
						List<JSONObject> videos = new ArrayList<JSONObject>();
						for (int i = 0; i < v.getJSONArray("videos").length(); i++)
							videos.add(v.getJSONArray("videos").getJSONObject(i));
						JSONObject answer = page(videos, num(seg, 3), num(seg, 4), "videos", "没有找到相关视频");
						if (answer.has("result"))
							answer.getJSONObject("result").put("name", v.getString("name")).put("tag", v.getString("tag"));
						return answer;
					}
				}
				return fail("没有找到相关视频");
			}
			case "app/active":
				return ok(new JSONObject().put("sn", "TV" + Long.toString(System.currentTimeMillis(), 36).toUpperCase() + SN.incrementAndGet()));
			case "app/broadcast":
				return ok(data.getJSONObject("broadcast"));
			case "app/log":
				return ok(new JSONObject());
			default:
				return null;
			}
		} catch (IllegalArgumentException e) {
			return fail(e.getMessage());
		}
	}

	/** Path segment i as a count or offset; a missing, non-numeric or negative one is a malformed request. */
	private static int num(String[] seg, int i) {
		try {
			int n = Integer.parseInt(seg[i]);
			if (n >= 0)
				return n;
		} catch (RuntimeException e) {
		}
		throw new IllegalArgumentException("参数错误");
	}

	/**
	 * Recipes whose title or an ingredient holds keyword or, for a catalog's name, one of its ingredients
	 * (null: any), having every tag of "a|b" (null: any).
	 */
	private static List<JSONObject> match(String keyword, String tags) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject r : list("recipes")) {
			boolean ok = keyword == null;
			for (String word : keyword == null ? new ArrayList<String>() : words(keyword))
				ok |= r.getString("title").contains(word) || hasIngredient(r.getJSONArray("major"), word)
						|| hasIngredient(r.getJSONArray("minor"), word);
			for (String tag : tags == null ? new String[0] : tags.split("\\|")) {
				boolean has = tag.isEmpty();
				for (int i = 0; i < r.getJSONArray("tags").length(); i++)
					has |= r.getJSONArray("tags").getJSONObject(i).getString("text").equals(tag);
				ok &= has;
			}
			if (ok)
				found.add(r);
		}
		return found;
	}

	/** The keyword, and when it names a group or catalog of the ingredient catalog, the ingredients under it. */
	private static List<String> words(String keyword) throws Exception {
		List<String> words = new ArrayList<String>();
		words.add(keyword);
		for (JSONObject group : list("ingredient_catalog")) {
			JSONArray catalogs = group.getJSONArray("catalogs");
			for (int i = 0; i < catalogs.length(); i++) {
				JSONObject c = catalogs.getJSONObject(i);
				if (keyword.equals(group.getString("catalog_group")) || keyword.equals(c.getString("catalog")))
					for (int k = 0; k < c.getJSONArray("children").length(); k++)
						words.add(c.getJSONArray("children").getString(k));
			}
		}
		return words;
	}

	private static boolean hasIngredient(JSONArray ingredients, String keyword) throws Exception {
		for (int i = 0; i < ingredients.length(); i++)
			if (ingredients.getJSONObject(i).getString("title").contains(keyword))
				return true;
		return false;
	}

	/** Items start .. start+count-1 of all under key, with total = all.size(); no items at all is an error. */
	private static JSONObject page(List<JSONObject> all, int start, int count, String key, String none) throws Exception {
		if (count == 0)
			throw new IllegalArgumentException("参数错误");
		if (all.isEmpty())
			return fail(none);
		JSONArray items = new JSONArray();
		for (int i = start; i < all.size() && i < start + count; i++)
			items.put(all.get(i));
		return ok(new JSONObject().put("total", all.size()).put(key, items));
	}

	private static JSONObject recipe(int id) throws Exception {
		for (JSONObject r : list("recipes"))
			if (r.getInt("cook_id") == id)
				return r;
		return null;
	}

	private static JSONObject menu(JSONObject m) throws Exception {
		return copy(m, "recipes").put("total", m.getJSONArray("recipes").length());
	}

	private static List<JSONObject> list(String key) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray a = data.getJSONArray(key);
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	private static JSONObject copy(JSONObject o, String drop) throws Exception {
		JSONObject c = new JSONObject(o.toString());
		c.remove(drop);
		return c;
	}

	private static JSONObject ok(Object result) throws Exception {
		return new JSONObject().put("state", "success").put("result", result);
	}

	private static JSONObject fail(String message) {
		try {
			return new JSONObject().put("state", "fail").put("message", message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- partner API ----

	/** The exit panel's recommendations (the first category's first videos) and the partner APK link. */
	private static JSONObject partnerConf() throws Exception {
		JSONObject partner = data.getJSONObject("partner");
		JSONArray videos = data.getJSONArray("videos").getJSONObject(0).getJSONArray("videos");
		JSONArray items = new JSONArray();
		for (int i = 0; i < 4 && i < videos.length(); i++) {
			JSONObject v = videos.getJSONObject(i);
			items.put(new JSONObject().put("name", v.getString("name")).put("img", v.getString("cover")).put("url", v.getString("source")));
		}
		return new JSONObject().put("on", partner.getInt("on")).put("url", partner.getString("url")).put("list", items);
	}

	/** The play URL of a video page known in the data (a video's source or a recipe's v_u), else null. */
	private static String playUrl(String page) throws Exception {
		if (page == null)
			return null;
		boolean known = false;
		for (JSONObject r : list("recipes"))
			known |= page.equals(r.optString("v_u"));
		for (JSONObject c : list("videos"))
			for (int i = 0; i < c.getJSONArray("videos").length(); i++)
				known |= page.equals(c.getJSONArray("videos").getJSONObject(i).getString("source"));
		if (!known)
			return null;
		// ".../video/201.html" plays from /media/201.mp4
		return base() + "/media/" + page.substring(page.lastIndexOf('/') + 1).replace(".html", ".mp4");
	}

	// ---- files ----

	/** A 64x48 PNG of one colour taken from the name; size prefixes (170_, 140_ …) keep the colour. */
	private static byte[] png(String name) throws IOException {
		int hash = name.replaceFirst("^\\d+_", "").hashCode();
		int width = 64, height = 48;
		byte[] raw = new byte[height * (1 + width * 3)];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int at = y * (1 + width * 3) + 1 + x * 3;
				raw[at] = (byte) (64 + (hash & 0x7f));
				raw[at + 1] = (byte) (64 + ((hash >> 8) & 0x7f));
				raw[at + 2] = (byte) (64 + ((hash >> 16) & 0x7f));
			}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
			z.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream ihdrOut = new DataOutputStream(ihdr);
		ihdrOut.writeInt(width);
		ihdrOut.writeInt(height);
		ihdrOut.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", idat.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] body) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(body);
		d.writeInt(body.length);
		d.writeBytes(type);
		d.write(body);
		d.writeInt((int) crc.getValue());
	}

	/** A small zip standing for the named APK. */
	private static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("placeholder package " + name + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
