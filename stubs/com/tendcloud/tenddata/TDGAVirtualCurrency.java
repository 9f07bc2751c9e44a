// Stand-in for the TalkingData game analytics SDK: charges and rewards; calls are kept in TalkingDataGA.calls.
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {
	public static void onChargeRequest(String orderId, String item, double amount, String currency,
			double virtualAmount, String payType) {
		TalkingDataGA.record("TDGAVirtualCurrency.onChargeRequest", orderId, item, amount, currency,
				virtualAmount, payType);
	}

	public static void onChargeSuccess(String orderId) {
		TalkingDataGA.record("TDGAVirtualCurrency.onChargeSuccess", orderId);
	}

	public static void onReward(double amount, String reason) {
		TalkingDataGA.record("TDGAVirtualCurrency.onReward", amount, reason);
	}
}
