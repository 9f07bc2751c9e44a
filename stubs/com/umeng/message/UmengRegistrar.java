// Stand-in for the Umeng push SDK: the registration id that PushAgent.enable generated ("" before).
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
	static volatile String sRegistrationId = "";

	public static String getRegistrationId(Context context) {
		return sRegistrationId;
	}
}
