// Stand-in for the China Mobile MM purchase SDK: init succeeds, an order fails unless a test sets paid.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Purchase {
	public static final String INIT_OK = "1010000";
	public static final String ORDER_OK = "1030000";
	/** A failure: none of the codes OPMobile counts as paid. */
	public static final String ORDER_FAIL = "1040000";
	/** Set by a test: order answers ORDER_OK instead of ORDER_FAIL. */
	public static boolean paid;
	/** Each order's pay code and trade id, joined by a space. */
	public static final List<String> orders = Collections.synchronizedList(new ArrayList<String>());

	private static Purchase instance = new Purchase();

	public static Purchase getInstance() {
		return instance;
	}

	public void setAppInfo(String appId, String appKey, int skin) {
	}

	public void init(Context context, final OnPurchaseListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void order(Context context, String payCode, int count, String tradeId,
			boolean multi, final OnPurchaseListener listener) {
		orders.add(payCode + " " + tradeId);
		final String code = paid ? ORDER_OK : ORDER_FAIL;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(code, new HashMap<String, Object>());
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
