package com.pelvenex.wrapper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvenex.sdk.BlockActivity;
import com.pelvenex.sdk.NotiActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sp "ONL": hands the order to BlockActivity. Without a page ("onlUrl" of the point) it pays at
 * once by the point's "onl": "OK", "FAIL" (the default), or the sp that takes the order.
 */
public class Online extends CommonPay {
	private IPayListener mListener;
	private IPayPoint mPayPoint;
	private Context mContext;
	private BroadcastReceiver mReceiver;

	@Override
	public void init(Context context, IPayPoint pointList, IPayListener callback) {
		mContext = context.getApplicationContext();
		mPayPoint = pointList;
		mListener = callback;
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int code = intent.getIntExtra("code", IPayListener.ORDER_FAIL);
				// ORDER_TRANSFER: the channel that took the order has reported already.
				if (code != IPayListener.ORDER_TRANSFER) {
					mListener.onBillingFinish(code);
				}
			}
		};
		mContext.registerReceiver(mReceiver, new IntentFilter("OL.FINISH"));
		status = READY;
	}

	@Override
	public void pay(Context context, int payPointId) {
		JSONObject data = new JSONObject();
		try {
			data.put("id", payPointId);
			data.put("order", mPayPoint.getOrderId());
			String result = mPayPoint.getAttrById(payPointId, "onl");
			data.put("result", (result == null) ? "FAIL" : result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(context, BlockActivity.class);
		intent.putExtra(NotiActivity.EXTRA_DATA, data.toString());
		intent.putExtra(NotiActivity.EXTRA_URL, mPayPoint.getAttrById(payPointId, "onlUrl"));
		context.startActivity(intent);
	}

	@Override
	public void onPause(Context context) {
	}

	@Override
	public void onResume(Context context) {
	}

	@Override
	public void exit(Context context) {
		mContext.unregisterReceiver(mReceiver);
	}
}
