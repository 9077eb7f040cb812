/*
 * Keeps a weak map from each ImageView to the URL it last asked for. That map makes late downloads
 * harmless, because a receiver delivers only while its URL is still the view's current one. Asset
 * and cached images are set at once on the calling thread, and network images later on the main
 * thread. free clears the map and the drawables.
 */
package com.cyveren.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cyveren.lib.net.ImageCacheProtocol;
import com.cyveren.lib.util.Logger;
import com.cyveren.lib.util.Tools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Puts images into ImageViews: the placeholder at once, then the image. "assets://name" is
 * read from the app's assets, any other URL through ImageCacheProtocol. A view shows the image
 * of its latest request only.
 */
public class ImageViewHolder {
	private static final String ASSETS = "assets://";

	private Context context;
	/**
	 * Weak keys let a view be collected once nothing else holds it. The map is synchronized
	 * because receiving() is called from a worker thread as well as the main thread.
	 */
	private Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageViewHolder(Context context) {
		this.context = context.getApplicationContext();
	}

	public void request(ImageView imageView, int placeholderRes, String url) {
		request(imageView, placeholderRes, url, 0, false);
	}

	/**
	 * size and the flag are accepted from the callers but not used: images are shown at the
	 * view's size as they come.
	 */
	public void request(final ImageView imageView, int placeholderRes, final String url, int size, boolean flag) {
		// The placeholder and the map entry are set before any early return, so an empty url still
		// replaces an older pending request for this view.
		imageView.setImageResource(placeholderRes);
		requests.put(imageView, url);
		if (Tools.isEmptyString(url))
			return;
		if (url.startsWith(ASSETS)) {
			try {
				InputStream in = context.getAssets().open(url.substring(ASSETS.length()));
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// An asset that does not decode leaves the placeholder in place.
				if (bitmap != null)
					imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
			} catch (Exception e) {
				Logger.w(e);
			}
			return;
		}
		ImageCacheProtocol protocol = new ImageCacheProtocol(context, url);
		// fromCache may decode a disk file here, on the calling thread.
		BitmapDrawable cached = protocol.fromCache();
		if (cached != null) {
			imageView.setImageDrawable(cached);
			return;
		}
		protocol.startTrans(new ImageCacheProtocol.Reciever() {
			@Override
			public boolean receiving() {
				// Compares against the view's latest url. If the view asked for B after A, the
				// download of A finds B and is dropped.
				return url.equals(requests.get(imageView));
			}

			@Override
			public void onRecieve(String address, BitmapDrawable bd) {
				imageView.setImageDrawable(bd);
			}

			@Override
			public void onException(String address, Exception ex) {
				Logger.w(address + " : " + ex);
			}

			@Override
			public void onProgress(String address, int progress) {
			}
		}, true);
	}

	/**
	 * Takes the images it put into views out again and drops the pending requests.
	 */
	public void free() {
		ArrayList<ImageView> views;
		// The keys are copied under the map's lock, so iterating them cannot race with receiving()
		// on worker threads.
		synchronized (requests) {
			views = new ArrayList<ImageView>(requests.keySet());
			// After the clear, receiving() finds no url for any view, so every pending download
			// delivers nothing.
			requests.clear();
		}
		for (ImageView imageView : views) {
			if (imageView != null)
				imageView.setImageDrawable(null);
		}
	}
}
