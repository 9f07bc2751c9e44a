// Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk): the app key, redirect address and scope of an authorization.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
