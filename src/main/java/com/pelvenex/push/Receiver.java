/*
 * Broadcast receiver with a helper that forwards an action and a data string to CeltService.
 */
package com.pelvenex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvenex.sdk.CeltService;

public class Receiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

	/**
	 * The service is started through the application context, with the string under the extra key
	 * "data".
	 */
	private void startService(Context context, String action, String data) {
		Intent intent = new Intent(context.getApplicationContext(), CeltService.class);
		intent.setAction(action);
		intent.putExtra("data", data);
		context.getApplicationContext().startService(intent);
	}
}
