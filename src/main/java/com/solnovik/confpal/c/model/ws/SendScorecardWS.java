/*
 * Copies the integer ids in response.scorecardIds into an array in the constructor and sets result
 * to true once the copy completes.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendScorecardWS extends WSBean {
    public static final String LOG_PREFIX_CONFPAL = "SendScorecardWS";
    
    private boolean result = false;
    private int[] list = null;
    
    
    public int[] getList() {
        return list;
    }

    public boolean getResult() {
        return result;
    }

    public SendScorecardWS(String json){
        super(json);
        JSONObject jobj = JSONUtil.getJSONObject(json);
        if (jobj != null) {
            try {
                JSONArray jArr = jobj.getJSONObject("response").getJSONArray("scorecardIds");
                // An empty array gives a zero-length list with result true. An element that is not
                // an integer stops the copy: the array stays allocated with the earlier ids set
                // and the rest zero, and result is false.
                list = new int[jArr.length()];
                for(int i = 0; i < jArr.length(); i++){
                    list[i] = jArr.getInt(i);
                }
                if(list != null) {
                    result = true;
                }
                
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for SendScorecardWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to SendScorecardWS obj: " + json);
        }
    }
}
