/*
 * Pulls a message string and an int result out of the "response" object; if parsing fails, result
 * stays -99 and msg stays empty.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class CommonMsgResultWS extends WSBean{
	
	public static final String LOG_PREFIX_CONFPAL = "CommonMsgResultWS";
	private int result = -99;
	private String msg = "";
	
	public CommonMsgResultWS(String result){
		super(result);
		
		JSONObject json = JSONUtil.getJSONObject(result);
		
		if(json != null){
			try {
	    		JSONObject jsonObj = json.getJSONObject("response");
	    		
	    		// Read before result, so a missing message leaves result at -99 even when a result
	    		// key exists.
	    		String m = jsonObj.getString("message");
	    		if(m != null){
	    			msg = m;
	    		}
	    		
	    		// this is needed because the constructor parameter named result hides the field.
	    		this.result = jsonObj.getInt("result");
			} catch (Exception e) {
        		Log.e(LOG_PREFIX_CONFPAL, "Error for CommonMsgResultWS json parsing: " + result);
			}   	
		}else{
    		Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to CommonMsgResultWS obj: " + result);
		}
	}
	
	public int getResult(){
		return result;
	}
	
	public String getMsg(){
		return msg;
	}

}
