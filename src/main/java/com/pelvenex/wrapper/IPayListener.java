package com.pelvenex.wrapper;

import com.pelvenex.social.IShareListener;

public interface IPayListener extends IShareListener {
	// local extend
	public static final int ORDERING 			= 1000;
	public static final int ORDER_TRANSFER		= 1001;
	
	// ordered successfully
	public static final int ORDER_OK 			= 0;
	// not enough credit or other reasons
	public static final int ORDER_FAIL 			= 1;
	public static final int ORDER_ALL_OK 		= 2;
	// ordering cancelled by spgw
	public static final int ORDER_CANCEL 		= 3;
	// ordering cancelled by spgw and self credit in debt
	public static final int ORDER_IN_DEBT 		= 4;
	// ordering cancelled by spgw and self credit back in safe
	public static final int ORDER_CLEAR_DEBT 	= 5;
	// ordering cancelled by spgw but this is free item
	public static final int ORDER_FREE 			= 6;
	// spgw forbid ordering by account
	public static final int ORDER_FORBIDDEN 	= 7;
	// spgw said spend too much
	public static final int ORDER_EXCEED		= 8;
	// may be other order is trying
	public static final int ORDER_WAIT 			= 9;	
	// Operator not prepared
	public static final int ORDER_NOT_EXIST 	= 10;
	// Operator not support
	public static final int ORDER_NOT_SUPPORTED = 11;
	
	public static final int INIT_OK=0;
	public static final int INIT_FAIL=1;
	
	void onInitFinish(int ret);
	void onBillingFinish(int ret);
}
