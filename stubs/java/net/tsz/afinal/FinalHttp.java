/*
 * Stand-in for the afinal library's HTTP client (FinalHttp): get(url, callBack) GETs a URL and
 * hands the body as a String, download(url, target, callBack) downloads a URL to the file target
 * and hands the File. The work runs on a background thread;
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

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(final String url, final AjaxCallBack<? super String> callback) {
        fetch(url, null, callback);
    }

    public void download(final String url, final String target, final AjaxCallBack<? super File> callback) {
        fetch(url, new File(target), callback);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void fetch(final String url, final File target, final AjaxCallBack callback) {
        // Each request gets its own new daemon thread, rather than using afinal's shared request
        // thread pool.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                // No onStart or onLoading progress callback is made before or during the transfer,
                // unlike afinal's FinalHttp.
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
                            callback.onSuccess(result);
                        }
                    });
                } catch (final IOException e) {
                    final int errorCode = code;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e, errorCode, e.getMessage());
                        }
                    });
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
