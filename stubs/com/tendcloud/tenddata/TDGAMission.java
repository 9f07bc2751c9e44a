// Stand-in for the TalkingData game analytics SDK: missions; calls are kept in TalkingDataGA.calls.
package com.tendcloud.tenddata;

public class TDGAMission {
	public static void onBegin(String mission) {
		TalkingDataGA.record("TDGAMission.onBegin", mission);
	}

	public static void onCompleted(String mission) {
		TalkingDataGA.record("TDGAMission.onCompleted", mission);
	}

	public static void onFailed(String mission, String cause) {
		TalkingDataGA.record("TDGAMission.onFailed", mission, cause);
	}
}
