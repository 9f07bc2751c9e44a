// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk): single sign-on through the Weibo app, absent unless a test sets WeiboShareSDK.installed.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Without the Weibo app, authorize answers onWeiboException at once. With it, the listener waits
 * for the activity result of request 32973 that the host hands to authorizeCallBack: a result
 * other than RESULT_OK, or no data, is onCancel; data with "error" is onWeiboException; any other
 * data's extras go to onComplete (see Oauth2AccessToken.parseAccessToken for the keys).
 */
public class SsoHandler {
	private static final int REQUEST_SSO = 32973;

	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		if (!WeiboShareSDK.installed) {
			listener.onWeiboException(new WeiboException("Weibo is not installed"));
			return;
		}
		mListener = listener;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (mListener == null || requestCode != REQUEST_SSO) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			mListener.onCancel();
		} else if (data.getStringExtra("error") != null) {
			mListener.onWeiboException(new WeiboException(data.getStringExtra("error")));
		} else {
			mListener.onComplete(data.getExtras());
		}
	}
}
