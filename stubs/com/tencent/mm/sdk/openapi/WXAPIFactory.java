// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk): its api answers as if WeChat were not installed unless a test sets installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Test hooks: installed (false by default) makes WeChat present, supporting pay, and sendReq
 * keep its request in lastReq and answer true; the answer then comes only from the intent a test
 * starts the callback activity with. handleIntent reads that intent's extras:
 * "_wxapi_type" (int: 1 auth, 2 share, 5 pay, any other type a plain response),
 * "_wxapi_errcode" (int, -1 ERR_COMM when absent), "_wxapi_errstr", and for auth "_wxapi_code"
 * and "_wxapi_state"; or "_wxapi_req_type" (int) for a request from WeChat, handed to onReq.
 */
public class WXAPIFactory {
	public static boolean installed = false;
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api();
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api();
	}

	private static class Api implements IWXAPI {
		@Override
		public boolean registerApp(String appId) {
			return installed;
		}

		@Override
		public boolean isWXAppInstalled() {
			return installed;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return installed;
		}

		@Override
		public int getWXAppSupportAPI() {
			return installed ? 0x22000001 : 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!installed) {
				return false;
			}
			lastReq = req;
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null) {
				return false;
			}
			if (intent.hasExtra("_wxapi_req_type")) {
				final int reqType = intent.getIntExtra("_wxapi_req_type", 0);
				handler.onReq(new BaseReq() {
					@Override
					public int getType() {
						return reqType;
					}
				});
				return true;
			}
			if (!intent.hasExtra("_wxapi_type")) {
				return false;
			}
			final int type = intent.getIntExtra("_wxapi_type", 0);
			BaseResp resp;
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra("_wxapi_code");
				auth.state = intent.getStringExtra("_wxapi_state");
				resp = auth;
			} else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				resp = new SendMessageToWX.Resp();
			} else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
				resp = new PayResp();
			} else {
				resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
			}
			resp.errCode = intent.getIntExtra("_wxapi_errcode", BaseResp.ErrCode.ERR_COMM);
			resp.errStr = intent.getStringExtra("_wxapi_errstr");
			handler.onResp(resp);
			return true;
		}
	}
}
