// Stand-in for the Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk): its api answers as if Weibo were not installed unless a test sets installed.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Test hooks: installed (false by default; it also governs SsoHandler) makes Weibo present with
 * support level supportApi, and sendRequest keep its request in lastRequest and answer true;
 * the answer then comes only from an intent a test hands to handleWeiboResponse, which reads
 * "_weibo_errcode" (int; an intent without it holds no answer). Without installed, sendRequest
 * answers false, and the one with an auth listener answers onWeiboException at once.
 */
public class WeiboShareSDK {
	public static boolean installed = false;
	public static int supportApi = 10351;
	public static BaseRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new Api();
	}

	private static class Api implements IWeiboShareAPI {
		@Override
		public boolean registerApp() {
			return installed;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return installed;
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return installed;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			return installed ? supportApi : -1;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			if (!installed) {
				return false;
			}
			lastRequest = request;
			return true;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo,
				String token, WeiboAuthListener listener) {
			if (!installed) {
				listener.onWeiboException(new WeiboException("Weibo is not installed"));
				return false;
			}
			lastRequest = request;
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra("_weibo_errcode")) {
				return false;
			}
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra("_weibo_errcode", 2);
			handler.onResponse(resp);
			return true;
		}
	}
}
