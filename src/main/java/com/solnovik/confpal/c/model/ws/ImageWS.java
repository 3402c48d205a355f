/*
 * Reads three top-level fields, ret, data and desc, from a JSON reply in the constructor and
 * exposes them through getters; no response wrapper is unwrapped here.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class ImageWS extends WSBean {
    public static final String LOG_PREFIX_CONFPAL = "ImageWS";

    private String imageFile;
    private String description;
    private int result;

    public int getResult() {
        return result;
    }    

    public String getImageFile() {
		return imageFile;
	}


	public String getDesc() {
		return description;
	}
	
    public ImageWS(String json) {
        super(json);
        JSONObject jobj = JSONUtil.getJSONObject(json);
        // Fields are read in the order ret, data, desc, so a missing later key keeps the earlier
        // values. With ret present but no data, getResult returns ret and both strings stay null.
        imageFile = null;
        result = 0;
        if (jobj != null) {            
            try {
                result = jobj.getInt("ret");
                imageFile = jobj.getString("data");  
                description = jobj.getString("desc");
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for ImageWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ImageWS obj: " + json);
        }
    }
    
}
