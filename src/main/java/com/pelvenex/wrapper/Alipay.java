package com.pelvenex.wrapper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Locale;

/**
 * sp "ALI": pays through the Alipay SDK with the app ids "ALIPID" and "ALISELLER"; the SDK
 * answers on the paying thread, which hands it on to the UI thread, with resultStatus 9000 (paid),
 * 6001 (cancelled) or another code.
 */
public class Alipay extends CommonPay {
	private IPayPoint mPayPoint;
	private IPayListener mListener;

	@Override
	public void init(Context context, IPayPoint pointList, IPayListener callback) {
		mPayPoint = pointList;
		mListener = callback;
		status = READY;
	}

	@Override
	public void pay(final Context context, int payPointId) {
		int price = mPayPoint.getPriceById(payPointId);
		final String order = String.format(Locale.US,
				"partner=\"%s\"&seller_id=\"%s\"&out_trade_no=\"%s\"&subject=\"%s\"&body=\"%s\"&total_fee=\"%.2f\"&notify_url=\"%s\"",
				mPayPoint.getAppId("ALIPID"), mPayPoint.getAppId("ALISELLER"),
				mPayPoint.getOrderId(), mPayPoint.getAttrById(payPointId, "name"),
				mPayPoint.getDescById(payPointId, price), price / 100.0,
				mPayPoint.getUrl("cb/ali/", true));
		// PayTask.pay blocks until the player finishes, so it runs off the UI thread; its result
		// goes back to the UI thread, where the other channels answer.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask((Activity) context).pay(order, true);
				Log.d("ORDER", "alipay " + result);
				int code;
				if (result != null && result.contains("resultStatus={9000}")) {
					code = IPayListener.ORDER_OK;
				} else if (result != null && result.contains("resultStatus={6001}")) {
					code = IPayListener.ORDER_CANCEL;
				} else {
					code = IPayListener.ORDER_FAIL;
				}
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mListener.onBillingFinish(code);
					}
				});
			}
		}).start();
	}

	@Override
	public void onPause(Context context) {
	}

	@Override
	public void onResume(Context context) {
	}

	@Override
	public void exit(Context context) {
	}
}
