/*
 * Turns the response.conferences array of a JSON string into a list of Conference beans, one per
 * element in array order.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConferencesWS extends WSBean {
	public static final String LOG_PREFIX_CONFPAL = "ConferencesWS";
	
	public ConferencesWS(String result) {
		super(result);
		
		JSONObject json = JSONUtil.getJSONObject(result);
		
		if(json != null){
			try {
	    		JSONArray jsonArr = json.getJSONObject("response").getJSONArray("conferences");
				
				// The list is created before the loop: an empty array gives an empty list, a
				// missing array leaves getList null, and a bad element stops the loop with the
				// earlier conferences still in the list.
				list = new ArrayList<>();
				
	    		for (int index = 0; index < jsonArr.length(); index++){
	    			JSONObject oneObj = jsonArr.getJSONObject(index);
	    			
	    			Conference conf = new Conference();
	    			
	    			JSONUtil.setMethodsValue(conf, oneObj);
	    			list.add(conf);
	    		}
			} catch (Exception e) {
        		Log.e(LOG_PREFIX_CONFPAL, "Error for ConferencesWS json parsing: " + result);
			}   	
		}else{
    		Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ConferencesWS obj: " + result);
		}
	}
	
	private List<Conference> list = null;
	
	public List<Conference> getList() {
    	return list;
    }
}
