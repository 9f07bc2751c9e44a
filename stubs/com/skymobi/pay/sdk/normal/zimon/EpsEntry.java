// Stand-in for the Skymobi pay SDK (EpsEntry): a payment fails (pay_status 101) unless a test sets paid.
package com.skymobi.pay.sdk.normal.zimon;

import android.app.Activity;
import android.os.Handler;

public class EpsEntry {
	/** Set by a test: startPay answers pay_status 102 (paid) instead of 101 (failed). */
	public static boolean paid;

	private static EpsEntry instance = new EpsEntry();

	public static EpsEntry getInstance() {
		return instance;
	}

	/** Answers on handler with what 1000 and "msg_code=100&pay_status=...&pay_price=...". */
	public int startPay(Activity activity, String orderInfo, Handler handler) {
		String price = "0";
		for (String pair : orderInfo.split("&")) {
			if (pair.startsWith("price="))
				price = pair.substring(6);
		}
		String result = "msg_code=100&pay_status=" + (paid ? "102" : "101") + "&pay_price=" + price;
		if (!paid)
			result += "&error_code=1";
		handler.obtainMessage(1000, result).sendToTarget();
		return 0;
	}
}
