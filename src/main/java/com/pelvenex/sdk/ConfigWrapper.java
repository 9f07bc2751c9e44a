/*
 * Wraps the JSONObject in mObject, which a subclass must set before any read, and answers each
 * typed lookup through org.json's opt methods with the caller's default.
 */
package com.pelvenex.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Typed reads of one config section; a missing key gives the default.
 */
public class ConfigWrapper {
	protected JSONObject mObject;

	/**
	 * A key holding a value that is not a JSON object also gives dft, since optJSONObject returns
	 * null for a wrong type.
	 */
	public JSONObject getJson(String key, JSONObject dft) {
		JSONObject ret = mObject.optJSONObject(key);
		return (ret == null) ? dft : ret;
	}

	public JSONArray getArray(String key, JSONArray dft) {
		JSONArray ret = mObject.optJSONArray(key);
		return (ret == null) ? dft : ret;
	}

	public boolean getBoolean(String key, boolean dft) {
		return mObject.optBoolean(key, dft);
	}

	public double getDouble(String key, double dft) {
		return mObject.optDouble(key, dft);
	}

	/**
	 * optInt coerces numbers and numeric strings; a stored 2.9 reads as 2.
	 */
	public int getInt(String key, int dft) {
		return mObject.optInt(key, dft);
	}

	public String getString(String key, String dft) {
		return mObject.optString(key, dft);
	}
}
