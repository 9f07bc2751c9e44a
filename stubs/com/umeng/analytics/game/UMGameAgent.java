// Stand-in for the Umeng game analytics SDK: every call is kept in calls as "method[args]".
package com.umeng.analytics.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UMGameAgent {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Only appends to calls. Unlike the real Umeng SDK, no call here sends anything to its
	 * service, and every Context argument is ignored apart from the class name that onResume and
	 * onPause take.
	 */
	private static void record(String method, Object... args) {
		calls.add(method + Arrays.toString(args));
	}

	public static void init(Context context) {
		record("init");
	}

	public static void onResume(Context context) {
		record("onResume", context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("onPause", context.getClass().getSimpleName());
	}

	public static void pay(double cash, double coin, int source) {
		record("pay", cash, coin, source);
	}

	public static void startLevel(String level) {
		record("startLevel", level);
	}

	public static void finishLevel(String level) {
		record("finishLevel", level);
	}

	public static void failLevel(String level) {
		record("failLevel", level);
	}

	public static void setPlayerLevel(int level) {
		record("setPlayerLevel", level);
	}

	public static void buy(String item, int count, double price) {
		record("buy", item, count, price);
	}

	public static void use(String item, int count, double price) {
		record("use", item, count, price);
	}

	public static void bonus(double coin, int trigger) {
		record("bonus", coin, trigger);
	}

	public static void bonus(String item, int count, double price, int trigger) {
		record("bonus", item, count, price, trigger);
	}

	public static void onEvent(Context context, String id) {
		record("onEvent", id);
	}

	public static void onEvent(Context context, String id, Map<String, String> args) {
		record("onEvent", id, args);
	}

	public static void onEventValue(Context context, String id, Map<String, String> args, int value) {
		record("onEventValue", id, args, value);
	}

	public static void onProfileSignIn(String uid) {
		record("onProfileSignIn", uid);
	}

	public static void onProfileSignIn(String provider, String uid) {
		record("onProfileSignIn", provider, uid);
	}

	public static void onProfileSignOff() {
		record("onProfileSignOff");
	}
}
