// Stand-in for the China Unicom pay SDK (dcLoader Utils): a payment is cancelled unless a test sets paid.
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Utils {
	/** Set by a test: pay answers flag 1 (paid) instead of 3 (cancelled). */
	public static boolean paid;

	private static Utils instance = new Utils();

	public interface UnipayPayResultListener {
		void PayResult(String payCode, int flag, int flag2, String error);
	}

	public static Utils getInstances() {
		return instance;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
	}

	public void pay(Context context, final String payCode, final UnipayPayResultListener listener) {
		final int flag = paid ? 1 : 3;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.PayResult(payCode, flag, 0, flag == 1 ? "paid" : "cancelled");
			}
		});
	}

	public void onPause(Context context) {
	}

	public void onResume(Context context) {
	}
}
