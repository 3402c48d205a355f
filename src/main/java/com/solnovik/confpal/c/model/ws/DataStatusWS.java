/*
 * Sends one POST asking the server how much data changed since the stored data-status timestamp,
 * then passes the change count to the caller's listener. The response's changes, since and
 * syncTime values go into static fields, so every instance reads the values from whichever
 * response arrived last. updateSyncTimeStamp saves the stored syncTime, so it has a meaningful
 * value only after a response has been parsed.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.util.Map;

import org.json.JSONObject;

public class DataStatusWS extends WSBean{
    public static final String LOG_PREFIX_CONFPAL = "DataStatusWS";
    /**
     * Static and shared across instances, so two requests in flight overwrite each other's values.
     */
    private static int changes = 0;
    private static String timeStamp = "";
    private static String syncTimeStamp = "";

    /**
     * Asks the server for the number of changes since the stored timestamp of dataId 137
     * and reports that number to the listener.
     * 
     * @param url
     * @param listener
     * @param errListener
     */
    public DataStatusWS(String url, final Response.Listener<Integer> listener, final Response.ErrorListener errListener){
        setTsId(Constants.TS_ID_DATASTATUS);
        
        // An empty stored timestamp still sends "&timestamp=" with no value.
        String timestamp = Configuration.findTimestampForDataWithId(Constants.TS_ID_DATASTATUS);
        
        if(StringUtil.isNotEmpty(timestamp)){
            // '+' is the form encoding for a space in a query string, so a stored value "a b" is
            // sent as "&timestamp=a+b". The url must already carry a query string because the
            // parameter is joined with '&'.
            url = url + "&timestamp=" + (timestamp.replaceAll(" ", "+"));
        }else{
            url = url + "&timestamp=";
        }
        
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, VolleyUtil.getUrl(url),
            new Response.Listener<String>(){
                public void onResponse(String response) {

                	// The raw text is stored before parsing, so it is kept even when parsing
                	// fails.
                	setRetJson(response);
                	
                    JSONObject json = JSONUtil.getJSONObject(response);
                    
                    if(json != null){
                        try {
                            JSONObject jsonObj = json.getJSONObject("response");

                            // These are set one at a time: if "since" is missing, changes already
                            // holds the new count, yet the listener is told 0.
                            setChanges(jsonObj.getInt("changes"));
                            setTimeStamp(jsonObj.getString("since"));
                            setSyncTimeStamp(jsonObj.getString("syncTime"));
                        } catch (Exception e1) {
                            Log.e(LOG_PREFIX_CONFPAL, "(1) Error passing json:" + response);
                            // A parse failure is reported as 0 changes through the normal
                            // listener, not through the error listener.
                            listener.onResponse(0);
                            return;
                        }
                    }else{
                        Log.e(LOG_PREFIX_CONFPAL, "(2) Error passing obj: " + response);
                        listener.onResponse(0);
                        return;
                    }
                    listener.onResponse(getChanges());
                }
            }, new Response.ErrorListener(){
                public void onErrorResponse(VolleyError error){
                	// Network and HTTP errors go to the caller's error listener unchanged.
                	errListener.onErrorResponse(error);
                }
            }){
                public Map<String, String> getHeaders() {
                    return VolleyUtil.getHeaders();
                }
            };
                
        // Only the timeout comes from Constants; the retry count and backoff multiplier are
        // Volley's defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued and the constructor returns at once; the listeners are called
        // later, when Volley delivers the response.
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(stringRequest);
    }

    public int getChanges(){
        return changes;
    }

    private void setChanges(int c){
        changes = c;
    }

    public String getSyncTimeStamp(){
        return syncTimeStamp;
    }

    public void setSyncTimeStamp(String syncTimeStamp){
        DataStatusWS.syncTimeStamp = syncTimeStamp;
    }
    
    private String getTimeStamp(){
        return timeStamp;
    }

    private void setTimeStamp(String timeStamp){
        DataStatusWS.timeStamp = timeStamp;
    }
    
    public void updateSyncTimeStamp(){
        Timestamp ts = new Timestamp();
        ts.setId(Constants.TS_ID_DATASTATUS);
        ts.setData(DataStatusWS.class.getSimpleName());
        ts.setSyncTime(getSyncTimeStamp());
        Configuration.saveSyncTimestamp(ts);
    }
}
