/*
 * Runs every request on one daemon thread pool, shared with ImageCacheProtocol, and reports back
 * through a main-looper Handler. trans calls the subclass hooks in a fixed order: onCallbackStart
 * first, then onCallbackWrite for a POST, then onCallbackConnect once headers and body are set,
 * then onCallbackRecieve with the raw answer before parsing. A synchronized finished flag makes
 * each run end in exactly one of deliver or onCallbackException. The volatile cancelled flag is
 * read on the main thread just before the callback. startTrans must come before getCacheByDisk,
 * because parsing needs the result's bean class.
 */
package com.cyveren.lib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.Tools;
import com.cyveren.webapi.bean.Bean;
import com.cyveren.webapi.json.WebAPIException;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One request to the web API. startTrans runs it on a worker thread and calls the result back
 * on the main thread. The answer is a JSON object: {"state":"success", ...} is parsed into the
 * result's bean class; any other "state" ends in a WebAPIException with the answer's
 * "message"; a failed connection, an HTTP status other than 2xx or an answer that is not JSON
 * ends in an IOException.
 *
 * cacheLevel 2 stores each successful answer on disk under getCacheKey(); with focusUpdate
 * false a stored answer is used without asking the network.
 */
public class Protocol {
	/**
	 * Cached pool: a request gets a new thread when none is idle. Daemon threads do not keep the
	 * process alive.
	 */
	static final Executor executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "protocol");
			t.setDaemon(true);
			return t;
		}
	});

	protected Context context;
	private String url;
	private Param param;
	private Param header;
	private boolean focusUpdate;
	private int cacheLevel;

	private Handler handler = new Handler(Looper.getMainLooper());
	private OnJsonProtocolResult result;
	/**
	 * Written by cancel and read by the runnables posted to the main thread; volatile makes a
	 * write from any thread visible there.
	 */
	private volatile boolean cancelled;
	/**
	 * Guarded by synchronized(this). Whichever of deliver and onCallbackException runs first sets
	 * it, and the other then does nothing.
	 */
	private boolean finished;

	public Protocol(Context context, String url, Param param, Param header, boolean focusUpdate, int cacheLevel) {
		this.context = context;
		this.url = url;
		this.param = param;
		this.header = header;
		this.focusUpdate = focusUpdate;
		this.cacheLevel = cacheLevel;
	}

	public String getUrl() {
		return url;
	}

	public Param getParam() {
		return param;
	}

	/**
	 * Sorting the params makes the key independent of append order. The same url with a=1 and b=2
	 * hashes the same whichever was appended first.
	 */
	public String getCacheKey() {
		return Tools.MD5encode(url + param.toAscString());
	}

	public void startTrans(OnJsonProtocolResult result) {
		// Both flags are reset here, so a Protocol can be started again after a cancel or a
		// finished run. Replacing result also changes the class that getCacheByDisk parses with.
		this.result = result;
		cancelled = false;
		finished = false;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				trans();
			}
		});
	}

	/**
	 * The running request's result is dropped; neither callback is called.
	 */
	public void cancel() {
		// The worker thread is not stopped: the download and the cache write still happen, and
		// only the callback is skipped.
		cancelled = true;
	}

	/**
	 * The answer last stored for this request, parsed into the class of the last startTrans, or
	 * null when none is stored.
	 */
	public Bean getCacheByDisk() {
		try {
			// result supplies the bean class; before any startTrans there is nothing to parse
			// with.
			if (result == null || !getCacheFile().isFile())
				return null;
			return readCache();
		} catch (Exception e) {
			// Read and parse errors are logged and turned into null, never thrown.
			Logger.w(e);
			return null;
		}
	}

	protected String getCallbackRequestMethod() {
		return "GET";
	}

	protected String getCallbackContentType() {
		return "application/x-www-form-urlencoded; charset=utf-8";
	}

	/**
	 * Writes the body of a POST; a failure goes to onCallbackException, and the request is then
	 * not sent.
	 */
	protected void onCallbackWrite(OutputStream os) {
	}

	protected void onCallbackStart() {
	}

	protected void onCallbackConnect() {
	}

	protected void onCallbackRecieve(byte[] buffer) {
	}

	/**
	 * Ends the request with this error; only the first error of a request counts.
	 */
	protected void onCallbackException(Exception e) {
		synchronized (this) {
			// An error that arrives after a result has been delivered is dropped as well, because
			// deliver sets the same flag.
			if (finished)
				return;
			finished = true;
		}
		onException(e);
	}

	/**
	 * Hands the error to the result on the main thread.
	 */
	protected void onException(final Exception e) {
		Logger.w(getUrl() + " : " + e);
		// result is copied into a local before posting, so the runnable uses the result this run
		// was started with.
		final OnJsonProtocolResult r = result;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// cancelled is read when the runnable runs, so a cancel that comes before that
				// moment still suppresses the callback.
				if (!cancelled)
					r.onException(e);
			}
		});
	}

	private void trans() {
		onCallbackStart();
		try {
			// With cacheLevel 2 and no forced update, a stored file answers without a connection.
			// If that file fails to read or parse, the run ends through onCallbackException; it
			// does not fall back to the network.
			if (cacheLevel == 2 && !focusUpdate && getCacheFile().isFile()) {
				deliver(readCache());
				return;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The connect limit is 15000 ms. The 30000 ms read limit applies to each wait for
			// data, not to the whole answer.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			String method = getCallbackRequestMethod();
			conn.setRequestMethod(method);
			// Header pairs are set in order. setRequestProperty replaces an earlier value of the
			// same name, so the last pair of a name wins.
			if (header != null) {
				for (NameValuePair pair : header.toList())
					conn.setRequestProperty(pair.getName(), pair.getValue());
			}
			// Only POST sends a body; other methods skip onCallbackWrite and the Content-Type
			// header.
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", getCallbackContentType());
				OutputStream os = conn.getOutputStream();
				try {
					onCallbackWrite(os);
				} finally {
					// The stream is closed even when onCallbackWrite throws; such a throw reaches
					// the outer catch.
					os.close();
				}
				// A body that failed to write has ended the request with its error: nothing is sent.
				if (finished)
					return;
			}
			onCallbackConnect();
			// getResponseCode sends the request and waits for the status line.
			int code = conn.getResponseCode();
			if (code / 100 != 2)
				throw new IOException("HTTP " + code + " from " + url);
			byte[] buffer = readAll(conn.getInputStream());
			onCallbackRecieve(buffer);
			String body = new String(buffer, "utf-8");
			// Parsing comes before caching, so an answer that is not JSON or has a failing state
			// is never written to disk.
			Bean bean = result.toBean(body);
			if (cacheLevel == 2)
				writeFile(getCacheFile(), buffer);
			deliver(bean);
		} catch (Exception e) {
			onCallbackException(e);
		}
	}

	private void deliver(final Bean bean) {
		// Claims the run: if an error has already ended it, the bean is dropped.
		synchronized (this) {
			if (finished)
				return;
			finished = true;
		}
		final OnJsonProtocolResult r = result;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled)
					r.onResult(bean);
			}
		});
	}

	private Bean readCache() throws Exception {
		// readAll closes the FileInputStream once it has read the whole file.
		return result.toBean(new String(readAll(new FileInputStream(getCacheFile())), "utf-8"));
	}

	private File getCacheFile() {
		// Files live in cache/protocol, one per cache key, so a repeat of the same url and params
		// overwrites one file.
		return new File(new File(context.getCacheDir(), "protocol"), getCacheKey());
	}

	static void writeFile(File f, byte[] data) throws IOException {
		// The parent folder is created on the first write; an existing file is overwritten.
		f.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(f);
		try {
			fos.write(data);
		} finally {
			fos.close();
		}
	}

	/**
	 * Reads in 4096-byte chunks until read returns -1. The stream is always closed, also when a
	 * read fails.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int len = in.read(b); len != -1; len = in.read(b))
				bos.write(b, 0, len);
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Result of a request, called on the main thread: onResult with a new bean of the given
	 * class, or onException.
	 */
	public static abstract class OnJsonProtocolResult {
		/**
		 * The class needs a no-argument constructor. It may be private, since toBean calls
		 * setAccessible.
		 */
		private Class<? extends Bean> clazz;

		public OnJsonProtocolResult(Class<? extends Bean> clazz) {
			this.clazz = clazz;
		}

		public abstract void onResult(Bean bean);

		public abstract void onException(Exception e);

		private Bean toBean(String body) throws Exception {
			JSONObject json;
			try {
				json = new JSONObject(body);
			} catch (JSONException e) {
				throw new IOException("answer is not JSON", e);
			}
			// A missing "state" counts as success; only a present state other than "success" is an
			// error. For {"state":"fail","message":"x"}, the WebAPIException carries "x".
			if (json.has("state") && !"success".equals(json.optString("state")))
				throw new WebAPIException(json.optString("message"));
			Constructor<? extends Bean> c = clazz.getDeclaredConstructor();
			c.setAccessible(true);
			Bean bean = c.newInstance();
			// parse receives the full text again, not the JSONObject built for the state check.
			bean.parse(body);
			return bean;
		}
	}
}
