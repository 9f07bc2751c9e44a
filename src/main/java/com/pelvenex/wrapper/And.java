/*
 * Wraps a game billing SDK behind CommonPay. init reads the game name, provider and service phone
 * from the pay-point config, initializes the SDK and marks the channel READY. pay turns a
 * pay-point id into an SDK code and a 16-character order id, and the inner Listener turns the
 * SDK's integer result into an IPayListener code. The static helpers call the SDK's exit
 * confirmation and music setting directly, so they need no instance.
 */
package com.pelvenex.wrapper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

public class And extends CommonPay {
	private final static String TAG="ORDER";
	private Listener mListener;
	private IPayPoint mCeltPayPoint;
	/**
	 * Static, so it is shared by all instances; it is set true only at the end of init.
	 */
	public static boolean enabled=false;
	@Override
	public void init(Context context,IPayPoint point, IPayListener payListener) {
		Log.d(TAG,"init and");
		mCeltPayPoint = point;
		mListener = new Listener(payListener);
		String gameName = point.getConfigString("andName", null);
		String provider = point.getConfigString("andProv", null);
		String serviceTel = point.getConfigString("andTel", null);
		// The context is cast to Activity, so passing any other Context throws ClassCastException
		// here.
		GameInterface.initializeApp((Activity)context,gameName,provider,serviceTel,null,null);
		this.status = CommonPay.READY;
		enabled=true;
	}
	
	@Override
	public void pay(Context context, int payPointId) {
		String andPid = mCeltPayPoint.getAttrById(payPointId, "and");
		if (andPid == null) { // not defined, use default
			// The default code is the id zero-padded to three digits, e.g. 7 becomes "007" and
			// 1234 stays "1234".
			andPid = String.format("%03d", payPointId);
		}
		// the order id is cut or padded to exactly 16 characters
		String orderId = mCeltPayPoint.getOrderId();
		// For example, an 18-character id keeps its first 16 characters, and a 10-character id
		// gets six trailing spaces from "%-16s".
		if (orderId.length() > 16) {
			orderId = orderId.substring(0, 16);
		}
		else if(orderId.length() < 16)
			orderId=String.format("%-16s", orderId);
		
		Log.d(TAG,"pay by and, "+payPointId + " " + andPid + " "+ orderId);
		GameInterface.doBilling(context,true,true,andPid, orderId, mListener);
	}
	
	@Override
	public void onPause(Context context) {
	}
	@Override
	public void onResume(Context context) {
	}

	private class Listener implements GameInterface.IPayCallback {
		private IPayListener mPayListener;
		public Listener(IPayListener payListener) {
			mPayListener = payListener;
		}

		@Override
		public void onResult(int i, String arg1, Object arg2) {
			int r;
			// SDK result 1 maps to ORDER_OK and 3 to ORDER_CANCEL; every other value, including 2,
			// maps to ORDER_FAIL.
			if (i == 1) {
				r = IPayListener.ORDER_OK;
			} else if (i == 3) {
				r = IPayListener.ORDER_CANCEL;
			} else {
				r = IPayListener.ORDER_FAIL;
			}
			mPayListener.onBillingFinish(r);
		}
	}


	@Override
	public void exit(Context context) {
		Log.d("EXIT","and exit");
		GameInterface.exit(context);
	}

	public interface ExitListener {
        public void onAndExitResult(boolean confirmed);
    }
	
	/**
	 * Reports true to the listener when the user confirms exit and false when they cancel; the
	 * listener is called from the SDK callback, so it must be non-null.
	 */
	public static void confirmExit(final Context context,
			final ExitListener listener) {
		Log.d("EXIT","to Confirm exit");
		 GameInterface.exit(context, new GameInterface.GameExitCallback() {
			@Override
			public void onConfirmExit() {
				 Log.d("EXIT","confirmed exit");
				listener.onAndExitResult(true);
			}
			@Override
			public void onCancelExit() {
				Log.d("EXIT","cancel eixt");
				listener.onAndExitResult(false);
			}
		});
	}
	public static boolean isMusicEnabled() {
		return GameInterface.isMusicEnabled();
	}
}
