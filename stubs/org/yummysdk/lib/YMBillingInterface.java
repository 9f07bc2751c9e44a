// Stand-in for the Yummy billing SDK: a payment is cancelled unless a test sets paid.
package org.yummysdk.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class YMBillingInterface {
	/** Set by a test: makePayment answers onSuccess instead of onCancel. */
	public static boolean paid;

	public static void init(Activity activity, String ppidSet, int mode, YMBillingCallback callback) {
	}

	public static void makePayment(Activity activity, final String chargePoint, String item, int price,
			String tag, int mode, final YMBillingCallback callback) {
		final boolean ok = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok)
					callback.onSuccess(chargePoint);
				else
					callback.onCancel(chargePoint);
			}
		});
	}
}
