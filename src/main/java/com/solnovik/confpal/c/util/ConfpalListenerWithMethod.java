package com.solnovik.confpal.c.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.model.ws.CreateAccountResultWS;
import com.solnovik.confpal.c.model.ws.ExceptionWS;
import com.solnovik.confpal.c.model.ws.GenericWS;
import com.solnovik.confpal.c.model.ws.LoginResultWS;
import com.solnovik.confpal.c.model.ws.WSBean;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * RequestListener that parses a server reply by Constants.JSON_RESPONSE_* type and calls back the
 * target by reflection on the UI thread: onCompleted(Object result) with the parsed result (null
 * when the reply could not be parsed), or onFailed(ConfpalException) for a server "exception"
 * reply or a transport error. The methods may be private or declared on a superclass of target.
 *
 * <p>What onCompleted receives, by response type:
 * <ul>
 * <li>GENERAL_ARRAY: List&lt;T&gt; from response.&lt;root&gt;[]</li>
 * <li>STRING: the String response.&lt;root&gt;</li>
 * <li>OBJECT: a T mapped from the response object</li>
 * <li>LOGIN_RESULT: the LoginResult of LoginResultWS</li>
 * <li>ONE_OBJECT: a T mapped from response.&lt;root&gt;; with a tsId above -1 the reply's syncTime
 * is saved as that timestamp, as GenericWS does</li>
 * <li>CREATE_ACCOUNT_RESULT: the LoginResult of CreateAccountResultWS (root not used)</li>
 * </ul>
 */
public class ConfpalListenerWithMethod<T> implements RequestListener {
    public static final String LOG_PREFIX_CONFPAL = "ConfpalListener";

    /**
     * Held until the request finishes, so an object passed here stays reachable until then.
     */
    private final Object target;
    private final int responseType;
    private final String root;
    private final Class<T> beanClass;
    /**
     * -1 or below means no sync time is saved.
     */
    private final int tsId;
    private final Method onCompleted;
    private final Method onFailed;

    public ConfpalListenerWithMethod(Object target, int responseType, String root, Class<T> beanClass,
            int tsId, Method onCompleted, Method onFailed) {
        this.target = target;
        this.responseType = responseType;
        this.root = root;
        this.beanClass = beanClass;
        this.tsId = tsId;
        this.onCompleted = onCompleted;
        this.onFailed = onFailed;
    }

    @Override
    public void onComplete(String response) {
        JSONObject json = JSONUtil.getJSONObject(response);
        // Checked before parsing, because an "exception" reply has no resp root. It also covers
        // error-status exception replies that AsyncRunner passes here.
        if (json != null && json.has(Constants.keyRootException)) {
            ExceptionWS exceptionWS = new ExceptionWS(response);
            callBack(onFailed, new ConfpalException(exceptionWS.getMessage(), exceptionWS.getCode()));
            return;
        }
        // Parse failures arrive as onCompleted(null), never as onFailed.
        callBack(onCompleted, parse(response, json));
    }

    @Override
    public void onIOException(IOException e) {
        callBack(onFailed, new ConfpalException(e.getMessage(), e));
    }

    @Override
    public void onError(ConfpalException e) {
        callBack(onFailed, e);
    }

    private Object parse(String response, JSONObject json) {
        // These two types get the raw text and are handled before the JSON check, so the "not
        // JSON" log never applies to them.
        if (responseType == Constants.JSON_RESPONSE_LOGIN_RESULT) {
            return new LoginResultWS(response).getBean();
        }
        if (responseType == Constants.JSON_RESPONSE_CREATE_ACCOUNT_RESULT) {
            return new CreateAccountResultWS(response).getBean();
        }
        if (json == null) {
            Log.e(LOG_PREFIX_CONFPAL, "Reply is not JSON: " + response);
            return null;
        }
        try {
            // All other types read from resp. A missing resp or root throws and ends as null.
            JSONObject resp = json.getJSONObject(Constants.keyRootResp);
            switch (responseType) {
                case Constants.JSON_RESPONSE_GENERAL_ARRAY:
                    return new GenericWS<T>(resp, root, beanClass).getList();
                case Constants.JSON_RESPONSE_STRING:
                    return resp.getString(root);
                case Constants.JSON_RESPONSE_OBJECT:
                    return toBean(resp);
                case Constants.JSON_RESPONSE_ONE_OBJECT:
                    // Mapped before saving, so a reply that fails to map never moves the
                    // timestamp.
                    T bean = toBean(resp.getJSONObject(root));
                    saveSyncTime(response);
                    return bean;
                default:
                    Log.e(LOG_PREFIX_CONFPAL, "Unknown response type " + responseType);
                    return null;
            }
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "Error parsing " + beanClass.getSimpleName() + " reply: " + response + ", ex:" + e);
            return null;
        }
    }

    private T toBean(JSONObject jsonObject) throws Exception {
        // beanClass needs an accessible no-argument constructor.
        T bean = beanClass.newInstance();
        JSONUtil.setMethodsValue(bean, jsonObject);
        return bean;
    }

    private void saveSyncTime(String response) {
        if (tsId <= -1) {
            return;
        }
        WSBean wsBean = new WSBean();
        wsBean.setTsId(tsId);
        wsBean.setRetJson(response);
        String syncTime = wsBean.getSyncTime();
        // An empty syncTime leaves the stored timestamp unchanged.
        if (StringUtil.isNotEmpty(syncTime)) {
            Timestamp ts = new Timestamp();
            ts.setId(tsId);
            ts.setData(beanClass.getSimpleName());
            ts.setSyncTime(syncTime);
            Configuration.saveSyncTimestamp(ts);
        }
    }

    /**
     * Invokes method on target on the UI thread (directly when already there).
     */
    private void callBack(final Method method, final Object arg) {
        Runnable call = new Runnable() {
            public void run() {
                try {
                    // Lets private methods and methods declared on a superclass be called.
                    method.setAccessible(true);
                    method.invoke(target, arg);
                } catch (InvocationTargetException e) {
                    // The callback's own exception is logged, not rethrown, so it never reaches
                    // the main looper.
                    Log.e(LOG_PREFIX_CONFPAL, "Callback " + method.getName() + " failed", e.getCause());
                } catch (Exception e) {
                    Log.e(LOG_PREFIX_CONFPAL, "Could not call back " + method + ": " + e);
                }
            }
        };
        // Parsing has already run on the calling thread; only the callback moves to the main
        // thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }
}
