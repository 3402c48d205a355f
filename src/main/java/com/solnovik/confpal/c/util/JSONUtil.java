/*
 * Converts between JSON text and Java values with org.json: strings to lists, arrays and objects,
 * maps and lists to JSON, and bean-style objects to and from JSON through reflection on their
 * public get and set methods. Parse errors are logged under the class tag and become null, except
 * in getListByString, which returns an empty or partly filled list instead. getStringFromList runs
 * getMethodsValue on each list element and returns the resulting array as text, wrapped under one
 * key when a name is given.
 */
package com.solnovik.confpal.c.util;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	public static final String LOG_PREFIX_CONFPAL = "JSONUtil" ;

	/**
	 * Reads each element as a string in array order. Null input gives an empty list, and if an
	 * exception is thrown partway, the elements read before it stay in the returned list.
	 */
	public static List<String> getListByString(String orgStr) {
		List<String> listStringVal = new ArrayList<String>();
		if(orgStr != null) {
			try {
				JSONArray tmpArray = new JSONArray(orgStr);
				for(int i = 0; i < tmpArray.length(); i++) {
					listStringVal.add(tmpArray.getString(i)) ;
				}
			} catch (JSONException e) {
				Log.e(LOG_PREFIX_CONFPAL, e.getMessage() + " orgStr=" + orgStr);
			}
		}
		return listStringVal;
	}
	
	/**
	 * Returns null both for null input and for text that does not parse, so a caller cannot tell
	 * the two apart.
	 */
	public static JSONArray getArrayByString(String orgStr) {
		if(orgStr != null) {
			try {
				return new JSONArray(orgStr);
			} catch (JSONException e) {
				Log.e(LOG_PREFIX_CONFPAL, e.getMessage() + " orgStr=" + orgStr);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Copies the elements in order into a new array. A null list gives null rather than an empty
	 * array.
	 */
	public static JSONArray toJSONArray(List<? extends Object> orgList) {
		if(orgList != null) {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < orgList.size(); i++) {
				jsonArray.put(orgList.get(i));
			}
			return jsonArray;
		}
		return null;
	}
	
	public static JSONObject getJSONObject(String orgStr) {
		if(orgStr != null) {
			JSONObject resultJson;
			try {
				resultJson = new JSONObject(orgStr);
			} catch (JSONException e) {
				Log.e(LOG_PREFIX_CONFPAL, e.getMessage() + " orgStr=" + orgStr);
				return null;
			}
			return resultJson;
		}
		return null;
	}
	
	/**
	 * Returns null when orgStr is null or not an object, or has no array under name.
	 */
	public static List<String> getJSONList(String orgStr, String name) {
		JSONObject orgJson = getJSONObject(orgStr);
		if(orgJson == null) {
			return null;
		}
		try {
			// The array is written back to text and parsed again by getListByString, so each
			// element comes out as a string. A missing name, or a name whose value is not an
			// array, throws here and gives null.
			return getListByString(orgJson.getJSONArray(name).toString());
		} catch (JSONException e) {
			Log.e(LOG_PREFIX_CONFPAL, e.getMessage() + " orgStr=" + orgStr);
			return null;
		}
	}
	
	/**
	 * Builds a JSONObject from a map, recursing into list values; list elements that are not a Map
	 * are put as-is.
	 */
	public static JSONObject getJSONObjectFromMapString(Map<String, ? extends Object> mapValue) {
		if(mapValue != null) {
			try {
				JSONObject jsonResult = new JSONObject();
				Set<? extends Entry<String, ? extends Object>> mapEntrys = mapValue.entrySet();
				Iterator<? extends Entry<String, ? extends Object>> entryIt = mapEntrys.iterator();
				while(entryIt.hasNext()) {
					Entry<String, ? extends Object> mapEntry = entryIt.next();
					String key = mapEntry.getKey();
					Object objValue = mapEntry.getValue();
					// Only List values are converted. A Map placed directly under a key, or any
					// other object, is put unchanged.
					if(objValue instanceof List<?>) {
						List<?> listValue = (List<?>) objValue;
						JSONArray jsonArray = new JSONArray();
						for(int i = 0; i < listValue.size(); i++) {
							// A Map element becomes a JSONObject; any other element, null included,
							// is put into the array as-is.
							Object item = listValue.get(i);
							jsonArray.put(item instanceof Map<?, ?> ? getJSONObjectFromMapString((Map<String, ? extends Object>)item) : item);
						}
						jsonResult.put(key, jsonArray);
					} 
					else { 
						jsonResult.put(key, objValue);
					}
				}
				return jsonResult;
			} catch (JSONException e) {
				Log.e(LOG_PREFIX_CONFPAL, e.getMessage());
				return null;
			}
		}
		return null;
	}

	/**
	 * For each public one-argument setter whose name is longer than "set", this reads the property
	 * named by lowercasing the fourth character: setUserName reads "userName". The JSON getter is
	 * chosen by parameter type, and every other type falls back to getString. A null jsonObject
	 * does nothing.
	 */
	public static void setMethodsValue(Object obj, JSONObject jsonObject) {
		if(jsonObject == null) {
			return;
		}
		
	    try {
	      Method[] methods = obj.getClass().getMethods();
	      for(Method method : methods) {
	        if(method.getName().startsWith("set") && (method.getName().length() > 3) && (method.getParameterTypes().length == 1)) {
	        	String methodName = method.getName();
	        	String valueName = String.valueOf(Character.toLowerCase(methodName.charAt(3))) + methodName.substring(4);
	          	Class<?> param = method.getParameterTypes()[0];
	          	// A missing key, a value that cannot be converted, or a setter that throws skips
	          	// only this setter; the rest still run.
	          	try {
		          	if(int.class.isAssignableFrom(param) || Integer.class.isAssignableFrom(param)) {
		          		method.invoke(obj, jsonObject.getInt(valueName));
		          	} else if(long.class.isAssignableFrom(param) || Long.class.isAssignableFrom(param)) {
		          		method.invoke(obj, jsonObject.getLong(valueName));
		          	} else if(float.class.isAssignableFrom(param) || Float.class.isAssignableFrom(param)) {
		          		method.invoke(obj, (float)jsonObject.getDouble(valueName));
		          	} else if(boolean.class.isAssignableFrom(param) || Boolean.class.isAssignableFrom(param)) {
		          		method.invoke(obj, jsonObject.getBoolean(valueName));
		          	} else if(double.class.isAssignableFrom(param) || Double.class.isAssignableFrom(param)) {
		          		method.invoke(obj, jsonObject.getDouble(valueName));
		          	} else {
		          		method.invoke(obj, jsonObject.getString(valueName));
		          	}
	          	} catch(Exception e) {
	          	}
	        }
	      }
	    } catch(Exception e) {
	    	// A null obj makes getClass throw, and the exception is logged here.
	    	Log.e(LOG_PREFIX_CONFPAL, "setMethodsValue exception e2:" + e.getLocalizedMessage());
	    }
	}
	
	/**
	 * Builds an object from each public no-argument getX method except getClass, using the same
	 * naming as setMethodsValue (getUserName gives "userName"). Names listed in ignoreValues are
	 * skipped. Any getter that throws is left out silently, and a null obj gives null.
	 */
	private static JSONObject getMethodsValue(Object obj, String[] ignoreValues) {
		if(obj == null) {
			return null;
		}
		
		JSONObject jsonObject = new JSONObject();
	    try {
	      Method[] methods = obj.getClass().getMethods();
	      for(Method method : methods) {
	        if(method.getName().startsWith("get") && (method.getName().length() > 3) && (method.getParameterTypes().length == 0)
	        		&& !method.getName().equals("getClass")) {
	        	String methodName = method.getName();
	        	String valueName = "";
	          	boolean ignored = false;
	        	try    
	          	{   
	        		valueName = String.valueOf(Character.toLowerCase(methodName.charAt(3))) + methodName.substring(4);
	          		if(ignoreValues != null) {
	          			for(String ignoreItem : ignoreValues) {
	          				if(valueName.equals(ignoreItem)) {
	          					ignored = true;
	          					break;
	          				}
	          			}
	          		}
	          		if(ignored) {
	          			continue;
	          		}
		          	Class<?> param = method.getReturnType();
		          	try {
			          	// int and float results are unboxed before being put; a float widens to
			          	// double. A NaN or infinite result makes put throw, and that property is
			          	// left out.
			          	if(int.class.isAssignableFrom(param)) {
			          		int resultInt = (Integer)method.invoke(obj);
			          		jsonObject.put(valueName, resultInt);
			          	} else if(float.class.isAssignableFrom(param) || Float.class.isAssignableFrom(param)) {
			          		float resultFloat = (Float)method.invoke(obj);
			          		jsonObject.put(valueName, resultFloat);
			          	} else {
			          		// Other getters' results are put as-is; a null result leaves the property out.
			          		jsonObject.put(valueName, method.invoke(obj));
			          	}
		          	} catch(Exception e) {
		          	}
	          } catch(Exception e) {
	          }
	        }
	      }
	      return jsonObject;
	    } catch(Exception e) {
	    	return null;
	    }
	}
	
	/**
	 * A null or empty list gives "[]", or {"name":[]} when valueName is set. For example,
	 * valueName "items" yields {"items":[{...},{...}]}. Elements for which getMethodsValue returns
	 * null are dropped.
	 */
	public static String getStringFromList(List<? extends Object> list, String valueName, String[] ignoreValues) {
		JSONArray array = new JSONArray();
		if(list != null && list.size() != 0) {
			for(int i=0; i<list.size(); i++) {
				JSONObject jsonObj = getMethodsValue(list.get(i), ignoreValues);
				if(jsonObj != null) {
					array.put(jsonObj);
				}
			}
		}
		if(valueName != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(valueName, array);
			} catch (JSONException e) {
			}
			return jsonObject.toString();
		}
		
		return array.toString();
	}
	
	public static void main(String[] args) {

	}
}
