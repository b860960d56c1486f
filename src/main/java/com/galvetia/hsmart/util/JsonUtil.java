/*
 * Builds request envelopes and reads response envelopes, each a JSON object with a "header" object
 * and a "body" object. The add methods edit the object they are given and return that same
 * instance, creating it and its header or body on first use, so calls can be chained: header first
 * or last, then one body call per field. The read methods look only inside "header" (result, error
 * text) or "body" (typed values). Two converters turn a Map or SharedPreferences into a flat JSON
 * object of string values.
 */
package com.galvetia.hsmart.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.galvetia.hsmart.core.log.Logger;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = "JsonUtil";
	
    /**
     * Sets seven fixed header fields, overwriting those keys but keeping any other header keys
     * already present. A null data argument starts a fresh envelope. The header always claims
     * success: result true and empty error and info texts.
     */
    public static JSONObject addRequestHeader(JSONObject data, String trcode, String loginSessionId) throws JSONException {
    	JSONObject jobj = null;
    	if(data == null) {
    		jobj = new JSONObject();
    	} else {
    		jobj = data;
    	}
		try {
			JSONObject jobjHeader;
			// If "header" exists but is not an object, getJSONObject throws JSONException, which
			// is printed and rethrown to the caller.
			if (jobj.has("header")) {
				jobjHeader = jobj.getJSONObject("header");
			} else {
				jobjHeader = new JSONObject();
				jobj.put("header", jobjHeader);
			}
			
			jobjHeader.put("login_session_id", loginSessionId);
			jobjHeader.put("trcode", trcode);
			jobjHeader.put("message_version", "1.0.1");
			jobjHeader.put("result", true);
			jobjHeader.put("error_code", "");
			jobjHeader.put("error_text", "");
			jobjHeader.put("info_text", "");
			return jobj;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
    }
    /**
     * String overload. A null value is stored as "", because JSONObject.put with a null value
     * removes the key instead of storing it.
     */
    public static JSONObject addRequestBody(JSONObject data, String key, String value) throws JSONException {
    	JSONObject jobj = null;
    	if(data == null) {
    		jobj = new JSONObject();
    	} else {
    		jobj = data;
    	}
		try {
			JSONObject jobjBody;
			if (jobj.has("body")) {
				jobjBody = jobj.getJSONObject("body");
			} else {
				jobjBody = new JSONObject();
				jobj.put("body", jobjBody);
			}
			if (value == null) {
				value = "";
			}
			jobjBody.put(key, value);
			return jobj;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
    }
    /**
     * Same path as the String overload, for a primitive int. No null case arises.
     */
    public static JSONObject addRequestBody(JSONObject data, String key, int value) throws JSONException {
    	JSONObject jobj = null;
    	if(data == null) {
    		jobj = new JSONObject();
    	} else {
    		jobj = data;
    	}
		try {
			JSONObject jobjBody;
			if (jobj.has("body")) {
				jobjBody = jobj.getJSONObject("body");
			} else {
				jobjBody = new JSONObject();
				jobj.put("body", jobjBody);
			}
			jobjBody.put(key, value);
			return jobj;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
    }
    /**
     * Same path for a primitive boolean. Repeating a key replaces the earlier value.
     */
    public static JSONObject addRequestBody(JSONObject data, String key, boolean value) throws JSONException {
    	JSONObject jobj = null;
    	if(data == null) {
    		jobj = new JSONObject();
    	} else {
    		jobj = data;
    	}
		try {
			JSONObject jobjBody;
			if (jobj.has("body")) {
				jobjBody = jobj.getJSONObject("body");
			} else {
				jobjBody = new JSONObject();
				jobj.put("body", jobjBody);
			}
			jobjBody.put(key, value);
			return jobj;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
    }
    /**
     * The array is put as given. Unlike the String overload, null is not replaced, so a null array
     * removes the key from the body.
     */
    public static JSONObject addRequestBody(JSONObject data, String key, JSONArray array) throws JSONException {
    	JSONObject jobj = null;
    	if(data == null) {
    		jobj = new JSONObject();
    	} else {
    		jobj = data;
    	}
		try {
			JSONObject jobjBody;
			if (jobj.has("body")) {
				jobjBody = jobj.getJSONObject("body");
			} else {
				jobjBody = new JSONObject();
				jobj.put("body", jobjBody);
			}
			jobjBody.put(key, array);
			return jobj;
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
    }
    /**
     * Defaults to true, so a response with no header, or a header without "result", counts as
     * success. For example, {"header":{"result":false}} gives false and {} gives true. A null data
     * argument fails with an exception, which is printed and rethrown.
     */
    public static boolean isResponseResult(JSONObject data) throws JSONException, Exception {
		boolean result = true;
		try {
			//header.result에서 가져옴
			JSONObject jobj = data;
			if (jobj.has("header")) {
				JSONObject jobjHeader = jobj.getJSONObject("header");
				if (jobjHeader.has("result")) {
					result = jobjHeader.getBoolean("result");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return result;
    }
    
	/**
	 * Checks error_text before error_code, so a header missing both reports only the error_text
	 * message. With error_text "Timeout" and error_code "E01" the result is "Timeout (E01)".
	 */
	public static String getResponseErrorMessage(JSONObject data) throws JSONException {
    	String message = "";

		try {
			JSONObject jobj = data;
			if (jobj.has("header")) {
				JSONObject jobjHeader = jobj.getJSONObject("header");
				if (jobjHeader.has("error_text") == false) {
					message = "Not Found header error_text";
				} else if (jobjHeader.has("error_code") == false) {
					message = "Not Found header error_code";
				} else {
					message = jobjHeader.getString("error_text") + " (" + jobjHeader.getString("error_code") + ")";
				}
			} else {
				message = "Not Found header Json";
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
    	
    	return message;	
	}
    

    
    /**
     * A missing key is logged, and then getString throws. The catch here logs without rethrowing,
     * so this getter returns "" for a missing key. The int, boolean and array getters rethrow
     * instead.
     */
    public static String getResposeStringValue (JSONObject data, String key) throws JSONException {
    	String value = "";
		try {
			JSONObject jobj = data;
			if (jobj.has("body")) {
				JSONObject jobjBody = jobj.getJSONObject("body");
				if (jobjBody.has(key) == false) {
					Logger.e(TAG, "Not Found header : "+key);
				}
				value = jobjBody.getString(key);
			} else {
				Logger.e(TAG, "Not Found header body");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e(TAG, "Json Parse Error");
		}	
    	
    	return value;
    }    
    /**
     * Returns 0 only when there is no body. A missing or non-numeric key throws JSONException to
     * the caller after logging.
     */
    public static int getResposeIntValue (JSONObject data, String key) throws JSONException {
    	int value = 0;
		try {
			JSONObject jobj = data;
			if (jobj.has("body")) {
				JSONObject jobjBody = jobj.getJSONObject("body");
				if (jobjBody.has(key) == false) {
					Logger.e(TAG, "Not Found header : "+key);
				}
				value = jobjBody.getInt(key);
			} else {
				Logger.e(TAG, "Not Found header body");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e(TAG, "Json Parse Error");
			throw e;
		}	
    	
    	return value;
    }

    /**
     * Returns false only when there is no body. A missing or non-boolean key throws after logging.
     */
    public static boolean getResposeBooleanValue (JSONObject data, String key) throws JSONException {
    	boolean value = false;
		try {
			JSONObject jobj = data;
			if (jobj.has("body")) {
				JSONObject jobjBody = jobj.getJSONObject("body");
				if (jobjBody.has(key) == false) {
					Logger.e(TAG, "Not Found header : "+key);
				}
				value = jobjBody.getBoolean(key);
			} else {
				Logger.e(TAG, "Not Found header body");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e(TAG, "Json Parse Error");
			throw e;
		}	

    	return value;
    }    
    /**
     * Returns null when there is no body, so callers must check for null. A missing key throws
     * after logging.
     */
    public static JSONArray getResponseArrayValue(JSONObject data, String key) throws JSONException {
    	JSONArray arry = null;
		try {
			JSONObject jobj = data;
			if (jobj.has("body")) {
				JSONObject jobjBody = jobj.getJSONObject("body");
				if (jobjBody.has(key) == false) {
					Logger.e(TAG, "Not Found header : "+key);
				}
				arry = jobjBody.getJSONArray(key);
			} else {
				Logger.e(TAG, "Not Found body");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.e(TAG, "Json Parse Error");
			throw e;
		}	    	

    	return arry;
    }

    /**
     * Every key and value goes through toString, so a number 5 is stored as the string "5". A null
     * key or value raises NullPointerException. Keys whose strings collide keep the last value
     * put. Each pair is debug-logged only when Logger.LogLevel is below Log.INFO.
     */
    public static JSONObject getMapToJson(Map data) throws JSONException {
    	JSONObject jobj = new JSONObject();
    	
    	// The raw Map is cast so its entries can be iterated with wildcard types.
    	for (Map.Entry<?, ?> entry : (Set<Map.Entry<?, ?>>)data.entrySet()) {
    		jobj.put(entry.getKey().toString(), entry.getValue().toString());
    		if(Logger.LogLevel < Log.INFO)
    		Logger.d(TAG, entry.getKey() + " : " + entry.getValue());
    	}
    	
    	return jobj;
    }
    /**
     * Reads every stored preference through getAll and stores each one as its toString form. For
     * example, an int 7 becomes "7", a boolean becomes "true" or "false", and a string set becomes
     * its set text.
     */
    public static JSONObject getPreferencesToJson(SharedPreferences data) throws JSONException {
    	JSONObject jobj = new JSONObject();
    	
    	Map<?, ?> dataMap = data.getAll();
    	
    	for (Map.Entry<?, ?> entry : dataMap.entrySet()) {
    		jobj.put(entry.getKey().toString(), entry.getValue().toString());
    		if(Logger.LogLevel < Log.INFO)
    		Logger.d(TAG, entry.getKey() + " : " + entry.getValue());
    	}
    	
    	return jobj;
	}
}
