/*
 * Reads a decoration name and its integer threshold and value from JSON. A missing or mistyped key
 * throws JSONException.
 */
package com.scoreloop.client.android.core.model;

import org.json.JSONException;
import org.json.JSONObject;

final class Decoration {

	private final String	decoration;
	private final int		threshold;
	private final int		value;

	public Decoration(JSONObject data) throws JSONException {
		decoration = data.getString("decoration");
		threshold = data.getInt("threshold");
		value = data.getInt("value");
	}
}
