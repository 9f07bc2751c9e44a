/*
 * Billing through the Unicom Utils singleton. init gets the instance, builds a result listener and
 * marks the channel READY at once. pay sends the "uni" pay code, with a three-digit default, to
 * that instance, and the pause and resume hooks go to the same instance.
 */
package com.pelvenex.wrapper;

import android.content.Context;
import android.util.Log;

import com.unicom.dcLoader.Utils;

public class OPUnicom extends CommonPay {
	private IPayPoint mPayPoint;
	private Utils mUtils;
	private Utils.UnipayPayResultListener mListener;

	@Override
	public void init(Context context, IPayPoint pointList,
			final IPayListener callback) {
		mPayPoint = pointList;
		mUtils = Utils.getInstances();
		mListener = new Utils.UnipayPayResultListener() {

			@Override
			public void PayResult(String arg0, int arg1, int arg2, String arg3) {
				// Result 1, 2 and 3 map to ORDER_OK, ORDER_FAIL and ORDER_CANCEL; any other value
				// reports nothing, though arg3 is still logged.
				if (arg1 == 1) {
					callback.onBillingFinish(IPayListener.ORDER_OK);
				} else if (arg1 == 2) {
					callback.onBillingFinish(IPayListener.ORDER_FAIL);
				} else if (arg1 == 3) {
					callback.onBillingFinish(IPayListener.ORDER_CANCEL);
				}
				Log.d("ORDER", arg3);
			}
		};
		this.status=READY;
	}

	@Override
	public void pay(Context context, int payPointId) {
		String payCode = mPayPoint.getAttrById(payPointId, "uni");
		if (payCode== null) { // not defined, use default
			// For example, id 12 gives "012".
			payCode = String.format("%03d", payPointId);
		}
		mUtils.pay(context, payCode, mListener);
	}

	@Override
	public void onPause(Context context) {
		mUtils.onPause(context);

	}

	@Override
	public void onResume(Context context) {
		mUtils.onResume(context);

	}


	@Override
	public void exit(Context context) {
		
	}
}
