/*
 * Converts org.json trees into plain Java maps and lists, wraps a map back into a JSONObject, and
 * tests whether a key holds a usable value. unwrapJson and jsonObjectToMap call each other, so
 * nested objects and arrays are converted at any depth.
 */
package com.scoreloop.client.android.core.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonUtils {

	/**
	 * Turns JSONObject.NULL into null, arrays into ArrayLists of unwrapped elements, and objects
	 * into HashMaps. Any other value is returned unchanged.
	 */
	private static Object unwrapJson(Object value) {
		if (JSONObject.NULL.equals(value)) {
			value = null;
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List temp = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				temp.add(unwrapJson(array.opt(i)));
			}
			value = temp;
		} else if (value instanceof JSONObject) {
			value = jsonObjectToMap((JSONObject) value);
		}
		return value;
	}

	public static Map toMap(JSONObject object) {
		return jsonObjectToMap(object);
	}

	public static JSONObject toJsonObject(Map data) {
		return new JSONObject(data);
	}

	public static boolean hasValue(JSONObject object, String key) {
		boolean result = false;

		if (object.has(key)) {
			Object value = object.opt(key);
			if (value == null) {
				result = false;
			} else if (JSONObject.NULL.equals(value)) {
				result = false;
			} else if (!(value instanceof String) || !"".equalsIgnoreCase((String) value)) {
				result = true;
			}
		}
		return result;
	}

	private static Map jsonObjectToMap(JSONObject object) {
		final Map map = new HashMap();
		final Iterator i = object.keys();
		while (i.hasNext()) {
			final String key = (String) i.next();
			map.put(key, unwrapJson(object.opt(key)));
		}
		return map;
	}
}
