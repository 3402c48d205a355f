/*
 * Turns the response.favoritePeople array of a JSON string into FavoritePeople beans, each marked
 * as sent; failures are logged with the raw text.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.FavoritePeople;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritePeopleWS extends WSBean {

	public static final String LOG_PREFIX_CONFPAL = "FavoritePeopleWS";
	
	public FavoritePeopleWS(String result) {
		super(result);
		
		JSONObject json = JSONUtil.getJSONObject(result);
		
		if(json != null){
			try {
	    		JSONArray jsonArr = json.getJSONObject("response").getJSONArray("favoritePeople");
				
				// An empty array yields an empty list, a missing array keeps the list null, and an
				// element that fails ends the loop but keeps those already added.
				list = new ArrayList<>();
				
	    		for (int index = 0; index < jsonArr.length(); index++){
	    			JSONObject oneObj = jsonArr.getJSONObject(index);
	    			
	    			FavoritePeople favorite = new FavoritePeople();
	    			
	    			JSONUtil.setMethodsValue(favorite, oneObj);
	    			
	    			// Applied after setMethodsValue, so every returned entry has sent set to 1
	    			// whatever the JSON held.
	    			favorite.setSent(1);
	    			list.add(favorite);
	    		}
			} catch (Exception e) {
        		Log.e(LOG_PREFIX_CONFPAL, "Error for FavoritePeopleWS json parsing: " + result);
			}   	
		}else{
    		Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to FavoritePeopleWS obj: " + result);
		}
	}
	
	private List<FavoritePeople> list = null;
	
	public List<FavoritePeople> getList() {
    	return list;
    }
	
}
