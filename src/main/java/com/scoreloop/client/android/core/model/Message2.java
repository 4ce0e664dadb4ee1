/*
 * Builds a message record from JSON, taking the text, the update time and the target type. Each of
 * these is copied only when present and non-empty, and otherwise stays null.
 */
package com.scoreloop.client.android.core.model;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.scoreloop.client.android.core.json.DateFormats;
import com.scoreloop.client.android.core.json.JsonUtils;

public final class Message2 {

	private String	message;
	private Date	updatedAt;
	private String	targetType;

	public Message2(JSONObject data) throws JSONException {
		if (JsonUtils.hasValue(data, "message")) {
			message = data.getString("message");
		}
		if (JsonUtils.hasValue(data, "updated_at")) {
			Date date;
			// A date that DateFormats.dateFormat cannot parse is rethrown as JSONException, so the
			// caller handles a single exception type.
			try {
				date = DateFormats.dateFormat.parse(data.getString("updated_at"));
			} catch (ParseException e) {
				throw new JSONException(e.getMessage());
			}
			updatedAt = date;
		}
		if (JsonUtils.hasValue(data, "target_type")) {
			targetType = data.getString("target_type");
		} else {
			targetType = null;
		}
	}

	@Override
    public final String toString() {
		// Fields that were never set print as "null". For example: "null ; hi ; null".
		return updatedAt + " ; " + message + " ; " + targetType;
	}
}
