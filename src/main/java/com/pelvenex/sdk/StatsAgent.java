/*
 * Turns SDK events into named records such as INIT, CHARGE, RESUME or MISSION and hands each, with
 * its name, to the MessageAgent singleton. onInit is the only call here that initialises
 * MessageAgent, with the application context; every other method only builds a record and sends
 * it. The lazily created singleton keeps no state of its own between calls.
 */
package com.pelvenex.sdk;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own stats: each call sends one record through MessageAgent, which batches them to
 * CeltService.
 */
public class StatsAgent {
	private static StatsAgent instance;

	public synchronized static StatsAgent getInstance() {
		if (instance == null) {
			instance = new StatsAgent();
		}
		return instance;
	}

	private StatsAgent() {
	}

	/**
	 * Builds a record from key/value pairs.
	 */
	private static JSONObject record(Object... pairs) {
		JSONObject data = new JSONObject();
		try {
			// Arguments must alternate String key and value with an even count; for example
			// record("order", "17") gives {"order":"17"}.
			for (int i = 0; i < pairs.length; i += 2) {
				// JSONObject.put with a null value removes the key rather than storing null, so a
				// null value leaves that key out of the record.
				data.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	private void send(String name, JSONObject data) {
		MessageAgent.getInstance().sendMessage(name, data);
	}

	public void onInit(Context context, ConfigAgent config, boolean online) {
		MessageAgent.getInstance().init(context.getApplicationContext());
		// device is the key ConfigAgent.initDevice puts in memory, so it reads null, and is left
		// out of the record, until that has run.
		send("INIT", record("device", config.getString("device", null), "channel",
				config.getChannel(), "product", config.getProduct(), "online", online));
	}

	public void onChargeRequest(String orderId, String name, int price,
			String currency, String sp, int type, int operator) {
		send("CHARGE", record("order", orderId, "name", name, "price", price,
				"currency", currency, "sp", sp, "type", type, "operator", operator));
	}

	public void onChargeSuccess(String orderId) {
		send("CHARGED", record("order", orderId));
	}

	public void onResume(Activity page) {
		send("RESUME", record("page", page.getClass().getName()));
	}

	public void onPause(Activity page) {
		send("PAUSE", record("page", page.getClass().getName()));
	}

	public void onExit() {
		// EXIT is the only record sent with null data.
		send("EXIT", null);
	}

	/**
	 * action is "start", "complete" or "fail".
	 */
	public void onMission(String action, String mission) {
		send("MISSION", record("action", action, "mission", mission));
	}

	public void onBuy(String item, int count, double value) {
		send("BUY", record("item", item, "count", count, "value", value));
	}

	public void onUse(String item, int count) {
		send("USE", record("item", item, "count", count));
	}

	public void onEvent(String name, JSONObject data) {
		send("EVENT", record("name", name, "data", data));
	}
}
