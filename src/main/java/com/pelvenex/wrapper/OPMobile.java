/*
 * Billing through the Purchase SDK singleton. init sets the app id, key and skin from config and
 * starts the SDK setup, whose result arrives later in Listener.onInitFinish and sets status. pay
 * orders one unit of the "mm" pay code with an order id cut to 15 characters. Listener maps the
 * SDK's result strings to IPayListener codes, and the pause and resume hooks go to MobileAgent.
 */
package com.pelvenex.wrapper;

import android.content.Context;
import android.util.Log;

import com.chinaMobile.MobileAgent;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class OPMobile extends CommonPay {
	private IPayPoint mPayPoint;
	private Listener mListener;
	private Purchase mMobilePurchase;

	@Override
	public void init(Context context, IPayPoint pointList,
			IPayListener callback) {
		mPayPoint = pointList;
		mListener = new Listener(callback);
		mMobilePurchase = Purchase.getInstance();
		try {
			mMobilePurchase.setAppInfo(mPayPoint.getAppId("MMID"),
					mPayPoint.getAppId("MMKEY"),
					mPayPoint.getConfigInt("mmskin", 1));
			// status is not set here; it stays UNINIT until onInitFinish runs, and an exception
			// from these calls is only printed.
			mMobilePurchase.init(context, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pay(Context context, int payPointId) {
		String payCode = mPayPoint.getAttrById(payPointId, "mm");
		String orderId = mPayPoint.getOrderId();
		// For example, a 20-character id keeps its first 15 characters; a shorter id is left as
		// is, without the padding And applies.
		if (orderId.length() > 15) {
			orderId = orderId.substring(0, 15);
		}
		Log.d("ORDER", "Order by MM " + payCode + "  " + orderId);
		try {
			// The quantity is fixed at 1; an exception is printed and the listener is not told.
			mMobilePurchase.order(context, payCode, 1, orderId, false, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class Listener implements OnPurchaseListener {

		public IPayListener mPayListener;

		public Listener(IPayListener payListener) {
			this.mPayListener = payListener;
		}

		@Override
		public void onAfterApply() {
		}

		@Override
		public void onAfterDownload() {
		}

		@Override
		public void onBeforeApply() {
		}

		@Override
		public void onBeforeDownload() {
		}

		@Override
		public void onBillingFinish(String reachorderid,
				HashMap<String, Object> arg1) {
			int ret0;
			// Only these three result strings count as success; any other string, including an
			// unexpected one, reports ORDER_FAIL.
			if (reachorderid.compareTo("1030000") == 0
					|| reachorderid.compareTo("1020000") == 0 || reachorderid.compareTo("1090003") == 0) {
				ret0 = IPayListener.ORDER_OK;
			} else {
				ret0 = IPayListener.ORDER_FAIL;
			}
			mPayListener.onBillingFinish(ret0);
		}

		@Override
		public void onInitFinish(String ret) {
			// On "1010000" this channel becomes READY and so does any "OPC" entry in PayAgent's
			// map; any other code marks only this channel FAILED.
			if (ret.equals("1010000")) {
				OPMobile.this.status =READY;
				CommonPay opc=PayAgent.map.get("OPC");
				if(opc!=null)
					opc.status=READY;
			} else {
				OPMobile.this.status=FAILED;
			}
		}

		@Override
		public void onQueryFinish(String arg0, HashMap<String, Object> arg1) {
		}

		@Override
		public void onUnsubscribeFinish(String arg0) {
		}
	}


	@Override
	public void exit(Context context) {
		
	}

	@Override
	public void onPause(Context context) {
		try {
			MobileAgent.onPause(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume(Context context) {
		try {
			MobileAgent.onResume(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
