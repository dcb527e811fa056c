// Stand-in (not the real library) for the download library's download queue.
// Written from the app's callers: a(request) gives the request the next id and downloads
// its source URL over HTTP to its destination file on one daemon worker thread, one
// request at a time, then tells the request's listener on that thread.
package com.network.retry;

import com.d.a.d;
import com.d.a.l;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RetryCounter {
    /** Failure code when no HTTP answer was had (connection or file error). */
    public static final int ERROR_IO = 1001;
    /** Failure code for a request that can't be run (no source or destination, bad URL...). */
    public static final int ERROR_BAD_REQUEST = 1002;

    /** Timeout used when the request has no retry policy. */
    static final int DEFAULT_TIMEOUT_MS = 10000;

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RetryCounter-download");
        t.setDaemon(true);
        return t;
    });

    public RetryCounter() {
    }

    /** Queues {@code request} and returns its new id. */
    public int a(d request) {
        int id = nextId.getAndIncrement();
        request.setId(id);
        worker.execute(() -> run(request));
        return id;
    }

    private void run(d request) {
        RetryPolicy policy = request.getRetryPolicy();
        int code;
        String message;
        while (true) {
            try {
                code = attempt(request, policy);
                if (code == HttpURLConnection.HTTP_OK) {
                    notifySuccess(request);
                    return;
                }
                message = "HTTP " + code;
                if (code >= 200 && code < 300) {
                    break; // a 2xx other than 200: not a file, not worth retrying
                }
            } catch (IOException e) {
                code = ERROR_IO;
                message = e.toString();
            } catch (RuntimeException e) {
                notifyFailure(request, ERROR_BAD_REQUEST, e.toString());
                return;
            }
            if (policy == null) {
                break;
            }
            try {
                policy.onRetry();
            } catch (RetryExhaustedException e) {
                break;
            }
        }
        notifyFailure(request, code, message);
    }

    /** One try: returns the HTTP code; on 200 the body has been written to the destination. */
    private static int attempt(d request, RetryPolicy policy) throws IOException {
        int timeout = policy != null ? policy.getTimeoutMs() : DEFAULT_TIMEOUT_MS;
        URL url = new URL(request.getSource().toString());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return code;
            }
            File file = new File(request.getDestination().getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("cannot create directory " + parent);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            return code;
        } finally {
            conn.disconnect();
        }
    }

    // A listener that throws must not take the worker thread's queue down with it.

    private static void notifySuccess(d request) {
        l listener = request.getListener();
        if (listener == null) {
            return;
        }
        try {
            listener.a(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void notifyFailure(d request, int code, String message) {
        l listener = request.getListener();
        if (listener == null) {
            return;
        }
        try {
            listener.a(request, code, message);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
