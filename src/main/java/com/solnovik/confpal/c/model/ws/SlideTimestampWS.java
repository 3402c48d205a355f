/*
 * Reads the integer response.slide.timestamp from a JSON reply in the constructor.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class SlideTimestampWS extends WSBean {
    public final static String LOG_PREFIX_CONFPAL = "SlideTimestampWS";
    
    /**
     * Integer.MIN_VALUE marks that no timestamp was read. This happens when the reply was not
     * JSON, or when the response, slide or timestamp key was missing or not an integer.
     */
    private int timestamp = Integer.MIN_VALUE;
        
    public int getTimestamp() {
        return timestamp;
    }

    public SlideTimestampWS(String json) {
        super(json);
        JSONObject jobj = JSONUtil.getJSONObject(json);        
        if (jobj != null) {
            try {
                jobj = jobj.getJSONObject("response").getJSONObject("slide");
                timestamp = jobj.getInt("timestamp");
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for SlideTimestampWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to SlideTimestampWS obj: " + json);
        }
    }
}
