/*
 * Stand-in for the afinal library's image loader (FinalBitmap), names shortened as the player calls
 * them: a(Context) makes a loader, a(ImageView, url) fetches the image on a background thread and
 * shows it on the main thread (kept in a memory cache). Lifecycle: a() resume, b() pause (loads
 * finishing meanwhile are not shown), d() close (no new loads), c() clear the memory cache.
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

public class b_2 {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
    private volatile boolean paused;
    private volatile boolean closed;

    private b_2() {
    }

    public static b_2 a(Context context) {
        return new b_2();
    }

    public void a(final ImageView imageView, final String url) {
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (closed || url == null || url.length() == 0) {
            return;
        }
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

    public void a() {
        paused = false;
    }

    public void b() {
        paused = true;
    }

    public void c() {
        cache.clear();
    }

    public void d() {
        closed = true;
    }
}
