// Stand-in for xUtils 2's HttpUtils (the library is not served on Maven Central): performs each
// request with HttpURLConnection on its own thread and calls the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HttpUtils {

    private final Client client = new Client();

    /** Only getConnectionManager().shutdown() is used: it aborts the requests in flight. */
    public Client getHttpClient() {
        // xUtils 2 returns an Apache HttpClient here; this Client has nothing but
        // getConnectionManager.
        return client;
    }

    /** GET sends the text fields as the query; POST sends the body (see RequestParams.writeBody). */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        // Returns nothing; xUtils 2's send returns an HttpHandler through which the caller can
        // cancel the request.
        start(new Call(method, url, params, callBack, null, false));
    }

    /**
     * GET into targetPath; the result is the File. With autoResume an existing file is continued with
     * a Range request. autoRename is not acted on (the app passes false).
     */
    public void download(String url, String targetPath, RequestParams params, boolean autoResume,
                         boolean autoRename, RequestCallBack<File> callBack) {
        // Likewise returns nothing, where xUtils 2 returns an HttpHandler<File>.
        start(new Call(HttpRequest.HttpMethod.GET, url, params, callBack, new File(targetPath), autoResume));
    }

    private void start(Call call) {
        client.connectionManager.add(call);
        // One new thread per request; xUtils 2 queues requests on a small thread pool.
        new Thread(call, "HttpUtils").start();
    }

    public static class Client {
        private final ConnectionManager connectionManager = new ConnectionManager();

        public ConnectionManager getConnectionManager() {
            return connectionManager;
        }
    }

    public static class ConnectionManager {
        private final Set<Call> calls = new HashSet<>();

        synchronized void add(Call call) {
            calls.add(call);
        }

        synchronized void remove(Call call) {
            calls.remove(call);
        }

        /** Aborts the running requests; they call back nothing more. */
        public void shutdown() {
            List<Call> running;
            synchronized (this) {
                running = new ArrayList<>(calls);
                calls.clear();
            }
            for (Call call : running) {
                call.abort();
            }
        }
    }

    private final class Call implements Runnable {
        private final HttpRequest.HttpMethod method;
        private final String url;
        private final RequestParams params;
        @SuppressWarnings("rawtypes")
        private final RequestCallBack callBack;
        private final File target;
        private final boolean autoResume;
        private volatile boolean aborted;
        private volatile HttpURLConnection connection;

        Call(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<?> callBack,
             File target, boolean autoResume) {
            this.method = method;
            this.url = url;
            this.params = params != null ? params : new RequestParams();
            this.callBack = callBack;
            this.target = target;
            this.autoResume = autoResume;
        }

        void abort() {
            aborted = true;
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }

        @Override
        public void run() {
            deliver(callBack::onStart);
            try {
                String address = url;
                if (method == HttpRequest.HttpMethod.GET) {
                    String query = params.toQueryString();
                    if (!query.isEmpty()) {
                        address += (address.contains("?") ? "&" : "?") + query;
                    }
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                connection = conn;
                if (aborted) {
                    return;
                }
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod(method.name());
                params.applyHeaders(conn);
                long existing = 0;
                if (target != null && autoResume && target.isFile()) {
                    existing = target.length();
                    if (existing > 0) {
                        conn.setRequestProperty("Range", "bytes=" + existing + "-");
                    }
                }
                if (method == HttpRequest.HttpMethod.POST) {
                    long sent = params.writeBody(conn);
                    loading(sent, sent, true);
                }
                int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    String msg;
                    try {
                        msg = readText(conn.getErrorStream());
                    } catch (IOException e) {
                        msg = "";
                    }
                    if (msg.isEmpty()) {
                        msg = code + " " + conn.getResponseMessage();
                    }
                    failure(code, msg, null);
                } else if (target != null) {
                    receiveFile(conn, code == 206 ? existing : 0);
                } else {
                    success(readText(conn.getInputStream()));
                }
            } catch (IOException | RuntimeException e) {
                // A failure is reported once, with no retry; xUtils 2 retries a failed request a
                // few times by default.
                failure(-1, String.valueOf(e.getMessage()), e);
            } finally {
                HttpURLConnection conn = connection;
                if (conn != null) {
                    conn.disconnect();
                }
                client.connectionManager.remove(this);
            }
        }

        /** Writes the body to target, appending after `existing` bytes on a 206 reply. */
        private void receiveFile(HttpURLConnection conn, long existing) throws IOException {
            File parent = target.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long length = conn.getContentLengthLong();
            long total = length < 0 ? -1 : length + existing;
            long current = existing;
            long lastReport = 0;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(target, existing > 0)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= 200) {
                        lastReport = now;
                        loading(total, current, false);
                    }
                }
            }
            loading(total, current, false);
            success(target);
        }

        private void loading(long total, long current, boolean isUploading) {
            deliver(() -> callBack.onLoading(total, current, isUploading));
        }

        @SuppressWarnings("unchecked")
        private void success(Object result) {
            deliver(() -> callBack.onSuccess(new ResponseInfo<>(result)));
        }

        private void failure(int code, String msg, Throwable cause) {
            deliver(() -> callBack.onFailure(new HttpException(code, msg, cause), msg));
        }

        /** Runs r on the main thread, unless the request was aborted by then. */
        private void deliver(Runnable r) {
            if (callBack == null || aborted) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!aborted) {
                    r.run();
                }
            });
        }
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
