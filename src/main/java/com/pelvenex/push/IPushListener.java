/*
 * Callback that receives the extra key/value map of a delivered notification.
 */
package com.pelvenex.push;

import java.util.Map;

public interface IPushListener {
	void onPushNotification(Map<String, String> extra);
}
