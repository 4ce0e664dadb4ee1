/*
 * Holds the state of one client session: configuration, HTTP client, relation registry, store,
 * current user, callback, lifecycle state and URLs received from the server. One shared Session
 * lives in a static field that setInstance assigns and getInstance reads. applyJson copies server
 * fields into the session and its user.
 */
package com.scoreloop.client.android.core.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.scoreloop.client.android.core.http.RequestClient;
import com.scoreloop.client.android.core.json.JsonUtils;

public final class Session {

	private static Session		instance	= null;

	private Context				context;
	private final Config		config;
	private Callback			callback;
	private SessionState		state;
	private final RequestClient	httpClient;
	private List				entries;
	private final RelationLoader	registry;
	private User				user;
	private String				directPayUrl;
	private String				slappDownloadUrl;
	private final Store			store;

	/**
	 * Returns null until setInstance has been called. Nothing is created here.
	 */
	public static Session getInstance() {
		return instance;
	}

	static void setInstance(Session session) {
		instance = session;
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	public final void setCallback(Callback callback) {
		this.callback = callback;
	}

	public final void setState(SessionState state) {
		this.state = state;
	}

	public final void setUser(User user) {
		this.user = user;
	}

	public final void setEntries(List someEntries) {
		entries = someEntries;
	}

	/**
	 * Starts in SessionState.INITIAL with an empty entry list and with a registry and store of its
	 * own. Config and httpClient cannot be replaced later.
	 */
	public Session(Config config, RequestClient httpClient) {
		this.httpClient = httpClient;
		this.config = config;
		this.entries = new ArrayList();
		this.registry = new RelationLoader();
		this.store = new Store();
		this.state = SessionState.INITIAL;
	}

	/**
	 * Only keys with a usable value are applied, so fields that are absent or empty in data keep
	 * their previous values.
	 */
	public final void applyJson(JSONObject data) throws JSONException {
		if (JsonUtils.hasValue(data, "direct_pay_url")) {
			this.directPayUrl = data.getString("direct_pay_url");
		}
		if (JsonUtils.hasValue(data, "slapp_download_url")) {
			this.slappDownloadUrl = data.getString("slapp_download_url");
		}
		if (JsonUtils.hasValue(data, "characteristic")) {
			String characteristic = data.getString("characteristic");
			// If no user has been set yet, the characteristic is dropped and not kept for a later
			// setUser.
			if (user != null) {
				user.setCharacteristic(characteristic);
			}
		}
	}

	public final Callback getCallback() {
		return callback;
	}
	public final Store getStore() {
		return store;
	}

	public final User getUser() {
		return this.user;
	}

	public final RequestClient getHttpClient() {
		return httpClient;
	}

	public final RelationLoader getRegistry() {
		return registry;
	}

	public final SessionState getState() {
		return state;
	}
}
