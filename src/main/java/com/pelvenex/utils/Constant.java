package com.pelvenex.utils;

import android.content.Context;

/**
 * The device's operator, read through Utils with the context ConfigAgent.initDevice gives.
 */
public class Constant {
	private Context mContext;

	public Constant(Context context) {
		mContext = context;
	}

	/**
	 * 1 mobile, 2 unicom, 4 telecom, 8 other. A null operator code reads the SIM's.
	 */
	public int getOperator(String operator) {
		return Utils.getOperator(mContext, operator);
	}

	public String getOperatorName(int operator) {
		return Utils.getOperatorName(operator);
	}
}
