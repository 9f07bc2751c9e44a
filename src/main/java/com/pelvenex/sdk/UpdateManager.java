package com.pelvenex.sdk;

import org.json.JSONObject;

/**
 * Keeps changed config sections in the local config copy.
 */
public class UpdateManager {
	private ConfigAgent mConfig;

	UpdateManager(ConfigAgent config) {
		mConfig = config;
	}

	public void updateFromLocal(String key, JSONObject object) {
		mConfig.setTopObject(key, object);
	}
}
