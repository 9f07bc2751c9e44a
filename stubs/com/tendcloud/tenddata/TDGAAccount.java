// Stand-in for the TalkingData game analytics SDK: the account; calls are kept in TalkingDataGA.calls.
package com.tendcloud.tenddata;

public class TDGAAccount {
	public enum AccountType {
		REGISTERED, SINA_WEIBO, QQ, TYPE1
	}

	public enum Gender {
		UNKNOW, MALE, FEMALE
	}

	private final String mId;

	private TDGAAccount(String id) {
		mId = id;
	}

	/**
	 * Only records the call. Unlike the real SDK, the account reaches no TalkingData service.
	 */
	public static TDGAAccount setAccount(String id) {
		TalkingDataGA.record("TDGAAccount.setAccount", id);
		return new TDGAAccount(id);
	}

	public void setAccountType(AccountType type) {
		TalkingDataGA.record("TDGAAccount.setAccountType", mId, type);
	}

	public void setLevel(int level) {
		TalkingDataGA.record("TDGAAccount.setLevel", mId, level);
	}

	public void setGender(Gender gender) {
		TalkingDataGA.record("TDGAAccount.setGender", mId, gender);
	}
}
