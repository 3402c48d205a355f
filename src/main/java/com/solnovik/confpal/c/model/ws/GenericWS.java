/*
 * Fetches a JSON list from the server with a Volley POST and turns each element of a named array
 * into a new instance of the given bean class. The resulting list, or null on failure, goes to the
 * caller's listener. Three constructors only enqueue the request and return at once; the list
 * field is filled later in the response callback, which also saves the server sync time when a
 * timestamp id was given. A fourth constructor parses an in-memory object synchronously.
 * Subclasses can adjust each bean through postProcessOneBean, which runs after the generic
 * population and before the bean joins the list.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericWS<T> extends WSBean {
    public static final String LOG_PREFIX_CONFPAL = "GenericWS";
     
    /**
     * Stays null until a callback parses successfully, so reading getList right after an
     * asynchronous constructor returns null. After a failure midway through the loop, it holds the
     * beans built so far.
     */
    private List<T> list = null;
    
    /**
     * Used to create each bean with newInstance, which needs an accessible no-argument
     * constructor, and to name the data in the saved timestamp.
     */
    private Class<T> classType;
    
    private Class<T> getClassType() {
        return classType;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * Requires url to already carry a query string, because the timestamp is appended with '&'.
     * The listener gets the bean list, or null when the body is not JSON or lacks response.root.
     * Network failures go only to errorListener.
     */
    public GenericWS(String url, final String root, final Class<T> classType,
            int tsId, final Response.Listener<List> listener,
            final Response.ErrorListener errorListener) {
        setTsId(tsId);
        this.classType = classType;
        // A tsId of -1 or below means no timestamp parameter is added and postProcess saves
        // nothing. Otherwise the stored timestamp is sent, or an empty value when none is stored.
        if (tsId > -1) {
            // for refresh it must add timestamp for sync data
            String ts = Configuration.findTimestampForDataWithId(tsId);
            if (StringUtil.isNotEmpty(ts)) {
                // Spaces become '+', the form encoding of a space, so a stored value "x y" is sent
                // as timestamp=x+y.
                url += "&timestamp=" + ts.replaceAll(" ", "+");
            } else {
            	url += "&timestamp="; 
            }
        }
        // Copied into a final local so that the anonymous callback can include the full URL in its
        // log.
        final String finalUrl = url;
        StringRequest request = new StringRequest(Request.Method.POST,
                VolleyUtil.getUrl(url), new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        // The body is handed to the inherited setRetJson before getJsonObj is
                        // read, so both act on this response.
                        setRetJson(response);
                        JSONObject json = getJsonObj();
                        String clsName = classType.getClass().getSimpleName();
                        if (json != null) {
                            try {
                                JSONObject t_jobj = json.getJSONObject("response");
                                JSONArray arr = t_jobj.getJSONArray(root);
                                // A fresh list is made for each response; the field is replaced,
                                // not appended to.
                                list = new ArrayList<T>();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject t_jobjOne = arr.getJSONObject(i);
                                    // Each element yields a new bean. An element that is not an
                                    // object, a failing newInstance or a throwing hook aborts the
                                    // whole parse into the catch below.
                                    T bean = classType.newInstance();
                                    JSONUtil.setMethodsValue(bean, t_jobjOne);
                                    // The hook runs after the generic population, so overrides can
                                    // read values already set on the bean.
                                    postProcessOneBean(t_jobjOne, bean);
                                    list.add(bean);
                                }
                                // Runs before the listener. An exception here also sends null to
                                // the listener instead of the list.
                                postProcess(t_jobj);
                                listener.onResponse(list);
                            } catch (Exception e) {
                                Log.e(LOG_PREFIX_CONFPAL, "Error for GenericWS "
                                        + clsName + " json parsing: json:" + response
                                        + " url:" + finalUrl + " Error: " + e.getLocalizedMessage());
                                // Parse errors reach the normal listener as null, not
                                // errorListener, so callers must treat null as failure.
                                listener.onResponse(null);
                            }
                        } else {
                            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to GenericWS obj: "
                                    + clsName + ",json " + response);
                            listener.onResponse(null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(LOG_PREFIX_CONFPAL,
                                "Error from Response.ErrorListener: " + error.getLocalizedMessage());
                        // Only transport-level errors from Volley reach the caller's error
                        // listener.
                        errorListener.onErrorResponse(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                // Every request sends the shared header map from VolleyUtil.
                return VolleyUtil.getHeaders();
            }

        };
        // Allows one retry. Volley grows the timeout by the timeout times the multiplier, so with
        // 1f a first timeout of T ms becomes 2T on the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(
                Constants.MY_SOCKET_TIMEOUT_MS, 1, 1f));
        // Enqueued on the shared queue; the constructor returns before any response arrives.
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);
    }
    
    /**
     * Same as the first constructor, plus an optional dataRoot for one extra level of nesting.
     * With dataRoot "d" and root "items", the array is read from response.d.items, and postProcess
     * then receives response.d. A null dataRoot behaves like the first constructor.
     */
    public GenericWS(String url, final String root, final String dataRoot, final Class<T> classType,
            int tsId, final Response.Listener<List> listener,
            final Response.ErrorListener errorListener) {
        setTsId(tsId);
        this.classType = classType;
        if (tsId > -1) {
            // for refresh it must add timestamp for sync data
            String ts = Configuration.findTimestampForDataWithId(tsId);
            if (StringUtil.isNotEmpty(ts)) {
                url += "&timestamp=" + ts.replaceAll(" ", "+");
            } else {
            	url += "&timestamp="; 
            }
        }
        final String finalUrl = url;
        StringRequest request = new StringRequest(Request.Method.POST,
                VolleyUtil.getUrl(url), new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        setRetJson(response);
                        JSONObject json = getJsonObj();
                        String clsName = classType.getClass().getSimpleName();
                        if (json != null) {
                            try {
                                JSONObject t_jobj = json.getJSONObject("response");
                                if(dataRoot != null) {
                                    t_jobj = t_jobj.getJSONObject(dataRoot);
                                }
                                JSONArray arr = t_jobj.getJSONArray(root);
                                list = new ArrayList<T>();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject t_jobjOne = arr.getJSONObject(i);
                                    T bean = classType.newInstance();
                                    JSONUtil.setMethodsValue(bean, t_jobjOne);
                                    postProcessOneBean(t_jobjOne, bean);
                                    list.add(bean);
                                }
                                postProcess(t_jobj);
                                listener.onResponse(list);
                            } catch (Exception e) {
                                Log.e(LOG_PREFIX_CONFPAL, "Error for GenericWS "
                                        + clsName + " json parsing: json:" + response
                                        + " url:" + finalUrl + " Error: " + e.getLocalizedMessage());
                                listener.onResponse(null);
                            }
                        } else {
                            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to GenericWS obj: "
                                    + clsName + ",json " + response);
                            listener.onResponse(null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(LOG_PREFIX_CONFPAL,
                                "Error from Response.ErrorListener: " + error.getLocalizedMessage());
                        errorListener.onErrorResponse(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return VolleyUtil.getHeaders();
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                Constants.MY_SOCKET_TIMEOUT_MS, 1, 1f));
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);
    }

    /**
     * Like the first constructor, but it sends params as the POST form body through getParams.
     */
    public GenericWS(String url, final Map<String, String> params,
            final String root, final Class<T> classType, int tsId,
            final Response.Listener<List> listener,
            final Response.ErrorListener errorListener) {
        // Captured before the timestamp is appended, so logs from this callback show the URL
        // without it.
        final String finalUrl = url;
        setTsId(tsId);
        this.classType = classType;
        if (tsId > -1) {
            // for refresh it must add timestamp for sync data
            String ts = Configuration.findTimestampForDataWithId(tsId);
            if (StringUtil.isNotEmpty(ts)) {
                url += "&timestamp=" + ts.replaceAll(" ", "+");
            } else {
            	url += "&timestamp=";            	
            }
        }
        StringRequest request = new StringRequest(Request.Method.POST,
                VolleyUtil.getUrl(url), new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        setRetJson(response);
                        JSONObject json = getJsonObj();
                        String clsName = classType.getClass().getSimpleName();
                        if (json != null) {
                            try {
                                JSONObject t_jobj = json.getJSONObject("response");
                                JSONArray arr = t_jobj.getJSONArray(root);
                                list = new ArrayList<T>();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject t_jobjOne = arr.getJSONObject(i);
                                    T bean = classType.newInstance();
                                    JSONUtil.setMethodsValue(bean, t_jobjOne);
                                    postProcessOneBean(t_jobjOne, bean);
                                    list.add(bean);
                                }
                                postProcess(t_jobj);
                                listener.onResponse(list);
                            } catch (Exception e) {
                                Log.e(LOG_PREFIX_CONFPAL, "Error for GenericWS "
                                        + clsName + " json parsing: json:"
                                        + response + " url:" + finalUrl);
                                listener.onResponse(null);
                            }
                        } else {
                            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to GenericWS obj: "
                                    + clsName + ",json " + response);
                            listener.onResponse(null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(LOG_PREFIX_CONFPAL,
                                "Error from Response.ErrorListener: " + error.getLocalizedMessage());
                        errorListener.onErrorResponse(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return VolleyUtil.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body.
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                Constants.MY_SOCKET_TIMEOUT_MS, 1, 1f));
        VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);
    }

    /**
     * Parses an already loaded object synchronously; root is looked up directly on json, with no
     * "response" wrapper, and no timestamp is saved. A parse failure leaves getList null.
     */
    public GenericWS(JSONObject json, String root, Class<T> classType) {
        this.classType = classType;
        String clsName = classType.getClass().getSimpleName();
        if (json != null) {
            try {
                JSONArray arr = json.getJSONArray(root);
                list = new ArrayList<T>();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject t_jobjOne = arr.getJSONObject(i);
                    T bean = classType.newInstance();
                    JSONUtil.setMethodsValue(bean, t_jobjOne);
                    postProcessOneBean(t_jobjOne, bean);
                    list.add(bean);
                }
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for GenericWS "
                        + clsName + " json parsing: json:" + json);
                // Reset explicitly because the list is assigned before the loop and could
                // otherwise hold a partial result.
                list = null;
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to GenericWS obj: "
                    + clsName + ",json " + json);
        }
    }

    /**
     * Per-element hook, empty by default; it receives the source object and the already populated
     * bean. An exception thrown from it fails the whole parse. In the synchronous constructor it
     * runs while the superclass constructor is still executing, so an override must not rely on
     * subclass fields.
     */
    protected void postProcessOneBean(JSONObject t_jobjOne, T bean) {

    }

    /**
     * Stores the sync time under this request's tsId, labelled with the bean class's simple name.
     * It does so only when a tsId was given, the inherited getSyncTime is non-empty and the list
     * was built.
     */
    private void postProcess(JSONObject json) {
        if (getTsId() > -1) {
            String t_ts = getSyncTime();
            if(!StringUtil.isEmpty(t_ts) && list != null) {                
               //update timestamp 
                Timestamp ts = new Timestamp();
                ts.setId(getTsId());
                ts.setData(getClassType().getSimpleName());
                ts.setSyncTime(t_ts);                
                Configuration.saveSyncTimestamp(ts);
            }
        }
    }
}
