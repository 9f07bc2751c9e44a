/*
 * Holds the "custom" config section and returns a bulletin that can be shown only a set number of
 * times. Each time it is shown, the reduced count is saved through the UpdateManager passed to
 * init, so init must run before getBulletin.
 */
package com.pelvenex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomConfig extends ConfigWrapper {
	private static final String SECTION_KEY = "custom";
	private static final String BULLETIN = "bulletin";
	private UpdateManager mUpdateManager;
	private static CustomConfig instance;

	public synchronized static CustomConfig getInstance() {
		if (instance == null) {
			instance = new CustomConfig();
		}
		return instance;
	}

	private CustomConfig() {
	}

	void init(JSONObject object, UpdateManager manager) {
		mObject = object;
		mUpdateManager = manager;
	}

	public Bulletin getBulletin() {
		Bulletin ret;
		// Each call uses up one repeat: repeat 2 returns the bulletin and stores 1, the next call
		// stores 0, and the third removes the bulletin and returns null; a missing repeat counts
		// as 1.
		JSONObject bulletin = mObject.optJSONObject(BULLETIN);
		if (bulletin != null) {
			int repeat = bulletin.optInt("repeat", 1);
			int remain = repeat - 1;
			if (repeat < 1) {
				mObject.remove(BULLETIN);
				ret = null;
			} else {
				try {
					bulletin.put("repeat", remain);
					mObject.put(BULLETIN, bulletin);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mUpdateManager.updateFromLocal(SECTION_KEY, mObject);
				ret = new Bulletin();
				ret.id = bulletin.optInt("id");
				ret.title = bulletin.optString("title");
				ret.text = bulletin.optString("text");
			}
		} else {
			ret = null;
		}
		return ret;
	}

	public String getProduct() {
		return ConfigAgent.getInstance().getProduct();
	}
}
