// Stand-in for the Umeng push SDK: the message handler; the base keeps each notification in shown.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UmengMessageHandler {
	public static final List<UMessage> shown = Collections.synchronizedList(new ArrayList<UMessage>());

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public void dealWithNotificationMessage(Context context, UMessage msg) {
		shown.add(msg);
	}
}
