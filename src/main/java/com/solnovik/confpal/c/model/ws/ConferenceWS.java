/*
 * Reads response.conference from a JSON string into a new Conference; any missing key or parse
 * error is logged with the raw text, and getConf returns null.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class ConferenceWS extends WSBean {
	public static final String LOG_PREFIX_CONFPAL = "ConferenceWS";
	
	public ConferenceWS(String result) {
		super(result);
		
		JSONObject json = JSONUtil.getJSONObject(result);
		
		if(json != null){
			try {
	    		JSONObject jsonObj = json.getJSONObject("response").getJSONObject("conference");
				
        		conf = new Conference();
        		JSONUtil.setMethodsValue(conf, jsonObj);

			} catch (Exception e) {
        		Log.e(LOG_PREFIX_CONFPAL, "Error for ConferenceWS json parsing: " + result);
			}   	
		}else{
    		Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ConferenceWS obj: " + result);
		}
	}
	
	/**
	 * Its null initializer runs before the constructor body, so it does not overwrite the parsed
	 * conference.
	 */
	private Conference conf = null;
	
	public Conference getConf(){
		return conf;
	}
}
