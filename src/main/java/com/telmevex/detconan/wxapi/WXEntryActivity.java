/*
 * Handles WeChat SDK callbacks. onResp stores the result of a login or share response in fields
 * and then calls finish, and onDestroy reads those fields to broadcast the outcome inside this
 * app. The fields are the only link between the two, so onResp must set them before it finishes.
 */
package com.telmevex.detconan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	
	private String authCode;
	private String authState;
	private int mResultCode;
	private String mAction;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest intent, because this running instance receives
		// the intent instead of a new one being created.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp instanceof SendAuth.Resp) {
			SendAuth.Resp sresp = (SendAuth.Resp) resp;
			authCode = sresp.code;
			authState = sresp.state;
			mResultCode = sresp.errCode;
			mAction = "WL.FINISH";
		} else if(resp instanceof SendMessageToWX.Resp) {
			mAction = "WS.FINISH";
			// Share results are normalised to success 0, user cancel 1 and anything else 2, while
			// the login branch above keeps the SDK's raw errCode.
			switch(resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				mResultCode = 0;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				mResultCode = 1;
				break;
			default:
				mResultCode = 2;
			}
		} else {
			// A null action tells onDestroy to send no broadcast.
			mAction = null;
			Toast.makeText(this, resp.errStr, Toast.LENGTH_LONG).show();
		}
		this.finish();
	}
	
	@Override
	public void onDestroy() {
		if(mAction != null) {
			Intent intent = new Intent(mAction);
			intent.setPackage(getPackageName());
			intent.putExtra("auth", authCode);
			intent.putExtra("state", authState);
			intent.putExtra("code", mResultCode);
			sendBroadcast(intent);
		}
		super.onDestroy();
	}
}
