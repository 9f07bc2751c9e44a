package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
	// The running game activity, as Cocos2dxActivity.getContext gives it.
	public static Activity getActivity() {
		return Cocos2dxActivity.getContext();
	}
}
