/*
 * Billing through EgamePay. init starts the SDK, builds a listener that maps cancel, failure and
 * success to ORDER_CANCEL, ORDER_FAIL and ORDER_OK, and marks the channel READY at once, without
 * waiting for a result. pay sends a single "toolsAlias" entry, taken from the pay point or built
 * from the app id.
 */
package com.pelvenex.wrapper;

import android.content.Context;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;

import java.util.HashMap;
import java.util.Map;

public class OPTelecom extends CommonPay {
	private IPayPoint mPayPoint;
	private EgamePayListener mListener;

	@Override
	public void init(final Context context, IPayPoint pointList,
			final IPayListener callback) {
		Log.d("ORDER", "telecom init");
		mPayPoint = pointList;
		EgamePay.init(context);
		mListener = new EgamePayListener() {
			public void payCancel(Map<String, String> orderInfo) {
				callback.onBillingFinish(IPayListener.ORDER_CANCEL);
			}

			// errorInt is not read, so every failure reports the same ORDER_FAIL.
			public void payFailed(Map<String, String> orderInfo,
					final int errorInt) {
				callback.onBillingFinish(IPayListener.ORDER_FAIL);
			}

			public void paySuccess(Map<String, String> orderInfo) {
				callback.onBillingFinish(IPayListener.ORDER_OK);
			}
		};
		this.status=READY;
	}

	@Override
	public void pay(Context context, int payPointId) {
		Log.d("ORDER", "pay by TELECOM");
		HashMap<String, String> payInfo = new HashMap<String, String>();
		String toolsAlias = mPayPoint.getAttrById(payPointId, "egame");
		if (toolsAlias == null) {
			// The fallback is the EGAMEID app id followed by the id padded to two digits, e.g.
			// "abc" with point 5 gives "abc05", and point 123 gives "abc123".
			toolsAlias = String.format("%s%02d", mPayPoint.getAppId("EGAMEID"),
					payPointId);
		}
		payInfo.put("toolsAlias", toolsAlias);
		EgamePay.pay(context, payInfo, mListener);
	}

	@Override
	public void onPause(Context context) {
		EgameAgent.onPause(context);
	}

	@Override
	public void onResume(Context context) {
		EgameAgent.onResume(context);
	}

	@Override
	public void exit(Context context) {
		
	}
}
