/*
 * One shared instance owns a cached thread pool and a Handler bound to the main looper.
 * doJuHePostAction hands the blocking post to the pool and passes the result back through that
 * handler, so a JuHeWebResult can touch views. A connect or read timeout, an I/O error or an HTTP
 * error status ends in the catch, and the callback then gets null.
 */
package com.gartavia.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gartavia.callback.JuHeWebResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form bodies on a worker thread and hands the reply, or null on any failure, to the
 * callback on the main thread.
 */
public class JuHeWebAction {
    private static JuHeWebAction webAction;
    /**
     * A cached pool starts a new thread whenever none is idle, so several posts can run at once
     * and their callbacks may arrive in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static JuHeWebAction getInstance() {
        if (webAction == null) {
            webAction = new JuHeWebAction();
        }
        return webAction;
    }

    public void doJuHePostAction(final String url, final String body, final JuHeWebResult cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = post(url, body);
                // A null result is still delivered, so every JuHeWebResult must handle null.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.resultJuHe(result);
                    }
                });
            }
        });
    }

    private static String post(String url, String body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect attempt gives up after 5 s and each read after 10 s; either timeout
            // throws and the method returns null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // getInputStream throws for a 4xx or 5xx status, so such a reply gives null rather
            // than its error body.
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    reply.write(buf, 0, n);
                }
            }
            Log.d("kxd", url + " -> " + reply);
            return reply.toString("UTF-8");
        } catch (Exception e) {
            Log.d("kxd", url + " failed: " + e);
            return null;
        }
    }
}
