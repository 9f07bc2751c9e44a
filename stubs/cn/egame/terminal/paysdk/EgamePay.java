// Stand-in for the China Telecom egame pay SDK: a payment is cancelled unless a test sets paid.
package cn.egame.terminal.paysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EgamePay {
	/** Set by a test: pay answers paySuccess instead of payCancel. */
	public static boolean paid;
	/** Each pay's info. */
	public static final List<Map<String, String>> payInfos = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public static void init(Context context) {
	}

	public static void pay(Context context, final Map<String, String> payInfo,
			final EgamePayListener listener) {
		payInfos.add(payInfo);
		final boolean ok = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok)
					listener.paySuccess(payInfo);
				else
					listener.payCancel(payInfo);
			}
		});
	}
}
