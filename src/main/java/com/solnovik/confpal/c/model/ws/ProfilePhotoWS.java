/*
 * Reads the data string and the success flag from the top level of a JSON reply in the constructor
 * and exposes them through getters.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class ProfilePhotoWS extends WSBean {
    public static final String LOG_PREFIX_CONFPAL = "ProfilePhotoWS";

    private String photoString;
    private boolean result;


    public boolean getResult() {
        return result;
    }    

    public String getPhotoFile() {
		return photoString;
	}

	
    public ProfilePhotoWS(String json) {
        super(json);
        JSONObject jobj = JSONUtil.getJSONObject(json);
        photoString = null;
        result = false;
        if (jobj != null) {            
            try {
                // data is read first, so a reply without it leaves result false even when success
                // is true. A reply without success keeps the photo string but reports false.
                photoString = jobj.getString("data");
                result = jobj.getBoolean("success");
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for ProfilePhotoWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ProfilePhotoWS obj: " + json);
        }
    }
    
}
