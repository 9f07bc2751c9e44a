// Stand-in for China Telecom's egame stats agent: keeps every call in calls.
package cn.egame.terminal.sdk.log;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EgameAgent {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Context context) {
		calls.add("onResume");
	}

	public static void onPause(Context context) {
		calls.add("onPause");
	}
}
