/*
 * Tests the protocol layer with no activity. Each request built by WebAPI or CyverenWebAPI is
 * started with a Got callback, and run() waits until either callback has filled Got.got. Tests
 * that inspect what is sent call capture(), which points CyverenWebAPI.HOST at a local HttpServer
 * that records every request. stopCapture() puts HOST back after the test. The other tests check
 * parsing, disk caching, the error path, signing and Param against the default host or a closed
 * port.
 */
package com.cyveren.webapi;

import static org.junit.Assert.*;

import android.content.Context;

import com.cyveren.bean.RecipeList;
import com.cyveren.lib.net.Param;
import com.cyveren.lib.net.Protocol;
import com.cyveren.lib.util.Tools;
import com.cyveren.recipetv.AppTest;
import com.cyveren.recipetv.WebAPI;
import com.cyveren.webapi.bean.Bean;
import com.cyveren.webapi.json.WebAPIException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebAPITest extends AppTest {
	private final Context c = RuntimeEnvironment.getApplication();
	/**
	 * Filled together under the bodies lock, so index i in each list is the i-th request the
	 * server got.
	 */
	private final List<Headers> headers = new ArrayList<Headers>();
	private final List<String> bodies = new ArrayList<String>();
	private HttpServer server;
	private String host;

	/** Result holder: the bean or the error a request ended in. */
	static class Got extends Protocol.OnJsonProtocolResult {
		/**
		 * Stays null until a callback runs; run() polls for non-null, so it waits for the first
		 * callback.
		 */
		Object got;

		Got(Class<? extends Bean> c) {
			super(c);
		}

		public void onResult(Bean bean) {
			got = bean;
		}

		public void onException(Exception e) {
			got = e;
		}
	}

	static Object run(Protocol p, Class<? extends Bean> c) {
		Got g = new Got(c);
		p.startTrans(g);
		assertTrue(waitFor(() -> g.got != null));
		return g.got;
	}

	/** A server that records each request and answers a RecipeList whose total counts the requests. */
	private void capture() throws IOException {
		// Port 0 lets the system pick a free port, which is read back below to build HOST.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			synchronized (bodies) {
				headers.add(ex.getRequestHeaders());
				// ISO_8859_1 maps each byte to one char, so multipart file bytes and encoded forms
				// can be checked as strings byte for byte.
				bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			}
			// total is the count of requests seen so far: the first answer says 1, the second 2,
			// which lets a test tell a cached answer from a fresh one.
			byte[] b = ("{\"state\":\"success\",\"result\":{\"total\":" + bodies.size() + ",\"recipes\":[]}}").getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		host = CyverenWebAPI.HOST;
		CyverenWebAPI.HOST = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopCapture() {
		// Only after capture(). keywordSearchParsesCachesAndFails also sets host but restores HOST
		// itself, and in that test server stays null.
		if (server != null) {
			server.stop(0);
			CyverenWebAPI.HOST = host;
		}
	}

	@Test
	public void keywordSearchParsesCachesAndFails() throws Exception {
		// 鸡蛋 has 17 matches: asking for 16 from 0 gives 16 recipes with total 17, and stores the
		// answer on disk under this request's key.
		Protocol p = WebAPI.getKeywordSearchRecipes(c, true, "鸡蛋", 0, 16);
		RecipeList l = (RecipeList) run(p, RecipeList.class);
		assertEquals(17, l.total);
		assertEquals(16, l.recipes.size());
		// The disk copy must give the same total and first title as the answer parsed from the
		// network.
		RecipeList cached = (RecipeList) p.getCacheByDisk();
		assertEquals(17, cached.total);
		assertEquals(l.recipes.get(0).title, cached.recipes.get(0).title);

		// A fail state from the server arrives through onException as a WebAPIException that
		// carries the server's message.
		Object e = run(WebAPI.getKeywordSearchRecipes(c, true, "榴莲", 0, 16), RecipeList.class);
		assertTrue(e instanceof WebAPIException);
		assertEquals("没有找到相关菜谱", ((WebAPIException) e).getMessage());

		// A port bound and closed at once has nothing listening, so the request ends with an
		// IOException, not a WebAPIException.
		ServerSocket s = new ServerSocket(0);
		s.close();
		host = CyverenWebAPI.HOST;
		CyverenWebAPI.HOST = "http://127.0.0.1:" + s.getLocalPort();
		try {
			assertTrue(run(WebAPI.getKeywordSearchRecipes(c, true, "鸡蛋", 0, 16), RecipeList.class) instanceof IOException);
		} finally {
			CyverenWebAPI.HOST = host;
		}
	}

	@Test
	public void uploadsSendMultipartForm() throws Exception {
		capture();
		File img = File.createTempFile("face", ".png");
		Files.write(img.toPath(), "PNGDATA".getBytes());
		// The checks below expect nick chef and province_id 3 in the form, and no city_id or
		// introduction field.
		run(CyverenWebAPI.editUserInfo(c, img.getPath(), "chef", "1", 3, -1, ""), Bean.class);
		run(CyverenWebAPI.editUserCover(c, img.getPath()), Bean.class);

		// The boundary is whatever follows '=' in Content-Type. Each part starts with -- and the
		// boundary, and the body ends with the closing --.
		String type = headers.get(0).getFirst("Content-Type");
		assertTrue(type, type.startsWith("multipart/form-data; boundary="));
		String b = "--" + type.substring(type.indexOf('=') + 1);
		String body = bodies.get(0);
		// Plain fields use "form-data; name=" with a space, while the file parts below use
		// "form-data;name=" without one, so each check matches that exact layout.
		for (String f : new String[] { "user_id", "nick", "gender", "province_id" })
			assertTrue(f, body.contains(b + "\r\nContent-Disposition: form-data; name=\"" + f + "\"\r\n\r\n"));
		assertTrue(body.contains("name=\"nick\"\r\n\r\nchef\r\n" + b));
		assertTrue(body.contains("name=\"province_id\"\r\n\r\n3\r\n"));
		assertFalse(body.contains("city_id") || body.contains("introduction"));
		// The code signature field is sent in the multipart form too; its value is not checked
		// here.
		assertTrue(body.contains("name=\"code\""));
		assertTrue(body.contains(b + "\r\nContent-Disposition: form-data;name=\"user_photo\";filename=\"" + img.getPath()
				+ "\"\r\nContent-Type:image/png\r\n\r\nPNGDATA\r\n" + b + "--\r\n"));
		assertTrue(body.endsWith(b + "--\r\n"));

		// The second request has its own boundary, read from its own header.
		type = headers.get(1).getFirst("Content-Type");
		b = "--" + type.substring(type.indexOf('=') + 1);
		assertTrue(bodies.get(1).contains(b + "\r\nContent-Disposition: form-data;name=\"user_cover\";filename=\"" + img.getPath()
				+ "\"\r\nContent-Type:image/png\r\n\r\nPNGDATA\r\n" + b + "--\r\n"));
		assertTrue(bodies.get(1).contains("name=\"user_id\""));

		// a file gone by the time it is sent ends the upload with that error, and nothing is sent
		Protocol up = CyverenWebAPI.editUserCover(c, img.getPath());
		// The protocol was built while the file existed, so the error comes from sending. bodies
		// staying at 2 shows no third request reached the server.
		img.delete();
		assertTrue(run(up, Bean.class) instanceof FileNotFoundException);
		assertEquals(2, bodies.size());
	}

	@Test
	public void accountCallsSendTheirFieldsWithTheHeader() throws Exception {
		capture();
		// gender is sent between other fields, hence the & on both sides.
		run(CyverenWebAPI.getUserRegist(c, "a@b.c", "", "pw", "chef", 1, "", "", "", "", "1234"), Bean.class);
		assertTrue(bodies.get(0), bodies.get(0).contains("&gender=1&"));
		run(CyverenWebAPI.getUpdateSocialUserInfo(c, "u42", "cook"), Bean.class);
		assertTrue(bodies.get(1), bodies.get(1).contains("auid=u42&nick=cook&"));
		// Every field of getHeaderParam must arrive as a request header with the same value; the
		// field name is the assertion message.
		for (org.apache.http.NameValuePair pair : CyverenWebAPI.getHeaderParam().toList())
			assertEquals(pair.getName(), pair.getValue(), headers.get(1).getFirst(pair.getName()));
	}

	@Test
	public void postIsSignedWithHeaderAndCacheFollowsFocusUpdate() throws Exception {
		capture();
		// The space and & in the keyword must be URL-encoded, or the body would split into wrong
		// fields; total 1 marks the server's first request.
		Protocol p = WebAPI.getKeywordSearchRecipes(c, true, "鸡 蛋&", 0, 16);
		assertEquals(1, ((RecipeList) run(p, RecipeList.class)).total);

		// The body is a form of URL-encoded values, signed over the url and the other fields.
		Param sent = new Param();
		String code = null;
		// Pairs split at the first = and are decoded. code is kept apart because the signature
		// covers every other field but not itself.
		for (String pair : bodies.get(0).split("&")) {
			String[] kv = pair.split("=", 2);
			String v = URLDecoder.decode(kv[1], "UTF-8");
			if (kv[0].equals("code"))
				code = v;
			else
				sent.append(kv[0], v);
		}
		// The keyword comes back with its space and &, which gives the double &. The request adds
		// tag TV专用 and sign_ran itself.
		assertTrue(sent.toString().contains("keyword=鸡 蛋&&tag=TV专用&sign_ran="));
		// code is the MD5 of the request URL followed by the other fields in ascending order.
		assertEquals(Tools.MD5encode(p.getUrl() + sent.toAscString()), code);
		assertEquals("application/x-www-form-urlencoded; charset=utf-8", headers.get(0).getFirst("Content-Type"));
		Param h = CyverenWebAPI.getHeaderParam();
		for (org.apache.http.NameValuePair pair : h.toList())
			assertEquals(pair.getName(), pair.getValue(), headers.get(0).getFirst(pair.getName()));

		// focusUpdate false answers from the disk cache; true asks the network again.
		assertEquals(1, ((RecipeList) run(WebAPI.getKeywordSearchRecipes(c, false, "鸡 蛋&", 0, 16), RecipeList.class)).total);
		// Still one request on the server: the false call answered from the disk copy of the first
		// run, total 1. The true call reaches the server again and gets 2.
		assertEquals(1, bodies.size());
		assertEquals(2, ((RecipeList) run(WebAPI.getKeywordSearchRecipes(c, true, "鸡 蛋&", 0, 16), RecipeList.class)).total);

		// A cancelled request calls neither callback, though it ran to the end.
		Got dropped = new Got(RecipeList.class);
		// A keyword not asked before, so the disk copy appearing shows that this request ran to
		// the end.
		Protocol q = WebAPI.getKeywordSearchRecipes(c, true, "土豆", 0, 16);
		q.startTrans(dropped);
		q.cancel();
		// pump(200) gives any queued callback time to run before checking that got stayed null.
		assertTrue(waitFor(() -> q.getCacheByDisk() != null));
		pump(200);
		assertNull(dropped.got);
	}

	@Test
	public void signatureAndCacheKeyAndParam() {
		// A null value is written as empty. Appending a Param adds its pairs after the existing
		// ones and keeps the duplicate a.
		Param p = new Param().append("b", "2").append("a", null).append(new Param().append("c", "x").append("a", "1"));
		assertEquals("b=2&a=&c=x&a=1", p.toString());
		// toAscString sorts the pairs, so both a fields come first.
		assertEquals("a=&a=1&b=2&c=x", p.toAscString());
		// remove drops every field with that name, both a's here.
		p.remove("a");
		assertEquals("b=2&c=x", p.toString());

		// Signing adds sign_ran and code = MD5(url + the rest sorted); signing again replaces both.
		String url = "http://h/recipe/keyword/0/16";
		// Signing twice must not stack fields: p ends as b, c, sign_ran, code, with code at index
		// 3.
		ProtocolHelper.signParam(url, p);
		ProtocolHelper.signParam(url, p);
		String code = p.toList().get(3).getValue();
		assertEquals("code", p.toList().get(3).getName());
		assertEquals(4, p.toList().size());
		Param rest = new Param().append(p);
		rest.remove("code");
		assertEquals(Tools.MD5encode(url + rest.toAscString()), code);

		// The cache key ignores only the signature.
		Param signed = new Param().append("b", "2").append("c", "x");
		ProtocolHelper.signParam(url, signed);
		// An unsigned and a signed request with the same url and fields get equal keys, so a
		// signed request finds the cache of an unsigned one. Changing a value or the url changes
		// the key.
		String key = new CyverenProtocol(c, url, new Param().append("b", "2").append("c", "x"), null, true, 2).getCacheKey();
		assertEquals(key, new CyverenProtocol(c, url, signed, null, true, 2).getCacheKey());
		assertNotEquals(key, new CyverenProtocol(c, url, new Param().append("b", "3").append("c", "x"), null, true, 2).getCacheKey());
		assertNotEquals(key, new CyverenProtocol(c, url + "1", new Param().append("b", "2").append("c", "x"), null, true, 2).getCacheKey());
	}
}
