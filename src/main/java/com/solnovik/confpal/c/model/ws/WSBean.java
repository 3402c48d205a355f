/*
 * Base holder for a raw web-service JSON reply, shared by the model classes in this package. The
 * string constructor only stores the text and marks a timeout when it is null. The public
 * setRetJson also parses it, keeps the JSONObject and reads the optional "response.syncTime".
 * Subclasses use the protected helpers to build a User from a nested "user" object.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class WSBean {
    public static final String LOG_PREFIX_CONFPAL = "WSBean";

    private boolean timeout = false;
    private String retJson = null;
    /**
     * Defaults to 0. A negative value set before setRetJson makes it skip reading "response" and
     * syncTime, though jsonObj is still parsed.
     */
    private int tsId;
    protected String syncTime = null;
    private JSONObject jsonObj = null;

    public WSBean() {
    }

    public WSBean(String retJson) {
        setRetJson(retJson, false);
    }

    public boolean isTimeout() {
        return timeout;
    }

    public void setTimeout(boolean timeout) {
        this.timeout = timeout;
    }

    public String getRetJson() {
        return retJson;
    }

    public int getTsId() {
        return tsId;
    }

    public void setTsId(int tsId) {
        this.tsId = tsId;
    }

    public void setRetJson(String retJson) {
        setRetJson(retJson, true);
    }

    /**
     * A null reply counts as a timeout. With parsingByBean false it stops after storing the
     * string, so jsonObj and syncTime keep their earlier values.
     */
    private void setRetJson(String retJson, boolean parsingByBean) {
        this.retJson = retJson;
        if (retJson == null) {
            setTimeout(true);
            return;
        }
        if (!parsingByBean)
            return;

        jsonObj = JSONUtil.getJSONObject(retJson);
        if (jsonObj != null && tsId > -1) {
            JSONObject jobj;
            try {
                jobj = jsonObj.getJSONObject("response");
            } catch (Exception tE) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for " + this.getClass().getSimpleName() + " json parsing, ex:" + tE.toString() + ", json:" + retJson);
                return;
            }
            try {
                // syncTime is optional: a missing key is ignored, and the earlier value is kept.
                syncTime = jobj.getString("syncTime");
            } catch (Exception tE) {
            }
        }
    }

    public String getSyncTime() {
        return syncTime;
    }

    public JSONObject getJsonObj() {
        return jsonObj;
    }

    /**
     * Expects the shape {"user":{"response":{"user":{...}}}}. A missing level throws, is caught
     * and gives null. A failure while copying fields still returns the User already created.
     */
    protected User getOneUser(JSONObject jsonObject) {
        User user = null;
        try {
            JSONObject tResJObj = jsonObject.getJSONObject("user");
            if (tResJObj == null)
                return null;

            tResJObj = tResJObj.getJSONObject("response");
            if (tResJObj == null)
                return null;

            tResJObj = tResJObj.getJSONObject("user");
            if (tResJObj == null)
                return null;

            user = new User();
            JSONUtil.setMethodsValue(user, tResJObj);
        } catch (Exception tE) {
        }
        return user;
    }

    /**
     * Same as getOneUser but for the flat shape {"user":{...}}.
     */
    protected User getOneUserDirectly(JSONObject jsonObject) {
        User user = null;
        try {
            JSONObject tResJObj = jsonObject.getJSONObject("user");
            if (tResJObj == null)
                return null;

            user = new User();
            JSONUtil.setMethodsValue(user, tResJObj);
        } catch (Exception tE) {
        }
        return user;
    }

}
