package com.solnovik.confpal.c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's single Volley request queue and image loader, plus the URL and header conventions
 * shared by every server request.
 */
public class VolleyUtil {

    /** Number of bitmaps the image loader keeps in memory. */
    private static final int IMAGE_CACHE_SIZE = 20;

    private static VolleyUtil instance;

    private final Context context;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleyUtil(Context context) {
        // The static singleton holds the application context, so it keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later context arguments are ignored.
     */
    public static synchronized VolleyUtil getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyUtil(context);
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Loader for NetworkImageView, with a small in-memory cache.
     */
    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so the limit counts entries: 20 bitmaps of any size.
                private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(IMAGE_CACHE_SIZE);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * A relative path such as Constants.URL_PREFIX_CONFERENCE gets the current server root in
     * front; an http(s) URL is returned as is.
     */
    public static String getUrl(String url) {
        if (StringUtil.isAUrl(url)) {
            return url;
        }
        // The root is read on every call, so a changed root applies to later requests. No slash is
        // added between root and path; the path must bring its own.
        return Constants.get_SERVER_ROOT() + url;
    }

    /**
     * Headers sent with every request: the login ticket ("ticket") while a user is logged in.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // A blank ticket sends no header. Each call builds a new map, so callers may change it
        // freely.
        if (StringUtil.isNotEmpty(BaseActivity.ticket)) {
            headers.put("ticket", BaseActivity.ticket);
        }
        return headers;
    }
}
