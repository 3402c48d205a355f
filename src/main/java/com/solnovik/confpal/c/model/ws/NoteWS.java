/*
 * Parses response.notes from a JSON reply synchronously in the constructor into Note beans, each
 * marked with setSent(1), and exposes them through getList.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteWS extends WSBean{
	
	public static final String LOG_PREFIX_CONFPAL = "NoteWS";
	
	/**
	 * Null if the reply is not JSON or the notes array is missing. If an element fails midway, the
	 * list is still non-null and keeps the earlier notes.
	 */
	private List<Note> list = null;

	public List<Note> getList() {
		return list;
	}

	public NoteWS(String json) {
		super(json);
		JSONObject jobj = JSONUtil.getJSONObject(json);
		if (jobj != null) {
			try {
				JSONArray arr = jobj.getJSONObject("response").getJSONArray("notes");
				list = new ArrayList<Note>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject t_msgOne = arr.getJSONObject(i);
					Note bean = new Note();
					JSONUtil.setMethodsValue(bean, t_msgOne);
					bean.setSent(1);
					list.add(bean);
				}
			} catch (Exception e) {
			    Log.e(LOG_PREFIX_CONFPAL, "Error for NoteWS json parsing: " + json);
			}
		} else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to NoteWS obj: " + json);
		}
	}
	
}
