/*
 * Activity that runs one payment flow on top of NotiActivity and reports its outcome. While it is
 * alive, an MMO.START broadcast with JSON data starts a payment, and MMO.FINISH ends the flow with
 * code 1001. When mUrl is null, the payment starts at once from mData. On destroy it broadcasts
 * OL.FINISH with the result code.
 */
package com.pelvenex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvenex.wrapper.CommonPay;
import com.pelvenex.wrapper.PayAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockActivity extends NotiActivity {
	private BroadcastReceiver mReceiver;
	/**
	 * Result code sent in OL.FINISH: 0 for OK, 1 for FAIL, 1001 for MMO.FINISH, and 3 if nothing
	 * set it.
	 */
	private int mResultCode = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("MMO.START")) {
					String data = intent.getStringExtra("data");
					try {
						JSONObject json = new JSONObject(data);
						// Malformed JSON is ignored, and the activity stays open.
						startPay(json);
					} catch (JSONException e) {
					}
				} else if (action.equals("MMO.FINISH")) {
					billingFinish(1001, null);
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MMO.START");
		intentFilter.addAction("MMO.FINISH");
		registerReceiver(mReceiver, intentFilter);

		if (mUrl == null) {
			startPay(mData);
		}
	}

	private void startPay(JSONObject data) {
		String payName = data.optString("result");
		String message = data.optString("msg", null);
		// A result of OK or FAIL ends the flow. Any other value is treated as a payment name and
		// looked up through PayAgent, and the payment is started with the id field, or 0 if that
		// field is missing. If the lookup returns null, nothing happens.
		if (payName.equals("OK")) {
			billingFinish(0, message);
		} else if (payName.equals("FAIL")) {
			billingFinish(1, message);
		} else {
			CommonPay pay = PayAgent.getInstance(payName);
			if (pay != null) {
				pay.pay(this, data.optInt("id"));
			}
		}
	}

	private void billingFinish(int result, String message) {
		mResultCode = result;
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
        Intent intent = new Intent("OL.FINISH");
        intent.putExtra("code", mResultCode);
        sendBroadcast(intent);
		// Unregisters the receiver that onCreate registered.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
