/*
 * Reads response.app from a JSON string into a new AppBean; on any parse failure it logs the raw
 * text, and getBean returns null.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.AppBean;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class AppBeanWS extends WSBean {

	public static final String LOG_PREFIX_CONFPAL = "AppBeanWS";
	
	public AppBeanWS(String result) {
		super(result);
		
		JSONObject json = JSONUtil.getJSONObject(result);
		
		if(json != null){
			try {
	    		JSONObject jsonObj = json.getJSONObject("response").getJSONObject("app");
				
        		app = new AppBean();
        		JSONUtil.setMethodsValue(app, jsonObj);

			} catch (Exception e) {
        		Log.e(LOG_PREFIX_CONFPAL, "Error for AppBeanWS json parsing: " + result);
			}   	
		}else{
    		Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to AppBeanWS obj: " + result);
		}
	}
	
	/**
	 * Declared after the constructor, but its initializer runs before the constructor body, so it
	 * does not erase the bean set there.
	 */
	private AppBean app = null;
	
	public AppBean getBean(){
		return app;
	}
}
