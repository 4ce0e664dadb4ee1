/*
 * Defines kinds of related data that move between a RelationLoader and a JSON payload, each keyed
 * by a dotted type name. A shared list of three relation instances is built lazily. The two load
 * methods copy each relation's sub-object from the payload into the loader, and saveRelations
 * writes the loader's objects back under the same keys.
 */
package com.scoreloop.client.android.core.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.scoreloop.client.android.core.json.JsonUtils;
import com.scoreloop.client.android.core.spi.relation.SpiRelation;
import com.scoreloop.client.android.core.spi.binding.SpiBinding;
import com.scoreloop.client.android.core.spi.namespace.SpiNamespace;

public abstract class Relation {
	private static String	namespace	= SpiNamespace.namespace;
	private static List		relations	= null;

	public abstract String getTypeName();

	/**
	 * Puts an entry for every relation, using null when the payload has no usable value for that
	 * key. A null registry or null data throws IllegalArgumentException inside the loop.
	 */
	public static void loadRelations(RelationLoader registry, JSONObject data) {
		for (Relation relation : (List<Relation>) getRelations()) {
			if (registry != null && data != null) {
				JSONObject json = null;
				if (JsonUtils.hasValue(data, relation.getJsonKey())) {
					try {
						// A key that holds a non-object value, such as a string, makes
						// getJSONObject throw, and the error is rethrown as IllegalStateException.
						json = data.getJSONObject(relation.getJsonKey());
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
				registry.putJson(json, relation.getTypeName());
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * Creates the list on first use. The order binding, namespace, relation fixes the iteration
	 * order of all three loops.
	 */
	private static List getRelations() {
		if (relations == null) {
			relations = new ArrayList();
			relations.add(new SpiBinding());
			relations.add(new SpiNamespace());
			relations.add(new SpiRelation());
		}
		return relations;
	}

	/**
	 * Unlike loadRelations, skips keys that have no usable value, so the registry is only written
	 * for relations present in data.
	 */
	static void loadOptionalRelations(RelationLoader registry, JSONObject data) {
		for (Relation relation : (List<Relation>) getRelations()) {
			if (registry != null && data != null) {
				if (JsonUtils.hasValue(data, relation.getJsonKey())) {
					JSONObject json;
					try {
						json = data.getJSONObject(relation.getJsonKey());
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
					registry.putJson(json, relation.getTypeName());
				}
			} else {
				throw new IllegalArgumentException();
			}

		}
	}

	// The JSON key is the second segment of the dotted type name.
	private String getJsonKey() {
		String key = getTypeName();
		// For the type name "a.b.c", split gives [a, b, c] and the key is "b". A name with no dot
		// makes index 1 throw ArrayIndexOutOfBoundsException.
		key = key.split("\\.")[1];
		return key;
	}

	static void saveRelations(RelationLoader registry, JSONObject data) {
		for (Relation relation : (List<Relation>) getRelations()) {
			// Relations with no stored JSON are skipped, so data gains only the keys the registry
			// holds.
			JSONObject json = registry.getJson(relation.getTypeName());
			if (json != null) {
				try {
					data.put(relation.getJsonKey(), json);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
