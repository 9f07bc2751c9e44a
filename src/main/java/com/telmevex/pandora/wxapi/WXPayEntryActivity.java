/*
 * Receives WeChat's payment callback, turns its error code into an app-level result, closes
 * itself, and broadcasts that result as "WX.FINISH" within the app's package when destroyed.
 * Unlike the login activity, it broadcasts on every destroy. A response that is not a payment
 * response, or a close with no response, reports the default 1 (fail).
 */
package com.telmevex.pandora.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * Only a payment response in onResp can change this value.
     */
    private int mResultCode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored intent is replaced so that getIntent returns the intent now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("WEIXIN", "onPayFinish, errCode = " + baseResp.errCode);
        // 5: pay response
        if (baseResp.getType() == 5) {
            // Mapping: 0 success to 0, -2 user cancel to 3, anything else to 1. Responses of other
            // types leave the field at its default 1 (fail).
            if (baseResp.errCode == 0) {
                mResultCode = 0;
            } else if (baseResp.errCode == -2) {
                mResultCode = 3;
            } else {
                mResultCode = 1;
            }
        }

        // Finishing leads to onDestroy, which sends the broadcast.
        finish();
    }

    @Override
    public void onDestroy() {
        Intent intent = new Intent("WX.FINISH");
        intent.setPackage(getPackageName());
        // Receivers read "code" as 0 for success, 1 for failure and 3 for a cancel. This broadcast
        // carries no auth or state extras.
        intent.putExtra("code", mResultCode);
        sendBroadcast(intent);
        super.onDestroy();
    }
}
