// Stand-in for the Weibo SDK's Oauth2AccessToken (com.sina.weibo.sdk): the token an authorization gives.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mUid;
	private String mToken;
	private String mRefreshToken;
	private long mExpiresTime;

	/**
	 * Reads "uid", "access_token", "refresh_token" and "expires_in" (seconds from now, as text).
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.mUid = bundle.getString("uid");
		token.mToken = bundle.getString("access_token");
		token.mRefreshToken = bundle.getString("refresh_token");
		String expiresIn = bundle.getString("expires_in");
		if (!TextUtils.isEmpty(expiresIn)) {
			token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken);
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		mRefreshToken = refreshToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
