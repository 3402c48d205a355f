/*
 * Parses a server acknowledgement from a JSON string into message, debug, code and id. The
 * constructor needs an "ack" object holding the string keys message, debug and code; if any of
 * them is missing, the raw text is logged and the exception is rethrown to the caller, while id is
 * optional. If JSONUtil.getJSONObject returns null, only an error is logged and the fields stay
 * null.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class AckWS extends WSBean {
	public static final String LOG_PREFIX_CONFPAL = "AckWS";
	
	private String message = null;
	private String debug = null;
	private String code = null;
	private int id = 0;
	
	public AckWS(String result) throws Exception {
		super(result);
		
		JSONObject json = JSONUtil.getJSONObject(result);
		
		if(json != null){
			JSONObject jsonObj = null;
			try {
				jsonObj = json.getJSONObject("ack");
				
				try {
					setMessage(jsonObj.getString("message"));
				} catch(Exception e) {
					throw e;
				}
				
				try {
					setDebug(jsonObj.getString("debug"));
				} catch(Exception e) {
					throw e;
				}
				
				try {
					setCode(jsonObj.getString("code"));
				} catch(Exception e) {
					throw e;
				}
				// Reset to 0 first, so id reads 0 when the optional key is absent or its read
				// fails.
				setId(0);
				
				// id is optional
				try {
					setId(jsonObj.getInt("id"));
				}catch(Exception e) {
				}
				
			} catch (Exception e1) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for AckWS json parsing: " + result);
				throw e1;
			}   	
		}else{
    		Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to AckWS obj: " + result);
		}
	}

	public String getMessage() {
    	return message;
    }

	public void setMessage(String message) {
    	this.message = message;
    }

	public String getDebug() {
    	return debug;
    }

	public void setDebug(String debug) {
    	this.debug = debug;
    }

	public String getCode() {
    	return code;
    }

	public void setCode(String code) {
    	this.code = code;
    }

	public int getId() {
    	return id;
    }

	public void setId(int id) {
    	this.id = id;
    }
	
}
