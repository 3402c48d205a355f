/*
 * Builds a LoginResult from the "response" object of a JSON string, copying its values onto the
 * bean and then attaching a user read from the same object.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class CreateAccountResultWS extends WSBean {
	public static final String LOG_PREFIX_CONFPAL = "CreateAccountResultWS";
	
    public CreateAccountResultWS(String result) {
	    super(result);
	    
	    JSONObject json = JSONUtil.getJSONObject(result);
	    
	    if(json != null){
	    	try {
	    		JSONObject jsonObj = json.getJSONObject("response");
	    		
	    		if(jsonObj != null){
					bean = new LoginResult();
					JSONUtil.setMethodsValue(bean, jsonObj);
					
					// Runs after bean is assigned, so if reading the user throws, getBean still
					// returns the result with its user unset.
					bean.setUser(getOneUserDirectly(jsonObj));
	    		}
        	} catch (Exception e) {
        		Log.e(LOG_PREFIX_CONFPAL, "Error for CreateAccountResultWS json parsing: " + result + ", ex:" + e);
            }
    	}else{
    		Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to CreateAccountResultWS obj: " + result);
    	}
    }
    
	private LoginResult bean = null;
	
	public LoginResult getBean() {
		return bean;
	}
	
}
