/*
 * Stand-in for the afinal library's HTTP client (FinalHttp), names shortened as the player calls
 * them: a(url, callback) GETs a URL and hands the body as a String, a(url, target, callback)
 * downloads a URL to the file target and hands the File. The work runs on a background thread;
 * the callback is called on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.e.a_2;

public class h {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void a(final String url, final a_2<? super String> callback) {
        fetch(url, null, callback);
    }

    public void a(final String url, final String target, final a_2<? super File> callback) {
        fetch(url, new File(target), callback);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void fetch(final String url, final File target, final a_2 callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    code = conn.getResponseCode();
                    if (code / 100 != 2) {
                        conn.disconnect();
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = target != null ? new FileOutputStream(target) : new ByteArrayOutputStream();
                    try {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                        out.close();
                        conn.disconnect();
                    }
                    final Object result = target != null ? target : ((ByteArrayOutputStream) out).toString("UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(result);
                        }
                    });
                } catch (final IOException e) {
                    final int errorCode = code;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(e, errorCode, e.getMessage());
                        }
                    });
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
