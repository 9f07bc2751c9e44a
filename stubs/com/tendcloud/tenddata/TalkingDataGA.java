// Stand-in for the TalkingData game analytics SDK: every call of the package is kept in calls.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TalkingDataGA {
	/** "Class.method[args]" for each call, in order. */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private static String sDeviceId;

	/**
	 * Only appends to calls. Unlike the real TalkingData SDK, no call in this package sends
	 * anything to its service.
	 */
	static void record(String method, Object... args) {
		calls.add(method + Arrays.toString(args));
	}

	public static synchronized String getDeviceId(Context context) {
		if (sDeviceId == null) {
			sDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (sDeviceId == null)
				sDeviceId = UUID.randomUUID().toString().replace("-", "");
		}
		return sDeviceId;
	}

	public static void onResume(Activity activity) {
		record("TalkingDataGA.onResume", activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		record("TalkingDataGA.onPause", activity.getClass().getSimpleName());
	}

	public static void onKill() {
		record("TalkingDataGA.onKill");
	}

	public static void onEvent(String name, Map<String, String> args) {
		record("TalkingDataGA.onEvent", name, args);
	}
}
