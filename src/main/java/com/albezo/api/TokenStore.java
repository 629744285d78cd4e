/*
 * A process-wide singleton whose typed getters and setters all go through get and put, both
 * synchronized on the instance. Reads prefer the in-memory map and fall back to the saved
 * preferences. Writes update the map and, when a context exists, the preferences too. The log
 * helpers write to the Android log under one tag.
 */
package com.albezo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.albezo.AlbezoConfig;

import java.util.HashMap;
import java.util.Map;

// Keeps the wallet tokens and the payment settings in memory and, once AlbezoConfig has an app
// context, also in its SharedPreferences, so they outlast the process.
public class TokenStore {

	private static final String TAG = "Albezo";
	private static final String PREFS_NAME = "com.albezo.tokens";

	/**
	 * Volatile so that the double-checked locking in getInstance hands any thread a fully built
	 * object.
	 */
	private static volatile TokenStore instance = null;
	private final Map<String, Object> memory = new HashMap<String, Object>();

	private TokenStore() {
	}

	public static TokenStore getInstance() {
		if (instance == null) {
			synchronized (TokenStore.class) {
				if (instance == null)
					instance = new TokenStore();
			}
		}
		return instance;
	}

	public String getAccessToken() { return (String) get("access_token"); }

	public void setAccessToken(String accessToken) { put("access_token", accessToken); }

	public String getRefreshToken() { return (String) get("refresh_token"); }

	public void setRefreshToken(String refreshToken) { put("refresh_token", refreshToken); }

	// in seconds
	public long getExpiresIn() { return getLong("expires_in"); }

	/**
	 * Stored as a Long: 3600 goes through putLong, and getExpiresIn reads back 3600. A key that
	 * was never set reads 0.
	 */
	public void setExpiresIn(long expiresIn) { put("expires_in", expiresIn); }

	// in milliseconds since the epoch
	public long getTokenIssueTime() { return getLong("token_issue_time"); }

	public void setTokenIssueTime(long tokenIssueTime) { put("token_issue_time", tokenIssueTime); }

	public boolean isAuthenticated() { return Boolean.TRUE.equals(get("authenticated")); }

	public void setAuthenticated(boolean authenticated) { put("authenticated", authenticated); }

	// ISO code of the payment currency; bitcoin until the app sets one
	public String getCurrency() {
		String currency = (String) get("currency");
		return currency == null ? "BTC" : currency;
	}

	public void setCurrency(String currency) { put("currency", currency); }

	public String getReceivingAddress() { return (String) get("receiving_address"); }

	public void setReceivingAddress(String receivingAddress) { put("receiving_address", receivingAddress); }

	public void logError(String s) {
		Log.e(TAG, String.valueOf(s));
	}

	public void logInfo(String s) {
		Log.i(TAG, String.valueOf(s));
	}

	private SharedPreferences prefs() {
		Context context = AlbezoConfig.getAppContext();
		// Null until AlbezoConfig has an app context, and until then values live in memory only.
		return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	// A value set in this process wins; otherwise the one saved by an earlier run
	private synchronized Object get(String key) {
		// Uses containsKey rather than a null check, so a key set to null in this process reads
		// null instead of an older saved value.
		if (memory.containsKey(key))
			return memory.get(key);
		SharedPreferences prefs = prefs();
		return prefs == null ? null : prefs.getAll().get(key);
	}

	private long getLong(String key) {
		Object value = get(key);
		return value == null ? 0L : (Long) value;
	}

	private synchronized void put(String key, Object value) {
		memory.put(key, value);
		SharedPreferences prefs = prefs();
		if (prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		// The preference type follows the runtime type of the value: Long, then Boolean, else
		// String, which also takes a null value.
		if (value instanceof Long)
			editor.putLong(key, (Long) value);
		else if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else
			editor.putString(key, (String) value);
		// apply writes to disk in the background, but the map already holds the value, so reads in
		// this process see it at once.
		editor.apply();
	}
}
