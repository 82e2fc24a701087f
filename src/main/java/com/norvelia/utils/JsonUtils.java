/*
 * Wraps org.json getters so that a missing key, a wrong type or bad text logs the exception and
 * returns a fallback instead of throwing. The fallbacks differ per method: "" for strings, null
 * for objects and arrays, the caller's default for booleans, -1 for ints, and false from isJson.
 */
package com.norvelia.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
	
	public static String getJSONString(JSONObject o,String name){
		String result="";
		try {
			// org.json's getString also returns a number or boolean value as text, so 5 comes back
			// as "5" rather than the fallback.
			result=o.getString(name);
		} catch (Exception e) {
			LogUtils.e("JsonUtils", e.toString());
		}
		
		return result;
	}

	public static JSONObject getJSONObject(JSONObject jo, String name) {
		JSONObject result = null;
		try {
			result = jo.getJSONObject(name);
		} catch (Exception e) {
			LogUtils.e("JsonUtils", e.toString());
		}
		
		return result;
	}

	public static JSONArray getJsonArray(JSONObject obj, String name) {
		JSONArray result = null;
		try {
			result = obj.getJSONArray(name);
		} catch (Exception e) {
			LogUtils.e("JsonUtils", e.toString());
		}
		
		return result;
	}

	public static boolean getJSONBoolean(JSONObject jo, String name,
			boolean value) {
		boolean result = value;
		try {
			result = jo.getBoolean(name);
		} catch (Exception e) {
			LogUtils.e("JsonUtils", e.toString());
		}
		
		return result;
	}

	public static int getJSONInt(JSONObject o, String name) {
		// A stored -1 and a missing or non-numeric value both come back as -1.
		int result = -1;
		try {
			result=o.getInt(name);
		} catch (Exception e) {
			LogUtils.e("JsonUtils", e.toString());
		}
		return result;
	}

	public static boolean isJson(String text) {
		boolean result=false;
		try {
			// Only JSON object text passes; array text such as "[1]" returns false.
			new JSONObject(text);
			result=true;
		} catch (Exception e) {
			LogUtils.e("JsonUtils", e.toString());
		}
		
		return result;
	}

	/**
	 * Overload that parses raw text instead of reading a key, returning null when parsing fails.
	 */
	public static JSONObject getJSONObject(String text) {
		JSONObject o=null;
		try {
			o=new JSONObject(text);
		} catch (Exception e) {
			LogUtils.e("JsonUtils", e.toString());
		}
		return o;
	}
	
	
	

}
