/*
 * Stand-in for the afinal library's image loader (FinalBitmap): create(Context) makes a loader,
 * display(ImageView, url) fetches the image on a background thread and shows it on the main thread
 * (kept in a memory cache). Lifecycle: onResume(), onPause() (loads finishing meanwhile are not
 * shown), closeCache() (no new loads), clearMemoryCache() clears the memory cache.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FinalBitmap {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A plain HashMap with no size limit and no disk cache behind it, unlike afinal's memory and
     * disk caches.
     */
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private volatile boolean paused;
    private volatile boolean closed;

    private FinalBitmap() {
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public void display(final ImageView imageView, final String url) {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (closed || url == null || url.length() == 0) {
            return;
        }
        // A new thread is made for each uncached call, rather than using afinal's shared loader
        // thread pool.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                    if (bitmap == null) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cache.put(url, bitmap);
                            if (!paused && !closed) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void clearMemoryCache() {
        cache.clear();
    }

    public void closeCache() {
        closed = true;
    }
}
