/*
 * Handles WeChat pay callbacks. onResp maps a pay response's errCode to a result code and calls
 * finish, and onDestroy then broadcasts that code to this app under a fixed action.
 */
package com.telmevex.detconan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	private int mResultCode = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Points getIntent at the newest intent before the SDK dispatches it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WEIXIN", "onPayFinish, errCode = " + resp.errCode);
		// Only pay responses change the code. SDK 0 becomes 0, -2 (the value of
		// BaseResp.ErrCode.ERR_USER_CANCEL) becomes 3, and any other value becomes 1. A response
		// of another type leaves the default.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			if(resp.errCode == 0) {
				mResultCode = 0;
			} else if (resp.errCode == -2){
				mResultCode = 3;
			} else {
				mResultCode = 1;
			}
		}
		this.finish();
	}
	
	@Override
	public void onDestroy() {
		// Sent on every destroy, whether or not a pay response arrived. Receivers get mResultCode
		// as it stands: 1 (fail) unless a pay response set it.
		Intent intent = new Intent("WX.FINISH");
		intent.setPackage(getPackageName());
		intent.putExtra("code", mResultCode);
		sendBroadcast(intent);
		super.onDestroy();
	}
}
