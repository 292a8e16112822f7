package com.velrerel.suns.doctor.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Json解析的工具类
 * getValueForKey throws a RuntimeException when the text is null or is no JSON object, which
 * callers take as a failed request; a key that is missing or null reads as "". Objects and arrays
 * are returned as their JSON text.
 */
public class JsonUtils {

	private JsonUtils() {
	}

	public static String getValueForKey(String json, String key) {
		if (json == null) {
			throw new RuntimeException("json is null");
		}
		try {
			return getValueForKey(new JSONObject(json), key);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public static String getValueForKey(JSONObject jsonObject, String key) {
		if (jsonObject == null) {
			throw new RuntimeException("json is null");
		}
		Object value = jsonObject.opt(key);
		if (value == null || value == JSONObject.NULL) {
			return "";
		}
		return value.toString();
	}

	public static String getString(String json, String key) {
		return getValueForKey(json, key);
	}

	public static String getString(JSONObject jsonObject, String key) {
		return getValueForKey(jsonObject, key);
	}

	public static int gerIntValueForKey(String json, String key) {
		return Integer.parseInt(getValueForKey(json, key));
	}

	/** The objects of a JSON array text; an empty list when the text is no array */
	public static ArrayList<JSONObject> getStringFromJsonArray(String jsonArray) {
		try {
			return parseObjects(new JSONArray(jsonArray));
		} catch (Exception e) {
			return new ArrayList<JSONObject>();
		}
	}

	public static ArrayList<JSONObject> toJsonObjectList(String jsonArray) {
		return getStringFromJsonArray(jsonArray);
	}

	public static ArrayList<JSONObject> toJsonList(String jsonArray) {
		return getStringFromJsonArray(jsonArray);
	}

	/** The array under key; an empty array when there is none */
	public static JSONArray getArray(String json, String key) {
		JSONArray array = null;
		try {
			array = new JSONObject(json).optJSONArray(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array == null ? new JSONArray() : array;
	}

	public static ArrayList<JSONObject> parseObjects(JSONArray array) {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}
}
