/*
 * Parses an "exception" object from a JSON string into an optional message and code; a missing
 * object or unparseable text is logged, and both fields stay null.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class ExceptionWS extends WSBean {
	public static final String LOG_PREFIX_CONFPAL = "ExceptionWS";
	
    public ExceptionWS(String result) {
	    super(result);
	    
	    JSONObject json = JSONUtil.getJSONObject(result);
	    
	    if(json != null){
	    	try {
	    		JSONObject jsonObj = json.getJSONObject("exception");
	    		// Each key has its own try, so a missing message does not stop the code from being
	    		// read.
	    		try{
	    			setMessage(jsonObj.getString("message"));
	    		} catch(Exception e) {
	    			// do nothing if no message
	    		}
	    		
	    		try{
	    			setCode(jsonObj.getString("code"));
	    		} catch(Exception e) {
	    			// do nothing if no code
	    		}
        	} catch (Exception e) {
        		Log.e(LOG_PREFIX_CONFPAL, "Error for ExceptionWS json parsing: " + result);
            }
    	}else{
    		Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ExceptionWS obj: " + result);
    	}
    }

	public String getCode() {
    	return code;
    }

	public void setCode(String code) {
    	this.code = code;
    }

	public String getMessage() {
    	return message;
    }

	public void setMessage(String message) {
    	this.message = message;
    }

	/**
	 * Declared last, but their null initializers run before the constructor body and do not erase
	 * the parsed values.
	 */
	private String message = null;
	private String code = null;

}
