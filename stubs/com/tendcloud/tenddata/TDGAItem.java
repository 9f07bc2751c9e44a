// Stand-in for the TalkingData game analytics SDK: items; calls are kept in TalkingDataGA.calls.
package com.tendcloud.tenddata;

public class TDGAItem {
	public static void onPurchase(String item, int count, double price) {
		TalkingDataGA.record("TDGAItem.onPurchase", item, count, price);
	}

	public static void onUse(String item, int count) {
		TalkingDataGA.record("TDGAItem.onUse", item, count);
	}
}
