// Stand-in for China Mobile's stats agent (MobileAgent): keeps every call in calls.
package com.chinaMobile;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobileAgent {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Context context) {
		calls.add("onResume");
	}

	public static void onPause(Context context) {
		calls.add("onPause");
	}
}
