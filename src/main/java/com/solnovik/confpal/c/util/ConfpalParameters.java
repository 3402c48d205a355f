package com.solnovik.confpal.c.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in insertion order; AsyncRunner sends them as the query string (GET) or the
 * form body (POST).
 */
public class ConfpalParameters {

    /**
     * Keeps insertion order. Adding a key again replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * A null value is sent as an empty one.
     */
    public void add(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public void add(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * "key1=value1&key2=value2", each part UTF-8 URL-encoded; "" when there are no parameters.
     */
    String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // For example, add("q", "a b") then add("n", 3) gives "q=a+b&n=3"; URLEncoder
                // writes spaces as "+".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        return sb.toString();
    }
}
