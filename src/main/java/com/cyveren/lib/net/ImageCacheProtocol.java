/*
 * Looks up one image in three tiers that share a process-wide memory cache. fromCache checks
 * memory first, then decodes the disk file and promotes it into memory. startTrans fetches over
 * HTTP on the shared Protocol executor and fills memory and, when asked, the disk. Results are
 * posted to the main thread. The receiver's receiving() is checked before the fetch starts and
 * again just before each callback.
 */
package com.cyveren.lib.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.cyveren.lib.util.Tools;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one image by its URL: from memory, from the disk cache (the app's cache dir, file
 * named by the MD5 of the URL) or over HTTP.
 */
public class ImageCacheProtocol {
	/**
	 * Capacity is an eighth of the VM's maximum heap in bytes, because sizeOf counts each bitmap's
	 * byte size. With a 64 MB heap, the cache holds about 8 MB of bitmaps.
	 */
	private static final LruCache<String, BitmapDrawable> memory = new LruCache<String, BitmapDrawable>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, BitmapDrawable value) {
			return value.getBitmap().getByteCount();
		}
	};

	private Context context;
	private String url;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whatever thread created the
	 * loader.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageCacheProtocol(Context context, String url) {
		// The application context is kept, so a loader that outlives a screen holds no Activity.
		this.context = context.getApplicationContext();
		this.url = url;
	}

	/**
	 * The image from memory or disk, or null when it has not been loaded yet.
	 */
	public BitmapDrawable fromCache() {
		if (url == null)
			return null;
		BitmapDrawable bd = memory.get(url);
		if (bd == null) {
			File f = getCacheFile();
			// A file that fails to decode gives a null bitmap; nothing is put in memory and null
			// is returned.
			if (f.isFile()) {
				Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
				if (bitmap != null) {
					bd = new BitmapDrawable(context.getResources(), bitmap);
					memory.put(url, bd);
				}
			}
		}
		return bd;
	}

	/**
	 * Downloads the image on a worker thread, keeps it in memory (and on disk when
	 * saveToDisk) and calls the receiver on the main thread. A receiver that is no longer
	 * receiving() is left out.
	 */
	public void startTrans(final Reciever reciever, final boolean saveToDisk) {
		Protocol.executor.execute(new Runnable() {
			@Override
			public void run() {
				// Checked before connecting, so a receiver that lost interest while queued costs
				// no download.
				if (!reciever.receiving())
					return;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					int code = conn.getResponseCode();
					// Any status outside 200 to 299, such as 304 or 404, becomes an IOException
					// and reaches onException.
					if (code / 100 != 2)
						throw new IOException("HTTP " + code + " from " + url);
					byte[] data = Protocol.readAll(conn.getInputStream());
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap == null)
						throw new IOException("not an image: " + url);
					// The raw downloaded bytes are written, not the decoded bitmap, so fromCache
					// decodes the same data later.
					if (saveToDisk)
						Protocol.writeFile(getCacheFile(), data);
					final BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
					memory.put(url, bd);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Checked again on the main thread, because interest can change while
							// the download runs.
							if (reciever.receiving())
								reciever.onRecieve(url, bd);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (reciever.receiving())
								reciever.onException(url, e);
						}
					});
				}
			}
		});
	}

	private File getCacheFile() {
		// The MD5 of the url gives a fixed 32-character file name under cache/images, so each URL
		// maps to exactly one file.
		return new File(new File(context.getCacheDir(), "images"), Tools.MD5encode(url));
	}

	public interface Reciever {
		/**
		 * False once the receiver no longer wants the image.
		 */
		boolean receiving();

		void onRecieve(String address, BitmapDrawable bd);

		void onException(String address, Exception ex);

		/**
		 * Not called by this loader: images are small and come in one piece.
		 */
		void onProgress(String address, int progress);
	}
}
