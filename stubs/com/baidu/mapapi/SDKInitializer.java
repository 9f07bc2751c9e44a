// Stand-in for the Baidu map SDK's start-up (com.baidu.mapapi.SDKInitializer); it keeps the context it was given.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static Context context = null;

	public static void initialize(Context applicationContext) {
		context = applicationContext;
	}
}
