/*
 * GenericWS subclass for Contact beans that adds one step for a parsed bean: attaching a user read
 * from the same JSON object.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.android.volley.Response;
import com.solnovik.confpal.c.model.Contact;

import java.util.List;

import org.json.JSONObject;

public class ContactWS extends GenericWS<Contact> {
	public static final String LOG_PREFIX_CONFPAL = "ContactWS";

	public ContactWS(String url, String jsonKey, Class<Contact> clazz, int method, Response.Listener<List> listener, Response.ErrorListener errorListener) {
		super(url, jsonKey, clazz, method, listener, errorListener);
    }

	@Override
	protected void postProcessOneBean(JSONObject jsonObj, Contact oneBean) {
        try {
        	oneBean.setUser(getOneUser(jsonObj));
        } catch (Exception e1) {
    		Log.e(LOG_PREFIX_CONFPAL, "Error for postProcessOneBean obj: Contact");
		}
	}
}
