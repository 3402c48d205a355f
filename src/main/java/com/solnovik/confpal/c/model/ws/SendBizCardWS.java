/*
 * Reads response.message from a JSON reply in the constructor. result becomes true only when that
 * message is read, and getMsg returns it.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class SendBizCardWS extends WSBean {
    public static final String LOG_PREFIX_CONFPAL = "SendBizCardWS";
    
    private boolean result = false;
    private String msg = "";
    
    
    public boolean getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public SendBizCardWS(String json){
        super(json);
        JSONObject jobj = JSONUtil.getJSONObject(json);
        if (jobj != null) {
            try {
                jobj = jobj.getJSONObject("response");
                // This local shadows the field, hence the this.msg assignment. On any failure the
                // field keeps its initial empty string and result stays false.
                String msg = jobj.getString("message");
                if(msg != null) {
                    this.msg = msg;
                    result = true;
                }
                
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for SendBizCardWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to SendBizCardWS obj: " + json);
        }
    }
}
