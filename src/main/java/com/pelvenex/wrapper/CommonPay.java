/*
 * Base type for the payment channels: each subclass implements setup, ordering, lifecycle and exit
 * hooks, and sets status, which PayAgent reads before it routes a payment.
 */
package com.pelvenex.wrapper;

import android.content.Context;

abstract public class CommonPay {
	public static final int UNINIT=0,READY=1,FAILED=2;
	public abstract void init(Context context,IPayPoint pointList, IPayListener callback);
	public abstract void pay(Context context, int payPointId);
	public abstract void onPause(Context context);
	public abstract void onResume(Context context);
	public abstract void exit(final Context context);
	/**
	 * Starts as UNINIT; subclasses move it to READY or FAILED, and only READY lets PayAgent call
	 * pay.
	 */
	public int status=UNINIT;
}
