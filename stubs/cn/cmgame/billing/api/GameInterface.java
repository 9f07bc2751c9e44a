// Stand-in for the China Mobile game billing SDK (GameInterface): answers cancel unless a test sets paid.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameInterface {
	/** Set by a test: doBilling answers 1 (paid) instead of 3 (cancelled). */
	public static boolean paid;
	/** Set by a test: the exit dialog answers onConfirmExit instead of onCancelExit. */
	public static boolean confirmExit;
	/** Set off by a test: the player's music setting. */
	public static boolean musicEnabled = true;
	/** Each doBilling's billing index and cp param, joined by a space. */
	public static final List<String> billings = Collections.synchronizedList(new ArrayList<String>());

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();
		void onCancelExit();
	}

	public static void initializeApp(Activity activity, String gameName, String provider,
			String serviceTel, String extra, String extra2) {
	}

	public static void doBilling(Context context, boolean showUI, boolean repeated,
			final String billingIndex, String cpParam, final IPayCallback callback) {
		billings.add(billingIndex + " " + cpParam);
		final int code = paid ? 1 : 3;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(code, billingIndex, null);
			}
		});
	}

	public static void exit(Context context) {
	}

	public static void exit(Context context, final GameExitCallback callback) {
		final boolean confirm = confirmExit;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (confirm)
					callback.onConfirmExit();
				else
					callback.onCancelExit();
			}
		});
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}
}
