/*
 * Parses a favorite-session list synchronously in the constructor. The JSON text goes to the
 * superclass and is also parsed here. Each element of response.favoriteSessions becomes a
 * populated FavoriteSession marked with setSent(1), and the result is exposed through getList. Any
 * parse failure is logged and leaves the list as it stood when the failure happened.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.FavoriteSession;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteSessionWS extends WSBean {
    public static final String LOG_PREFIX_CONFPAL = "FavoriteSessionWS";
    
    /**
     * Null until both the response object and the array are found. If an element fails midway, the
     * list is still non-null and keeps the beans parsed before it.
     */
    private List<FavoriteSession> list = null;
    
    public List<FavoriteSession> getList() {
        return list;
    }

    public FavoriteSessionWS(String json) {
        super(json);
        JSONObject jobj = JSONUtil.getJSONObject(json);
        if (jobj != null) {
            try {
                JSONArray arr = jobj.getJSONObject("response").getJSONArray("favoriteSessions");
                list = new ArrayList<FavoriteSession>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject t_msgOne = arr.getJSONObject(i);
                    FavoriteSession bean = new FavoriteSession();
                    JSONUtil.setMethodsValue(bean, t_msgOne);
                    bean.setSent(1);
                    list.add(bean);
                }
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for FavoriteSessionWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to FavoriteSessionWS obj: " + json);
        }
    }
    
}
