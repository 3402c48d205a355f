/*
 * Parses response.shakers from a JSON reply synchronously into Shaker beans populated by JSONUtil
 * and exposes them through getList; no sent flag is set on them.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Shaker;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShakerWS extends WSBean {
    public static final String LOG_PREFIX_CONFPAL = "ShakerWS";
    
    /**
     * Stays null when the reply is not JSON or response.shakers is missing. If an element fails,
     * the beans parsed before it remain in a non-null list.
     */
    private List<Shaker> list = null;
    
    public List<Shaker> getList() {
        return list;
    }

    public ShakerWS(String json) {
        super(json);
        JSONObject jobj = JSONUtil.getJSONObject(json);
        if (jobj != null) {
            try {
                JSONArray arr = jobj.getJSONObject("response").getJSONArray("shakers");
                list = new ArrayList<Shaker>();
                for(int i = 0; i < arr.length(); i++){
                    JSONObject jobjOne = arr.getJSONObject(i);
                    Shaker bean = new Shaker();
                    JSONUtil.setMethodsValue(bean, jobjOne);
                    list.add(bean);
                }
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for ShakerWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ShakerWS obj: " + json);
        }
    }
    
}
