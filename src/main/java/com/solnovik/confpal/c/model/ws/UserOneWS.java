/*
 * Turns a web-service reply into a single User read from the "user" object inside "response", or
 * leaves the bean null when the reply cannot be parsed or carries no user id.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class UserOneWS extends WSBean {
    public static final String LOG_PREFIX_CONFPAL = "UserOneWS";

    private User bean = null;

    public UserOneWS(String retJson) {
        // The base constructor only stores the raw string and flags a timeout on null; it does not
        // parse it.
        super(retJson);

        JSONObject ret = JSONUtil.getJSONObject(retJson);
        if (ret != null) {
            try {
                JSONObject res = ret.getJSONObject("response");
                JSONObject tObj = res.getJSONObject("user");
                bean = new User();
                // A sentinel id: if the copy from JSON leaves it at -999, the reply had no usable
                // id and the result is dropped to null.
                bean.setId(-999);
                JSONUtil.setMethodsValue(bean, tObj);
                if (bean.getId() == -999)
                    bean = null;
            } catch (Exception tE) {
                bean = null;
                Log.e(LOG_PREFIX_CONFPAL, "Error for UserOneWS json parsing: " + retJson);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to UserOneWS obj: " + retJson);
        }
    }

    public User getBean() {
        return bean;
    }

}
