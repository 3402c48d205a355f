/*
 * Turns the response.favoriteExhibitors array of a JSON string into FavoriteExhibitor beans, each
 * marked as sent; parse failures are logged with the raw text.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.FavoriteExhibitor;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteExhibitorWS extends WSBean {

	public static final String LOG_PREFIX_CONFPAL = "FavoriteExhibitorWS";
	
	public FavoriteExhibitorWS(String result) {
		super(result);
		
		JSONObject json = JSONUtil.getJSONObject(result);
		
		if(json != null){
			try {
	    		JSONArray jsonArr = json.getJSONObject("response").getJSONArray("favoriteExhibitors");
				
				// Created before the loop, so an empty array gives an empty list, a missing array
				// leaves getList null, and a bad element leaves the earlier ones in the list.
				list = new ArrayList<>();
				
	    		for (int index = 0; index < jsonArr.length(); index++){
	    			JSONObject oneObj = jsonArr.getJSONObject(index);
	    			
	    			FavoriteExhibitor favorite = new FavoriteExhibitor();
	    			
	    			JSONUtil.setMethodsValue(favorite, oneObj);
	    			
	    			// Set after the JSON values are copied, so it wins over any sent value the
	    			// JSON gave.
	    			favorite.setSent(1);
	    			list.add(favorite);
	    		}
			} catch (Exception e) {
        		Log.e(LOG_PREFIX_CONFPAL, "Error for FavoriteExhibitorWS json parsing: " + result);
			}   	
		}else{
    		Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to FavoriteExhibitorWS obj: " + result);
		}
	}
	
	private List<FavoriteExhibitor> list = null;
	
	public List<FavoriteExhibitor> getList() {
    	return list;
    }
	
}
