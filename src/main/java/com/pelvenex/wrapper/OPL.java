/*
 * Sends payments to one carrier SDK chosen by the operator code from Utils.getOperator: 1 uses
 * OPMobile unless the sp list has "AND", 2 uses OPUnicom and 4 uses OPTelecom. init creates only
 * the matching agent. pay reads the operator again and creates an agent there if it is still null.
 * Any other operator fails the order at once, and the pause and resume hooks go to the MobileAgent
 * and EgameAgent statistics agents.
 */
package com.pelvenex.wrapper;

import android.content.Context;

import cn.egame.terminal.sdk.log.EgameAgent;

import com.pelvenex.utils.Utils;
import com.chinaMobile.MobileAgent;

public class OPL extends CommonPay {
	private OPMobile mMobileAgent;
	private OPTelecom mTelecomAgent;
	private OPUnicom mUnicomAgent;
	private IPayPoint mPayPoint;
	private IPayListener mListener;
	/**
	 * True when "AND" is in the sp list; then mobile users are not sent to OPMobile and
	 * MobileAgent's pause and resume calls are skipped.
	 */
	private boolean mIsAnd=false;
	

	@Override
	public void onPause(Context context) {
		// A MobileAgent exception is caught and printed, so the EgameAgent call below still runs;
		// EgameAgent runs for every operator.
		if(!mIsAnd)
			try {
				MobileAgent.onPause(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		EgameAgent.onPause(context);
	}

	@Override
	public void onResume(Context context) {
		if(!mIsAnd)
			try {
				MobileAgent.onResume(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		EgameAgent.onResume(context);
	}

	private void initMobile(Context context) {
		mMobileAgent = new OPMobile();
		mMobileAgent.init(context, mPayPoint, mListener);
	}

	private void initUnicom(Context context) {
		mUnicomAgent = new OPUnicom();
		mUnicomAgent.init(context, mPayPoint, mListener);
	}

	private void initTelecom(Context context) {
		mTelecomAgent = new OPTelecom();
		mTelecomAgent.init(context, mPayPoint, mListener);
	}

	@Override
	public void init(Context context, IPayPoint pointList,
			IPayListener callback) {
		mPayPoint = pointList;
		mListener = callback;
		int ope = Utils.getOperator(context, null);
		String sp[]=pointList.getSpList();
		// The loop stops at the first "AND", and exact case is required, so "and" does not count.
		for(String s:sp){
			if(s.equals("AND")){
				mIsAnd=true;
				break;
			}
		}
		// operator: 1 mobile, 2 unicom, 4 telecom
		if (ope == 1 && !mIsAnd) {
			initMobile(context);
		} else if (ope == 2) {
			initUnicom(context);
		} else if (ope == 4) {
			initTelecom(context);
		}
		// READY is set even when no agent was made (e.g. operator 0), so PayAgent still calls pay,
		// which then reports ORDER_FAIL.
		this.status=CommonPay.READY;
	}

	@Override
	public void pay(Context context, int payPointId) {
		int ope = Utils.getOperator(context, null);
		// The operator is read again here, so an agent missing since init is created now; operator
		// 1 with mIsAnd true falls to the else branch and fails.
		if (ope == 1 && !mIsAnd) {
			if (mMobileAgent == null) {
				initMobile(context);
			}
			mMobileAgent.pay(context, payPointId);
		} else if (ope == 2) {
			if (mUnicomAgent == null) {
				initUnicom(context);
			}

			mUnicomAgent.pay(context, payPointId);
		} else if (ope == 4) {
			if (mTelecomAgent == null) {
				initTelecom(context);
			}
			mTelecomAgent.pay(context, payPointId);
		} else {
			mListener.onBillingFinish(IPayListener.ORDER_FAIL);
		}
	}

	@Override
	public void exit(Context context) {
		
	}
}
