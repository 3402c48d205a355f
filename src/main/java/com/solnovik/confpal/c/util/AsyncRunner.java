package com.solnovik.confpal.c.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solnovik.confpal.c.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Runs one HTTP request on a worker thread and reports to a RequestListener: onComplete with the
 * body, onIOException for a transport error, onError for an HTTP error status whose body is not a
 * server "exception" reply (that one goes to onComplete, where the listener reports it).
 */
public class AsyncRunner {
    public static final String LOG_PREFIX_CONFPAL = "AsyncRunner";

    /**
     * @param mode Constants.RUNNING_ON_UI delivers on the main thread, Constants.RUNNING_IN_BACKGROUND
     *            on the worker thread
     * @param url a path relative to Constants.get_SERVER_ROOT() (for example
     *            Constants.URL_PREFIX_WSPOSTINFO + confId) or a full http(s) URL
     * @param params sent as the query string for GET, as the form body otherwise; may be null
     * @param httpMethod Constants.HTTPMETHOD_GET or Constants.HTTPMETHOD_POST
     */
    public static void request(final int mode, final String url, final ConfpalParameters params,
            final String httpMethod, final RequestListener listener) {
        // Every call starts its own thread.
        new Thread() {
            @Override
            public void run() {
                Runnable delivery;
                try {
                    final HttpURLConnection conn = open(url, params, httpMethod);
                    try {
                        // Throws IOException on timeouts and connection failures, which end in
                        // onIOException.
                        final int status = conn.getResponseCode();
                        // No body on an error status gives a null stream, which is read as "".
                        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                        final String body = in == null ? "" : Utilities.readAll(in);
                        // An error status whose body is an "exception" reply still goes to
                        // onComplete, so the listener can report the server's message and code.
                        if (status < 400 || isExceptionReply(body)) {
                            delivery = new Runnable() {
                                public void run() {
                                    listener.onComplete(body);
                                }
                            };
                        } else {
                            Log.e(LOG_PREFIX_CONFPAL, "HTTP " + status + " for " + url + ": " + body);
                            delivery = new Runnable() {
                                public void run() {
                                    listener.onError(new ConfpalException("HTTP error " + status, String.valueOf(status)));
                                }
                            };
                        }
                    } finally {
                        // Runs before delivery, so the listener never runs while the connection is
                        // open; the runnables hold only strings.
                        conn.disconnect();
                    }
                } catch (final IOException e) {
                    Log.e(LOG_PREFIX_CONFPAL, "Request failed for " + url + ": " + e);
                    delivery = new Runnable() {
                        public void run() {
                            listener.onIOException(e);
                        }
                    };
                }
                // In background mode the listener runs on this worker thread and must not touch
                // views.
                if (mode == Constants.RUNNING_ON_UI) {
                    new Handler(Looper.getMainLooper()).post(delivery);
                } else {
                    delivery.run();
                }
            }
        }.start();
    }

    private static HttpURLConnection open(String url, ConfpalParameters params, String httpMethod) throws IOException {
        String fullUrl = VolleyUtil.getUrl(url);
        String encodedParams = params == null ? "" : params.encode();
        boolean isGet = Constants.HTTPMETHOD_GET.equals(httpMethod);
        // Examples: "a/b" with "y=2" gives "a/b?y=2"; "a/b?x=1" gives "a/b?x=1&y=2"; "a/b?" gets
        // no extra separator.
        if (isGet && encodedParams.length() > 0) {
            if (fullUrl.indexOf('?') < 0) {
                fullUrl += "?";
            } else if (!fullUrl.endsWith("?") && !fullUrl.endsWith("&")) {
                fullUrl += "&";
            }
            fullUrl += encodedParams;
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        conn.setConnectTimeout(Constants.MY_SOCKET_TIMEOUT_MS);
        conn.setReadTimeout(Constants.MY_SOCKET_TIMEOUT_MS);
        conn.setRequestMethod(httpMethod);
        for (Map.Entry<String, String> header : VolleyUtil.getHeaders().entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (!isGet) {
            // The length is the byte count of the already URL-encoded params. With no params, a
            // POST sends an empty body.
            byte[] body = encodedParams.getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            // Writing the body sends the request; the response is read only later, in request().
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    private static boolean isExceptionReply(String body) {
        JSONObject json = JSONUtil.getJSONObject(body);
        // A body JSONUtil cannot turn into an object counts as a plain HTTP error.
        return json != null && json.has(Constants.keyRootException);
    }
}
